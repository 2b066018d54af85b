package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request.Method;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.ABTestCondition;
import com.quavifen.api.Quavifen;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.drawer.DrawerResizeAnimation;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.netf.QuavifenDialog;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapterC;
import com.skplanet.renvadex.global.tracker.GALastStamp;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * 상품 세로형 옵션/스마트옵션 화면
 *
 */
public class ProductOptionDrawerC extends ProductOptionDrawer {


	/**
	 * Set to 89dp in initIfNotYet; boundary() clamps dragged heights to no less than this, which
	 * equals closedHeight (64dp + 25dp).
	 */
	int minHeight;   // Drawer 가 서있는 최소 높이입니다.

	/**
	 * 95% of the screen height, read once in initIfNotYet; open() uses it whenever it is given a
	 * negative target, so open(-1, 200) opens the drawer to full height.
	 */
	int maxHeight;

	/**
	 * 100dp. When a touch ends on the open drawer without the gesture detector consuming it, a
	 * drawer shorter than this is closed with animation, so a half-dragged drawer snaps shut.
	 */
	int cutlineHeight;

	/**
	 * Height the handle is resized to when closed: bottomHeight (64dp) plus handleIconHeight
	 * (25dp), e.g. 178px at density 2.0. Fling-down close durations are measured against it.
	 */
	int closedHeight;

	int bottomHeight;

	int handleIconHeight;

	View drawer_root;

	/**
	 * View whose height DrawerResizeAnimation animates or sets to open, drag and close the drawer;
	 * its current height is what getOpeningHeight reports and what drags and flings start from.
	 */
	View drawer_handle;

	View bottomRoot;

	/**
	 * Visible while the drawer is open and invisible while closed; the touch and gesture code
	 * tests its visibility as the open marker, so it must follow status in open, close and
	 * resetData.
	 */
	View drawer_handle_icon;

	/**
	 * Main list of chosen rows; it and optionPopupList swap visibility in
	 * showPopupOptionSelectListView and hidePopupOptionSelectListView so only one shows at a time.
	 */
	ListView optionList;

	ListView optionPopupList;

	/**
	 * Holds the parallel type and data lists that almost every method scans; index i of
	 * getListType() describes the JSON at index i of getListData(), so inserts and removals must
	 * touch both lists at the same index.
	 */
	ProductOptionAdapterC optionListAdapter = null;

	ProductOptionSelectAdapterC optionSelectListAdapter = null;

	/**
	 * Product detail JSON given by setData; its keys drive prices, flags such as isLiteVersion,
	 * IS_BANGMUN and giftYn, and the Quavifen ids, and most handlers read it without a null check.
	 */
	JSONObject data;

	/**
	 * Option info after initRequestIfNotYet rewrote it: optList holds only selectable groups,
	 * inputList and calList hold the typed and calculated groups, and prdNo plus, for products
	 * without options, noOption are added. Null until loaded or set through initWithData.
	 */
	JSONObject optData;

	String prdNo;

	/**
	 * Total-price bar; shown only while at least one option row exists and the popup picker is
	 * hidden.
	 */
	View price_layer;



	/**
	 * Fraction of the screen height the drawer may reach: on a 2000px screen the drawer tops out
	 * at 1900px in boundary, maxHeight and upward flings.
	 */
	float MAX_HEIGHT_RATE = 0.95f;



	/* gesture */
	GestureDetector mGestureDetector;

	/**
	 * Set when a down event lands in the handle icon's grab area and cleared on up or cancel;
	 * onDown returns it so the gesture detector only tracks drags that start on the icon.
	 */
	boolean drawer_handle_icon_touching = false;

	// 0: closed, 1: open
	int status = 0;

	/**
	 * Set to 1 after a drag resizes the drawer and reset to 0 by open, close and resetData.
	 */
	int userSet = 0;


	/**
	 * Copied from the changeCupnYN key of the latest coupon response, or null when absent;
	 * constructOptionParameter appends it only when non-null.
	 */
	String changeCupnYN = null;


	/**
	 * Whether the one-click tooltip bubble may show when the drawer opens; cleared when the
	 * product has no tooltip text, when the user has closed it before, or when putOption
	 * preselects an option.
	 */
	boolean show11PayToopTip = true;


	// layer 클릭 이벤트
	View.OnClickListener onClickBtnRightBg2 = null;


	/**
	 * Guards initIfNotYet. It is set before the layout is inflated, so the close() call made
	 * inside initIfNotYet re-enters and returns at once instead of inflating twice.
	 */
	boolean initialized = false;

	/**
	 * True once option info is loaded, either by initRequestIfNotYet's success handler or by
	 * initWithData with adapter data present. open() only shows menus and animates when this was
	 * true at call time; resetData and initWithData clear it first.
	 */
	boolean initializedRequest = false;


	boolean isPopupListScrolling = false;


	boolean showingIndicator = false;

	/**
	 * Loading overlay inflated once by showIndicator and afterwards only attached to or detached
	 * from the drawer root, so repeated show calls never stack overlays.
	 */
	View connectingView = null;


