package com.skplanet.renvadex.global.subfragment.product;

import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapterC;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerC extends ProductOptionDrawer {

	JSONObject data = null;
	JSONObject optData = null;

	View bottomRoot = null;
	View price_layer = null;
	ListView optionList = null;
	ListView optionPopupList = null;
	ProductOptionAdapterC optionListAdapter = null;
	ProductOptionSelectAdapterC optionSelectListAdapter = null;

	// 0: closed, 1: open
	int status = 0;

	String prdDtlTypCdParameter = "";
	boolean showingIndicator = false;
	View connectingView = null;

	/**
	 * The loading animation is built only on the first call; later calls just reattach the same
	 * view.
	 */
	public void showIndicator() {
		showingIndicator = true;
		if (connectingView == null) {
			connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.intro_indicator, null);

			ImageView loading = (ImageView) connectingView.findViewById(R.id.imgIntroLogo);
			AnimationDrawable frameAnimation = new AnimationDrawable();
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.loading01), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.loading02), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.loading03), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.loading04), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.loading05), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.loading06), 300);
			frameAnimation.setOneShot(false);
			loading.setImageDrawable(frameAnimation);
			frameAnimation.start();
		}

		if (connectingView != null) {
			// A view can have one parent only, so it is added only while detached.
			if (connectingView.getParent() == null) {
				FrameLayout option_drawer_root = (FrameLayout) this.findViewById(R.id.option_drawer_root);
				option_drawer_root.addView(connectingView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));
			}
		}
	}

	public void hideIndicator() {
		showingIndicator = false;
		if (connectingView != null) {
			if (connectingView.getParent() != null) {
				((ViewGroup) connectingView.getParent()).removeView(connectingView);
			}
		}
	}

	public ProductOptionDrawer.OnCellClickListener getOnCellClickListener() {
		return onCellClickListener;
	}

	public JSONObject getOptionGroup(JSONArray optList, String optNo) throws UnsupportedEncodingException {
		for (int i = 0; i < optList.length(); i++) {
			JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
			for (int j = 0; j < optItemList.length(); j++) {
				if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
					return optList.optJSONObject(i);
				}
			}
		}
		return null;
	}

	/**
	 * Clears "selected" only within the group holding optNo, then marks that item; other groups
	 * keep their choices, and an unknown optNo changes nothing.
	 */
	public void setOptionSelected(JSONArray optList, String optNo) throws JSONException {
		for (int i = 0; i < optList.length(); i++) {
			JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
			for (int j = 0; j < optItemList.length(); j++) {
				if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
					for (int k = 0; k < optItemList.length(); k++) {
						optItemList.optJSONObject(k).remove("selected");
					}
					optItemList.optJSONObject(j).put("selected", "Y");
					return;
				}
			}
		}
	}

	/**
	 * Returns the first item marked "Y" in the group, or null when none is.
	 */
	public JSONObject getSelectedOption(JSONArray optList, int groupIndex) throws UnsupportedEncodingException {

		JSONArray optItemList = optList.optJSONObject(groupIndex).optJSONArray("optItemList");
		for (int j = 0; j < optItemList.length(); j++) {
			if ("Y".equals(optItemList.optJSONObject(j).optString("selected"))) {
				return optItemList.optJSONObject(j);
			}
		}
		return null;
	}

	public int getGroupIndex(JSONArray optList, String optNo) throws UnsupportedEncodingException {
		for (int i = 0; i < optList.length(); i++) {
			JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
			for (int j = 0; j < optItemList.length(); j++) {
				if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
					return i;
				}
			}
		}
		// -1 means optNo is in no group.
		return -1;
	}

	/**
	 * Null both when optNo is in the last group and when it is not found.
	 */
	public JSONObject getNextOptionGroup(JSONArray optList, String optNo) throws UnsupportedEncodingException {
		for (int i = 0; i < optList.length(); i++) {
			JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
			for (int j = 0; j < optItemList.length(); j++) {
				if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
					if (i + 1 < optList.length()) {
						return optList.optJSONObject(i + 1);
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * False when a type 5 row already carries this prdCompNo, which stops the same add-on from
	 * being added twice.
	 */
	public boolean canSelectAddOption(JSONArray optList, String prdCompNo) throws Exception {

		for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
			if (((Integer) optionListAdapter.getListType().get(i)).intValue() == 5) {
				if (prdCompNo.equals(((JSONObject) optionListAdapter.getListData().get(i))
						.optString("prdCompNo"))) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean canSelectOption(JSONArray optList, String lastLeafOptNo)
			throws Exception {
		
		String mixOptNoValue = "";
		for (int i = 0; i < optList.length(); i++) {
			JSONObject selectedOptionData = getSelectedOption(optList, i);
			// Any earlier group without a selection makes the combination incomplete, so nothing
			// can be a duplicate yet.
			if (i < optList.length() - 1) {
				if (selectedOptionData == null) {
					return true;
				} else {
					mixOptNoValue += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");
				}

			} else {
				mixOptNoValue += (i > 0 ? "," : "") + lastLeafOptNo;
			}
		}
		
		// Type 4 rows hold chosen combinations; a matching mixOptNo means this one is already
		// listed.
		for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
			if (((Integer) optionListAdapter.getListType().get(i)).intValue() == 4) {
				if (mixOptNoValue.equals(((JSONObject) optionListAdapter.getListData().get(i))
						.optString("mixOptNo"))) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isLeafOption(JSONArray optList, String optNo) {
		for (int i = 0; i < optList.length(); i++) {
			JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
			for (int j = 0; j < optItemList.length(); j++) {
				if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
					if (i == optList.length() - 1) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		// An optNo found in no group also counts as a leaf.
		return true;
	}

	/**
	 * Adds the picked last-level item as a new selected-combination row after a stock lookup, then
	 * resets the option groups for the next pick.
	 */
	public void optionSelected(final JSONObject itemData, final boolean fis02) throws Exception {

		// optLong yields 0 when stckQty is absent too, so an item without a stock count is refused
		// like a sold-out one.
		if (itemData.optLong("stckQty") == 0) {
			AlertUtil alert = new AlertUtil(getContext(), "해당 옵션은 품절등의 사유로 선택이 불가합니다");
			alert.show(Intro.instance);
			return;
		}

		String opUrl = "http://" + Defines.getDomain()
				+ "/MW/api/app/renvadex/product/getStockInfoByOptNos.tmall?prdNo=" + data.optString("prdNo");

		JSONArray optList = optData.optJSONArray("optList");

		String optNmListValue = "";
		String mixOptNoValue = "";
		String mixOptNmValue = "";
		

		for (int i = 0; i < optList.length(); i++) {
			JSONObject group = optList.getJSONObject(i);
			JSONObject selectedOptionData = getSelectedOption(optList, i);
			// The last group takes the item just tapped instead of its stored selection, because
			// that item is not marked selected until the server answers.
			if (i + 1 == optList.length()) {
				selectedOptionData = itemData;
			}
			// Every earlier group must already have a selection; the first gap stops here before
			// any request is sent.
			if (selectedOptionData == null) {
				AlertUtil alert = new AlertUtil(getContext(), "이전 단계의 옵션을 먼저 선택해주세요.");
				alert.show(Intro.instance);
				return;
			}

			optNmListValue += (i > 0 ? "," : "")
					+ URLEncoder.encode(group.optString("optItemNm"), "UTF-8");

			// Comma-joined in group order, e.g. selections "10", "22" plus tapped "31" give
			// "10,22,31"; canSelectOption builds the same string, so both formats must stay in
			// step.
			mixOptNoValue += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");

			mixOptNmValue += (i > 0 ? "," : "")
					+ URLEncoder.encode(selectedOptionData.optString("dtlOptNm"), "UTF-8");
			
		}
		
		opUrl += "&optNmList=" + optNmListValue;
		opUrl += "&mixOptNo=" + mixOptNoValue;
		opUrl += "&mixOptNm=" + mixOptNmValue;

		final String fmixOptNo = mixOptNoValue;

		JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));

		opUrl += "&selOptCnt=" + optList.length();
		opUrl += "&selOptTyp=" + group.optString("optClfCd");
		opUrl += prdDtlTypCdParameter;

		// 선택한 옵션 조합의 재고 정보 요청
		showIndicator();
		StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), opUrl, "UTF-8",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {

							JSONObject resJson = new JSONObject(response);

							if (resJson.getJSONObject("status").optInt("code") == 200) {

								JSONArray optList = optData.optJSONArray("optList");

								// Must run before the loop below, which reads the last group's
								// selection through getSelectedOption and would get null
								// otherwise.
								setOptionSelected(optList, itemData.optString("optNo"));

								String optDispName = "";
								String optImgUrl = "";

								JSONObject selectedJson = new JSONObject();
								JSONArray inputTexts = new JSONArray();

								selectedJson.put("inputText", inputTexts);

								long add = 0;
								for (int i = 0; i < optList.length(); i++) {
									JSONObject selectedOptionData = getSelectedOption(optList, i);
									optDispName += (i > 0 ? " / " : "")
											+ selectedOptionData.optString("dtlOptNm");

									// 마지막 깊이의 옵션으로 부터 추가가격 얻기
									if (i + 1 == optList.length()) {
										// Only the last level's addPrc counts toward the extra
										// price.
										add = Long.parseLong(selectedOptionData.optString("addPrc"));
									}

									// 첫번째 옵션의 이미지를 옵션 이미지로 사용
									if (i == 0) {
										optImgUrl = selectedOptionData.optString("optionImg");
									}
								}

								selectedJson.put("optDispName", optDispName);
								selectedJson.put("optNo", itemData.optString("optNo"));
								selectedJson.put("mixOptNo", fmixOptNo);
								selectedJson.put("optQty", 1);
								selectedJson
										.put("prdStckNo", resJson.optJSONObject("optInfo").optString("prdStckNo"));
								selectedJson.put("stckQty", resJson.optJSONObject("optInfo").optString("stckQty"));

								selectedJson.put("addPrc", itemData.optString("addPrc"));
								selectedJson.put("optionImg", optImgUrl);

								// Commas are stripped before parsing, e.g. "12,900" plus an add of
								// 1000 gives 13900.
								long price = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc")
										.replaceAll(",", "")) + add;
								selectedJson.put("price", price);
								int shouldAddIndex = -1;
								// New rows go just before the first type 4 or 5 row, e.g. types
								// [1, 2, 4, 5] give index 2, so the newest selection is listed
								// first.
								for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
									if (((Integer) optionListAdapter.getListType().get(i)).intValue() == 4) {
										break;
									} else if (((Integer) optionListAdapter.getListType().get(i)).intValue() == 5) {
										break;
									}
									shouldAddIndex = i + 1;
								}

								JSONArray calList = optData.optJSONArray("calList");

								JSONArray calTexts = new JSONArray();
								selectedJson.put("calText", calTexts);
								if (calList.length() > 0) {

									JSONObject calItem = calList.optJSONObject(0);
									JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");

									String calcOptUnit = calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");
									JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

									// Reads list entries 0 and 1, so each calcOptInfo list needs
									// at least two items.
									calTexts.put(list.optJSONObject(0).optString("calText"));
									calTexts.put(list.optJSONObject(1).optString("calText"));
									selectedJson.put("calResult",
											calcOptInfo.optString("calResult"));
								}

								optionListAdapter.getListType().add(shouldAddIndex,
										Integer.valueOf(4));
								optionListAdapter.getListData().add(shouldAddIndex, selectedJson);
								optionListAdapter.notifyDataSetChanged();

								// 기존 옵션들 선택초기화
								for (int j = 0; j < optList.length(); j++) {
									JSONArray optionItemList = optList.optJSONObject(j).optJSONArray("optItemList");
									for (int i = 0; i < optionItemList.length(); i++) {
										JSONObject item = optionItemList.optJSONObject(i);
										item.remove("selected");
									}
									if (j > 0) {
										optList.optJSONObject(j).put("isClosed", "Y");
										if (!fis02) {
											optList.optJSONObject(j).put("optItemList", new JSONArray());
										}
									} else {
										optList.optJSONObject(j).put("isClosed", "N");
									}

									if (calList.length() > 0) {
										calList.optJSONObject(0).put("isClosed", "Y");
										JSONObject calItem = calList.optJSONObject(0);
										JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");

										String calcOptUnit = calItem.optJSONObject("calcOptInfo").optString(
												"calcOptUnit");
										JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

										list.optJSONObject(0).remove("calText");
										list.optJSONObject(1).remove("calText");

										calcOptInfo.remove("calResult");
									}

								}

								updatePrice();

								requestCouponInfo();

								// 팝업이 열려있다면 닫기
								hidePopupOptionSelectListView();

								// Set after insertion; the adapter row holds this same object, so
								// the flag still reaches it.
								selectedJson.put("animationYN", "Y");
								ProductOptionSelectAdapter.lastShouldShowSoldOut = true;
								ProductOptionSelectAdapter.lastSearchkeyword = "";
								open();
							} else {
								AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status")
										.optString("d_message"));
								alert.show(Intro.instance);
							}

						} catch (Exception e) {
							Trace.e("ProductOptionDrawerB2", e);
						}
						// Reached after both success and a caught exception, so the indicator
						// never stays up after a reply.
						hideIndicator();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideIndicator();
					}
				});
		VolleyInstance.getInstance().getRequestQueue().add(requestOption);

	}

	public void showPopupOptionSelectListView() {
		findViewById(R.id.option_drawer_popup_root).setVisibility(View.VISIBLE);
		findViewById(R.id.option_drawer_popup_background).setVisibility(View.VISIBLE);
		optionPopupList.setVisibility(View.VISIBLE);
		optionSelectListAdapter.searchInit();
		ProductOptionSelectAdapterC.lastShouldShowSoldOut = true;
		optionList.setVisibility(View.GONE);
		price_layer.setVisibility(View.GONE);
		bottomRoot.setVisibility(View.GONE);
		optionSelectListAdapter.notifyDataSetChanged();
		// Drops any pending scroll so that only one is queued; posting lets setSelection run after
		// the list lays out its new data.
		optionPopupList.removeCallbacks(optionPopupListRunnable);
		optionPopupList.post(optionPopupListRunnable);
	}

	private Runnable optionPopupListRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				optionPopupList.setSelection(0);
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	public void hidePopupOptionSelectListView() {
		findViewById(R.id.option_drawer_popup_root).setVisibility(View.GONE);
		findViewById(R.id.option_drawer_popup_background).setVisibility(View.GONE);
		optionPopupList.setVisibility(View.GONE);
		optionList.setVisibility(View.VISIBLE);
		// The price row comes back only when something is selected; otherwise it stays hidden.
		if (isOptionSelected()) {
			price_layer.setVisibility(View.VISIBLE);
		}
		bottomRoot.setVisibility(View.VISIBLE);
	}

	public boolean isShowPopupOptionSelectListView() {
		return optionPopupList.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean consumeBackPress() {
		// An open popup is closed first and the drawer stays open; a plain open drawer is closed;
		// false leaves the back press to the caller.
		if (isShowPopupOptionSelectListView()) {
			hidePopupOptionSelectListView();
			open();
			return true;
		} else if (status == 1) {
			close();
			return true;
		}
		return false;
	}
}
