package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapterC;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerC extends ProductOptionDrawer {
	
	public ProductOptionDrawerC(Context context) {
		super(context);
	}

	public ProductOptionDrawerC(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIfNotYet();
	}

	public ProductOptionDrawerC(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIfNotYet();
	}
	
	JSONObject optData;
	ListView optionList;	
	View drawer_handle;
	View drawer_handle_icon;

	ListView optionPopupList;
	OnCellClickListener onPopupCellClickListener = new OnCellClickListener() {
		@Override
		public void onClick(int listType, int viewType, int position, final JSONObject itemData) {
			try {
				
				switch (listType) {
				case 0:
					if (viewType == 2) {
						hidePopupOptionSelectListView();
						updatePrice();
						requestCouponInfo();
					}
					break;

				case 1:
					try {
						// Items already marked selected are ignored, so tapping them again adds no
						// row.
						if (!"Y".equals(itemData.optString("selected"))) {
							// A blocked duplicate shows an alert and breaks out of the switch
							// before any list change.
							if (!canSelectAddOption(optData.optJSONArray("addPrdList"), itemData.optString("prdCompNo"))) {
								AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
								alert.show(Intro.instance);
								break;
							}

							// not selected yet
							long addCompPrc = itemData.optLong("addCompPrc");
							String optDispName = itemData.optString("prdNm");
							
							JSONObject data = new JSONObject();
							data.put("optDispName", optDispName);
							data.put("optQty", 1);
							data.put("stckQty", itemData.optLong("stckQty"));
							data.put("price", addCompPrc);
							data.put("prdNo", itemData.optString("prdNo"));
							data.put("prdStckNo", itemData.optString("prdStckNo"));
							data.put("prdCompNo", itemData.optString("prdCompNo"));
							// "price" holds the long value, while "addCompPrc" keeps the same
							// amount as a string.
							data.put("addCompPrc", itemData.optString("addCompPrc"));
							
							// insert the new row before the first already added option
							int shouldAddIndex = -1;
							for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
								if (optionListAdapter.getListType().get(i) == 5) {
									break;
								}
								shouldAddIndex = i+1;
							}
							
							optionListAdapter.getListType().add(shouldAddIndex, 5);
							optionListAdapter.getListData().add(shouldAddIndex, data);
							
							// Shows the chosen name on the type-2 header row whose addPrdGrpNo
							// matches the tapped item. Only the first match is changed.
							for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
								int type = optionListAdapter.getListType().get(i);
								if (type == 2) {
									JSONObject item = optionListAdapter.getListData().get(i);
									if (item.optString("addPrdGrpNo").equals(itemData.optString("addPrdGrpNo"))) {
										item.put("optDispName", optDispName);
							            break;
									}
								}
							}
							
							updatePrice();
							requestCouponInfo();
							hidePopupOptionSelectListView();
							

							open();

							optionList.setSelection(shouldAddIndex);
							// The flag goes on the same object already inserted into the adapter
							// list, so the row can read it when it is bound.
							data.put("animationYN", "Y");
						}
					} catch (Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
					break;
					
				case 2:
					if ("Y".equals(itemData.optString("IS_LEAF"))
							&& !canSelectOption(optData.optJSONArray("optList"), itemData.optString("optNo"))) {
						AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
						alert.show(Intro.instance);
						break;
					}

					boolean is02 = false;
					try{
						// Only the first group's optClfCd decides the mode. If optList or its
						// first entry is missing, the mode stays false.
						is02 = "02".equals(optData.optJSONArray("optList").optJSONObject(0).optString("optClfCd"));
					} catch(Exception e) {
						Trace.e(e);
					}
					
					final boolean fis02 = is02;
					
					if (isLeafOption(optData.optJSONArray("optList"), itemData.optString("optNo"))) {
						JSONArray calList = optData.optJSONArray("calList");
						// A missing calList throws here, and the outer catch only logs it.
						if (calList.length() > 0) {
							final JSONArray optList2 = optData.optJSONArray("optList");
							getGroupIndex(optList2, itemData.optString("optNo"));

							setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));
							final JSONObject groupJson2 = getOptionGroup(optList2, itemData.optString("optNo"));
							final JSONObject nextGroup2 = calList.optJSONObject(0);
							groupJson2.put("isClosed", "Y");
							nextGroup2.put("isClosed", "N");
							
							optionSelectListAdapter.notifyDataSetChanged();
						} else {
							optionSelected(itemData, fis02);
						}
					} else {
						
						// In "02" mode the next group opens locally with no request. The return
						// skips the rest of the case.
						if (fis02) {
							final JSONArray optList2 = optData.optJSONArray("optList");
							getGroupIndex(optList2, itemData.optString("optNo"));

							setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));
							final JSONObject groupJson2 = getOptionGroup(optList2, itemData.optString("optNo"));
							final JSONObject nextGroup2 = getNextOptionGroup(optList2, itemData.optString("optNo"));
							groupJson2.put("isClosed", "Y");
							
							nextGroup2.remove("isClosed");
							
							
							open(-1, 200);
							ProductOptionSelectAdapter.lastSearchkeyword = "";
							
							optionSelectListAdapter.notifyDataSetChanged();
							optionPopupList.setSelection(0);
							return;
						}
						
						final JSONArray optList2 = optData.optJSONArray("optList");
						final int groupIndex2 = getGroupIndex(optList2, itemData.optString("optNo"));
						
						String url2 = "";
						// Uses Sub while at least one more group follows the next one, and Last
						// when the next group is the final one. With 4 groups, index 0 gives
						// 0+2<4, so Sub; index 2 gives 4<4 false, so Last.
						if(groupIndex2+2 < optList2.length()) {
							// The product number is read from the field data, not from the tapped
							// item.
							url2 = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailSubOptionList.tmall?prdNo=" + data.optString("prdNo");
						} else {
							url2 = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailLastOptionList.tmall?prdNo=" + data.optString("prdNo");
						}
						
						final JSONObject groupJson2 = getOptionGroup(optList2, itemData.optString("optNo"));
						final JSONObject nextGroup2 = getNextOptionGroup(optList2, itemData.optString("optNo"));

						String mixOptNoValue2 = "";
						// Joins the option numbers of groups 0..groupIndex2. The tapped item
						// stands in for its own group because it is not marked selected until the
						// response succeeds. For example, "11,22,33".
						for (int i = 0; i <= groupIndex2; i++) {
							JSONObject selectedOptionData = getSelectedOption(optList2, i);
							if (i == groupIndex2) {
								selectedOptionData = itemData;
							}
							
							mixOptNoValue2 += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");
						}

						url2 = url2 + "&optNo="+mixOptNoValue2;
						// Group index 1 sends selOptCnt=3.
						url2 = url2 + "&selOptCnt="+(groupIndex2+2);
						
						// Appended as is, so it must be empty or begin with "&".
						url2 = url2 + prdDtlTypCdParameter;
						
						showIndicator(); 
						StringRequestWithCookie requestOption2 = new StringRequestWithCookie(getContext(), url2, "UTF-8", new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject resJson = new JSONObject(response);
									if (resJson.getJSONObject("status").optInt("code") == 200) {
										
										// The selection is committed only on code 200. Otherwise
										// the groups stay unchanged and the server's d_message is
										// shown.
										setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));
										groupJson2.put("isClosed", "Y");
										
										nextGroup2.remove("isClosed");
										nextGroup2.put("optItemList", resJson.getJSONArray("optList"));
										// Groups beyond the next one lose their loaded items,
										// because the earlier choices that produced them have
										// changed.
										for (int i = groupIndex2+2; i < optList2.length(); i++) {
											optList2.optJSONObject(i).remove("optItemList");
										}

										ProductOptionSelectAdapter.lastSearchkeyword = "";
										open(-1, 200);

										optionSelectListAdapter.notifyDataSetChanged();
										optionPopupList.setSelection(0);
									} else {
										AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
										alert.show(Intro.instance);
									}
								} catch (Exception e) {
									Trace.e("ProductOptionDrawerB2", e);
								}
								// Placed after the try so the indicator also hides when parsing
								// fails. The error listener covers network failures.
								hideIndicator();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								hideIndicator();
							}
						});
						VolleyInstance.getInstance().getRequestQueue().add(requestOption2);
					}
					break;

				case 3:
					final JSONArray optItemList = optionSelectListAdapter.getListData().get(position).optJSONArray("optItemList");
					// Groups without items never expand. Otherwise all type-3 rows close and only
					// the tapped one opens.
					if(optItemList != null && optItemList.length() != 0) {
						for (int i = 0; i < optionSelectListAdapter.getListType().size(); i++) {
							int type = optionSelectListAdapter.getListType().get(i);
							if (type == 3) {
								JSONObject item = optionSelectListAdapter.getListData().get(i);
								item.put("isClosed", "Y");
							}
						}
						JSONObject item = optionSelectListAdapter.getListData().get(position);
						item.remove("isClosed");
						optionSelectListAdapter.notifyDataSetChanged();
					}
					break;

				case 7:
					if(optionSelectListAdapter.getListData().get(position).has("prdList")) {
						JSONObject groupOptItem = optionSelectListAdapter.getListData().get(position);
						// The state is read before every type-7 row is closed, so tapping an open
						// group closes it and tapping a closed one opens it alone.
						boolean isClosed = "Y".equals(groupOptItem.optString("isClosed"));

						for (int i = 0; i < optionSelectListAdapter.getListType().size(); i++) {
							int type = optionSelectListAdapter.getListType().get(i);
							if (type == 7) {
								JSONObject item = optionSelectListAdapter.getListData().get(i);
								item.put("isClosed", "Y");
							}
						}

						if (isClosed) {
							groupOptItem.put("isClosed", "N");
						} else {
							groupOptItem.put("isClosed", "Y");
						}
						
						optionSelectListAdapter.notifyDataSetChanged();
					}
					break;

				case 9:
					final JSONArray optList9 = optData.optJSONArray("optList");
					// Submits the first selected item of the last group. A missing item list
					// throws, and the outer catch logs it.
					JSONObject last = optList9.optJSONObject(optList9.length() - 1);
					JSONArray lastItemList = last.optJSONArray("optItemList");
					for (int i = 0; i < lastItemList.length(); i++) {
						if ("Y".equals(lastItemList.optJSONObject(i).optString("selected"))) {
							optionSelected(lastItemList.optJSONObject(i), false);
							break;
						}
					}

					break;

				default:
					break;
				}
			} catch (Exception e) {
				Trace.e("ProductOptionDrawerB2", e);
			}
		}
	};
	
	private Runnable optionPopupListRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				optionPopupList.setSelection(0);
				
			} catch(Exception e) {
				Trace.e(e);
			}
		}
	};

	JSONObject data;
	ProductOptionAdapterC optionListAdapter = null;
	ProductOptionSelectAdapterC optionSelectListAdapter = null;
	
	GestureDetector mGestureDetector;

	boolean drawer_handle_icon_touching = false;
	String prdDtlTypCdParameter = "";
	
	@Override
	public void setPeriodMode(boolean isPeriodMode) {
		this.isPeriodMode = isPeriodMode;
	}
	
	@Override
	public void setGiftMode(boolean isGiftMode) {
		// Acts only on a change of mode, so repeated calls with the same value do not hide or show
		// add-ons again.
		if (!this.isGiftMode && isGiftMode) {
			this.optionListAdapter.hideAddOption();
		}
		if (this.isGiftMode && !isGiftMode) {
			this.optionListAdapter.showAddOption();
		}
		this.isGiftMode = isGiftMode;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Consumes touches in the strip one handle height above the bottom of the screen plus
			// navigation bar. All other touches pass through.
			if (FlexScreen.getInstance().getScreenHeight()+FlexScreen.getInstance().getNavigationBarHeight(Intro.instance) - drawer_handle.getHeight() < event.getY()) {
				return true;
			}
		} catch(Exception e) {
			Trace.e(e);
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taking ACTION_DOWN on the visible handle icon lets the gesture detector see the down
		// event. The rest of the gesture then comes to this view.
		if (drawer_handle_icon.getVisibility() == VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN && isInsideOfDrawerIcon(event)) {
			mGestureDetector.onTouchEvent(event);

			drawer_handle_icon_touching = true;
			drawer_handle_icon.setPressed(true);
			return true;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	boolean shouldShowSyrupPay = true;
	boolean shouldShow1Click = true;
	boolean has1ClickImpossibleCoupon = false;
	
	CartAnimationDialog cartDialog = null;

	List<String> gaCommerceProductName = new ArrayList<String>();
	List<String> gaCommercePrice = new ArrayList<String>();
	List<String> gaCommerceSellerNo = new ArrayList<String>();
	List<String> gaCommerceQuantity = new ArrayList<String>();
	List<String> gaCommerceOptionName = new ArrayList<String>();
}