	/**
	 * Handles taps on main-list rows. Types 2 and 3 open the popup picker in different adapter
	 * modes, while types 4 to 6 remove tag entries or reopen the picker for typed (mode 2) or
	 * calculated (mode 3) values, then reprice and refresh coupons.
	 */
	ProductOptionDrawer.OnCellClickListener onCellClickListener = new ProductOptionDrawer.OnCellClickListener() {

		@Override
		public void onClick(int type, int sub_type, int position, JSONObject json) {

			try {
	    		switch (type) {

				// Opens the picker in mode 1, built from the adapter's current data and the
				// product JSON.
				case 2: {
	    			optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(R.id.option_popup_header), ProductOptionDrawerC.this, 1);
	    			showPopupOptionSelectListView();
	    		}
	    		break;

	    		// Mode 0 picker; canBuy and the option-info load also call this case with position
	    		// -1 to push the user straight into option selection.
	    		case 3: {
	    			optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(R.id.option_popup_header), ProductOptionDrawerC.this, 0);
	    			showPopupOptionSelectListView();
	    		}
	    		break;

	    		case 4:
	    		{
	    			// The attribute tag was tapped: the entry is removed from both tab lists at
	    			// the same position, keeping them aligned by index.
	    			if( sub_type == R.id.text_option_attribute_value_name) {

	      				optionListAdapter.getTabTypeList().remove(position);
	    				optionListAdapter.getTabDataList().remove(position);

	    				// 들어있는 태그중에 타입 4 또는 5 태그가 있는지 여부
                        int i = 0;
                        boolean hasExpressOnTagList = false;
                        // Scan for any remaining type 4 or 5 tag; a type 8 tag is kept only while
                        // one of them is left.
                        for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                            if( optionListAdapter.getTabTypeList().get(i).intValue() == 4
                                    || optionListAdapter.getTabTypeList().get(i).intValue() == 5 ){
                                hasExpressOnTagList = true;
                                break;
                            }
                        }

                        // 남은 4/5 태그가 없으면 타입 8 태그도 삭제
                        if(hasExpressOnTagList == false ) {
                            // No type 4 or 5 tag remains, so type 8 entries are dropped from both
                            // tab lists at the same index.
                            for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                                if( optionListAdapter.getTabTypeList().get(i).intValue() == 8 ){
                                    optionListAdapter.getTabTypeList().remove(i);
                                    optionListAdapter.getTabDataList().remove(i);
                                }

                            }

                        }

	    			} else if( sub_type == R.id.text_option_input_value_name ) {

	    				// The tapped tab entry is handed to the picker so mode 2 edits that
	    				// entry's typed values.
	    				JSONObject smartOptJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(R.id.option_popup_header), ProductOptionDrawerC.this, 2, smartOptJson);
	    				showPopupOptionSelectListView();

	    			} else if( sub_type == R.id.text_option_calculate_value_name ) {

	    				// Mode 3 picker for the calculated-option entry at this position.
	    				JSONObject optJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(R.id.option_popup_header), ProductOptionDrawerC.this, 3, optJson);
	    				showPopupOptionSelectListView();

	    			}


	    			// Redraw before repricing so removed or edited entries no longer show;
	    			// updatePrice redraws again once totals change.
	    			optionListAdapter.notifyDataSetChanged();

	    			updatePrice();

					// 쿠폰 리프레쉬
					requestCouponInfo();

					// 입력 옵션 여부 판단해서 합계 레이어 오픈
					if(isOptionSelected() && optionPopupList.getVisibility() == View.GONE)
						price_layer.setVisibility(View.VISIBLE);
					else
						price_layer.setVisibility(View.GONE);

	    		}
	    		break;

	    		case 5:
	    		{
	    			// Same removal as case 4 for attribute tags; case 5 has no typed or calculated
	    			// sub-tags.
	    			if( sub_type == R.id.text_option_attribute_value_name) {

	      				optionListAdapter.getTabTypeList().remove(position);
	    				optionListAdapter.getTabDataList().remove(position);

	    				// 들어있는 태그중에 타입 4 또는 5 태그가 있는지 여부
                        int i = 0;
                        boolean hasExpressOnTagList = false;
                        for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                            if( optionListAdapter.getTabTypeList().get(i).intValue() == 5
                                    || optionListAdapter.getTabTypeList().get(i).intValue() == 4 ){
                                hasExpressOnTagList = true;
                                break;
                            }
                        }

                        // 남은 4/5 태그가 없으면 타입 8 태그도 삭제
                        if(hasExpressOnTagList == false ) {
                            for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                                if( optionListAdapter.getTabTypeList().get(i).intValue() == 8 ){
                                    optionListAdapter.getTabTypeList().remove(i);
                                    optionListAdapter.getTabDataList().remove(i);
                                }

                            }

                        }

	    			}


	    			optionListAdapter.notifyDataSetChanged();

	    			updatePrice();

					// 쿠폰 리프레쉬
					requestCouponInfo();

					// 입력 옵션 여부 판단해서 합계 레이어 오픈
					if(isOptionSelected() && optionPopupList.getVisibility() == View.GONE)
						price_layer.setVisibility(View.VISIBLE);
					else
						price_layer.setVisibility(View.GONE);

	    		}
	    		break;

	    		// Only typed and calculated entries are handled here, and the total bar is left as
	    		// it is.
	    		case 6:
	    		{
	    			if( sub_type == R.id.text_option_input_value_name ) {

	    				JSONObject smartOptJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(R.id.option_popup_header), ProductOptionDrawerC.this, 2, smartOptJson);
	    				showPopupOptionSelectListView();

	    			} else if( sub_type == R.id.text_option_calculate_value_name ) {

	    				JSONObject optJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(R.id.option_popup_header), ProductOptionDrawerC.this, 3, optJson);
	    				showPopupOptionSelectListView();

	    			}


	    			optionListAdapter.notifyDataSetChanged();

	    			updatePrice();

					// 쿠폰 리프레쉬
					requestCouponInfo();

	    		}
	    		break;

	    		}

	        } catch (Exception e) {
	            Trace.e("ProductOptionDrawerB2", e);
	        }



		}
	};


	/**
	 * Run once after the option-info request succeeds; putOption uses it to select an option as
	 * soon as the options arrive.
	 */
	public interface OnInitRequestCallback {
		void onComplete(); 
	}


	/**
	 * Consumed and set back to null by the success handler of initRequestIfNotYet, or run at once
	 * by putOption when options are already loaded. When null, that handler opens the picker and
	 * the drawer instead.
	 */
	OnInitRequestCallback callback;


	/**
	 * Either empty or "&prdDtlTypCd=" plus the product's detail type code, set in setData and
	 * appended to the option-info, sub-option and stock requests.
	 */
	String prdDtlTypCdParameter = "";

	
	/**
	 * Does not call initIfNotYet; the layout is inflated lazily by the first close() or open().
	 */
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

	/**
	 * Handles taps inside the popup picker. listType 0 closes the picker, 1 adds an add-on product
	 * row, 2 advances through option groups or finishes a combination, 3 and 7 expand one group
	 * accordion-style, and 9 confirms the selected item of the last group.
	 */
	OnCellClickListener onPopupCellClickListener = new OnCellClickListener() {
		@Override
		public void onClick(int listType, int viewType, int position, final JSONObject itemData) {
			try {
				
				switch (listType) {
				case 0:
					// viewType 2 closes the picker and refreshes totals and coupons.
					if (viewType == 2) {
						hidePopupOptionSelectListView();
						updatePrice();
						requestCouponInfo();
					}
					break;

				case 1:
					try {
						// Tapping an item already marked selected does nothing.
						if (!"Y".equals(itemData.optString("selected"))) {
							// Each add-on component (prdCompNo) may appear in only one type-5 row;
							// a duplicate shows the already-selected alert and stops.
							if (!canSelectAddOption(optData.optJSONArray("addPrdList"), itemData.optString("prdCompNo"))) {
								AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
								alert.show(Intro.instance);
								break;
							}

							// not selected yet
							long addCompPrc = itemData.optLong("addCompPrc");
							String optDispName = itemData.optString("prdNm");
							
							// Row JSON for the new add-on, starting at quantity 1; it keeps both
							// the numeric price and the addCompPrc string that cart logging reads
							// later. The local name data hides the field data inside this block.
							JSONObject data = new JSONObject();
							data.put("optDispName", optDispName);
							data.put("optQty", 1);
							data.put("stckQty", itemData.optLong("stckQty"));
							data.put("price", addCompPrc);
							data.put("prdNo", itemData.optString("prdNo"));
							data.put("prdStckNo", itemData.optString("prdStckNo"));
							data.put("prdCompNo", itemData.optString("prdCompNo"));
							data.put("addCompPrc", itemData.optString("addCompPrc"));
							
							// insert the new row before the first already added option
							int shouldAddIndex = -1;
							// shouldAddIndex ends as the index of the first type-5 row, or the
							// list length when there is none; e.g. types [2, 2, 5, 5] give 2, so
							// the new add-on lands above the earlier ones.
							for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
								if (optionListAdapter.getListType().get(i) == 5) {
									break;
								}
								shouldAddIndex = i+1;
							}
							
							optionListAdapter.getListType().add(shouldAddIndex, 5);
							optionListAdapter.getListData().add(shouldAddIndex, data);
							
							// Writes the chosen name onto the type-2 header row of the same add-on
							// group so the header shows the pick.
							for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
								int type = optionListAdapter.getListType().get(i);
								if (type == 2) {
									JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
									if (item.optString("addPrdGrpNo").equals(itemData.optString("addPrdGrpNo"))) {
										item.put("optDispName", optDispName);
							            break;
									}
								}
							}
							
							updatePrice();
							requestCouponInfo();
							hidePopupOptionSelectListView();
							

							// open() runs after the picker is hidden so the main list is visible,
							// then the list scrolls to the new row.
							open();

							optionList.setSelection(shouldAddIndex);
							// Marks the new row with animationYN after it is in the list;
							// optionSelected sets the same flag on new option rows.
							data.put("animationYN", "Y");
						}
					} catch (Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
					break;
					
				case 2:
					// A leaf pick whose full combination already matches a type-4 row is rejected
					// with the already-selected alert.
					if ("Y".equals(itemData.optString("IS_LEAF"))
							&& !canSelectOption(optData.optJSONArray("optList"), itemData.optString("optNo"))) {
						AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
						alert.show(Intro.instance);
						break;
					}

					// True when the first group's optClfCd is "02"; any failure reading it leaves
					// false. Items of such groups had stckQty set to 9999 when options loaded, and
					// the branches below skip requests or keep item lists for them.
					boolean is02 = false;
					try{
						is02 = "02".equals(optData.optJSONArray("optList").optJSONObject(0).optString("optClfCd"));
					} catch(Exception e) {
						Trace.e(e);
					}
					
					final boolean fis02 = is02;
					
					// Leaf pick: when calculated options exist, the first calculated group opens
					// for input instead of a stock check; otherwise optionSelected runs the stock
					// lookup and adds the row.
					if (isLeafOption(optData.optJSONArray("optList"), itemData.optString("optNo"))) {
						JSONArray calList = optData.optJSONArray("calList");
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
						
						// Non-leaf pick in a class-02 product: mark it, close its group and open
						// the next group from the item list it already holds, with no request.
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
						
						// Other non-leaf picks load the next group's items from the server, using
						// the combination chosen so far.
						final JSONArray optList2 = optData.optJSONArray("optList");
						final int groupIndex2 = getGroupIndex(optList2, itemData.optString("optNo"));
						
						String url2 = "";
						// groupIndex+2 < length means a group after the next one exists, so the
						// sub-option endpoint is used; otherwise the next group is the last and
						// the last-option endpoint is used. With three groups, a pick in group 0
						// (2 < 3) asks for sub-options and a pick in group 1 (3 < 3 fails) asks
						// for the last list.
						if(groupIndex2+2 < optList2.length()) {
							url2 = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailSubOptionList.tmall?prdNo=" + data.optString("prdNo");
						} else {
							url2 = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailLastOptionList.tmall?prdNo=" + data.optString("prdNo");
						}
						
						final JSONObject groupJson2 = getOptionGroup(optList2, itemData.optString("optNo"));
						final JSONObject nextGroup2 = getNextOptionGroup(optList2, itemData.optString("optNo"));

						// Comma-joined optNo of each group's current selection up to this group,
						// with the tapped item standing in for its own group; e.g. "11" chosen in
						// group 0 and item "24" tapped in group 1 give "11,24".
						String mixOptNoValue2 = "";
						for (int i = 0; i <= groupIndex2; i++) {
							JSONObject selectedOptionData = getSelectedOption(optList2, i);
							if (i == groupIndex2) {
								selectedOptionData = itemData;
							}
							
							mixOptNoValue2 += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");
						}

						url2 = url2 + "&optNo="+mixOptNoValue2;
						// selOptCnt counts the groups through the one being loaded: a pick in
						// group 1 sends 3.
						url2 = url2 + "&selOptCnt="+(groupIndex2+2);
						
						url2 = url2 + prdDtlTypCdParameter;
						
						showIndicator(); 
						StringRequestWithCookie requestOption2 = new StringRequestWithCookie(getContext(), url2, "UTF-8", new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject resJson = new JSONObject(response);
									// The selection is only marked once the server answers 200, so
									// a failed request leaves the picker unchanged and shows
									// d_message.
									if (resJson.getJSONObject("status").optInt("code") == 200) {
										
										setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));
										groupJson2.put("isClosed", "Y");
										
										nextGroup2.remove("isClosed");
										nextGroup2.put("optItemList", resJson.getJSONArray("optList"));
										// Groups after the newly loaded one lose their items,
										// because those lists belonged to the earlier path through
										// the groups.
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
								// Runs after success and after parse failure; the error listener
								// hides the indicator on network failure.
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
					// Accordion: if the tapped row has items, every type-3 row is closed and only
					// the tapped one loses its isClosed flag; a row without items changes nothing.
					final JSONArray optItemList = ((JSONObject) optionSelectListAdapter.getListData().get(position)).optJSONArray("optItemList");
					if(optItemList != null && optItemList.length() != 0) {
						for (int i = 0; i < optionSelectListAdapter.getListType().size(); i++) {
							int type = optionSelectListAdapter.getListType().get(i);
							if (type == 3) {
								JSONObject item = (JSONObject) optionSelectListAdapter.getListData().get(i);
								item.put("isClosed", "Y");
							}
						}
						JSONObject item = (JSONObject) optionSelectListAdapter.getListData().get(position);
						item.remove("isClosed");
						optionSelectListAdapter.notifyDataSetChanged();
					}
					break;

				case 7:
					// Toggle for rows with prdList: remember the tapped row's state, close all
					// type-7 rows, then reopen the tapped row only if it was closed, so a second
					// tap collapses it.
					if(((JSONObject) optionSelectListAdapter.getListData().get(position)).has("prdList")) {
						JSONObject groupOptItem = (JSONObject) optionSelectListAdapter.getListData().get(position);
						boolean isClosed = "Y".equals(groupOptItem.optString("isClosed"));

						for (int i = 0; i < optionSelectListAdapter.getListType().size(); i++) {
							int type = optionSelectListAdapter.getListType().get(i);
							if (type == 7) {
								JSONObject item = (JSONObject) optionSelectListAdapter.getListData().get(i);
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
					// Confirms the first item marked selected in the last option group by running
					// optionSelected on it with the class-02 flag off; nothing happens if no item
					// there is selected.
					final JSONArray optList9 = optData.optJSONArray("optList");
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

	
	/**
	 * Scrolls the picker to its top; it is posted so it runs after the list lays out the rows from
	 * notifyDataSetChanged.
	 */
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

	
	@Override
	public void setPeriodMode(boolean isPeriodMode) {
		this.isPeriodMode = isPeriodMode;
	}

	
	/**
	 * Add-on rows are hidden only on entering gift mode and shown again only on leaving it; canBuy
	 * refuses gifts that include add-ons.
	 */
	@Override
	public void setGiftMode(boolean isGiftMode) {
		if (!this.isGiftMode && isGiftMode) {
			this.optionListAdapter.hideAddOption();
		}
		if (this.isGiftMode && !isGiftMode) {
			this.optionListAdapter.showAddOption();
		}
		this.isGiftMode = isGiftMode;
	}

	
	/**
	 * Consumes only touches in a band at the bottom as tall as the handle, measured from screen
	 * height plus navigation bar; e.g. 1800 + 120 − 300 = 1620, so y 1700 is consumed and y 1500
	 * passes to the views behind. Errors count as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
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
		// A down event inside the handle icon's grab area is taken from the children and fed to
		// the gesture detector, which otherwise would not see it; other events follow the default
		// interception.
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

	/**
	 * Gates the one-click menu in open() and the one-click promotion in
	 * askSyrupPayPromotionIfShouldAndLogin; set through shouldShow1Click.
	 */
	boolean shouldShow1Click = true;

	/**
	 * Set by updateCouponPrice when a returned coupon has SYRUP_CUPN_YN "N", reset on each coupon
	 * reply and in resetData; onClickBuy refuses one-click purchase while it is true.
	 */
	boolean has1ClickImpossibleCoupon = false;

	
	/**
	 * Cart progress dialog; at most one is kept, replaced by goCartCompleteAnimation and dropped
	 * on finish or failure.
	 */
	CartAnimationDialog cartDialog = null;


	/**
	 * Parallel analytics lists with one entry per type-4 or type-6 row, cleared and refilled by
	 * every constructOptionParameter call and sent by goCart after a successful basket insert.
	 */
	List<String> gaCommerceProductName = new ArrayList<String>();

	List<String> gaCommercePrice = new ArrayList<String>();

	List<String> gaCommerceSellerNo = new ArrayList<String>();

	List<String> gaCommerceQuantity = new ArrayList<String>();

	List<String> gaCommerceOptionName = new ArrayList<String>();

	
    /**
     * Builds the view once: inflates the layout, wires both adapters, converts the fixed heights
     * from dp, closes the drawer and installs the touch and button handlers.
     */
    public void initIfNotYet(){
    	
    	if(!initialized){

    		
    		initialized = true;
        	
    		LayoutInflater.from(getContext()).inflate(R.layout.v2_product_options, this);
    		
    		drawer_root = findViewById(R.id.drawer_root);
    		drawer_handle = findViewById(R.id.drawer_handle);
    		
    		drawer_handle_icon = findViewById(R.id.drawer_handle_icon);
    		drawer_handle_icon.setVisibility(View.INVISIBLE);
    		
    		price_layer = findViewById(R.id.price_layer);
    		optionList = (ListView)findViewById(R.id.optionList);
    		optionPopupList = (ListView)findViewById(R.id.optionPopupList);
    		
    		bottomRoot = findViewById(R.id.bottom_root);
    		
    		optionListAdapter = new ProductOptionAdapterC(getContext());
    		optionListAdapter.setOptionDrawer(this);
    		
    		optionSelectListAdapter = new ProductOptionSelectAdapterC(getContext());

    		optionList.setAdapter(optionListAdapter);
    		optionPopupList.setAdapter(optionSelectListAdapter);
    		
    		// dp to px conversion: 64dp and 25dp at density 3.0 give 192px and 75px, so
    		// closedHeight becomes 267px.
    		bottomHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics());
    		handleIconHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getContext().getResources().getDisplayMetrics());
    		closedHeight = bottomHeight + handleIconHeight;
    		
    		minHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 89, getContext().getResources().getDisplayMetrics());
    		cutlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());
    		// Screen height is read only here, so a later change of screen height does not update
    		// maxHeight.
    		maxHeight = (int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
    		
    		// A fresh view has status 0, so it starts closed; close() calls initIfNotYet again,
    		// which returns at once because initialized is already true.
    		if(status == 0) {
    			close();
    		}
    	    
    		mGestureDetector = new GestureDetector(getContext(), new OpenDrawerGestureListener());
    		
    		// Every touch on the drawer goes to the gesture detector first; on up or cancel while
    		// open, the pressed state is cleared and, if the detector consumed nothing, a drawer
    		// shorter than cutlineHeight closes. That up or cancel is then reported as consumed.
    		this.setOnTouchListener(new View.OnTouchListener() {
    			
    	    	@Override
    	    	public boolean onTouch(View v, MotionEvent event) {
    	    		
    	    		boolean bresult = mGestureDetector.onTouchEvent(event);

    	    		if (drawer_handle_icon.getVisibility() == View.VISIBLE
    						&& (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
    					// 혹시 모를 상태값을 초기화
    					drawer_handle_icon_touching = false;
    					drawer_handle_icon.setPressed(false);
    					
    					// GestureDetector 에서 발생된 이벤트가 없는 경우에만 창을 닫아준다.
    					if (!bresult) {
    						int height = drawer_handle.getHeight();
    						if (height < cutlineHeight) {
    							close(true,300);
    						}
    						bresult = true;
    					}
    				}
    	    		
    	    		return bresult;
    	    	}
    	    });
            
			drawer_handle_icon.setOnTouchListener(new View.OnTouchListener() {
    			
    	    	@Override
    	    	public boolean onTouch(View v, MotionEvent event) {
    	    		// Only the middle 35%–65% of the screen width counts as the grab area, e.g. x
    	    		// between 378 and 702 on a 1080px screen. Returning false lets the event
    	    		// continue to the drawer's own listener.
    	    		if(drawer_handle_icon.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN &&
    	    				FlexScreen.getInstance().getScreenWidth() * 0.35f < event.getX() && FlexScreen.getInstance().getScreenWidth() * 0.65f > event.getX() ) {
    	    			drawer_handle_icon_touching = true;
    	    			drawer_handle_icon.setPressed(true);
        	    	}
					return false;
				}
			});
            
    		findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Lite-version products ignore every action button.
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);

						// When the drawer is closed, an open popup browser is told through its
						// setOptionDrawer script.
						if (!isOpened() && SPopupBrowserManager.getInstance().getBrowser() != null) {
							SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
						}

						// canBuy opens the drawer or alerts when the selection is incomplete; the
						// cart request proceeds only when it returns true.
						if (!canBuy(false)) {
							return;
						}
						
						goCartCompleteAnimation();
						
						// The parameter string starts with '&', so the GET url ends up as
						// "...?&prdNo=...".
						String param = constructOptionParameter(false, false, false);
						
						boolean isGet = true;
						// Parameters of 8192 characters or more are sent as a POST body instead of
						// the query string; e.g. a 9000-character string is posted.
						if (param != null && param.length() >= 8192) {
							isGet = false;
						}
						
						String url = "https://m.market.example/MW/api/app/renvadex/product/checkBuyJSON.tmall";
						int method = Method.GET;
						if (isGet) {
							method = Method.GET;
							url += "?" + param;
						} else {
							method = Method.POST;
						}

						Trace.d("ProductOptionDrawerB2",
								"ProductOption url=" + url + ", method=" + method + ", param len=" + (param != null ? param.length() : 0));
						
						StringRequestWithCookie req = new StringRequestWithCookie(
							method, 
							getContext(), 
							url,
							"UTF-8",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										final JSONObject resJson = new JSONObject(response);
										int code = resJson.getJSONObject("status").optInt("code");
										
										// 401 is passed on too: goCart runs the basket request,
										// whose own 401 handling opens login.
										if (code == 200 || code == 401) {
											goCart(false);
											adCartCd(data);
										} else {
											// Any other code dismisses the cart dialog and shows
											// the server's d_message.
											goCartCompleteAnimationFailed();
											
											AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
											alert.show(Intro.instance);
										}
									} catch (Exception e) {
										Trace.e("ProductOptionDrawerB2",e);
										goCartCompleteAnimationFailed();
									}
								}
							}, 
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									goCartCompleteAnimationFailed();
									Toast.makeText(getContext(), "일시적인 네트워크 오류가 발생했습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
								}
							}
						);
						
						if (!isGet) { // method is POST 
							req.setBody(param);
						}
						
						VolleyInstance.getInstance().getRequestQueue().add(req);
					} catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			});
    		
    		// Periodic-order button: visit-pickup products get an alert; otherwise period mode is
    		// set before onClickBuy so the later flow sees it.
    		onClickBtnRightBg2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);
						Trace.d("ProductOptionDrawerB2","OptionBox button action ('period') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
						if(SPopupBrowserManager.getInstance().getBrowser() != null) {
							SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
						}
						if("Y".equals(data.optString("IS_BANGMUN"))){
							AlertUtil alert = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 정기배송을 할 수 없습니다.");
							alert.show(Intro.instance);	
						  }else{
							  isPeriodMode = true;
							  onClickBuy(false, false, false, isPeriodMode );	
						  }
						
					} catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			};    		
    		findViewById(R.id.btnRightBg2).setOnClickListener(onClickBtnRightBg2);
    		
    		// Gift button: same visit-pickup guard, then buy in gift mode; onClickBuy switches the
    		// drawer into gift mode itself.
    		findViewById(R.id.btnGift).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);
						Trace.d("ProductOptionDrawerB2","OptionBox button action ('gift') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
						if(SPopupBrowserManager.getInstance().getBrowser() != null) {
							SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
						}
						if("Y".equals(data.optString("IS_BANGMUN"))){
							AlertUtil alert = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 선물하기를 할 수 없습니다.");
							alert.show(Intro.instance);	
						  }else{
							  onClickBuy(true, false, false,false);	
						  }
						
					} catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				  }});
    		
    		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					try {
        						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
        							return;
        						}
        						
        						GAOnClickListener.onClick(v);
        						// Buy button: uses whichever gift, one-click and period modes are
        						// current, blocking gifts of visit-pickup products.
        						if("Y".equalsIgnoreCase(data.optString("IS_BANGMUN")) && isGiftMode){
      							 AlertUtil alert = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 선물하기를 할 수 없습니다.");
      							 alert.show(Intro.instance);	
        						}else{
        							Trace.d("ProductOptionDrawerB2","OptionBox button action ('purchase') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
                					
                 					onClickBuy(isGiftMode, is1ClickMode, false, isPeriodMode);
        						  }

        					
        					} catch(Exception e) {
        						Trace.e("ProductOptionDrawerB2", e);
        					}
          }});
    		
    		findViewById(R.id.btnOneClick).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);
						Trace.d("ProductOptionDrawerB2","OptionBox button action ('OneClick') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
						// One-click purchase ignores the gift and period modes.
						onClickBuy(false, true, false, false);	
					}
					catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				  }});    		
    		
    		// 쿠폰 변경 팝업 열기
    		findViewById(R.id.product_translate_btn).setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try{
						// Coupon change needs a selected option, complete calculated values and a
						// login; a guest is sent to the login screen with request code 79.
						if(!isOptionSelected()){
			    			AlertUtil alert = new AlertUtil(getContext(), "옵션을 선택해주세요.");
							alert.show(Intro.instance);
							return;
			    		}
						
						if(!isCalOptionSelected()){
				    		return;
				    	}
			    		
			    		if(!Auth.getInstance().isLogin()){
							String url = PreloadData.getInstance().getUrl("login");
							Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("URL", url);
							Intro.instance.startActivityForResult(intent, 79);
							return;
						}
			    		
			    		// The coupon popup url carries the product, delivery payment type (02 when
			    		// IS_CHAKBUL is "Y", else 01), visit-pickup flag and mart store number,
			    		// then per-row stock, quantity, encoded name and selected coupon numbers.
			    		String transBuyAbleCheckResultUrl = "https://m.market.example/MW/Product/productDetailCupnPop.tmall?";
		    			transBuyAbleCheckResultUrl += "&prdNo=" + prdNo;
						
						if("Y".equals(data.optString("IS_CHAKBUL"))){
							transBuyAbleCheckResultUrl += "&prdDlvCstStlTyp=02";
						} else {
							transBuyAbleCheckResultUrl += "&prdDlvCstStlTyp=01";
						}
						transBuyAbleCheckResultUrl += "&visitDlvYn="+("Y".equals(data.optString("IS_BANGMUN"))?"Y":"N");	
						if(data.has("martInfo")){
							JSONObject martInfoObj = data.optJSONObject("martInfo");
							transBuyAbleCheckResultUrl += "&strNo="+martInfoObj.optString("strNo");
						} 
			    		
			    		// Sum of qty × price over add-on rows, e.g. 2 × 3000 + 1 × 500 = 6500,
			    		// sent as addPrdAmtSum.
			    		long addPrdAmtSum = 0;
			    		for(int i=0;i<optionListAdapter.getListType().size();i++){
			    			if(optionListAdapter.getListType().get(i).intValue() == 4){
			    				//옵션 개체
			    				JSONObject selectData = (JSONObject) optionListAdapter.getListData().get(i);
			    				transBuyAbleCheckResultUrl += "&optionStckNo="+selectData.optString("prdStckNo");
								transBuyAbleCheckResultUrl += "&optionStock="+selectData.optString("optQty");
								transBuyAbleCheckResultUrl += "&optionNm="+URLEncoder.encode(selectData.optString("optDispName"),"UTF-8");
								transBuyAbleCheckResultUrl += "&cupnIssNo1=" + (selectData.has("SELECTED_COUPON_NO") ? selectData.optString("SELECTED_COUPON_NO") : "");
								transBuyAbleCheckResultUrl += "&cupnIssNo2=" + (selectData.has("SELECTED_COUPON_BONUS_NO") ? selectData.optString("SELECTED_COUPON_BONUS_NO") : "");
								transBuyAbleCheckResultUrl += "&dlvCupnIssNo=" + (selectData.has("SELECTED_DLV_ISS_CUPN_NO") ? selectData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
								transBuyAbleCheckResultUrl += "&plusDscAmt=" + (selectData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? selectData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
			    			} else if(optionListAdapter.getListType().get(i).intValue() == 6){
			    				//단일옵션 개체
			    				JSONObject selectData = (JSONObject) optionListAdapter.getListData().get(i);
			    				// The single row uses the product-wide stock number and an empty
			    				// encoded option name.
			    				transBuyAbleCheckResultUrl += "&optionStckNo="+data.optString("totPrdStckNo");
								transBuyAbleCheckResultUrl += "&optionStock="+selectData.optString("optQty");
								transBuyAbleCheckResultUrl += "&optionNm="+URLEncoder.encode("","UTF-8");
								transBuyAbleCheckResultUrl += "&cupnIssNo1=" + (selectData.has("SELECTED_COUPON_NO") ? selectData.optString("SELECTED_COUPON_NO") : "");
								transBuyAbleCheckResultUrl += "&cupnIssNo2=" + (selectData.has("SELECTED_COUPON_BONUS_NO") ? selectData.optString("SELECTED_COUPON_BONUS_NO") : "");
								transBuyAbleCheckResultUrl += "&dlvCupnIssNo=" + (selectData.has("SELECTED_DLV_ISS_CUPN_NO") ? selectData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
								transBuyAbleCheckResultUrl += "&plusDscAmt=" + (selectData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? selectData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
			    			} else if(optionListAdapter.getListType().get(i).intValue() == 5){
			    				JSONObject selectData = (JSONObject) optionListAdapter.getListData().get(i);
			    				addPrdAmtSum += selectData.optLong("optQty") * selectData.optLong("price");
			    			}
			    		}
			    		transBuyAbleCheckResultUrl += getCalParameter();
			    		transBuyAbleCheckResultUrl+="&addPrdAmtSum="+addPrdAmtSum;
			    		// JSON for the popup browser, built by concatenation with the url inserted
			    		// as it is.
			    		String spopupParam =  "{\"url\":\""+
  						  transBuyAbleCheckResultUrl+"\",\"title\":\""+
  						  "쿠폰 변경"+"\",\"showTitle\":false,"+
  						  "\"controls\":\""+ "" +"\"}";
			    		
			    		if(SPopupBrowserManager.getInstance().isShowing()) {
				    		SPopupBrowserManager.getInstance().moreBrowser(getContext(), spopupParam);
			    		} else {
			    			String url = "app://popupBrowser/open/";
			    			
							url += URLEncoder.encode(spopupParam,"utf-8");
					        HBComponentManager.getInstance().loadUrl(url);
			    		}
			    		
			    		SPopupBrowserManager.getInstance().bringToFront();
					}
					catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
					
				  }});
    		
    		// 11페이 안내 tooltip 닫기
    		findViewById(R.id.img_product_options_11pay_close).setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Closing the tooltip is stored under IS_TOOLTIP_11PAY, which setData
						// reads to keep the bubble hidden on later products.
						show11PayToopTip = false;
						findViewById(R.id.product_options_11pay_contents).setVisibility(View.GONE);
						UtilSharedPreferences.putBoolean(getContext(), "IS_TOOLTIP_11PAY", false);
					} catch (Exception e) {
						Trace.e(e);
					}
					
				}
			});
    	}
    }


    /**
     * Shapes the drawer for the chosen mode, validates, logs the order tracking url for plain and
     * periodic purchases, then asks the server whether the purchase may proceed; 200 and 401
     * continue to goBuy, 780 offers a follow-up request, other codes show the server message.
     */
    @Override
    public void onClickBuy(final boolean isGift, final boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {
        // The discount row is shown, then hidden again for periodic orders, matching
        // requestCouponInfo skipping coupons in period mode.
        findViewById(R.id.option_discount_row).setVisibility(View.VISIBLE);

        if (isGift) {
            setGiftMode(true);
            shouldShowSyrupPay(false);
            findViewById(R.id.option_one_click_button).setVisibility(View.GONE);
            shouldShowCart(false);
        } else if (isPeriod) {
            shouldShowSyrupPay(false);
            findViewById(R.id.option_one_click_button).setVisibility(View.GONE);
            shouldShowCart(false);
            findViewById(R.id.option_discount_row).setVisibility(View.GONE);
        }
        // canBuy may open the drawer or alert; nothing is sent unless it returns true.
        if (!canBuy(isGift)) {
            return;
        }
        if (is1Click && has1ClickImpossibleCoupon) {
            show1ClickImpossibleDialog();
            return;
        }
        // Parsed as (!isGift && !is1Click && !isSyrupPay) || isPeriod: plain purchases and all
        // periodic orders are logged.
        if (!isGift && !is1Click && !isSyrupPay || isPeriod) {
            adBuyCd(data);
        }
        showIndicator();
        final String parameter = constructOptionParameter(isGift, isSyrupPay, isPeriod);
        // This check always sends GET with the full query, and the error listener treats HTTP 414
        // specially.
        final String url = "https://m.shop.example/MW/api/app/shop/product/checkBuyJSON.tmall?" + parameter;
        Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + Request.Method.GET + ", param len=" + (parameter != null ? parameter.length() : 0));
        StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), url,
                "UTF-8", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    hideIndicator();
                    final JSONObject resJson = new JSONObject(response);
                    if (resJson.getJSONObject("status").optInt("code") == 200
                            || resJson.getJSONObject("status").optInt("code") == 401) {
                        goBuy(isGift, is1Click, isSyrupPay, isPeriod);
                    } else if (resJson.getJSONObject("status").optInt("code") == 780) {
                        AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
                        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The 780 flow fills the {{prdNo}} and {{optQtyString}}
									// placeholders of the server-given url; optQtyString is read
									// back, decoded, from the check url's query.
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
                    int statusCode = -1;
                    if (error != null && error.networkResponse != null) {
                        // 414 (URI Too Long) gets a message advising purchase through the cart,
                        // whose request switches to POST for long parameters.
                        if (error.networkResponse.statusCode == 414) {
                            msg = "장바구니를 사용해서 구매해 주시기 바랍니다.";
                        }
                        statusCode = error.networkResponse.statusCode;
                    }
                    Trace.e("ProductOptionDrawerB2", error);
                    // Crash reporting records the product and HTTP status, or -1 when no response
                    // arrived.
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
     * Checks run in order, and the first failure alerts or opens the drawer and returns false:
     * gift limits, typed-option completeness, calculated-option completeness, private-deal
     * redirect, closed drawer, empty selection, mart address and promotion pick. Only when all
     * pass does it return true.
     */
    public boolean canBuy(boolean isGift) {
        if (isGift) {
            int optionCount = 0;
            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                if (optionListAdapter.getListType().get(i) == 4) {
                    optionCount++;
                }
            }

            // Gifts allow one option row: two type-4 rows fail.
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
                    // Gift quantity per option or single row is capped at 20; 21 fails, 20 passes.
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

            // Add-on rows block gifts; the dialog offers to drop them and canBuy returns false at
            // once, so the user taps again after confirming.
            if (hasSelectedAddOption) {
                open();
				AlertUtil alert = new AlertUtil(Intro.instance, "추가구성상품은 선물할 수 없습니다.\n선택된 추가구성상품을 제외하시겠습니까?");
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            boolean needRemoveGift = true;
                            // Removes every type-5 row, stepping back after each removal so the
                            // shifted row is examined, and notes whether any type-4 row remains;
                            // if none does, the first type-8 row goes too.
                            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                if (optionListAdapter.getListType().get(i) == 5) {
                                    optionListAdapter.getListType().remove(i);
                                    optionListAdapter.getListData().remove(i);
                                    i--;
                                }

                                if (optionListAdapter.getListType().get(i) == 4) {
                                    needRemoveGift = false;
                                }
                            }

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

        try {
            // Typed options: each type-4 row's inputText must hold one non-blank entry per
            // inputList group; e.g. ["abc", ""] fails at index 1 and the alert names
            // inputList[1]'s optItemNm. This check only alerts while the drawer is open.
            if (optData != null && optData.has("inputList")) {
                for (int j = 0; j < optionListAdapter.getListType().size(); j++) {
                    if (optionListAdapter.getListType().get(j) == 4) {
                        JSONObject selectedJson = (JSONObject) optionListAdapter.getListData().get(j);
                        JSONArray inputText = selectedJson.optJSONArray("inputText");
                        boolean inputComplete = true;
                        int inCompleteIndex = 0;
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
        // Calculated options: each type-4 row needs at least two calText entries, none blank.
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
		// Private-deal products always stop here: the package name is cut from the intent URI (the
		// text after '=' in its package= part), the deal app is opened on this product if
		// installed, and the intent URI is loaded otherwise.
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
				String prdNo = this.data.optString("prdNo");
				String uri = "elevenstdeal://itemdetail/" + prdNo;
				Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				Intro.instance.startActivity(linkIntent);
			} else {
				HBComponentManager.getInstance().loadUri(intentURI);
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
            // Mart products need a delivery address set (settedMartYn not "N"); products with a
            // promotion need a SELECTED_DUM_INDEX pick.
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
     * Like the calculated check in canBuy but also covers type-6 rows and skips rows without
     * calText; optData must be loaded with a calList.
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


    // 옵션리스트에서 옵션을 선택했다면 true, 아니면 false
    public boolean isOptionSelected() {
        // Without loaded option data nothing counts as selected, even if rows exist; otherwise any
        // type 4, 5 or 6 row counts.
        if(optData != null) {
            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                if(optionListAdapter.getListType().get(i) == 4 || optionListAdapter.getListType().get(i) == 5 || optionListAdapter.getListType().get(i) == 6) {
                    // 구매가능한 옵션 중 하나를 선택한 상태
                    return true;
                }
            }
            return false;

        }else {
            return false;   // 선택한 옵션 없으면 false
        }

    }


    /**
     * Returns the drawer to a closed, empty state for a new product: marks options unloaded,
     * empties the rows, clears modes and the one-click coupon flag, resets menus, and swaps in a
     * new picker adapter so no picker state carries over.
     */
    @Override
    public void resetData() {
        try {
            initializedRequest = false;
            isPopupListScrolling = false;

            // A missing adapter is rebuilt; an existing one is emptied by setData(null, null,
            // ...).
            if (optionListAdapter == null) {
                optionListAdapter = new ProductOptionAdapterC(this.getContext());
                optionListAdapter.setOptionDrawer(this);
                optionList.setAdapter(optionListAdapter);
            } else {
                optionListAdapter.setData(null, null, onCellClickListener);
            }
            optData = null;

            status = 0;
            userSet = 0;
            isGiftMode = false;
            isPeriodMode = false;
            drawer_handle_icon.setSelected(false);
            drawer_handle_icon.setVisibility(View.INVISIBLE);
            drawer_handle.clearAnimation();
            // Resized at once without animation, and without the listener call that close() makes.
            DrawerResizeAnimation.resize(drawer_handle, closedHeight);

            // 팝업 리스트 숨김
            hidePopupOptionSelectListView();

            // 드로우 메뉴 상태 초기화
            findViewById(R.id.drawer_menu_1click).setVisibility(View.GONE);
            findViewById(R.id.drawer_menu_gift).setVisibility(View.VISIBLE);
            findViewById(R.id.drawer_menu_gift).findViewById(R.id.drawer_menu_gift_mark).setVisibility(View.GONE);
            findViewById(R.id.drawer_menu_gift).findViewById(R.id.drawer_menu_gift_check).setVisibility(View.VISIBLE);
            findViewById(R.id.drawer_menu_periodical).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.drawer_menu_periodical_check)).setText("정기배송");

            // 1click 불가 쿠폰 상태 초기화
            has1ClickImpossibleCoupon = false;

            optionSelectListAdapter = new ProductOptionSelectAdapterC(this.getContext());
            optionSelectListAdapter.searchInit();
            optionPopupList.setAdapter(optionSelectListAdapter);

        } catch (Exception e) {
            Trace.e(e);
        }
    }


    @Override
    public void setPrdNo(String prdNo) {
        this.prdNo = prdNo;
    }


    /**
     * Reuses option data loaded elsewhere. It rebinds the adapter only when the adapter's product
     * number differs from data's, so setData must have run first; when adapter data exists it
     * marks options loaded so open() does not refetch.
     */
    @Override
    public void initWithData(JSONObject data) throws UnsupportedEncodingException {
        this.optData = data;

        optionList.setVisibility(View.VISIBLE);
        optionListAdapter.setOnCellClickListener(onCellClickListener);

        initializedRequest = false;

        // initializedRequest is set only when the adapter already has data; otherwise the next
        // open() still fetches.
        if(optData != null && optionListAdapter.getData() != null) {
            // 이전 optionList 의 prdNo와 다를 시에만 setData
            if(!optionListAdapter.getData().optString("prdNo").equals(this.data.optString("prdNo"))) {
                optionListAdapter.setData(this.data, optData, onCellClickListener);
            }

            initializedRequest = true;
        }

        if (optData != null) {
            try {
                updatePrice();
                requestCouponInfo();
            } catch (Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    }


    @Override
    public JSONObject getOptData() {
        return optData;
    }


    /**
     * Loads option info once per product: shows the loader, requests by prdNo with the detail-type
     * parameter, rebuilds optData and the rows, then either runs the pending callback or opens the
     * picker and drawer.
     */
    protected void initRequestIfNotYet() {
        if (!initializedRequest) {

            ((TextView) findViewById(R.id.drawer_menu_price)).setText("0");

            showIndicator();
            String opUrl = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductOptionInfo.tmall?prdNo=" + prdNo + prdDtlTypCdParameter;

            StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), opUrl, "UTF-8",
                        new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {

                                    findViewById(R.id.option_request_error).setVisibility(View.GONE);

                                    // Marked loaded before parsing, so a response that fails to
                                    // parse is not fetched again until resetData or initWithData
                                    // clears the flag.
                                    initializedRequest = true;
                                    JSONObject resJson = new JSONObject(response);

                                    optionList.setVisibility(View.VISIBLE);

                                    optData = resJson;

                                    // 키입력, 계산형, 기타 옵션을 나누어 담는 json
                                    JSONArray optList = resJson.optJSONArray("optList");
                                    JSONArray newInputList = new JSONArray();
                                    JSONArray newCalList = new JSONArray();
                                    JSONArray newOptList = new JSONArray();

                                    // <중요> 키입력(03)과 계산형(05)를 분류 후 옵션리스트, 키입력 리스트, 계산형 리스트로 재분류
                                    JSONObject tempJson;
                                    // Groups are split by optClfCd; e.g. codes [01, 03, 05, 01]
                                    // leave two groups in optList, one in inputList and one in
                                    // calList.
                                    for (int i = 0; optList != null && i < optList.length(); i++) {
                                        tempJson = optList.optJSONObject(i);

                                        if ("03".equals(tempJson.optString("optClfCd"))) {
                                            newInputList.put(tempJson);
                                        } else if ("05".equals(tempJson.optString("optClfCd"))) {
                                            newCalList.put(tempJson);
                                        } else {
                                            newOptList.put(tempJson);
                                        }

                                    }

                                    JSONObject subObj;
                                    JSONArray optItemList;
                                    for (int i = 0; i < newOptList.length(); i++) {
                                        tempJson = newOptList.optJSONObject(i);

                                        // 옵션 수량 조절 위해 수량 변경
                                        if ("02".equals(tempJson.optString("optClfCd"))) {
                                            optItemList = tempJson.optJSONArray("optItemList");
                                            for (int j = 0; j < optItemList.length(); j++) {
                                                subObj = optItemList.optJSONObject(j);
                                                // With stckQty 9999 these items never hit the
                                                // zero-stock check in optionSelected.
                                                subObj.put("stckQty","9999");
                                            }
                                        }
                                    }

                                    // Only the first selectable group starts expanded.
                                    for (int i=0; i < newOptList.length(); i++) {
                                        tempJson = newOptList.optJSONObject(i);
                                        if (i > 0) {
                                            tempJson.put("isClosed", "Y");
                                        }
                                    }

                                    resJson.put("inputList", newInputList);
                                    resJson.put("calList", newCalList);
                                    resJson.put("optList", newOptList);


                                    // No selectable group: a synthetic single row (optNo and
                                    // mixOptNo -1, quantity 1) is stored as noOption; its price is
                                    // finalDscPrc with commas stripped, e.g. "12,900" becomes
                                    // 12900.
                                    if (newOptList == null || newOptList.length() == 0) {
                                        // 옵션이 없으면 단일 옵션 정보를 만들어 리스트를 보여준다.
                                        JSONObject json = new JSONObject();
                                        json.put("optDispName", "단일 옵션");
                                        json.put("optNo", "-1");
                                        json.put("mixOptNo", "-1");
                                        json.put("optQty", 1);
                                        long price = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",",""));
                                        json.put("price", price);
                                        json.put("impdSoldoutYn",data.optString("impdSoldoutYn"));
                                        json.put("stckQty", data.optLong("totStock"));
                                        optData.put("noOption", json);
                                        optData.put("prdNo", prdNo);

                                        optionListAdapter.setData(data, resJson, onCellClickListener);
                                        updatePrice();

                                        requestCouponInfo();

                                    } else {
                                        // 옵션 있는 상품일시
                                        optionListAdapter.setData(data, resJson, onCellClickListener);
                                        optData.put("prdNo", prdNo);
                                        updatePrice();

                                        requestCouponInfo();
                                    }

                                    if (isGiftMode) {
                                        optionListAdapter.hideAddOption();
                                    } else {
                                        optionListAdapter.showAddOption();
                                    }

                                    // A pending callback from putOption runs once and is cleared;
                                    // otherwise the picker opens in mode 0 when nothing is
                                    // selected and open() is called, which completes the open()
                                    // that started this load.
                                    if (callback != null) {
                                        callback.onComplete();
                                        callback = null;
                                    } else {
                                        try {
                                            if(!isOptionSelected() && onCellClickListener != null){
                                                // 아래 옵션을 선택해 주세요로
                                                onCellClickListener.onClick(3, -1, -1, null);
                                            }
                                        } catch (Exception e) {
                                            Trace.e(e);
                                        }

                                        open();
                                    }

                                } catch (Exception e) {
                                    Trace.e("ProductOptionDrawerB2", e);
                                }
                                hideIndicator();
                            }
                        },
                        new Response.ErrorListener() {
                            // On network failure the lists are replaced by an error text;
                            // initializedRequest stays false, so the next open retries.
                            public void onErrorResponse(VolleyError error) {
                                hideIndicator();
                                ((TextView) (findViewById(R.id.option_request_error))).setText("일시적인 네트워크 오류가 발생했습니다.\n다시 시도해주세요.");
                                findViewById(R.id.option_request_error).setVisibility(View.VISIBLE);
                                optionList.setVisibility(View.GONE);
                                optionPopupList.setVisibility(View.GONE);
                                findViewById(R.id.option_list_popup_layout).setVisibility(View.GONE);
                            }
                        });
            VolleyInstance.getInstance().getRequestQueue().add(requestOption);
        }
    }


    /**
     * Closes immediately without animation.
     */
    public void close() {
        close(false, 0);
    }


    /**
     * Drawer 를 닫습니다.
     *
     * @param animation Drawer 닫기 애니메이션 효과를 지정합니다.
     * @param delay     닫기 애니메이션에 넘기는 시간 값입니다.
     */
    public void close(boolean animation, long delay) {
        // Shows the main menu, hides the one-click and gift extras, resets the period label,
        // status and picker search, resizes the handle to closedHeight, notifies the listener and
        // hides the picker. Period mode always ends here, so a periodic flow lasts one opening.
        initIfNotYet();

        // 드로우 메뉴 숨기기
        findViewById(R.id.drawer_menu_main).setVisibility(View.VISIBLE);
        findViewById(R.id.drawer_menu_1click).setVisibility(View.GONE);

        updateGiftBtn(false);

        // 정기배송 텍스트 돌려 놓기
        if (data != null && "Y".equals(data.optString("periodicalOrderYn"))) {
            findViewById(R.id.drawer_menu_periodical).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.drawer_menu_periodical_check)).setText("정기배송");
        }

        status = 0;
        userSet = 0;

        // 닫기 전 팝업 리스트 검색 상태 초기화
        optionSelectListAdapter.searchInit();

        drawer_handle_icon.setSelected(false);
        drawer_handle.clearAnimation();

        // When animated, the icon stays visible until the animation ends, so gestures still see an
        // open drawer while it shrinks.
        if (animation) {
            DrawerResizeAnimation.start(drawer_handle, closedHeight, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    try {
                        drawer_handle_icon.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        Trace.e("ProductOptionDrawerB2", e);
                    }
                }
            }, delay);
        } else {
            DrawerResizeAnimation.resize(drawer_handle, closedHeight);
            drawer_handle_icon.setVisibility(View.INVISIBLE);
        }

        // The listener is told on every close, even if the drawer was already closed.
        if (listener != null) {
            listener.onDrawerClosed();
        }

        hidePopupOptionSelectListView();
        isPeriodMode = false;
    }


    @Override
    public boolean isOpened() {
        return this.status == 1;
    }


    /**
     * Default opening height is screen height / 1.6, e.g. 1920 / 1.6 = 1200px, reached in 300ms.
     */
    @Override
    public void open() {
        open(getProperHeightByListViewSize(), 300);
    }


    /**
     * Stores the product JSON and sets the tooltip, the menu visibility for the current mode and
     * the detail-type request parameter; failures are only logged.
     */
    @Override
    public void setData(JSONObject data) {
        try {
            this.data = data;
            show11PayToopTip = true;
            // 11pay말풍선 팁
            // 11pay 상품이고 가져온 text가 있을 경우 텍스트를 만들어주고 없을시 기존과 동일
            if("Y".equals(data.optString("oneClickPrdYn")) && data.optString("toolTip11pay").length()>0) {
                // The bubble shows only if the product supports one-click, has tooltip text and
                // the user has not closed it before (default true).
                boolean isTooltip11pay = UtilSharedPreferences.getBoolean(getContext(), "IS_TOOLTIP_11PAY", true);
                if ( isTooltip11pay) {
                    ((TextView)findViewById(R.id.speech_bubble_text)).setText(data.optString("toolTip11pay"));
                } else {
                    show11PayToopTip = false;
                    findViewById(R.id.speech_bubble).setVisibility(View.GONE);
                }
            } else {
                show11PayToopTip = false;
                findViewById(R.id.speech_bubble).setVisibility(View.GONE);
            }

            // While open, menus follow the mode: period shows only the periodic menu, gift only
            // the gift menu, plain purchase the main menu; while closed, the periodic and gift
            // menus follow periodicalOrderYn and giftYn.
            if (this.isOpened()) {
                // 정기배송이 켜져 있으면
                if (isPeriodMode) {
                    findViewById(R.id.drawer_menu_gift).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_cart).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_1click).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_main).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_periodical).setVisibility(View.VISIBLE);
                }
                // 선물하기가 켜져 있으면
                else if (isGiftMode) {
                    findViewById(R.id.drawer_menu_gift).setVisibility(View.VISIBLE);
                    findViewById(R.id.drawer_menu_cart).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_1click).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_main).setVisibility(View.GONE);
                    findViewById(R.id.drawer_menu_periodical).setVisibility(View.GONE);
                }
                // 일반 구매
                else {
                    findViewById(R.id.drawer_menu_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.drawer_menu_periodical).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.drawer_menu_cart).setVisibility(View.GONE);
                findViewById(R.id.drawer_menu_1click).setVisibility(View.GONE);
                findViewById(R.id.drawer_menu_main).setVisibility(View.VISIBLE);

                findViewById(R.id.drawer_menu_periodical).setVisibility("Y".equals(data.optString("periodicalOrderYn")) ? View.VISIBLE : View.GONE);
                findViewById(R.id.drawer_menu_gift).setVisibility("Y".equals(data.optString("giftYn")) ? View.VISIBLE : View.GONE);
            }

            // 상세 타입 파라미터 설정
            if (data.has("prdDescImage") && data.optJSONObject("prdDescImage").has("prdDtlTypCd")) {
                prdDtlTypCdParameter = "&prdDtlTypCd=" + data.optJSONObject("prdDescImage").optString("prdDtlTypCd");
            } else {
                prdDtlTypCdParameter = "";
            }

        } catch (Exception e) {
            Trace.e(e);
        }
    }


    @Override
    public int getOpeningHeight() {
        return drawer_handle.getHeight();
    }


    /**
     * Drawer 를 엽니다.
     *
     * @param to       Drawer 의 최종 위치를 설정합니다.
     * @param duration Drawer 를 여는 애니메이션에 넘기는 시간 값입니다.
     */
    @Override
    public void open(int to, long duration) {
        // Captured before initRequestIfNotYet, which may start loading: if options were not
        // loaded, this call only starts the fetch and shows nothing, and the fetch's success
        // handler opens the drawer when done.
        final boolean isInitializedRequest = initializedRequest;

        // A negative target means full height (maxHeight).
        if (to < 0)
            to = maxHeight;

        initIfNotYet();
        initRequestIfNotYet();

        if (isInitializedRequest) {
            // One-click shows only when allowed and neither gift nor period mode is on; the
            // tooltip bubble follows it while still permitted.
            findViewById(R.id.drawer_menu_1click).setVisibility((this.shouldShow1Click && !this.isGiftMode && !this.isPeriodMode) ? View.VISIBLE : View.GONE);
            if (this.show11PayToopTip) {
                findViewById(R.id.speech_bubble).setVisibility(findViewById(R.id.drawer_menu_1click).getVisibility());
            } else {
                findViewById(R.id.speech_bubble).setVisibility(View.GONE);
            }

            updateGiftBtn(true);

            // 정기배송 모드일 때만 정기배송 신청 버튼 표시
            if (isPeriodMode && "Y".equals(data.optString("periodicalOrderYn"))) {
                findViewById(R.id.drawer_menu_periodical).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.drawer_menu_periodical_check)).setText("정기배송 신청");
            } else {
                findViewById(R.id.drawer_menu_periodical).setVisibility(View.GONE);
            }
            findViewById(R.id.drawer_menu_main).setVisibility((!isGiftMode && !isPeriodMode) ? View.VISIBLE : View.GONE);
            // Cart is hidden in gift or period mode and when bcktExYn is "Y".
            shouldShowCart(!isGiftMode && !isPeriodMode && !"Y".equals(data.optString("bcktExYn")));
            if (isPeriodMode) {
                findViewById(R.id.drawer_menu_periodical_indicator).setVisibility(View.GONE);
            } else {
                findViewById(R.id.drawer_menu_periodical_indicator).setVisibility(View.VISIBLE);
            }

            userSet = 0;
            // onDrawerOpened fires only on a closed-to-open change, not when an open drawer is
            // resized.
            boolean isOpenEvent = (status == 0);

            status = 1;

            drawer_handle_icon.setVisibility(View.VISIBLE);
            drawer_handle_icon.setSelected(true);

            drawer_handle.clearAnimation();
            DrawerResizeAnimation.start(drawer_handle, to, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            }, duration);

            if (listener != null && isOpenEvent) {
                listener.onDrawerOpened();
            }
            try {
                // Coupons are refetched on every open that has loaded options.
                requestCouponInfo();
            } catch (Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    }


    /**
     * Clamps a dragged height between minHeight and 95% of the screen height: with minHeight 178
     * and a 2000px screen, 100 becomes 178 and 2500 becomes 1900.
     */
    public int boundary(int to) {
        if (to < minHeight)
            to = minHeight;
        else if (to > (int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE))
            to = (int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);

        return to;
    }


    @Override
    public int getProperHeightByListViewSize() {
        return getProperHeightByListViewSize(1.6f);
    }


    public int getProperHeightByListViewSize(float rate) {
        return (int) (FlexScreen.getInstance().getScreenHeight() / rate);
    }


    /**
     * True when the event falls strictly inside the periodic menu's bounds; its window position is
     * shifted up by the status-bar height before comparing with the event's getX/getY.
     */
    boolean isInsideOfPeriod (MotionEvent event) {
        if (findViewById(R.id.drawer_menu_periodical).getVisibility() == View.VISIBLE) {
            int[] xy = new int[2];
            findViewById(R.id.drawer_menu_periodical).getLocationInWindow(xy);

            int width = findViewById(R.id.drawer_menu_periodical).getWidth();
            int height = findViewById(R.id.drawer_menu_periodical).getHeight();
            xy[1] = xy[1] - FlexScreen.getInstance().getStatusBarHeight();

            if (xy[0] < event.getX() &&
                    xy[1] < event.getY() &&
                    (xy[0] + width) > event.getX() &&
                    (xy[1] + height) > event.getY()) {

                return true;
            }
        }

        return false;
    }


    /**
     * Uses the same 35%–65% width band as the icon's touch listener and compares raw y with the
     * icon's window top and bottom.
     */
    boolean isInsideOfDrawerIcon (MotionEvent event) {
        if (drawer_handle_icon.getVisibility() == View.VISIBLE) {
            int[] xy = new int[2];
            drawer_handle_icon.getLocationInWindow(xy);

            if (FlexScreen.getInstance().getScreenWidth() * 0.35f < event.getX() &&
                    FlexScreen.getInstance().getScreenWidth() * 0.65f > event.getX() &&
                    event.getRawY() > xy[1] &&
                    event.getRawY() < xy[1] + drawer_handle_icon.getHeight()
                    ) {
                return true;
            }
        }

        return false;
    }


	/**
	 * Inflates the overlay once with a six-frame looping animation at 300ms per frame (1.8s per
	 * cycle), then attaches it centered in option_drawer_root if it is not attached already.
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
			if (connectingView.getParent() == null) {
				FrameLayout option_drawer_root = (FrameLayout) this.findViewById(R.id.option_drawer_root);
				option_drawer_root.addView(connectingView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));
			}
		}
	}


	/**
	 * Detaches the overlay but keeps it for reuse; when nothing is attached the call changes only
	 * the flag.
	 */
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


	/**
	 * Linear search across all groups' optItemList; returns the group containing optNo, or null
	 * when none does.
	 */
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
	 * Single choice per group: clears selected on every item of the matching group, then marks the
	 * match; other groups keep their marks.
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
	 * Returns the first item marked selected in the given group, or null when none is.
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


	/**
	 * Index of the group that holds optNo, or -1.
	 */
	public int getGroupIndex(JSONArray optList, String optNo) throws UnsupportedEncodingException {
		for (int i = 0; i < optList.length(); i++) {
			JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
			for (int j = 0; j < optItemList.length(); j++) {
				if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
					return i;
				}
			}
		}
		return -1;
	}


	/**
	 * Returns the group after the one holding optNo, or null when that group is last or optNo is
	 * absent.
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
	 * False when a type-5 row already carries this prdCompNo.
	 */
	public boolean canSelectAddOption(JSONArray optList, String prdCompNo) throws Exception {

		for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
			if (optionListAdapter.getListType().get(i).intValue() == 5) {
				if (prdCompNo.equals(((JSONObject) optionListAdapter.getListData().get(i))
						.optString("prdCompNo"))) {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Builds the combination the leaf would complete and checks it against type-4 rows. If a
	 * non-last group lacks a selection it returns true early, leaving optionSelected to report the
	 * gap. E.g. picks "11" and "21" plus leaf "31" give "11,21,31"; a type-4 row with that
	 * mixOptNo makes it false.
	 */
	public boolean canSelectOption(JSONArray optList, String lastLeafOptNo)
			throws Exception {
		
		String mixOptNoValue = "";
		for (int i = 0; i < optList.length(); i++) {
			JSONObject selectedOptionData = getSelectedOption(optList, i);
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
		
		for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
			if (optionListAdapter.getListType().get(i).intValue() == 4) {
				if (mixOptNoValue.equals(((JSONObject) optionListAdapter.getListData().get(i))
						.optString("mixOptNo"))) {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * True when optNo lies in the last group; an optNo found nowhere also counts as a leaf.
	 */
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
		return true;
	}


	/**
	 * Finishes an option combination: rejects zero-stock items, builds the names and numbers of
	 * the chosen path, asks the server for that combination's stock and, on success, inserts a
	 * type-4 row and resets the picker for the next pick.
	 */
	public void optionSelected(final JSONObject itemData, final boolean fis02) throws Exception {

		// stckQty 0, or a missing value that optLong reads as 0, blocks the pick.
		if (itemData.optLong("stckQty") == 0) {
			AlertUtil alert = new AlertUtil(getContext(), "해당 옵션은 품절등의 사유로 선택이 불가합니다");
			alert.show(Intro.instance);
			return;
		}

		String opUrl = "https://" + Defines.getDomain()
				+ "/MW/api/app/renvadex/product/getStockInfoByOptNos.tmall?prdNo=" + data.optString("prdNo");

		JSONArray optList = optData.optJSONArray("optList");

		String optNmListValue = "";
		String mixOptNoValue = "";
		String mixOptNmValue = "";
		

		// For each group: its optItemNm, the selected item's optNo and dtlOptNm, each list
		// comma-joined with names URL-encoded; an earlier group without a selection stops with an
		// alert.
		for (int i = 0; i < optList.length(); i++) {
			JSONObject group = optList.getJSONObject(i);
			JSONObject selectedOptionData = getSelectedOption(optList, i);
			// The last group uses the tapped item because it is only marked selected once the
			// stock reply arrives.
			if (i + 1 == optList.length()) {
				selectedOptionData = itemData;
			}
			if (selectedOptionData == null) {
				AlertUtil alert = new AlertUtil(getContext(), "이전 단계의 옵션을 먼저 선택해주세요.");
				alert.show(Intro.instance);
				return;
			}

			optNmListValue += (i > 0 ? "," : "")
					+ URLEncoder.encode(group.optString("optItemNm"), "UTF-8");

			mixOptNoValue += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");

			mixOptNmValue += (i > 0 ? "," : "")
					+ URLEncoder.encode(selectedOptionData.optString("dtlOptNm"), "UTF-8");
			
		}
		
		opUrl += "&optNmList=" + optNmListValue;
		opUrl += "&mixOptNo=" + mixOptNoValue;
		opUrl += "&mixOptNm=" + mixOptNmValue;

		final String fmixOptNo = mixOptNoValue;

		JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));

		// selOptCnt is the full group count and selOptTyp the optClfCd of the group holding the
		// tapped item.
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

								// Marking the pick here completes the path, so every group has a
								// selected item for the name loop below.
								setOptionSelected(optList, itemData.optString("optNo"));

								String optDispName = "";
								String optImgUrl = "";

								JSONObject selectedJson = new JSONObject();
								JSONArray inputTexts = new JSONArray();

								selectedJson.put("inputText", inputTexts);

								long add = 0;
								// The display name joins each group's dtlOptNm with " / ", e.g.
								// "Red / L"; the extra price comes from the last group and the
								// image from the first.
								for (int i = 0; i < optList.length(); i++) {
									JSONObject selectedOptionData = getSelectedOption(optList, i);
									optDispName += (i > 0 ? " / " : "")
											+ selectedOptionData.optString("dtlOptNm");

									// 마지막 깊이의 옵션으로 부터 추가가격 얻기
									if (i + 1 == optList.length()) {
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

								// Row price is the product's final discounted price plus the
								// leaf's addPrc: "12,900" and "1000" give 13900.
								long price = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc")
										.replaceAll(",", "")) + add;
								selectedJson.put("price", price);
								// Index of the first type-4 or type-5 row, or the list length, so
								// new options go above earlier options and add-ons; e.g. types [2,
								// 2, 4, 5] give 2.
								int shouldAddIndex = -1;
								for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
									if (optionListAdapter.getListType().get(i).intValue() == 4) {
										break;
									} else if (optionListAdapter.getListType().get(i).intValue() == 5) {
										break;
									}
									shouldAddIndex = i + 1;
								}

								JSONArray calList = optData.optJSONArray("calList");

								JSONArray calTexts = new JSONArray();
								selectedJson.put("calText", calTexts);
								// With a calculated option, the first calculated group's two input
								// values and its calResult are copied into the row, which is why
								// canBuy expects at least two calText entries.
								if (calList.length() > 0) {

									JSONObject calItem = calList.optJSONObject(0);
									JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");

									String calcOptUnit = calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");
									JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

									calTexts.put(list.optJSONObject(0).optString("calText"));
									calTexts.put(list.optJSONObject(1).optString("calText"));
									selectedJson.put("calResult",
											calcOptInfo.optString("calResult"));
								}

								optionListAdapter.getListType().add(shouldAddIndex,
										Integer.valueOf(4));
								optionListAdapter.getListData().add(shouldAddIndex, selectedJson);
								// Redraw with the new row; the loop below then clears all selected
								// marks, closes groups after the first and, unless class 02,
								// empties their items so they are fetched again, reopens the first
								// group and closes and clears the calculated group.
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

								// animationYN is set after the row is in the list; the static
								// picker flags reset the sold-out filter and search keyword for
								// the next picker session.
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


	/**
	 * Swaps the main list, total bar and bottom buttons for the picker, resets its search, and
	 * schedules one scroll to the top, removing any pending scroll first so at most one is queued.
	 */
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
		optionPopupList.removeCallbacks(optionPopupListRunnable);
		optionPopupList.post(optionPopupListRunnable);
	}


	/**
	 * Restores the main list and bottom buttons; the total bar is shown when an option is selected
	 * and otherwise left as it was.
	 */
	public void hidePopupOptionSelectListView() {
		findViewById(R.id.option_drawer_popup_root).setVisibility(View.GONE);
		findViewById(R.id.option_drawer_popup_background).setVisibility(View.GONE);
		optionPopupList.setVisibility(View.GONE);
		optionList.setVisibility(View.VISIBLE);
		if (isOptionSelected()) {
			price_layer.setVisibility(View.VISIBLE);
		}
		bottomRoot.setVisibility(View.VISIBLE);
	}


	public boolean isShowPopupOptionSelectListView() {
		return optionPopupList.getVisibility() == View.VISIBLE;
	}


	/**
	 * Back press closes the picker first and reopens the drawer to its default height, then closes
	 * an open drawer; false lets the caller handle it.
	 */
	@Override
	public boolean consumeBackPress() {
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


    /**
     * Continuation that quavifen runs when the queue lets the action through.
     */
    private interface QuavifenCallback {
        void onSuccess();
    }


    @Override
    public void shouldShowCart(boolean shouldShowCart) {
        if(shouldShowCart) {
            findViewById(R.id.llt_btn_cart).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.llt_btn_cart).setVisibility(GONE);
        }
    }



    /**
     * Turning one-click on also clears shouldShowSyrupPay.
     */
    @Override
    public void shouldShow1Click(boolean shouldShow1Click) {
        if(shouldShow1Click) {
            shouldShowSyrupPay = false;
        }
        this.shouldShow1Click = shouldShow1Click;
    }


    @Override
    public void shouldShowPeriod(boolean shouldShowPeriod) {
        Trace.d("ProductOptionDrawerB2", "Not supported shouldShowPeriod()");
    }


    @Override
    public void updateGiftBtn() {
        Trace.d("ProductOptionDrawerB2", "Not supported updateGiftBtn()");
    }


    /**
     * The gift button is hidden when data is missing, giftYn is not "Y" or the product is
     * visit-pickup; with shouldShowGift it is also hidden unless gift mode is on. When shown, gift
     * mode with shouldShowGift shows the text label, other cases the icon.
     */
    private void updateGiftBtn(boolean shouldShowGift) {
        final View giftView = findViewById(R.id.llt_btn_gift);
        if(data == null || ! "Y".equals(data.optString("giftYn")) || "Y".equals(data.optString("IS_BANGMUN"))) {
            giftView.setVisibility(GONE);
        } else  if (shouldShowGift && ! isGiftMode) { // 선물하기가 열림. 선물하기모드가 아니면 안보여줌
            giftView.setVisibility(GONE);
        } else {
            giftView.setVisibility(VISIBLE);
            TextView giftText = (TextView) giftView.findViewById(R.id.txv_btn_gift);
            ImageView giftIcon = (ImageView) giftView.findViewById(R.id.imv_btn_gift);
            if(isGiftMode && shouldShowGift) {
                giftText.setVisibility(VISIBLE);
                giftIcon.setVisibility(GONE);
            } else {
                giftText.setVisibility(GONE);
                giftIcon.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * The buy label is replaced unless the new text is the periodic-apply or gift label, which
     * leave the button's current text.
     */
    @Override
    public void setBtnBuyString(String buyString) {
        try {
            // 정기배송 신청과 선물하기는 버튼 문구를 바꾸지 않음
            if("다운로드".equals(buyString) ||
                    "쇼킹딜앱 전용상품(쇼킹딜앱 실행)".equals(buyString) ||
                    !"정기배송 신청".equals(buyString) && !"선물하기".equals(buyString)) {
                TextView buyButton = (TextView) findViewById(R.id.txv_btn_buy);
                buyButton.setText(buyString);
            }
        } catch (Exception e) {
            Trace.e("ProductOptionDrawerB2", e);
        }
    }



    /**
     * Recomputes count and total from the rows and writes them to the total bar. Option and single
     * rows use the coupon total when present, else price × qty plus calResult × qty when
     * calculated options exist; add-ons add price × qty. E.g. one 13900 row × 2 without coupons
     * plus a 3000 add-on × 1 shows count 3 and 30800.
     */
    public void updatePrice() throws UnsupportedEncodingException {
        long sum = 0l;
        long totalSoCupnDcAmt = 0l;
        long totalSyrupCupnDcAmt = 0l;
        long cnt = 0l;
        long totalProductPrc = 0l;

        for(int i=0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                sum += item.optLong("price") * item.optLong("optQty");
                cnt += item.optLong("optQty");

                // SELECTED_COUPON_TOTAL_AMT is set by updateCouponPrice and removed by
                // requestCouponInfo, so its presence marks a row whose coupon reply has arrived.
                if(item.has("SELECTED_COUPON_TOTAL_AMT"))  {
                    // 쿠폰이 있는경우
                    totalSoCupnDcAmt += item.optLong("SO_SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_BONUS_DISCOUNT");

                    totalSyrupCupnDcAmt += item.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");

                    totalProductPrc += item.optLong("SELECTED_COUPON_TOTAL_AMT");
                } else {
                    // 쿠폰이 없는경우
                    totalProductPrc += item.optLong("price") * item.optLong("optQty");
                    JSONArray calList = optData.optJSONArray("calList");

                    if(calList.length()>0) {
                        totalProductPrc += item.optLong("calResult") * item.optLong("optQty");
                    }
                }

            } else if(optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                sum += item.optLong("price") * item.optLong("optQty");
                cnt += item.optLong("optQty");

                if(item.has("SELECTED_COUPON_TOTAL_AMT"))  {
                    // 쿠폰이 있는경우
                    totalSoCupnDcAmt += item.optLong("SO_SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_BONUS_DISCOUNT");

                    totalSyrupCupnDcAmt += item.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");

                    totalProductPrc += item.optLong("SELECTED_COUPON_TOTAL_AMT");


                } else {
                    // 쿠폰이 없는경우
                    totalProductPrc += item.optLong("price") * item.optLong("optQty");
                    JSONArray calList = optData.optJSONArray("calList");

                    if(calList.length()>0) {
                        totalProductPrc += item.optLong("calResult") * item.optLong("optQty");
                    }
                }
            } else if(optionListAdapter.getListType().get(i) == 5) {
                // 추가옵션
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                sum += item.optLong("price") * item.optLong("optQty");
                totalProductPrc += item.optLong("price") * item.optLong("optQty");
                cnt += item.optLong("optQty");
            }
        }

        String totalSyrupCupnDcAmtString = "";
        if(totalSyrupCupnDcAmt >0l ) {
            totalSyrupCupnDcAmtString = CellCreator.commaInEvery3Digit(Long.toString(totalSyrupCupnDcAmt)) + "원 복수구매";
        }

        // Only a multi-purchase discount shows that amount alone; with coupon discounts the two
        // amounts are joined by " / ", or only the coupon part shows when the multi-purchase
        // amount is 0.
        if(totalSoCupnDcAmt==0l) {
            ((TextView) findViewById(R.id.txv_total_coupon_discount)).setText(totalSyrupCupnDcAmtString + "");

        } else {
            if(!"".equals(totalSyrupCupnDcAmtString))   {
                totalSyrupCupnDcAmtString += " / ";
            }

            ((TextView) findViewById(R.id.txv_total_coupon_discount)).setText(totalSyrupCupnDcAmtString + CellCreator.commaInEvery3Digit(Long.toString(totalSoCupnDcAmt)) + "원 쿠폰 자동적용");
        }

        SpannableStringBuilder sb = new SpannableStringBuilder("총 수량 " + Long.toString(cnt) + "개");
        // The bold span covers only the number: for count 3, from the end of the prefix to the end
        // of "3".
        sb.setSpan(new StyleSpan(Typeface.BOLD), "총 수량 ".length(), ("총 수량 " + Long.toString(cnt)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(R.id.txv_total_option_cnt)).setText(sb);
        ((TextView) findViewById(R.id.txv_total_option_price)).setText(CellCreator.commaInEvery3Digit(Long.toString(totalProductPrc - totalSyrupCupnDcAmt)));

        optionListAdapter.notifyDataSetChanged();
    }


    /**
     * Strips the delivery coupon from every option and single row and returns true when any
     * stripped value was not "0".
     */
    @Override
    public boolean removeDlvCoupon() {
        boolean isFreeDelCasheFromCoupon = false;
        for(int j=0 ; j<optionListAdapter.getListType().size() ; j++) {
            if(optionListAdapter.getListType().get(j) == 4 || optionListAdapter.getListType().get(j) == 6) {
                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                if (selectedOption.has("SELECTED_DLV_ISS_CUPN_NO") && !"0".equals(selectedOption.optString("SELECTED_DLV_ISS_CUPN_NO"))) {
                    isFreeDelCasheFromCoupon = true; //무료배송캐쉬적용 쿠폰이 하나라도 있는경우
                }
                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");
            }
        }
        return isFreeDelCasheFromCoupon;
    }



    // 쿠폰을 가져오기위한 base url
    public static String couponInfoBaseParameter(JSONObject data, String prdNo) {
        // Values from data are appended without URL encoding, and cpnAddParam is appended as it
        // is.
        String url = "https://m.shop.example/MW/Product/productOptCupnPrcAjax.tmall?";
        url += "prdNo=" + prdNo;
        url += "&selMnbdNo=" + data.optString("cpnSelMnbdNo");
        url += "&selMthdCd=" + data.optString("selMthdCd");
        url += "&lDispCtgrNo=" + data.optString("lDispCtgrNo");
        url += "&mDispCtgrNo=" + data.optString("mDispCtgrNo");
        url += "&sDispCtgrNo=" + data.optString("sDispCtgrNo");
        url += "&dispCtgrNo=" + data.optString("dispCtgrNo");
        url += "&brd_cd=" + data.optString("brd_cd");
        url += "&selPrc=" + data.optString("cpnParamSelPrc");
        url += "&soCupnAmt=" + data.optString("soDscAmt");
        url += "&moCupnAmt=" + data.optString("moDscAmt");
        url += data.optString("cpnAddParam");

        return url;
    }


    /**
     * Clears each row's coupon fields and reprices at once, then, for logged-in users outside
     * period mode, asks for coupons for the current rows and hands the reply to updateCouponPrice.
     * It does not show the indicator but hides it in both callbacks.
     */
    public void requestCouponInfo() throws UnsupportedEncodingException {
        //req 전송전 선택된 쿠폰정보 삭제
        for(int j=0 ; j<optionListAdapter.getListType().size() ; j++) {
            if(optionListAdapter.getListType().get(j) == 4 || optionListAdapter.getListType().get(j) == 6) {
                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                selectedOption.remove("SELECTED_COUPON_NO");
                selectedOption.remove("SELECTED_COUPON_DISCOUNT");
                selectedOption.remove("SELECTED_COUPON_BONUS_NO");
                selectedOption.remove("SELECTED_COUPON_BONUS_DISCOUNT");
                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");
                selectedOption.remove("SELECTED_COUPON_TOTAL_AMT");
            }
        }
        updatePrice();

        // 비로그인 또는 기간 모드에서는 쿠폰을 조회하지 않음
        if(!Auth.getInstance().isLogin() || isPeriodMode) {
            return;
        }

        String url = couponInfoBaseParameter(data, prdNo);

        for(int i=0; i < optionListAdapter.getListType().size(); i++) {
            // Per row: stock number, quantity and option price; option rows send addPrc plus
            // calResult, the single row sends only calResult with the product-wide stock number.
            if(optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                url += "&optionStckNo=" + item.optString("prdStckNo");
                url += "&optionStock=" + item.optString("optQty");
                long itemOptionPrice = item.optLong("addPrc");

                if(item.has("calResult")){
                    itemOptionPrice += item.optLong("calResult");
                }

                url += "&optionPrc=" + itemOptionPrice;
            } else if(optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                url += "&optionStckNo=" + data.optString("totPrdStckNo");
                url += "&optionStock=" + item.optString("optQty");
                long itemOptionPrice = 0l;

                if(item.has("calResult")){
                    itemOptionPrice += item.optLong("calResult");
                }

                url += "&optionPrc=" + itemOptionPrice;
            }
        }

        url += getCalParameter();

        StringRequestWithCookie stringRequestWithCookie = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject resJson = new JSONObject(res);
                    // Success here is a top-level resultCode 200, not status.code as in the other
                    // requests; otherwise status.d_message is shown when present.
                    if(resJson.has("resultCode") && resJson.optInt("resultCode") == 200) {
                        updateCouponPrice(resJson);
                    } else {
                        JSONObject status = resJson.optJSONObject("status");

                        if(status != null){
                            AlertUtil alertUtil = new AlertUtil(getContext(), status.optString("d_message"));
                            alertUtil.show(Intro.instance);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
                hideIndicator();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideIndicator();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(stringRequestWithCookie);
    }

    /**
     * Writes each returned coupon onto the rows: a type-4 row takes it when its prdStckNo equals
     * STOCK_NO, and every type-6 row takes every coupon, so the last one wins. The one-click flag
     * and changeCupnYN are updated per row visited; totals are recomputed after, and an empty
     * result only clears the flag.
     */
    @Override
    public void updateCouponPrice(JSONObject jsonObject) throws UnsupportedEncodingException, JSONException {
        JSONArray couponList = jsonObject.optJSONArray("result");
        has1ClickImpossibleCoupon = false;
        //쿠폰 json에서 가져와서 해당 아답터에 적용을 함. price부분에 쿠폰할인금액만큼 계산을 해놓음
        for(int i=0 ; i<couponList.length() ; i++) {
            //다중 옵션일때에 stockno를 기준으로 매칭을 시켜놓음.
            JSONObject item = couponList.optJSONObject(i);
            long totalDCAmt = item.optLong("SO_DSC_AMT");
            long addDCAmt = item.optLong("ADD_DSC_AMT");
            long bonusDCAmt = item.optLong("BONUS_DSC_AMT");
            long plusDCAmt = item.optLong("PLUS_DSC_AMT");

            for(int j=0 ; j<optionListAdapter.getListType().size() ; j++) {
                if(optionListAdapter.getListType().get(j) == 4) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                    if (selectedOption.optString("prdStckNo").equals(item.optString("STOCK_NO")))   {
                        // 쿠폰번호
                        selectedOption.put("SELECTED_COUPON_NO", item.optString("ADD_ISS_CUPN_NO"));
                        // 쿠폰보너스번호
                        selectedOption.put("SELECTED_COUPON_BONUS_NO", item.optString("BONUS_ISS_CUPN_NO"));
                        // 쿠폰할인금액
                        selectedOption.put("SELECTED_COUPON_DISCOUNT", addDCAmt);
                        // S/O 할인금액
                        selectedOption.put("SO_SELECTED_COUPON_DISCOUNT", totalDCAmt);
                        // 복수구매에 대한 할인금액
                        selectedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDCAmt);
                        // 쿠폰보너스할인금액
                        selectedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", bonusDCAmt);
                        // 무료배송쿠폰
                        selectedOption.put("SELECTED_DLV_ISS_CUPN_NO", item.optString("DLV_ISS_CUPN_NO"));
                        // 쿠폰 적용 후 최종 total값
                        selectedOption.put("SELECTED_COUPON_TOTAL_AMT", item.optString("TOTAL_AMT"));
                    }
                } else if(optionListAdapter.getListType().get(j) == 6) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                    // 쿠폰번호
                    selectedOption.put("SELECTED_COUPON_NO", item.optString("ADD_ISS_CUPN_NO"));
                    // 쿠폰보너스번호
                    selectedOption.put("SELECTED_COUPON_BONUS_NO", item.optString("BONUS_ISS_CUPN_NO"));
                    // 쿠폰할인금액
                    selectedOption.put("SELECTED_COUPON_DISCOUNT", addDCAmt);
                    // S/O 할인금액
                    selectedOption.put("SO_SELECTED_COUPON_DISCOUNT", totalDCAmt);
                    // 복수구매에 대한 할인금액
                    selectedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDCAmt);
                    // 쿠폰보너스할인금액
                    selectedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", bonusDCAmt);
                    // 무료배송쿠폰
                    selectedOption.put("SELECTED_DLV_ISS_CUPN_NO", item.optString("DLV_ISS_CUPN_NO"));
                    // 쿠폰 적용 후 최종 total값
                    selectedOption.put("SELECTED_COUPON_TOTAL_AMT", item.optString("TOTAL_AMT"));
                }
                // Any coupon flagged SYRUP_CUPN_YN "N" marks one-click as impossible, provided at
                // least one row exists.
                if(item.has("SYRUP_CUPN_YN") && "N".equals(item.optString("SYRUP_CUPN_YN"))) {
                    has1ClickImpossibleCoupon = true;
                }

                if(jsonObject.has("changeCupnYN")) {
                    changeCupnYN = jsonObject.optString("changeCupnYN");
                } else {
                    changeCupnYN = null;
                }
            }
        }

        updatePrice();
    }


    @Override
    public void shouldShowSyrupPay(boolean shouldShowSyrupPay) {
        this.shouldShowSyrupPay = false;
    }



    public void quavifen(String key, String action, QuavifenCallback quavifenCallback) {
        // With quaviFenYN "N", the callback runs at once and no queue dialog is opened. data must
        // be non-null here.
        if("N".equals(data.optString("quaviFenYN"))) {
            quavifenCallback.onSuccess();
        } else {
            // BEGIN shows the queue dialog and reports events through this handler; continue
            // events are ignored, and on any end event the dialog is closed, the outcome handled
            // and END called.
            Quavifen.BEGIN(key, action, QuavifenDialog.Show(Intro.instance), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        msg.getData();
                        Quavifen.EvnetCode code = Quavifen.EvnetCode.toEnum(msg.what);

                        Quavifen nf = (Quavifen) msg.obj;
                        if (code.isContinue()) {
                            nf.getContinueData();

                            if(code == Quavifen.EvnetCode.ContinueInterval) {                    //ContinueInterval
                            }
                        } else {                                                            //END
                            QuavifenDialog.Close();

                            if(code.isSuccess()) {                                        //Quavifen success
                                quavifenCallback.onSuccess();

                                if (code == Quavifen.EvnetCode.Success) {                    // 성공
                                } else if (code == Quavifen.EvnetCode.NotUsed) {            //Quavifen 미사용
                                } else if (code == Quavifen.EvnetCode.Bypass) {            //Quavifen 우회
                                } else if (code == Quavifen.EvnetCode.ErrorBypass) {        //Quavifen 통신에러 우회
                                } else if (code == Quavifen.EvnetCode.ExpressNumber) {
                                }
                            } else if (code.isBlocking()) {                                //Quavifen Blocking...
                                // Blocked users get no callback and no failure animation; only the
                                // loading indicator is hidden.
                                hideIndicator();
                                if (code == Quavifen.EvnetCode.Block) {        //사용자 대기열 차단
                                } else if (code == Quavifen.EvnetCode.IpBlock) {        //사용자 IP 차단
                                }
                            } else if (code.isStop()) {                                    //action process stop
                                // A stopped action also cancels the cart dialog, which the cart
                                // button starts before quavifen runs.
                                hideIndicator();
                                goCartCompleteAnimationFailed();
                            } else if (code.isError()) {                                //Quavifen 에러

                                // Quavifen errors are treated like success, so the action still
                                // runs when the queue itself fails.
                                quavifenCallback.onSuccess();
                            }

                            Quavifen.END();
                        }
                    } catch (Exception e){
                        Trace.e("ProductOptionDrawerB2", e);
                    }
                }
            });
        }
    }


    // The popup scheme is built but the plain url is returned; null if encoding fails.
    public String make1ClickPopupScheme(String url) {
        String spopupJson = "{\"url\":\"" + url + "\",\"title\":\"\",\"showTitle\":false,\"controls\":\"history\"}";
        String r = url;
        try {
            String spopupUrl = "app://popupBrowser/open/"+URLEncoder.encode(spopupJson, "utf-8");
        } catch (Exception e) {
            Trace.e(e);
            r = null;
        }
        return r;
    }


    /**
     * Chooses the target url, then either sends a guest to login with that url as the next page or
     * logs analytics and loads it. A plain purchase with one-click allowed and oneClickPromotionYn
     * "Y" goes to the one-click url with ordType=ONECLICK the first time only, tracked by the
     * firstShow1ClickPromotion preference; periodic orders always use periodUrl.
     */
    public void askSyrupPayPromotionIfShouldAndLogin(boolean isGift, boolean is1Click, boolean isSyrupPay, boolean isPeriod, String normalBuyUrl, String onClickBuyUrl, String periodUrl) {
        String url = null;
        if (!isGift && !is1Click && shouldShow1Click && "Y".equals(data.optString("oneClickPromotionYn"))) {
            if (UtilSharedPreferences.getString(getContext(), "firstShow1ClickPromotion", null) == null) {
                UtilSharedPreferences.putString(getContext(), "firstShow1ClickPromotion", "Y");
                url = onClickBuyUrl+"&ordType=ONECLICK";
            } else {
                if (is1Click) {
                    url = onClickBuyUrl;
                } else {
                    url = normalBuyUrl;
                }
            }
        } else {
            if (is1Click) {
                url = onClickBuyUrl;
            } else {
                url = normalBuyUrl;
            }
        }
        if (isPeriod) {
            url = periodUrl;
        }
        // Guests go to login with request code 79 while Intro keeps url as the page to open
        // afterward; no analytics are sent.
        if (! Auth.getInstance().isLogin()) {
            Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("URL", PreloadData.getInstance().getUrl("login"));
            Intro.instance.setNextUrl(url);
            Intro.instance.startActivityForResult(intent, 79);


        } else {
            {
                if (is1Click) {
                    GATracker.sendClickEvent("conversion", "구매시도", "원클릭");
                } else {
                    if (isGift) {
                        GATracker.sendClickEvent("conversion", "구매시도", "선물하기");
                    } else {
                        GATracker.sendClickEvent("conversion", "구매시도", "기본");
                    }
                }
                try {
                    String exceptionalEvent = "";
                    GALastStamp productStamp = GALastStampManager.getInstance().getStampFor(prdNo);
                    // Extra conversion tracking applies only when the product was reached from
                    // keyword search: the listed cell types map PLUS/COMMON to search items and
                    // TOP/HOT/POWER to ads, cell type 36 is an ad, and other types leave the
                    // suffix empty.
                    if ("검색>키워드".equals(productStamp.getFromContent())) {
                        int type = CellType.fromString(productStamp.getFromCell());
                        switch (type) {
                            case 23:
                            case 32:
                            case 33:
                            case 261:
                            case 260:
                            case 262:
                            case 263:
                                String productType = productStamp.getAddInfo1();
                                if ("PLUS".equals(productType) || "COMMON".equals(productType)) {
                                    exceptionalEvent = "검색상품";
                                } else if ("TOP".equals(productType) || "HOT".equals(productType) || "POWER".equals(productType)) {
                                    exceptionalEvent = "광고상품";
                                }
                                break;
                            case 36:
                                exceptionalEvent = "광고상품";
                                break;
                        }
                        // Each A/B test stamp contributes the text before its first "//", e.g.
                        // "exp1//B" gives "exp1".
                        List<String> expKeyList = new ArrayList<String>();
                        if (productStamp.getAbTest() != null)
                            expKeyList.add(productStamp.getAbTest().split("//")[0]);
                        if (productStamp.getAbTest2() != null)
                            expKeyList.add(productStamp.getAbTest2().split("//")[0]);
                        if (productStamp.getAbTest3() != null)
                            expKeyList.add(productStamp.getAbTest3().split("//")[0]);
                        if (productStamp.getAbTest4() != null)
                            expKeyList.add(productStamp.getAbTest4().split("//")[0]);
                        if (productStamp.getAbTest5() != null)
                            expKeyList.add(productStamp.getAbTest5().split("//")[0]);
                        JSONObject abTestParam = ABTestCondition.constructParam(null, productStamp);
                        ABTest.fliteredTrack("구매시도_"+exceptionalEvent,expKeyList, abTestParam);
                    }

                    if (is1Click) {
                        Log20Tracker.sendEvent(new Log20("click.draw.syrup_pay"));
                    } else {
                        Log20Tracker.sendEvent(new Log20("click.draw.buy_now"));
                    }
                } catch (Exception e) {
                    Trace.e(e);
                }

            }
            // The url loads and the listener hears of the gift or buy move; listener must be set
            // here.
            HBComponentManager.getInstance().loadUrl(url);
            if (isGift) {
                listener.onGiftMove();
            } else {
                listener.onBuyMove();
            }
        }
    }


    /**
     * data must hold a quaviFenId object; its orderId is the quavifen key for purchases. The
     * indicator is hidden in onSuccess, or by quavifen when the queue blocks or stops.
     */
    public  void goBuy(final boolean isGift, final boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {
        showIndicator();
        JSONObject quavifen = data.optJSONObject("quaviFenId");
        quavifen(quavifen.optString("serviceId"), quavifen.optString("orderId"), new QuavifenCallback() {
            @Override
            public void onSuccess() {
                try {
                    hideIndicator();

                    // Custom-made products (oemPrdYn "Y") need the no-return agreement first;
                    // parameters are built when the user agrees, so they reflect the rows at that
                    // moment.
                    if ("Y".equals(data.optString("oemPrdYn"))) {

                        AlertUtil alert = new AlertUtil(getContext(), "해당상품은 고객님의 주문사항에 맞춰 제작되는 상품이므로 판매자의 의사에 반하여 취소 및 교환, 반품이 불가능 합니다.(상품하자시 제외)\n이에 동의하시는 경우 동의버튼을 선택해주세요.");
                        alert.setPositiveButton("동의", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    String parameter = constructOptionParameter(isGift, isSyrupPay, isPeriod);
                                    // The normal url comes from quaviFenId.buyUrl, while the
                                    // one-click and periodical urls come from top-level keys and
                                    // may be null if make1ClickPopupScheme fails.
                                    String normarBuyUrl = data.optJSONObject("quaviFenId").optString("buyUrl") + "?" + parameter;
                                    String onclickBuyUrl = make1ClickPopupScheme(data.optString("oneClickBuyUrl") + "?" + parameter);
                                    String periodicalOrderUrl = make1ClickPopupScheme(data.optString("periodicalOrderUrl") + "?" + parameter);
                                    // An open popup browser is hidden before navigating to the
                                    // order page.
                                    if (SPopupBrowserManager.getInstance().isShowing()) {
                                        SPopupBrowserManager.getInstance().hideBrowser(null);
                                    }
                                    askSyrupPayPromotionIfShouldAndLogin(isGift, is1Click, isSyrupPay, isPeriod, normarBuyUrl, onclickBuyUrl, periodicalOrderUrl);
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

                    } else {

                        String parameter = constructOptionParameter(isGift, isSyrupPay, isPeriod);
                        String normarBuyUrl = data.optJSONObject("quaviFenId").optString("buyUrl") + "?" + parameter;
                        String onclickBuyUrl = make1ClickPopupScheme(data.optString("oneClickBuyUrl") + "?" + parameter);
                        String periodicalOrderUrl = make1ClickPopupScheme(data.optString("periodicalOrderUrl") + "?" + parameter);
                        if (SPopupBrowserManager.getInstance().isShowing()) {
                            SPopupBrowserManager.getInstance().hideBrowser(null);
                        }

                        askSyrupPayPromotionIfShouldAndLogin(isGift, is1Click, isSyrupPay, isPeriod, normarBuyUrl, onclickBuyUrl, periodicalOrderUrl);
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });
    }


    /**
     * Dismisses any earlier dialog so only one cart dialog exists.
     */
    public void goCartCompleteAnimation() {
        if (cartDialog != null) {
            cartDialog.dismiss();
        }
        cartDialog = new CartAnimationDialog(Intro.instance);
        cartDialog.show();
    }


    /**
     * Lets the dialog show its finished state and drops the reference; a dialog must have been
     * started.
     */
    public void goCartCompleteAnimationFinished() {
        cartDialog.loadingFinished();
        cartDialog = null;
    }


    public void goCartCompleteAnimationFailed() {
        if (cartDialog != null) {
            cartDialog.dismiss();
        }
        cartDialog = null;
    }


    public void goCart(final boolean isGift) throws UnsupportedEncodingException {

        JSONObject quavifen = data.optJSONObject("quaviFenId");
        // The basket uses quaviFenId.basketId as its quavifen key and, unlike goBuy, shows no
        // indicator.
        quavifen(quavifen.optString("serviceId"), quavifen.optString("basketId"), new QuavifenCallback() {
            @Override
            public void onSuccess() {

                try {

                    String parameter = constructOptionParameter(isGift, false, false);
                    // Long parameter strings are sent as a POST body instead of a query string
                    boolean isHttpMethodGet = (parameter == null || parameter.length() < 8192);
                    String requUrl = "https://m.store.example/MW/api/app/store/product/insertBasketJSON.tmall";
                    int method = Request.Method.POST;
                    if (isHttpMethodGet) {
                        requUrl += "?" + parameter;
                        method = Request.Method.GET;
                    }
                    final String url = requUrl;

                    Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + method + ", param len=" + (parameter != null ? parameter.length() : 0));

                    StringRequestWithCookie requestOption = new StringRequestWithCookie(
                            method,
                            getContext(),
                            url,
                            "UTF-8",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {

                                        JSONObject resJson = new JSONObject(response);

                                        // On 200 the dialog finishes and analytics use the lists
                                        // constructOptionParameter refilled just above; 401 opens
                                        // login and cancels the dialog; other codes alert and
                                        // record a CART_FAIL event with the url.
                                        if (resJson.getJSONObject("status").optInt("code") == 200) {

                                            goCartCompleteAnimationFinished();

                                            // 구글 커머스 추가
                                            try {
                                                Answers.getInstance().logAddToCart(new AddToCartEvent().putCustomAttribute("위치", "상품상세"));
                                                GATracker.commerceCompleteCart(prdNo, gaCommerceProductName, gaCommercePrice, gaCommerceSellerNo, gaCommerceQuantity, gaCommerceOptionName);
                                                listener.onCartComplete();
                                            } catch (Exception e) {
                                                Trace.e(e);
                                            }

                                        } else if (resJson.getJSONObject("status").optInt("code") == 401) {

                                            String url = PreloadData.getInstance().getUrl("login");

                                            Intent intent = new Intent(Intro.instance, AppLoginActivity.class);

                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.putExtra("URL", url);
                                            Intro.instance.startActivityForResult(intent,
                                                    79);

                                            goCartCompleteAnimationFailed();
                                        } else {
                                            // 실패 팝업
                                            String msg = resJson.getJSONObject("status").optString("d_message");
                                            AlertUtil alert = new AlertUtil(getContext(), msg);
                                            alert.show(Intro.instance);
                                            goCartCompleteAnimationFailed();
                                            GATracker.sendEventBug("CART_FAIL",  msg + " - " + url);

                                        }

                                    } catch (Exception e) {
                                        Trace.e("ProductOptionDrawerB2", e);
                                        goCartCompleteAnimationFailed();

                                    }


                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            goCartCompleteAnimationFailed();
                        }
                    }
                    );

                    if (isHttpMethodGet == false) {
                        requestOption.setBody(parameter);
                    }

                    VolleyInstance.getInstance().getRequestQueue().add(requestOption);

                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });
    }


    /**
     * For every option or single row and every calculated group, appends calcOptionName from
     * ProductOptionAdapter.getCalDisplayName and calcOptionText pairing each input's calcOptItemNo
     * with the row's value; e.g. items 7 and 8 with 100 and 200 give "7:100|8:200", URL-encoded.
     */
    public String getCalParameter() throws UnsupportedEncodingException {
        String r = "";
        for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
            // list types 4 and 6 are rows holding calculated options
            if (optionListAdapter.getListType().get(i) == 4 || optionListAdapter.getListType().get(i) == 6) {

                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                for (int j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    r += "&calcOptionName=" + URLEncoder.encode(ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption), "UTF-8");
                    String calcOptionText = "";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
                        if (k > 0) {
                            calcOptionText += "|";
                        }
                        calcOptionText += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);
                    }
                    r += "&calcOptionText=" + URLEncoder.encode(calcOptionText, "UTF-8");

                }
            }
        }
        return r;
    }


    /**
     * Builds the query-string parameters for the selected options, add-on products,
     * coupons and mart details. List types: 4 = option, 6 = no option, 5 = add-on product.
     */
    public String constructOptionParameter(boolean isGift, boolean isSyrup,
                                           boolean isPeriod) throws UnsupportedEncodingException {

        // The string starts with '&', so callers' "?" + parameter yields "?&prdNo=...".
        String r = "";
        r += "&prdNo=" + data.optString("prdNo");

        // Clearing here ties the analytics lists to the latest build, which goCart relies on after
        // inserting the basket.
        gaCommerceProductName.clear();
        gaCommercePrice.clear();
        gaCommerceSellerNo.clear();
        gaCommerceQuantity.clear();
        gaCommerceOptionName.clear();

        String optQtyString = "";
        String optPrcString = "";
        String optionParameter = "";
        int i;
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                // Per-row quantities and prices are each followed by ":=:", e.g. quantities 2 and
                // 1 give "2:=:1:=:".
                optQtyString += item.optString("optQty") + ":=:";
                optPrcString += item.optString("addPrc") + ":=:";
                optionParameter += "&optionPrc=" + item.optString("addPrc");
                optionParameter += "&optionStock=" + item.optString("optQty");
                optionParameter += "&optionStckNo=" + item.optString("prdStckNo");
                optionParameter += "&optionStockHid=" + item.optString("stckQty");

                String optArr = "";
                // Each comma-separated part of mixOptNo is expected as "x:y" and becomes
                // "0_x!=!y_%20@=@"; the row's optNo and a comma close optArr.
                for (String optNo : item.optString("mixOptNo").split(",")) {
                    optArr += "0_" + optNo.split(":")[0] + "!=!";
                    optArr += optNo.split(":")[1] + "_%20@=@";
                }
                optArr += item.optString("optNo") + ",";
                optionParameter += "&optArr=" + URLEncoder.encode(optArr, "UTF-8");

                gaCommerceProductName.add(data.optString("prdNm"));
                long addPrc = item.optLong("addPrc");
                // Analytics price is finalDscPrc with commas stripped plus addPrc.
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", ""));
                gaCommercePrice.add(Long.toString(addPrc + finalDscPrc));
                gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
                gaCommerceQuantity.add(item.optString("optQty"));
                gaCommerceOptionName.add(item.optString("optDispName"));

            } else if (optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                optQtyString += item.optString("optQty") + ":=:";
                optPrcString += item.optString("price") + ":=:";
                optionParameter += "&optionPrc=" + item.optString("price");
                optionParameter += "&optionStock=" + item.optString("optQty");
                optionParameter += "&optionStckNo=" + data.optString("totPrdStckNo");
                optionParameter += "&optionStockHid=" + data.optString("totStock");

                gaCommerceProductName.add(data.optString("prdNm"));
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", ""));
                gaCommercePrice.add(Long.toString(finalDscPrc));
                gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
                gaCommerceQuantity.add(item.optString("optQty"));
                gaCommerceOptionName.add(item.optString("optDispName"));
            }
        }

        r += "&optQtyString=" + URLEncoder.encode(optQtyString, "UTF-8");
        r += "&optPrcString=" + URLEncoder.encode(optPrcString, "UTF-8");

        String optString = "";
        String optionTextParameter = "";
        // optString per option row: selection parts as in optArr, then "1_itemNo_text@=@" for each
        // typed group, "2_itemNo_name⊥no:val|no:val@=@" for each calculated group, and ":=:" after
        // the row.
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                for (String optNo : item.optString("mixOptNo").split(",")) {
                    optString += "0_" + optNo.split(":")[0] + "!=!";
                    optString += optNo.split(":")[1] + "_%20@=@";
                }

                JSONArray inputList = optData.optJSONArray("inputList");
                int j;
                for (j = 0; j < inputList.length(); j++) {
                    JSONObject inputItem = inputList.optJSONObject(j);
                    JSONArray inputTextInSelectedOption = item.optJSONArray("inputText");
                    optString += "1_" + inputItem.optString("optItemNo");
                    optString += "_" + URLEncoder.encode(inputTextInSelectedOption.optString(j),
                            "UTF-8") + "@=@";
                    optionTextParameter += "&optionText=" +
                            URLEncoder.encode(inputTextInSelectedOption.optString(j), "UTF-8");
                    optionTextParameter += "&optionName=" +
                            URLEncoder.encode(inputItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo=" +
                            URLEncoder.encode(inputItem.optString("optItemNo"), "UTF-8");
                }

                JSONArray calList = optData.optJSONArray("calList");
                for (j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_" + calItem.optString("optItemNo");
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    optString += "⊥";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
                        if (k > 0) {
                            optString += "|";
                        }
                        optString += list.optJSONObject(k).optString("calcOptItemNo") + ":"
                                + calTextInSelectedOption.optString(k);
                    }
                    optString += "@=@";
                }
                optString += ":=:";

            } else if (optionListAdapter.getListType().get(i) == 6) {
                // The single row takes typed text from the inputList entries themselves, adds
                // ":=:" only when typed groups exist, and writes calculated parts as "2__name⊥..."
                // with no item number and no "@=@" after them.
                optString += "";
                boolean added = false;
                JSONArray inputList = optData.optJSONArray("inputList");
                int j;
                for (j = 0; j < inputList.length(); j++) {
                    JSONObject inputItem = inputList.optJSONObject(j);
                    optString += "1_" + inputItem.optString("optItemNo");
                    optString += "_" + URLEncoder.encode(inputItem.optString("inputText"), "UTF-8") + "@=@";
                    optionTextParameter += "&optionText=" +
                            URLEncoder.encode(inputItem.optString("inputText"), "UTF-8");
                    optionTextParameter += "&optionName=" +
                            URLEncoder.encode(inputItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo=" +
                            URLEncoder.encode(inputItem.optString("optItemNo"), "UTF-8");
                    added = true;
                }

                if (inputList.length() > 0) {
                    if (!added) {
                        optString += "1_";
                    }
                    optString += ":=:";
                }

                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                for (j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_";
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    optString += "⊥";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
                        if (k > 0) {
                            optString += "|";
                        }
                        optString += list.optJSONObject(k).optString("calcOptItemNo") + ":"
                                + calTextInSelectedOption.optString(k);
                    }
                }
            }
        }

        // Order of the final string: prdNo, quantities and prices, calculated parameters,
        // optString, typed-option triples, add-ons, per-row option parameters, then product-level
        // fields.
        r += getCalParameter();
        r += "&optString=" + URLEncoder.encode(optString, "UTF-8");
        r += optionTextParameter;

        String addArrPrdNoString = "";
        String addPrdParameter = "";
        // Each add-on row contributes "prdNo:prdCompNo:qty:prdStckNo_" unencoded, plus its
        // quantity, stock number and stock count.
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i) == 5) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                addArrPrdNoString += item.optString("prdNo") + ":" + item.optString("prdCompNo") + ":";
                addArrPrdNoString += item.optString("optQty") + ":"
                        + item.optString("prdStckNo") + "_";
                addPrdParameter += "&addPrdQty=" + item.optString("optQty");
                addPrdParameter += "&addPrdStckNo=" + item.optString("prdStckNo");
                addPrdParameter += "&addCurrStokQty=" + item.optString("stckQty");
            }
        }
        r += "&addArrPrdNoString=" + addArrPrdNoString;
        r += addPrdParameter;

        r += optionParameter;
        r += "&selPrc=" + data.optJSONObject("prdPrice").optString("selPrc");

        // optCnt = selectable groups + typed groups, e.g. 2 + 1 = 3; calculated groups are not
        // counted.
        int selOptCnt = 0;
        int insOptCnt = 0;
        if (optData.has("inputList")) {
            insOptCnt = optData.optJSONArray("inputList").length();
        }
        if (optData.optJSONArray("optList").length() > 0) {
            selOptCnt = optData.optJSONArray("optList").length();
        }
        int optCnt = selOptCnt + insOptCnt;

        r += "&optCnt=" + optCnt;
        r += "&insOptCnt=" + insOptCnt;
        r += "&selOptCnt=" + selOptCnt;
        r += "&incommingCode=" + data.optString("incommingCode");

        if ("Y".equals(data.optString("IS_CHAKBUL"))) {
            r += "&prdDlvCstStlTyp=02";
        } else {
            r += "&prdDlvCstStlTyp=01";
        }
        r += "&iscpn=N";
        r += "&lDispCtgrNo=" + data.optString("lDispCtgrNo");
        r += "&dispCtgrNo=" + data.optString("dispCtgrNo");

        if ("Y".equals(data.optString("IS_BANGMUN"))) {
            r += "&prdVisitDlvYn=Y";
        } else {
            r += "&prdVisitDlvYn=N";
        }

        r += "&selMthdCd=" + data.optString("selMthdCd");
        r += "&prdAppmtDbDlvCd=01";

        // Mart products add store and mail fields and the chosen promotion matched by
        // SELECTED_DUM_INDEX; an index of -1 or out of range adds nothing.
        if ("Y".equalsIgnoreCase(data.optString("martPrdYn"))) {
            JSONObject martInfo = data.optJSONObject("martInfo");

            r += "&isMart=Y";
            r += "&strNo=" + martInfo.optString("strNo");
            r += "&mailNo=" + martInfo.optString("mailNo");
            r += "&mailNoSeq=" + martInfo.optString("mailNoSeq");

            JSONObject prdPromotion = data.optJSONObject("prdPromotion");
            if (prdPromotion != null) {

                int selectedDumIndex = -1;
                if (data.has("SELECTED_DUM_INDEX")) {
                    selectedDumIndex = data.optInt("SELECTED_DUM_INDEX");
                }
                JSONArray list = prdPromotion.optJSONArray("promotionLayer");
                for (i = 0; list != null && i < list.length(); i++) {
                    if (i == selectedDumIndex) {
                        JSONObject item = list.optJSONObject(i);
                        r += "&martPrmtSeq=" + item.optString("martPrmtSeq");
                        r += "&martPrmtNm=" + URLEncoder.encode(
                                item.optString("martPrmtNm"), "UTF-8");
                        r += "&martPrmtCd=" + item.optString("martPrmtCd");
                        break;
                    }
                }
            }

        }

        // Sum of qty × price over option, single and add-on rows.
        long addAllSelPrc = 0;
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i) == 4 ||
                    optionListAdapter.getListType().get(i) == 6 ||
                    optionListAdapter.getListType().get(i) == 5) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                addAllSelPrc += item.optLong("optQty") * item.optLong("price");
            }
        }
        r += "&addAllSelPrc=" + addAllSelPrc;

        if (isGift) {
            r += "&SendGiftYn=Y";
        }

        if (isSyrup) {
            r += "&syrupPayYn=Y";
        }

        // Every option or single row sends its two coupon numbers; only the first such row sends
        // dlvCupnIssNo, defaulting to "0".
        boolean dlvCupnIssNoAdded = false;
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1=" + (item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2=" + (item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if (!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo=" + (item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            } else if (optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1=" + (item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2=" + (item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if (!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo=" + (item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            }
        }

        // buyParameter from the product JSON is appended verbatim.
        if (data.has("buyParameter")) {
            r += data.optString("buyParameter");
        }

        if (changeCupnYN != null) {
            r += "&changeCupnYN=" + changeCupnYN;
        }

        return r;
    }


	
	/**
	 * Preselects an option from outside once options are loaded: the work is wrapped in callback
	 * and either left for initRequestIfNotYet or run at once. The pay tooltip is hidden first.
	 */
	@Override
	public void putOption(final String ctlgStckNo, final String optName){
		try { 
			findViewById(R.id.option_pay_tooltip).setVisibility(View.GONE);
			show11PayToopTip = false;
			callback = new OnInitRequestCallback() {
				@Override
				public void onComplete() {
					try {
						
						JSONArray jao_optlist = optData.optJSONArray("optList");
						
						// Several groups, or stock number "0": match the first group's item by
						// dtlOptNm, open the mode-0 picker and simulate tapping it; a single group
						// is matched by stckNo and tapped directly.
						if(jao_optlist.length() > 1 || "0".equals(ctlgStckNo)){
							JSONArray arr = jao_optlist.optJSONObject(0).optJSONArray("optItemList");
							for(int i=0; i < arr.length(); i++){
								JSONObject jao = arr.optJSONObject(i);
								if(jao.optString("dtlOptNm").equals(optName)){
									if(!canSelectOption(optData.optJSONArray("optList"), jao.optString("optNo"))){
										AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
										alert.show(Intro.instance);
										return;
									}
									onCellClickListener.onClick(3, -1, -1,  null);
									onPopupCellClickListener.onClick(2, -1, -1, jao);
									break;
								}
							}
						}else{
							if(jao_optlist.length() > 0){
								JSONArray arr = jao_optlist.optJSONObject(0).optJSONArray("optItemList");
								for(int i=0; i < arr.length(); i++){
									JSONObject jao = arr.optJSONObject(i);
									if(ctlgStckNo.equals(jao.optString("stckNo"))){
										if(!canSelectOption(optData.optJSONArray("optList"), jao.optString("optNo"))){
											AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
											alert.show(Intro.instance);
											return;
										}

										onPopupCellClickListener.onClick(2, -100, 0, jao);
										break;
									}
								}
							}
						}
						

						// The drawer then opens to full height.
						open(maxHeight, 300);
					} catch (Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			};
			
			if(!initializedRequest){
				initRequestIfNotYet();
			}else{
				callback.onComplete();
				callback = null;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	
	/**
	 * Works only when options are already loaded: matches optionNm against the first group's
	 * dtlOptNm, rejects an already-selected item and simulates tapping it in the picker.
	 */
	@Override
	public void putOption(JSONObject json){
		if(!initializedRequest)
			return;
		
		open();
		
		JSONArray optList = optData.optJSONArray("optList");
		
		String optionNm = json.optString("optionNm");
		if(optList.length() > 0){
			JSONArray arr = optList.optJSONObject(0).optJSONArray("optItemList");
			for(int i=0; i < arr.length(); i++){
				JSONObject jao = arr.optJSONObject(i);
				if(optionNm.equals(jao.optString("dtlOptNm"))){
					
					if("Y".equals(jao.optString("selected"))){
						AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
						alert.show(Intro.instance);
						return;
					}
					onPopupCellClickListener.onClick(2, -1, 0, jao);
					
					break;
				}
				
			}
		}
	}

	
	/**
	 * Turns touches on the handle icon into drawer moves: taps toggle open and closed, drags set
	 * the height directly, and flings animate to closed, default or full height.
	 */
	class OpenDrawerGestureListener extends GestureDetector.SimpleOnGestureListener{

		/**
		 * Height and y at the down event; drags measure from them.
		 */
		int touchStartY, touchStartHeight;
		/**
		 * True until the first scroll of a gesture, so that scroll alone logs the drag and starts
		 * loading options.
		 */
		boolean dirty = true;
		
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			
			try {
				if(drawer_handle_icon.getVisibility() == View.GONE || drawer_handle_icon.getVisibility() == View.INVISIBLE
						 || !isInsideOfDrawerIcon(ev))
					return false;
				
				// A tap on the periodic menu while closed acts as the periodic button instead of
				// toggling.
				if(isInsideOfPeriod(ev) && !isOpened())
				{
					onClickBtnRightBg2.onClick(findViewById(R.id.option_period_button));
					return false;
				}
				
				GATracker.sendClickEvent("option", "옵션 탭");
				
				if(status == 0){
					if(SPopupBrowserManager.getInstance().getBrowser() != null){
						SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
					}
					open();
				}else{
					close(true, 300);
				}
			}catch(Exception e){Trace.e("ProductOptionDrawerB2", e);}
			
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Starts a gesture only while the icon is visible; returning
			// drawer_handle_icon_touching keeps the detector tracking only drags that began on the
			// icon.
			if(drawer_handle_icon.getVisibility() == View.VISIBLE){
				touchStartHeight = drawer_handle.getHeight();
				touchStartY = (int)e.getY();
				dirty = true;
			
				return drawer_handle_icon_touching;
			}
			return false;
		};
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			try {
				if(drawer_handle_icon.getVisibility() == View.VISIBLE){
					// New height = start height + (start y − current y), clamped; e.g. start 600
					// at y 1000 dragged to y 800 gives 800.
					final int to = boundary((int)(touchStartHeight + (touchStartY - e2.getY())));
					
					if(dirty) {
						// dirty처리 된 최초 한번만 태깅
						GATracker.sendClickEvent("option_drag", "옵션 드레그");
						dirty = false;
						
						initRequestIfNotYet();
					}
					
					// Dragging a closed drawer counts as opening: scroll start is reported and
					// coupons refetched, then onDrawerOpened fires once.
					if(status == 0 && listener != null)// close->open
					{
						listener.onScrollStarted();
					
						try {
							requestCouponInfo();
						}catch(Exception e){
							Trace.e("ProductOptionDrawerB2", e);
						}
					}
					
					boolean wasClosed = (status == 0);
					status = 1;
					if(listener != null && wasClosed){
						listener.onDrawerOpened();
					}
					
					drawer_handle_icon.setSelected(true);
					
					DrawerResizeAnimation.resize(drawer_handle, to);
					userSet = 1;
				}
			}catch(Exception e){Trace.e("ProductOptionDrawerB2", e);}

			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if(drawer_handle_icon.getVisibility() == View.GONE)
				return false;
			
			// Flings slower than one screen height per second are ignored.
			if(Math.abs(velocityY) < FlexScreen.getInstance().getScreenHeight() )
				return false;
			
			
			final int nowHeight = drawer_handle.getHeight();
			
			if(velocityY > 0){ 
				final int to = closedHeight;
				// Duration = |Δheight × 1000 / velocity| × 2 ms, capped at 300: from 1200 down to
				// 178 at 4000px/s gives 255 × 2 = 510, so 300.
				long duration = (long)Math.abs((nowHeight - to) * 1000 / velocityY) * 2;
				if(duration > 300L) duration = 300L;
				close(true, duration);
				
			}else{ //opening
				// Upward flings from below the default height stop there; from the default height
				// or above they go to 95% of the screen.
				if(drawer_handle.getHeight() < getProperHeightByListViewSize()){
					final int to = getProperHeightByListViewSize();
					long duration = (long)Math.abs((nowHeight - to) * 1000 / velocityY) * 2;
					if(duration > 300L) duration = 300L;

					open(to, duration);
				}else{
					final int to = (int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
					long duration = (long)Math.abs((nowHeight - to) * 1000 / velocityY) * 2;
					if(duration > 300L) duration = 300L;
					open((int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE), duration);
				}
				
			}
            
			return true;
		}
		
	}

	
	/**
	 * Alert shown when one-click purchase is refused because a coupon limits the payment method.
	 */
	private void show1ClickImpossibleDialog() {
		AlertUtil alert = new AlertUtil(getContext(), "결제수단 제한 쿠폰이 적용되었습니다.\nSyrup Pay로 결제가능한 쿠폰을 적용해주세요.");
		alert.show(Intro.instance);
	}

	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);  
	}
    

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	
	/**
	 * After a cart insert, sums price and quantity over the rows and fires the logging urls found
	 * in data, replacing their {{...}} placeholders with action, count, option JSON, total and
	 * time. Option and single rows become option log entries; add-on rows become child products
	 * tied to the main product log.
	 */
	public void adCartCd(JSONObject json){
		try {
			long cartTotalPrice = 0;
			long cartTotalCnt = 0;
			long cartTotalAmt = 0;
			
			JSONArray coloseoArray = new JSONArray();
			
			JSONArray logArray = new JSONArray();	//cart logData
			JSONArray childProductArray = new JSONArray();
			
			JSONObject logData = json.optJSONObject("prdLogData"); //product logData

			for(int i = 0; i < optionListAdapter.getListType().size(); i++){
				int stype = optionListAdapter.getListType().get(i);
				if(stype == 4 || stype == 6)
				{
					JSONObject jao2 = (JSONObject) optionListAdapter.getListData().get(i);
					
					// cartTotalAmt prefers the coupon total when present, while cartTotalPrice
					// always uses price × qty.
					cartTotalPrice += jao2.optLong("price") * jao2.optLong("optQty");
					cartTotalCnt += jao2.optLong("optQty");
					
					if(jao2.has("SELECTED_COUPON_TOTAL_AMT")){
						cartTotalAmt += jao2.optLong("SELECTED_COUPON_TOTAL_AMT"); 
					}else{
						cartTotalAmt += jao2.optLong("price") * jao2.optLong("optQty");
					}
					
					JSONObject obj = new JSONObject();
					obj.put("stck_no", jao2.optString("prdStckNo"));
					obj.put("opt_no", jao2.optString("mixOptNo"));
					obj.put("name", jao2.optString("optDispName"));
					obj.put("qty", jao2.optString("optQty"));
					coloseoArray.put(obj);
					JSONObject optionLogJson = new JSONObject();
					optionLogJson.put("stock_no", jao2.optString("prdStckNo"));
					optionLogJson.put("option_no", jao2.optString("mixOptNo"));
					optionLogJson.put("option_name", jao2.optString("optDispName"));
					optionLogJson.put("option_quantity", jao2.optString("optQty"));
					logArray.put(optionLogJson);
				}else if(stype == 5)
				{
					JSONObject jao2 = (JSONObject) optionListAdapter.getListData().get(i);
					cartTotalPrice += jao2.optLong("price") * jao2.optLong("optQty");
					cartTotalAmt += jao2.optLong("price") * jao2.optLong("optQty");
					cartTotalCnt += jao2.optLong("optQty");
					
					//cart childProduct
					JSONObject childProduct = new JSONObject();
					childProduct.put("product_no", jao2.optString("prdNo"));
					childProduct.put("product_name", jao2.optString("optDispName"));
					childProduct.put("product_price",jao2.optString("addCompPrc"));
					
					childProduct.put("product_quantity", String.valueOf(jao2.optLong("optQty", 0)));
					childProduct.put("add_product_yn", "Y");
					childProduct.put("add_product_no",jao2.optString("prdCompNo"));
					
					if(logData != null){
						childProduct.put("main_product_no", logData.optString("product_no"));
					}else{
						childProduct.put("main_product_no", "");
					}
					
					childProductArray.put(childProduct);
				}
			}
			
			// recopick
			String cartLogUrl = "";
			if(json.has("recopickLogUrl") && !"".equals(json.optString("recopickLogUrl"))){
				cartLogUrl = json.optString("recopickLogUrl").replace("{{actionType}}", "basket");
				cartLogUrl = cartLogUrl.replace("{{count}}", String.valueOf(cartTotalCnt));
				String coloseoStr = "";
				if(coloseoArray.length() > 0)
					coloseoStr = URLEncoder.encode(coloseoArray.toString(), "utf-8");
				cartLogUrl = cartLogUrl.replace("{{optionInfo}}", coloseoStr);
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, cartLogUrl);
			}
			
			// log 2.0 ( cart )
			if(logData != null && logArray != null && logArray.length() > 0){
				// The structured cart event is sent only with product log data and at least one
				// option or single row; the product log gets the options and joins the child
				// product array.
				logData.put("options", logArray);
				childProductArray.put(logData);
			
				JSONObject cartObject = new JSONObject();
				cartObject.put("product_object", childProductArray);
			
				Log20 logObj = new Log20("click.draw.cart");
				logObj.putBody(39, cartObject);
				Log20Tracker.sendEvent(logObj);
			}

			// Syrup Ad
			String syrupLogUrl = ""; 
			if(json.has("syrupAdLogUrl") && !"".equals(json.optString("syrupAdLogUrl"))){
				syrupLogUrl = json.optString("syrupAdLogUrl").replace("{{action}}", "basket");  
				syrupLogUrl = syrupLogUrl.replace("{{count}}", String.valueOf(cartTotalCnt));  
				syrupLogUrl = syrupLogUrl.replace("{{total_sales}}", String.valueOf(cartTotalPrice));
				// The device id placeholder is filled with an empty string.
				syrupLogUrl = syrupLogUrl.replace("{{deviceUId}}", "");
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, syrupLogUrl);
			} 
			
			//11st Prd Tracking
			if(json.has("ad11stPrdLogUrl") && !"".equals(json.optString("ad11stPrdLogUrl"))){
				String log11stUrl = json.optString("ad11stPrdLogUrl").replace("{{actionType}}", "basket");
				log11stUrl = log11stUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, log11stUrl);
			}
			
			//HOTCLICK PAIRING
			if(json.has("hotClickPairingLogUrl") && !"".equals(json.optString("hotClickPairingLogUrl"))){
				String hotClickPairingLogUrl = json.optString("hotClickPairingLogUrl").replace("{{method}}", "cart");
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, hotClickPairingLogUrl);
			}
			
		}catch(Exception err){Trace.e("ProductOptionDrawerB2", err);}
	}

	
	/**
	 * Sends only the product tracking url, with action "order" and the current time.
	 */
	public void adBuyCd(JSONObject json){
		try{
			// 11st Prd Tracking
			if(json.has("ad11stPrdLogUrl") && !"".equals(json.optString("ad11stPrdLogUrl"))){
				String log11stUrl = json.optString("ad11stPrdLogUrl").replace("{{actionType}}", "order");
				log11stUrl = log11stUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, log11stUrl);
			}
			
		}catch(Exception err)
		{Trace.e("ProductOptionDrawerB2", err);}		
	}
}
