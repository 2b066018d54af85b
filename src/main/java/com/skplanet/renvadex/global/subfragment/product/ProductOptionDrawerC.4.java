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
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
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

public class ProductOptionDrawerC extends ProductOptionDrawer {
    JSONObject data;
    String prdNo;
    JSONObject optData;
    ProductOptionAdapterC optionListAdapter = null;

    boolean initializedRequest = false;

    boolean shouldShowSyrupPay = true;
    boolean has1ClickImpossibleCoupon = false;

    @Override
    public void onClickBuy(final boolean isGift, final boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {
        // This is reset to visible on every call because the period branch hides it, and a hide
        // from an earlier call would otherwise persist.
        findViewById(2131494671).setVisibility(View.VISIBLE);

        if (isGift) {
            setGiftMode(true);
            shouldShowSyrupPay(false);
            findViewById(2131494683).setVisibility(View.GONE);
            shouldShowCart(false);
        } else if (isPeriod) {
            shouldShowSyrupPay(false);
            findViewById(2131494683).setVisibility(View.GONE);
            shouldShowCart(false);
            findViewById(2131494671).setVisibility(View.GONE);
        }
        // Validation runs after the gift or period UI changes, so those changes stay applied even
        // when canBuy returns false.
        if (!canBuy(isGift)) {
            return;
        }
        // 1-click is refused before any request is sent when the 1-click-impossible coupon flag is
        // set.
        if (is1Click && has1ClickImpossibleCoupon) {
            show1ClickImpossibleDialog();
            return;
        }
        // By && / || precedence this runs for a plain buy or for any period buy.
        if (!isGift && !is1Click && !isSyrupPay || isPeriod) {
            adBuyCd(data);
        }
        showIndicator();
        // The options travel in the query string of a GET request, so a long selection can get a
        // 414 response, which is handled in the error listener.
        final String parameter = constructOptionParameter(isGift, isSyrupPay, isPeriod);
        final String url = "https://m.shop.example/MW/api/app/shop/product/checkBuyJSON.tmall?" + parameter;
        Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + Request.Method.GET + ", param len=" + (parameter != null ? parameter.length() : 0));
        StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), url,
                "UTF-8", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    hideIndicator();
                    final JSONObject resJson = new JSONObject(response);
                    // Both 200 and 401 go on to goBuy. Any other code except 780 shows the
                    // server's d_message.
                    if (resJson.getJSONObject("status").optInt("code") == 200
                            || resJson.getJSONObject("status").optInt("code") == 401) {
                        goBuy(isGift, is1Click, isSyrupPay, isPeriod);
                    } else if (resJson.getJSONObject("status").optInt("code") == 780) {
                        AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
                        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									String downloadFreePrdApiUrl = resJson.getJSONObject("status").optString("downloadFreePrdApiUrl");
									downloadFreePrdApiUrl = downloadFreePrdApiUrl.replace("{{prdNo}}", prdNo);

									String optQtyString = Uri.parse(url).getQueryParameter("optQtyString");
									downloadFreePrdApiUrl = downloadFreePrdApiUrl.replace("{{optQtyString}}", optQtyString);

									StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), downloadFreePrdApiUrl, "UTF-8",
											new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {
												JSONObject resJson = new JSONObject(response);
												AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
												alert.show(Intro.instance);
											} catch (Exception ex) {
												Trace.e("ProductOptionDrawerB2", ex);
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
								} catch (Exception ex) {
									Trace.e("ProductOptionDrawerB2", ex);
								}
							}
                        });
                        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show(Intro.instance);
                    } else {
                        AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
                        alert.show(Intro.instance);
                    }
                } catch (Exception ex) {
                    Trace.e("ProductOptionDrawerB2", ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideIndicator();
                    String msg = "일시적인 네트워크 오류가 발생했습니다. 다시 시도해주세요.";// default
                    // This stays -1 when there is no network response at all, such as a timeout,
                    // and is only used in the log below.
                    int statusCode = -1;
                    if (error != null && error.networkResponse != null) {
                        // Status 414 (URI Too Long) gets the cart message instead of the generic
                        // network message.
                        if (error.networkResponse.statusCode == 414) {
                            msg = "장바구니를 사용해서 구매해 주시기 바랍니다.";
                        }
                        statusCode = error.networkResponse.statusCode;
                    }
                    Trace.e("ProductOptionDrawerB2", error);
                    Crashlytics.logException(new Throwable("구매버튼 네트워크 에러 - " + prdNo + " statusCode - " + String.valueOf(statusCode), error));
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Trace.e("ProductOptionDrawerB2", ex);
                }
            }
        });
        // Add the request to the RequestQueue.
        VolleyInstance.getInstance().getRequestQueue().add(requestOption);
    }

    /**
     * Returns true only when the purchase may proceed. Every false path has already shown an
     * alert, opened the drawer or left the screen, so callers just stop.
     */
    public boolean canBuy(boolean isGift) {
        if (isGift) {
            int optionCount = 0;
            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                if (optionListAdapter.getListType().get(i) == 4) {
                    optionCount++;
                }
            }

            // A gift may hold at most one type-4 entry.
            if (optionCount >= 2) {
                AlertUtil alert = new AlertUtil(getContext(), "선물하기는 한 가지 옵션만 선택 가능합니다.");
                alert.show(Intro.instance);
                open();
                return false;
            }

            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                if (optionListAdapter.getListType().get(i) == 6
                        || optionListAdapter.getListType().get(i) == 4) {
                    JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                    // For a gift, any type-4 or type-6 entry with a quantity above 20 is rejected.
                    if (item.optLong("optQty") > 20L) {
                        AlertUtil alert = new AlertUtil(getContext(), "선물하기는 수량을 20개까지만 지정할 수 있습니다.");
                        alert.show(Intro.instance);
                        open();
                        return false;
                    }
                }
            }

            boolean hasSelectedAddOption = false;
            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                if (optionListAdapter.getListType().get(i) == 5) {
                    hasSelectedAddOption = true;
                    break;
                }
            }

            if (hasSelectedAddOption) {
                // This branch always returns false, even when the user confirms. Confirming only
                // strips the type-5 entries, so the user has to press buy again.
                open();
				AlertUtil alert = new AlertUtil(Intro.instance, "추가구성상품은 선물할 수 없습니다.\n선택된 추가구성상품을 제외하시겠습니까?");
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            boolean needRemoveGift = true;
                            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                if (optionListAdapter.getListType().get(i) == 5) {
                                    // The i-- keeps the index on the entry that shifted into the
                                    // removed slot, so two adjacent type-5 entries are both
                                    // removed.
                                    optionListAdapter.getListType().remove(i);
                                    optionListAdapter.getListData().remove(i);
                                    i--;
                                }

                                if (optionListAdapter.getListType().get(i) == 4) {
                                    needRemoveGift = false;
                                }
                            }

                            // The first type-8 entry is dropped only when no type-4 entry is left
                            // after the removal. Only that first one is removed.
                            if (needRemoveGift) {
                                for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                    if (optionListAdapter.getListType().get(i) == 8) {
                                        optionListAdapter.getListType().remove(i);
                                        optionListAdapter.getListData().remove(i);
                                        break;
                                    }
                                }
                            }

                            optionListAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            Trace.e("ProductOptionDrawerB2", ex);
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

        // Any exception here, such as an entry without inputText, is logged and the input check is
        // skipped rather than blocking the purchase.
        try {
            if (optData != null && optData.has("inputList")) {
                for (int j = 0; j < optionListAdapter.getListType().size(); j++) {
                    if (optionListAdapter.getListType().get(j) == 4) {
                        JSONObject selectedJson = (JSONObject) optionListAdapter.getListData().get(j);
                        JSONArray inputText = selectedJson.optJSONArray("inputText");
                        boolean inputComplete = true;
                        int inCompleteIndex = 0;
                        // For example, with 3 inputList items and inputText ["a",""], index 1 is
                        // blank, so the prompt names inputList item 1. With inputText ["a","b"]
                        // nothing is blank but the length check below still fails, and the index
                        // stays 0.
                        for (int i = 0; i < inputText.length(); i++) {
                            if (inputText.optString(i).trim().equals("")) {
                                inputComplete = false;
                                inCompleteIndex = i;
                                break;
                            }
                        }

                        if (inputText != null && inputText.length() != optData.optJSONArray("inputList").length()) {
                            //입력되지 않은 필드의 인덱스를 포함하고 있어야 하기 때문에 이 컨디션으로 2차 체크
                            inputComplete = false;
                        }

                        // The prompt appears only while the drawer is open. A closed drawer falls
                        // through to the branch below, which opens it.
                        if (!inputComplete && isOpened()) {
                            String str = optData.optJSONArray("inputList").optJSONObject(inCompleteIndex).optString("optItemNm");
                            AlertUtil alert = new AlertUtil(getContext(), "옵션(" + str + ")을 입력해주세요.");
                            alert.show(Intro.instance);
                            return false;
                        }
                    }
                }
            }
        }catch (Exception e){
            Trace.e("ProductOptionDrawerB2", e);
        }
        // Each type-4 entry needs at least two calText values and none may be blank. For example,
        // ["10"] and ["10"," "] fail, while ["10","20"] passes.
        if (optData != null && optData.optJSONArray("calList").length() > 0) {
            for (int j = 0; j < optionListAdapter.getListType().size(); j++) {
                if (optionListAdapter.getListType().get(j) == 4) {
                    JSONObject selectedJson = (JSONObject) optionListAdapter.getListData().get(j);
                    JSONArray calText = selectedJson.optJSONArray("calText");
                    boolean calComplete = true;
                    for (int i = 0; i < calText.length(); i++) {
                        if (calText.optString(i).trim().equals("")) {
                            calComplete = false;
                            break;
                        }
                    }

                    if (calText != null && calText.length() < 2) {
                        calComplete = false;
                    }

                    if (!calComplete) {
                        AlertUtil alert = new AlertUtil(getContext(), selectedJson.optString("optDispName") + "를(을) 먼저 입력해주세요.");
                        alert.show(Intro.instance);
                        return false;
                    }
                }
            }
        }
		// For these products purchase never continues here and the method always returns false.
		// The package name is taken from the "package=" segment of the intent URI. If that app is
		// installed it opens the product by prdNo, otherwise the intent URI is loaded.
		if ("Y".equals(data.optString("dealPrivatePrdYn"))) {
			String intentURI = "intent://maintab/home#Intent;scheme=elevenstdeal;package=com.renvadex.deals;end";
			HBConfigManager.getInstance();
			String[] scheme = intentURI.split(";");
			String packageName = "";
			for (int i = 0; i < scheme.length; i++) {
				if (scheme[i].contains("package=")) {
					packageName = scheme[i].substring(scheme[i].indexOf("=") + 1);
				}
			}
			boolean isInstalled = HBProcessUtil.isInstallApp(Intro.instance, packageName);
			if (isInstalled) {
				// This local prdNo comes from data and shadows the field.
				String prdNo = this.data.optString("prdNo");
				String uri = "elevenstdeal://itemdetail/" + prdNo;
				Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				Intro.instance.startActivity(linkIntent);
			} else {
				String uri = intentURI;
				HBComponentManager.getInstance().loadUri(uri);
			}
			return false;
		} else if (!isOpened()) {
            try {
                if (!isOptionSelected() && onCellClickListener != null && initializedRequest) {
                    onCellClickListener.onClick(3, -1, -1, null);
                }
            } catch (Exception ex) {
                Trace.e(ex);
            }
            open(getProperHeightByListViewSize(), 300);
            return false;
        } else if (!isOptionSelected()) {
            if (isOpened()) {
                AlertUtil alert = new AlertUtil(getContext(), "옵션을 선택해주세요.");
                alert.show(Intro.instance);
            } else {
                Trace.d("ProductOptionDrawerB2", "ProductOptionDrawer open because isOptionSelected is not.");
                open(getProperHeightByListViewSize(), 300);
            }
            return false;
        } else {
            JSONObject prdDelivery = data.optJSONObject("prdDelivery");
            // Mart products cannot be ordered until a delivery address is set, which settedMartYn
            // "N" signals.
            if (prdDelivery != null
                    && "Y".equals(data.optJSONObject("martInfo").optString("isMart"))
                    && "N".equals(prdDelivery.optString("settedMartYn"))) {
                AlertUtil alert = new AlertUtil(getContext(), "배송지 설정 후 주문이 가능합니다.");
                alert.show(Intro.instance);
                return false;
            } else if (data.has("prdPromotion") && !data.has("SELECTED_DUM_INDEX")) {
                AlertUtil alert = new AlertUtil(getContext(), data.optJSONObject("prdPromotion").optString("label") + "상품을 선택해주세요.");
                alert.show(Intro.instance);
                return false;
            } else {
                return true;
            }
        }
    }
    /**
     * This mirrors the calList check in canBuy but also covers type-6 entries and skips entries
     * without calText. It returns true when calList is empty.
     */
    public boolean isCalOptionSelected() {
        JSONArray calList = optData.optJSONArray("calList");
        if (calList.length() > 0) {
            for (int j = 0; j < optionListAdapter.getListType().size(); j++) {
                if (optionListAdapter.getListType().get(j) == 4
                        || optionListAdapter.getListType().get(j) == 6) {
                    JSONObject selectedJson = (JSONObject) optionListAdapter.getListData().get(j);
                    JSONArray calText = selectedJson.optJSONArray("calText");
                    boolean calComplete = true;
                    if (calText != null) {
                        for (int i = 0; i < calText.length(); i++) {
                            if (calText.optString(i).trim().equals("")) {
                                calComplete = false;
                                break;
                            }
                        }

                        if (calText.length() < 2) {
                            calComplete = false;
                        }

                        if (!calComplete) {
                            AlertUtil alert = new AlertUtil(getContext(), selectedJson.optString("optDispName") + "를(을) 먼저 입력해주세요.");
                            alert.show(Intro.instance);
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }
}
