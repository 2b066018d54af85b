package com.skplanet.renvadex.global.subfragment.product;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.renvadex.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerB2 extends ProductOptionDrawer {

	ProductOptionAdapter optionListAdapter = null;

	JSONObject optData;
	JSONObject data;
	String prdNo;
	
	boolean shouldShowSyrupPay = true;
	boolean has1ClickImpossibleCoupon = false;


	public boolean isCalOptionSelected() {

        JSONArray calList = optData.optJSONArray("calList");

        if(calList.length() > 0) {
            for (int j = 0; j < optionListAdapter.getListType().size(); j++) {
                boolean calComplete = false;
                if ((Integer) optionListAdapter.getListType().get(j) == 4 || (Integer) optionListAdapter.getListType().get(j) == 6) {
                    JSONObject selectedJson = (JSONObject) optionListAdapter.getListData().get(j);
                    JSONArray calText = selectedJson.optJSONArray("calText");
                    if (calText != null) {
                        calComplete = true;

                        for (int i = 0; i < calText.length(); i++) {
                            String temp = calText.optString(i);
                            if (temp.trim().equals("")) {
                                calComplete = false;
                                break;
                            }
                        }

                        if (calText.length() < 2) {
                            calComplete = false;
                        }

                        if (!calComplete) {

                            AlertUtil alert = new AlertUtil(getContext(), selectedJson.optString("optDispName") + "\uB97C(\uC744) \uBA3C\uC800 \uC785\uB825\uD574\uC8FC\uC138\uC694.");

                            alert.show(Intro.instance);

                            return false;
                        }
                    }

                }

            }
        }

		return true;
	}

	@Override
	public void onClickBuy(boolean isGift, boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {

		findViewById(R.id.buy_layer).setVisibility(View.VISIBLE);

		if (isGift) {
			setGiftMode(true);
			shouldShowSyrupPay(false);
			findViewById(R.id.product_option_syrup_layer).setVisibility(View.GONE);
			shouldShowCart(false);
		} else if (isPeriod) {
			shouldShowSyrupPay(false);
			findViewById(R.id.product_option_syrup_layer).setVisibility(View.GONE);
			shouldShowCart(false);
			findViewById(R.id.buy_layer).setVisibility(View.GONE);
		}

		if (canBuy(isGift)) {
			if (is1Click && this.has1ClickImpossibleCoupon) {
				show1ClickImpossibleDialog();
				return;
			}

			if (!isGift && !is1Click && !isSyrupPay || isPeriod) {
				adBuyCd(data);
			}

			showIndicator();
			
			final String parameterString = constructOptionParameter(isGift, isSyrupPay, isPeriod);
			final String url = "http://m.11st.co.kr/MW/api/app/renvadex/product/checkBuyJSON.tmall?" + parameterString;
			Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + Request.Method.GET + ", param len=" + (parameterString == null ? 0 : parameterString.length()));
			StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						hideIndicator();
						JSONObject resJson = new JSONObject(response);
						if (resJson.getJSONObject("status").optInt("code") == 200 || resJson.getJSONObject("status").optInt("code") == 401) {
							goBuy(isGift, is1Click, isSyrupPay, isPeriod);
						} else if (resJson.getJSONObject("status").optInt("code") == 780) {
							AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
							alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {

										String downloadFreePrdApiUrl = resJson.getJSONObject("status").optString("downloadFreePrdApiUrl");
										downloadFreePrdApiUrl = downloadFreePrdApiUrl.replace("{{prdNo}}", ProductOptionDrawerB2.this.prdNo);
										String optQtyString = Uri.parse(url).getQueryParameter("optQtyString");
										downloadFreePrdApiUrl = downloadFreePrdApiUrl.replace("{{optQtyString}}", optQtyString);
										StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), downloadFreePrdApiUrl, "UTF-8", new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject resJson = new JSONObject(response);
                                                    AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
                                                    alert.show(Intro.instance);
                                                } catch (Exception e) {
                                                    Trace.e("ProductOptionDrawerB2", e);
                                                }

                                                hideIndicator();
                                            }
                                        }, new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                hideIndicator();
                                            }
                                        });

										VolleyInstance.getInstance().getRequestQueue().add(requestOption);
									} catch (Exception e) {
										Trace.e("ProductOptionDrawerB2", e);
									}
								}
							});
							alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int button) {

								}
							});
							alert.show(Intro.instance);
						} else {
							AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));

							alert.show(Intro.instance);
						}
					} catch (Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						hideIndicator();
						String msg = "일시적인 네트워크 오류가 발생했습니다. 다시 시도해주세요.";
						int statusCode = -1;
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 414) {
								msg = "장바구니를 사용해서 구매해 주시기 바랍니다.";
							}
							statusCode = error.networkResponse.statusCode;
						}
						Trace.e("ProductOptionDrawerB2", error);
						Crashlytics.logException(new Throwable("구매버튼 네트워크 에러 - " + prdNo + " statusCode - " + String.valueOf(statusCode), error));
						Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			});
			VolleyInstance.getInstance().getRequestQueue().add(requestOption);
		}
	}

	public boolean canBuy(boolean isGift) {
		if (isGift) {
			int giftCount = 0;
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				if ((Integer) optionListAdapter.getListType().get(i) == 4) {
					giftCount++;
				}
			}
			if (giftCount >= 2) {
				AlertUtil alert = new AlertUtil(getContext(), "선물하기는 한 가지 옵션만 선택 가능합니다.");
				alert.show(Intro.instance);
				open();
				return false;
			}

			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {

				if ((Integer) optionListAdapter.getListType().get(i) == 6 || (Integer) optionListAdapter.getListType().get(i) == 4) {
					JSONObject json = (JSONObject) optionListAdapter.getListData().get(i);
					if (json.optLong("optQty") > 20L) {
						AlertUtil alert = new AlertUtil(getContext(), "선물하기는 수량을 20개까지만 지정할 수 있습니다.");
						alert.show(Intro.instance);
						open();
						return false;
					}
				}
			}

			boolean hasAddOption = false;
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				if ((Integer) optionListAdapter.getListType().get(i) == 5) {
					hasAddOption = true;
					break;
				}
			}

			if (hasAddOption) {
				open();
				AlertUtil alert = new AlertUtil(Intro.instance, "추가구성상품은 선물할 수 없습니다.\n선택된 추가구성상품을 제외하시겠습니까?");

				alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							boolean hasGift = true;
							for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
								if ((Integer) optionListAdapter.getListType().get(i) == 5) {
									optionListAdapter.getListType().remove(i);
									optionListAdapter.getListData().remove(i);
									i--;
								}

								if ((Integer) optionListAdapter.getListType().get(i) == 4) {
									hasGift = false;
								}
							}

							if (hasGift) {
								for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
									if ((Integer) optionListAdapter.getListType().get(i) == 8) {
										optionListAdapter.getListType().remove(i);
										optionListAdapter.getListData().remove(i);
										break;
									}
								}
							}


							optionListAdapter.notifyDataSetChanged();



						} catch (Exception e) {
							Trace.e("ProductOptionDrawerB2", e);
						}
					}
				});
				alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alert.show(Intro.instance);
				return false;
			}
		}

		try {
			if (optData != null && optData.has("inputList")) {
				JSONArray inputListJson = optData.optJSONArray("inputList");
				for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
					boolean isValid = true;
					int invalidIndex = 0;
					if ((Integer) optionListAdapter.getListType().get(i) == 4) {
						JSONObject json = (JSONObject) optionListAdapter.getListData().get(i);

						JSONArray inputText = json.optJSONArray("inputText");
						for (int j = 0; j < inputText.length(); j++) {
							String text = inputText.optString(j);
							if (text.trim().equals("")) {
								invalidIndex = j;
								isValid = false;
								break;
							}
						}
						if (inputText != null && inputText.length() != optData.optJSONArray("inputList").length()) {
							isValid = false;
						}

						if (!isValid) {

							String str = inputListJson.optJSONObject(invalidIndex).optString("optItemNm");

							AlertUtil alert = new AlertUtil(getContext(), "옵션(" + str + ")을 입력해주세요.");

							alert.show(Intro.instance);

							return false;

						}
					}
				}

			}
		} catch (Exception e) {
			Trace.e("ProductOptionDrawerB2", e);
		}

		if (optData != null && optData.optJSONArray("calList").length() > 0) {
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				boolean calComplete = false;
				if ((Integer) optionListAdapter.getListType().get(i) == 4) {
					JSONObject json = (JSONObject) optionListAdapter.getListData().get(i);
					JSONArray calText = json.optJSONArray("calText");
					calComplete = true;

					for (int j = 0; j < calText.length(); j++) {
						String temp = calText.optString(j);
						if (temp.trim().equals("")) {
							calComplete = false;
							break;
						}
					}

					if (calText != null && calText.length() < 2) {
						calComplete = false;
					}

					if (!calComplete) {

						AlertUtil alert = new AlertUtil(getContext(), json.optString("optDispName") + "를(을) 먼저 입력해주세요.");

						alert.show(Intro.instance);

						return false;
					}

				}

			}
		}

		boolean openProductPage = false;
		if ("Y".equals(data.optString("dealPrivatePrdYn"))) {
			openProductPage = false;

			HBConfigManager.getInstance();
			String intentURI = "intent://maintab/home#Intent;scheme=elevenstdeal;package=com.renvadex.deals;end";
			// take the package name from the intent URI to check whether the deal app is installed
			String[] arrzstr = intentURI.split(";");
			String packageName = "";
			for (int k = 0; k < arrzstr.length; k++) {
				if (arrzstr[k].contains("package=")) {
					packageName = arrzstr[k].substring((arrzstr[k].indexOf("=") + 1));
				}
			}

			if (HBProcessUtil.isInstallApp(Intro.instance, packageName)) {
				String prdNo = data.optString("prdNo");
				String srcUrl = "elevenstdeal://itemdetail/" + prdNo;
				Intro.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(srcUrl)));
			} else {
				String uri = intentURI;
				HBComponentManager.getInstance().loadUri(uri);
			}

		} else if (!isOpened()) {
			openProductPage = false;

			int height = getProperHeightByListViewSize();

			open(height, 300L);
		} else {
			if (isOptionSelected()) {
				JSONObject prdDelivery = data.optJSONObject("prdDelivery");
				if (prdDelivery != null) {
					JSONObject martInfo = data.optJSONObject("martInfo");
					if ("Y".equals(martInfo.optString("isMart"))) {
						if ("N".equals(prdDelivery.optString("settedMartYn"))) {
							AlertUtil alert = new AlertUtil(getContext(), "배송지 설정 후 주문이 가능합니다.");

							alert.show(Intro.instance);
							return false;
						}
					}
				}

				if (data.has("prdPromotion") && !data.has("SELECTED_DUM_INDEX")) {

					AlertUtil alert = new AlertUtil(getContext(), data.optJSONObject("prdPromotion").optString("label") + "상품을 선택해주세요.");

					alert.show(Intro.instance);
					return false;
				}

				openProductPage = true;
			} else {
				openProductPage = false;
				if (isOpened()) {
					AlertUtil alert = new AlertUtil(getContext(), "옵션을 선택해주세요.");

					alert.show(Intro.instance);
				} else {
					open(getProperHeightByListViewSize(), 300L);
				}
			}

		}

		return openProductPage;
	}

	public boolean isOptionSelected() {

		if (optData == null) {
			return false;
		}

		if (optData.optJSONArray("optList").length() > 0) {
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				if ((Integer) optionListAdapter.getListType().get(i) == 4) {
					return true;
				}
			}

			return false;
		}
		return true;
	}

}
