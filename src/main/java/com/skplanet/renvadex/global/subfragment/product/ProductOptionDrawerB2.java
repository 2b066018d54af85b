/*
 * Shows a bottom drawer where the shopper picks product options, add-on products, quantities and
 * coupons, then starts a buy, gift, one-click, periodic-order or cart flow. The first open or drag
 * fetches option info into optData (initRequestIfNotYet). Chosen rows live in optionListAdapter as
 * parallel type and data lists: type 4 is a chosen option combination, 5 an add-on product and 6 a
 * single no-option entry. onCellClickListener and onPopupCellClickListener change those rows
 * through the popup list, then updatePrice and requestCouponInfo refresh totals and coupon keys.
 * The buy paths run canBuy, a server check, the quavifen gate, and finally goBuy or goCart, both
 * of which serialize the rows with constructOptionParameter.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.ABTestCondition;
import com.quavifen.api.Quavifen;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.netf.QuavifenDialog;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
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
 * Option drawer whose option-list cell clicks are handled by onCellClickListener, which uses the
 * cell's defineId to choose what happens.
 */
// Drawer for product options. Sets up the drawer views, their touch handling and the click
// listeners for buying, gift, one-click, period and cart actions.
public class ProductOptionDrawerB2 extends ProductOptionDrawer {


    /**
     * Work that must wait for option data. putOption(String, String) stores one here.
     * initRequestIfNotYet's success handler runs it once and then sets the field to null; if the
     * data is already loaded, putOption runs it at once.
     */
    public interface OnInitRequestCallback {
        void onComplete();
    }


    // 최소 높이값
    public static int minHeight;


    /**
     * 100dp converted to pixels in initIfNotYet (200px at density 2.0). When a touch is released
     * and the detector reports no tap or fling, a drawer handle shorter than this makes the drawer
     * close with animation.
     */
    public int cutlineHeight;


    /**
     * Rows of the main option list, held as two parallel lists, getListType() and getListData().
     * Price, coupon, validation and parameter code all read both lists at the same index, so any
     * insert or remove must be applied to both lists at the same position.
     */
    ProductOptionAdapter optionListAdapter = null;


    /**
     * Adapter for the popup chooser. resetData swaps in a new instance rather than clearing this
     * one, and the click handlers call notifyDataSetChanged on it after changing the isClosed and
     * selected flags in optData.
     */
    ProductOptionSelectAdapter optionSelectListAdapter = null;


    //  초기 데이터
    JSONObject data;


    /**
     * Option info from the server or from initWithData. After initRequestIfNotYet, its optList
     * holds only the selectable groups, with inputList (code 03) and calList (code 05) split out,
     * plus prdNo and, for products without groups, a noOption row. It is null before loading and
     * after resetData.
     */
    JSONObject optData;


    // <- 하단 RootLayout
    View bottomRoot;


    /**
     * View whose height OptionDrawerAnimation changes to open, drag or close the drawer:
     * closedHeight when closed, and the value computed by boundary or the fling logic when open.
     */
    View drawer_root;


    /**
     * The drawer's current height is read from this view's height by getOpeningHeight, the touch
     * listener, onDown and onFling. Its animation is cleared before each resize so an old
     * animation cannot override the new height.
     */
    View drawer_handle;


    View drawer_handle_layer;


    /**
     * Pressed state follows drawer_handle_icon_touching. Selected state is true while the drawer
     * counts as open (set in open and onScroll, cleared in close and resetData).
     */
    View drawer_handle_icon;


    ImageView drawer_handle_icon_img;


    /**
     * Receives events from this view's touch listener, and also the ACTION_DOWN taken in
     * onInterceptTouchEvent. That lets OpenDrawerGestureListener.onDown record the start height
     * and start y for the drag that follows.
     */
    GestureDetector mGestureDetector;


    /**
     * Closed drawer height: 64dp plus 24dp, which is 88dp. At density 2.0 this is 176px, the same
     * value as minHeight.
     */
    int closedHeight;


    /**
     * Upper limit of the drawer height as a fraction of the screen height, used by boundary and
     * onFling. On a 1920px screen the drawer stops at 1440px.
     */
    private float MAX_HEIGHT_RATE = 0.75f;	//when drawer opened.


    /**
     * Set true on an ACTION_DOWN that lands on the handle icon, and false on up or cancel. onDown
     * returns this value, so a gesture that does not start on the icon is not claimed by this
     * view's touch listener.
     */
    boolean drawer_handle_icon_touching = false;



    /**
     * Product number set through setPrdNo. It is used in the option info request, the coupon popup
     * and coupon request URLs, the free-download URL and the analytics stamp lookup. Other
     * requests take prdNo from data instead.
     */
    String prdNo;


    /**
     * The main list, showing the chosen rows. show/hidePopupOptionSelectListView swap it with
     * optionPopupList, so only one of the two is visible at a time.
     */
    ListView optionList;


    /**
     * The popup chooser list. Its visibility is the test isShowPopupOptionSelectListView uses, and
     * it is hidden when loading option info fails.
     */
    ListView optionPopupList;


    View price_layer;


    View bottomLayer;


    /**
     * 0 means closed here: a tap opens the drawer only when this is 0 and closes it otherwise.
     * Dragging always sets it to 1.
     */
    // 0: closed, 1: opened
    int status = 0;


    /**
     * 0 after open, close or resetData, and 1 once a drag in onScroll has resized the drawer. It
     * records whether the user set the height by hand.
     */
    int userSet = 0;


    /**
     * Taken from the last coupon response in updateCouponPrice, or null when that response lacks
     * the key. constructOptionParameter appends it only when it is not null.
     */
    private String changeCupnYN = null;


    /**
     * Whether open() may show the tooltip row. setData sets it from the product flags and the
     * stored preference. The tooltip close button, showing the popup and putOption(String, String)
     * clear it.
     */
    boolean show11PayToopTip = true;


    /**
     * Guard for initIfNotYet, so that inflating the layout and wiring listeners happen once per
     * view even though the constructors, open and close all call it.
     */
    boolean initialized = false;


    /**
     * True once option info is in place, either from a successful request or from initWithData
     * when the adapter already had data. resetData sets it false, so the next open or drag
     * requests the options again. A failed request leaves it false, so the request is retried.
     */
    boolean initializedRequest = false;


    /**
     * Pending OnInitRequestCallback. It runs and is then set to null either in the option
     * request's success handler or directly in putOption.
     */
    OnInitRequestCallback callback;


    /**
     * The periodic-order button handler, kept in a field so that a tap on the period area in
     * OpenDrawerGestureListener.onSingleTapUp can run the same code as the button.
     */
    View.OnClickListener onClickBtnRightBg2 = null;


    /**
     * Either empty or "&prdDtlTypCd=" plus the code from data's prdDescImage, set by setData. It
     * is appended to the option info, sub-option and stock requests.
     */
    String prdDtlTypCdParameter = "";


    /**
     * Set by showIndicator and cleared by hideIndicator. Nothing in this class reads it; the
     * loading view's attachment is decided by connectingView's parent.
     */
    boolean showingIndicator = false;


    /**
     * Loading view, inflated once on the first showIndicator. It is added to option_drawer_root
     * only while it has no parent, so repeated showIndicator calls never stack copies.
     * hideIndicator detaches it.
     */
    View connectingView = null;


    /**
     * Handles clicks from the main option rows. defineId 2 and 3 open the popup chooser with mode
     * 1 or 0. Defines 4 and 6 open it for a row's text input (mode 2) or calculated input (mode
     * 3). Defines 4 and 5 also remove a row when its attribute name view is tapped. Any exception
     * is logged and not thrown.
     */
    ProductOptionDrawer.OnCellClickListener onCellClickListener = new ProductOptionDrawer.OnCellClickListener() {
        @Override
        public void onClick(int defineId, int resourceId, int position, JSONObject data) {
            try {
                switch (defineId) {
                    case 2:
                        // The number before the optional cell data (1 here, 0 in case 3, 2 or 3
                        // below) is passed unchanged to ProductOptionSelectAdapter.setData, along
                        // with the popup header layout and this drawer.
                        optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(R.id.option_popup_header), ProductOptionDrawerB2.this, 1);
                        showPopupOptionSelectListView();
                        optionSelectListAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(R.id.option_popup_header), ProductOptionDrawerB2.this, 0);
                        showPopupOptionSelectListView();
                        optionSelectListAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        // The id of the view that was tapped inside the row decides which popup
                        // opens. Both popup cases hand the adapter that row's data from
                        // getTabDataList at the same position.
                        if(resourceId == R.id.text_option_input_value_name) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(R.id.option_popup_header), ProductOptionDrawerB2.this, 2, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        } else if(resourceId == R.id.text_option_calculate_value_name) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(R.id.option_popup_header), ProductOptionDrawerB2.this, 3, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        } else if(resourceId == R.id.text_option_attribute_value_name) {
                            // Removes the tapped row from both tab lists at the same index, then
                            // looks for any row still typed 4 or 5. resultType stays 0 only when
                            // none is left.
                            int resultType = 0;
                            optionListAdapter.getTabTypeList().remove(position);
                            optionListAdapter.getTabDataList().remove(position);
                            for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                if(optionListAdapter.getTabTypeList().get(i) == 4 || optionListAdapter.getTabTypeList().get(i) == 5) {
                                    resultType = optionListAdapter.getTabTypeList().get(i);
                                    break;
                                }
                            }

                            // once no type 4 or 5 row is left, the type 8 rows go as well
                            if(resultType == 0) {
                                for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                    if(optionListAdapter.getTabTypeList().get(i) == 8) {
                                        optionListAdapter.getTabTypeList().remove(i);
                                        optionListAdapter.getTabDataList().remove(i);
                                    }
                                }
                            }
                        }
                        // Runs after every define-4 branch, including the ones that only opened
                        // the popup. The list is redrawn, the totals are recomputed and coupons
                        // are requested again.
                        optionListAdapter.notifyDataSetChanged();
                        updatePrice();
                        // requestCouponInfo first strips the old coupon keys from type 4 and 6
                        // rows and redraws the prices, so discounts tied to a removed row do not
                        // linger while the new request is pending.
                        requestCouponInfo();
                        break;
                    case 5:
                        // Same removal as in define 4, but only for the attribute name view. Other
                        // views in a define-5 row just trigger the refresh below.
                        if(resourceId == R.id.text_option_attribute_value_name) {
                            int resultType = 0;
                            optionListAdapter.getTabTypeList().remove(position);
                            optionListAdapter.getTabDataList().remove(position);
                            for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                if(optionListAdapter.getTabTypeList().get(i) == 5 || optionListAdapter.getTabTypeList().get(i) == 4) {
                                    resultType = optionListAdapter.getTabTypeList().get(i);
                                    break;
                                }
                            }

                            if(resultType == 0) {
                                for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                    if(optionListAdapter.getTabTypeList().get(i) == 8) {
                                        optionListAdapter.getTabTypeList().remove(i);
                                        optionListAdapter.getTabDataList().remove(i);
                                    }
                                }
                            }
                        }
                        optionListAdapter.notifyDataSetChanged();
                        updatePrice();
                        requestCouponInfo();
                        break;
                    // Like define 4's two popup branches, but no row is ever removed for define 6.
                    case 6:
                        if(resourceId == R.id.text_option_input_value_name) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(R.id.option_popup_header), ProductOptionDrawerB2.this, 2, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        } else if(resourceId == R.id.text_option_calculate_value_name) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(R.id.option_popup_header), ProductOptionDrawerB2.this, 3, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        }
                        optionListAdapter.notifyDataSetChanged();
                        updatePrice();
                        requestCouponInfo();
                        break;
                    default:
                        break;
                }
            } catch(Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    };


	/**
	 * Unlike the other two constructors, this one does not call initIfNotYet. The layout is
	 * inflated later, the first time open or close runs.
	 */
	public ProductOptionDrawerB2(Context context) {
		super(context);
	}


	public ProductOptionDrawerB2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIfNotYet();
	}


	public ProductOptionDrawerB2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIfNotYet();
	}


	/**
	 * Only stores the flag. open, setData, close and requestCouponInfo read it to pick which
	 * buttons show and whether coupons are fetched. close resets it to false.
	 */
	@Override
	public void setPeriodMode(boolean isPeriodMode) {
		this.isPeriodMode = isPeriodMode;
	}


	/**
	 * The adapter is changed only when the flag actually flips. false to true hides the add-on
	 * option rows and true to false shows them again, so repeating the same value does nothing.
	 */
	@Override
	public void setGiftMode(boolean isGiftMode) {
		if (this.isGiftMode == false && isGiftMode == true){
			optionListAdapter.hideAddOption();
		}
		if (this.isGiftMode == true && isGiftMode == false){
			optionListAdapter.showAddOption();
		}
		this.isGiftMode = isGiftMode;
	}

	
	/**
	 * Consumes touches below the handle's top edge, computed from the bottom of the screen.
	 * Example: screen 1920, navigation bar 126, handle 500 gives 1546; a touch at y 1600 returns
	 * true and one at y 1500 returns false. If computing the edge throws, the touch is not
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		try {
			int imgDrawerIconTop = FlexScreen.getInstance().getScreenHeight() + FlexScreen.getNavigationBarHeight(Intro.instance) - drawer_handle.getHeight();
			// 화면 하단 핸들 높이 영역 안의 터치는 소비함
			if(imgDrawerIconTop < event.getY()){			
				return true;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
		
		return false;
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// 핸들 아이콘 눌림은 직접 처리함
		if (event.getAction() == MotionEvent.ACTION_DOWN && isInsideOfDrawerIcon(event)) {
			// The ACTION_DOWN over the icon is fed to the detector here so that onDown records the
			// start height and start y, and returns true because the icon is now pressed.
			// Returning true takes the rest of the gesture away from the child views.
			mGestureDetector.onTouchEvent(event);
			drawer_handle_icon_touching = true;
			drawer_handle_icon.setPressed(true);

			return true;
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Handles popup row clicks, where viewType is the row kind. 0 closes the popup on clickType 2.
	 * 1 adds an add-on product row. 2 walks a multi-level option choice. 3 and 7 expand one group
	 * and collapse the others. 9 commits the chosen item of the last group. Exceptions are logged.
	 */
	ProductOptionDrawer.OnCellClickListener onPopupCellClickListener = new OnCellClickListener() {
		public void onClick(int viewType, int clickType, int position, JSONObject itemData) {
			try{
				switch(viewType){
				case 0:
					switch(clickType){
					case 0:
						break;
					case 1:
						break;
					case 2:
						// Closing the popup here also refreshes the totals and requests coupons,
						// because the popup may have changed quantities or inputs.
						hidePopupOptionSelectListView();
						updatePrice();
						requestCouponInfo();
						break;
					}

					break;
				case 1:
					// 추가상품
					if ("Y".equals(itemData.optString("selected"))){
						// 이미 선택되어 있는 추가상품
					}else{
						// 추가 상품을 선택 가능한 지 검사
						if (!canSelectAddOption(optData.optJSONArray("addPrdList"), itemData.optString("prdCompNo"))){
							// An add-on whose prdCompNo is already present in a type 5 row is
							// refused with an alert, and the method returns without touching
							// either list.
							AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
							alert.show(Intro.instance);
							return;
						}

						// Builds the new type 5 row. Quantity starts at 1, price is the add-on's
						// addCompPrc, and the product, stock and component numbers are copied so
						// that constructOptionParameter and adCartCd can send them later.
						long additionalPrice = itemData.optLong("addCompPrc");
						String optDispName = itemData.optString("prdNm");
						JSONObject selectedOptionData = new JSONObject();
						selectedOptionData.put("optDispName", optDispName);
						selectedOptionData.put("optQty", 1);
						selectedOptionData.put("stckQty", itemData.optLong("stckQty"));
						selectedOptionData.put("price", additionalPrice);
						selectedOptionData.put("prdNo", itemData.optString("prdNo"));
						selectedOptionData.put("prdStckNo", itemData.optString("prdStckNo"));
						selectedOptionData.put("prdCompNo", itemData.optString("prdCompNo"));
						selectedOptionData.put("addCompPrc", itemData.optString("addCompPrc"));
						// indexStart ends at the index of the first type 5 row, or at the list
						// size if there is none. Example: types [2,4,4,5] stop the loop at i=3
						// with indexStart 3, so the new add-on goes in front of the older ones.
						// With types [2,4] it becomes 2, the end of the list.
						int indexStart = -1;
						int i = 0;
						// 첫 번째 선택된 추가상품(5번 타입) 앞에 배치
						for(i = 0; i < optionListAdapter.getListType().size() && optionListAdapter.getListType().get(i).intValue() != 5; i++){
							indexStart = i + 1;
						}
						optionListAdapter.getListType().add(indexStart, 5);
						optionListAdapter.getListData().add(indexStart, selectedOptionData);
						
						// Writes the chosen name onto the first type 2 row with the same
						// addPrdGrpNo, so the group header row shows the current choice.
						for(i = 0; i < optionListAdapter.getListType().size(); i++){
							if(optionListAdapter.getListType().get(i).intValue() != 2 ){
								continue;
							}
							JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
							if(item.optString("addPrdGrpNo").equals(itemData.optString("addPrdGrpNo")) == true){
								item.put("optDispName", optDispName);
								break;
							}
						}
						updatePrice();
						requestCouponInfo();
						hidePopupOptionSelectListView();
						// Scrolls the main list to the new row. animationYN is set on the same
						// object already held in the list, so the adapter sees it on its next
						// bind.
						optionList.setSelection(indexStart);
						selectedOptionData.put("animationYN", "Y");
					}
					break;
				case 2:
					// 일반 옵션, 필수옵션
					
					if ("Y".equals(itemData.optString("IS_LEAF")) && (canSelectOption(optData.optJSONArray("optList"), itemData.optString("optNo")) == false)) {
							// A leaf item whose full combination already exists in a type 4 row is
							// refused, since canSelectOption compares the combined mixOptNo
							// strings.
							AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
							alert.show(Intro.instance);
							return;
					}
					
					// True when the first option group has optClfCd 02. For such products,
					// choosing a non-leaf item only opens the next group locally. For other
					// products, the next level's items are fetched from the server. If optList is
					// empty, the exception is logged and is02 stays false.
					boolean is02 = false;
					try {
						if ("02".equals(optData.optJSONArray("optList").optJSONObject(0).optString("optClfCd"))) {
							is02 = true;
						}
					} catch (Exception e) {
						Trace.e(e);
					}
					
					// isLeafOption is true when the item belongs to the last group, and also when
					// no group holds it.
					if (isLeafOption(optData.optJSONArray("optList"), itemData.optString("optNo"))) {
						JSONArray calList = optData.optJSONArray("calList");
						// When calculated options exist, a leaf choice is not committed yet. The
						// item is marked selected, its group is closed and the first calList entry
						// is opened so the user can enter values. Case 9 later passes the marked
						// item to optionSelected.
						if (calList.length() > 0) {
							JSONArray optList = optData.optJSONArray("optList");
							getGroupIndex(optList, itemData.optString("optNo"));
							setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));
							JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));
							JSONObject nextGroup = calList.optJSONObject(0);
							group.put("isClosed", "Y");
							nextGroup.put("isClosed", "N");
							optionSelectListAdapter.notifyDataSetChanged();
						} else {
							// optionSelected checks stock on the server, and only on success adds
							// the type 4 row and resets the group state.
							optionSelected(itemData, is02);
						}
					} else {
						// 실제 선택 가능한 말단 옵션인 경우에는 처리하지 않음
						if(is02){
							JSONArray optList = optData.optJSONArray("optList");
							getGroupIndex(optList, itemData.optString("optNo"));
							setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));	
							JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));
							JSONObject nextGroup = getNextOptionGroup(optList, itemData.optString("optNo"));
							
							group.put("isClosed", "Y");
							nextGroup.remove("isClosed");
							
							ProductOptionSelectAdapter.lastSearchkeyword = "";
							optionSelectListAdapter.notifyDataSetChanged();
							optionPopupList.setSelection(optionSelectListAdapter.getGroupPositionNextTo(itemData.optString("optNo")));
						} else {
							// 현재 옵션 그룹 -> optList JSON Array 에서 그룹 순번
							JSONArray optList = optData.optJSONArray("optList");
							// Index of the clicked item's group in optList. Together with the
							// earlier groups' selections, it decides which level is requested
							// next.
							int groupIndex = getGroupIndex(optList, itemData.optString("optNo"));								

		                    String url = null;
		                    // The sub-list endpoint is used while the next level is not the last
		                    // one, otherwise the last-level endpoint. Example with 3 groups: a
		                    // pick in group 0 gives 0+2<3, so the sub list is fetched; a pick in
		                    // group 1 gives 3<3 false, so the last list is fetched.
		                    if(groupIndex+2 < optList.length()){
		                    	url = "http://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailSubOptionList.tmall?prdNo="+data.optString("prdNo");
		                    }else{
		                    	url = "http://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailLastOptionList.tmall?prdNo="+data.optString("prdNo");
		                    }
		                    
		                    JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));
		                    JSONObject nextGroup = getNextOptionGroup(optList, itemData.optString("optNo"));
		                   
		                    // Joins the optNo chosen in each group up to and including this one.
		                    // The clicked item stands in for its own group, since it is not marked
		                    // selected until the response arrives. Example: 101 selected in group
		                    // 0 and 205 clicked in group 1 give "101,205" and selOptCnt 3.
		                    String mixOptNoValue = "";
		                    JSONObject selectedOptionData = null;
		                    for (int i = 0; i <= groupIndex; i++) {
		                    	selectedOptionData = getSelectedOption(optList, i);
		                    	if(i == groupIndex){
		                    		selectedOptionData = itemData;
		                    	}
		                    	mixOptNoValue += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");
							}
		                    
		                    url += "&optNo=" + mixOptNoValue;
		                    url += "&selOptCnt=" + (groupIndex+2);
		                    // 하위옵션 요청 시에도 상품상세 구분 코드 포함	
		                    url += prdDtlTypCdParameter; 
		                    // The indicator is hidden in both the response and the error listener.
		                    // In the response it is hidden after the try block, so a parse failure
		                    // still removes it.
		                    showIndicator();
		                    
		                    StringRequestWithCookie requestSubOption = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
		
								@Override
								public void onResponse(String response) {
									try {
										JSONObject json = new JSONObject(response);
										int responseCode = json.getJSONObject("status").optInt("code");
										switch(responseCode){
										// On code 200 the item is marked selected only now, its
										// group is closed, and the next group is opened with the
										// returned items. Item lists of every group after the next
										// are dropped, because they belonged to the previous
										// choice.
										case 200:
											setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));	
											group.put("isClosed", "Y");
											nextGroup.remove("isClosed");
											nextGroup.put("optItemList", json.getJSONArray("optList"));
											for(int i = groupIndex+2; i < optList.length(); i++){
												optList.optJSONObject(i).remove("optItemList");
											}
											ProductOptionSelectAdapter.lastSearchkeyword = "";
											optionSelectListAdapter.notifyDataSetChanged();
											optionPopupList.setSelection(optionSelectListAdapter.getGroupPositionNextTo(itemData.optString("optNo")));
											break;
										// Any other code shows the server's d_message and leaves
										// the selection and group flags as they were.
										default:
											AlertUtil alert = new AlertUtil(getContext(), json.getJSONObject("status").optString("d_message"));
											alert.show(Intro.instance);
											break;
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
		                    VolleyInstance.getInstance().getRequestQueue().add(requestSubOption);
						}
					}
					break;
				// Expands the tapped sub-option row and collapses every other type 3 row, but only
				// when the tapped row has items. An empty row changes nothing.
				case 3: {
					// 서브옵션
					JSONObject itemData2 = (JSONObject)optionSelectListAdapter.getListData().get(position);
					JSONArray optItemList = itemData2.optJSONArray("optItemList");
					if(optItemList != null && optItemList.length() != 0){
						for(int i = 0; i < optionSelectListAdapter.getListType().size(); i++){
							if(optionSelectListAdapter.getListType().get(i).intValue() != 3 ){
								continue;
							}
							JSONObject item = (JSONObject)optionSelectListAdapter.getListData().get(i);
							item.put("isClosed", "Y");
						}
						JSONObject item = (JSONObject)optionSelectListAdapter.getListData().get(position);
						item.remove("isClosed");
						optionSelectListAdapter.notifyDataSetChanged();					
					}else{
					}
					break;
				}
				case 7:
					// 옵션 그룹 열기/닫기
					if(((JSONObject)optionSelectListAdapter.getListData().get(position)).has("prdList")){
						JSONObject item = (JSONObject)optionSelectListAdapter.getListData().get(position);
						boolean isOpen = false;
						if("Y".equals(item.optString("isClosed"))){
							isOpen = true;
						}
						for(int i = 0; i < optionSelectListAdapter.getListType().size(); i++){
							if(optionSelectListAdapter.getListType().get(i).intValue() != 7 ){
								continue;
							}
							item = (JSONObject)optionSelectListAdapter.getListData().get(i);
							item.put("isClosed", "Y");
						}
						if(isOpen){
							item = (JSONObject)optionSelectListAdapter.getListData().get(position);
							item.put("isClosed", "N");
						}else{
							item = (JSONObject)optionSelectListAdapter.getListData().get(position);
							item.put("isClosed", "Y");
						}
						optionSelectListAdapter.notifyDataSetChanged();					
					}
					break;
				// Commits the first item marked selected in the last option group, with fis02
				// false. If nothing is marked, nothing happens.
				case 9: {
					// 마지막 옵션그룹의 선택된 아이템을 추가
					JSONArray optList = optData.optJSONArray("optList");
					JSONObject group = optList.optJSONObject(optList.length()-1);
					JSONArray optItemList = group.optJSONArray("optItemList");
					for(int j = 0; j < optItemList.length(); j++){
						if("Y".equals(optItemList.optJSONObject(j).optString("selected"))){
							optionSelected(optItemList.optJSONObject(j), false);
							break;	
						}
					}
					break;
				}
				}		
			}catch(Exception e){
				Trace.e("ProductOptionDrawerB2", e);
			}
		}
	};

	
	boolean shouldShowSyrupPay = true;

	/**
	 * Read by open and onScroll, which show the one-click row only when this is true and neither
	 * gift nor period mode is on. askSyrupPayPromotionIfShouldAndLogin also reads it.
	 */
	boolean shouldShow1Click = true;


    // 1클릭 불가능 쿠폰 포함 여부
	boolean has1ClickImpossibleCoupon = false;

	
	/**
	 * The cart progress dialog. Starting a new animation dismisses any previous one. The finished
	 * and failed paths both set the field to null.
	 */
	CartAnimationDialog cartDialog = null;

	
	/**
	 * Five lists filled together by constructOptionParameter, one entry per type 4 or 6 row, and
	 * cleared at the start of each build. goCart's success handler sends them as the commerce
	 * event, so they always reflect the most recent parameter build.
	 */
	List<String> gaCommerceProductName = new ArrayList<String>();

	List<String> gaCommercePrice = new ArrayList<String>();

	List<String> gaCommerceSellerNo = new ArrayList<String>();

	List<String> gaCommerceQuantity = new ArrayList<String>();

	List<String> gaCommerceOptionName = new ArrayList<String>();


    /**
     * One-time setup: inflates the layout, finds the views, attaches the adapters, computes the
     * heights, closes the drawer, and wires the touch and button handlers. The initialized flag
     * makes later calls return at once.
     */
    public void initIfNotYet() {
        if (true == initialized) return;

        initialized = true;

        LayoutInflater.from(getContext()).inflate(R.layout.product_option_drawer_b2, this);

        // 리스트, 핸들2
        drawer_root = findViewById(R.id.product_option_drawer_b2_drawer_root);
        drawer_handle = findViewById(R.id.layout_bottom_recommend_header);
        drawer_handle_icon = findViewById(R.id.product_option_drawer_b2_drawer_handle_icon);
        drawer_handle_icon_img = (ImageView)findViewById(R.id.img_bottom_recommend_handle);
        drawer_handle_layer = findViewById(R.id.layer_handle_background);
        price_layer = findViewById(R.id.product_option_drawer_b2_price_layer);

        optionList = (ListView) findViewById(R.id.product_option_drawer_b2_option_list);
        optionPopupList = (ListView) findViewById(R.id.product_option_drawer_b2_option_popup_list);
        bottomRoot = findViewById(R.id.product_option_drawer_b2_bottom_root);
        bottomLayer = findViewById(R.id.product_option_drawer_b2_bottom_layer);

        optionListAdapter = new ProductOptionAdapter(getContext());
        optionSelectListAdapter = new ProductOptionSelectAdapter(getContext());

        optionList.setAdapter(optionListAdapter);
        optionPopupList.setAdapter(optionSelectListAdapter);

        // 64dp + 24dp = 88dp, the same as minHeight. At density 2.0, closedHeight and minHeight
        // are both 176px and cutlineHeight is 200px.
        closedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics()) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, getContext().getResources().getDisplayMetrics());
        cutlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());

        // status is still 0 on the first call, so the drawer starts at closedHeight with the
        // closed button layout.
        if (status == 0) {
            close();
        }

        mGestureDetector = new GestureDetector(getContext(), new OpenDrawerGestureListener());

        // Every event goes to the gesture detector. On up or cancel the icon's pressed state is
        // cleared. If the detector handled nothing (no tap or fling), a handle shorter than
        // cutlineHeight closes with animation, and the event is consumed either way.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean gesture = mGestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                    drawer_handle_icon_touching = false;
                    drawer_handle_icon.setPressed(false);

                    if (!gesture) {
                        // Example at density 2.0: cutline 200px. A drag released with a 180px
                        // handle closes the drawer, while one released at 400px leaves it where
                        // the drag put it.
                        int to = drawer_handle.getHeight();

                        if (to < cutlineHeight) {
                            close(true, 300);
                        }

                        return true;
                    }
                }

                return gesture;
            }
        });

        // Marks the icon pressed only for downs between 35% and 65% of the screen width (378 to
        // 702 on a 1080px screen), then returns false so other handlers still receive the touch.
        drawer_handle_icon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (FlexScreen.getInstance().getScreenWidth() * 0.35f < event.getX() && FlexScreen.getInstance().getScreenWidth() * 0.65f > event.getX()) {
                        drawer_handle_icon_touching = true;
                        drawer_handle_icon.setPressed(true);
                    }
                }

                return false;
            }
        });

        // Cart flow. Lite-version products do nothing. canBuy validates, and while the drawer is
        // closed it only opens it. When validation passes, a cart animation starts, the option
        // check request is sent, and a 200 or 401 reply continues in goCart.
        findViewById(R.id.option_cart_button).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if(!"Y".equalsIgnoreCase(data.optString("isLiteVersion"))){
                                GAOnClickListener.onClick(v);

                                // While the drawer is closed and a popup browser exists, the
                                // script setOptionDrawer is run in that browser's page before
                                // validation.
                                if (isOpened() || SPopupBrowserManager.getInstance().getBrowser() == null) {
                                    // no action
                                } else {
                                    SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
                                }

                                if (canBuy(false)) {
                                    goCartCompleteAnimation();

                                    int method = Request.Method.POST;
                                    String url = "http://m.shop.example/MW/api/app/renvadex/product/checkBuyJSON.tmall";
                                    // The cart check uses gift, syrup and period all off.
                                    String param = constructOptionParameter(false, false, false);
                                    // long parameters are sent as a POST body instead of the query string
                                    if (param == null || param.length() < 8192) {
                                        // Example: a 500-character param goes as GET with "?" plus
                                        // the param, while a 9000-character one stays POST and is
                                        // attached with setBody further down.
                                        method = Request.Method.GET;
                                        url += "?" + param;
                                    }

                                    Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + method + ", param len=" + ((param != null) ? param.length() : 0));

                                    StringRequestWithCookie requestOption = new StringRequestWithCookie(method, getContext(), url, "UTF-8", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject rcvData = new JSONObject(response);
                                                JSONObject status = rcvData.getJSONObject("status");

                                                if (status == null) {
                                                    // 서버 장애
                                                    goCartCompleteAnimationFailed();
                                                } else {
                                                    int code = status.optInt("code");

                                                    // 401 continues like 200. goCart's own basket
                                                    // request then opens the login screen if it gets
                                                    // 401.
                                                    if (code == 200 || code == 401) {
                                                        goCart(false);
                                                        // adCartCd sends the tracking and ad logs for the
                                                        // current rows. It runs right after goCart is
                                                        // called, not after the basket reply.
                                                        adCartCd(data);
                                                    } else {
                                                        goCartCompleteAnimationFailed();

                                                        AlertUtil alertUtil = new AlertUtil(getContext(), status.optString("d_message"));
                                                        alertUtil.show(Intro.instance);
                                                    }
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
                                            Toast.makeText(getContext(), "일시적인 네트워크 오류가 발생했습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    if (method != Request.Method.GET) {
                                        requestOption.setBody(param);
                                    }

                                    VolleyInstance.getInstance().getRequestQueue().add(requestOption);
                                }
                            }
                        } catch (Exception e) {
                            Trace.e("ProductOptionDrawerB2", e);
                        }
                    }
                });

        // Periodic-order button. Products with IS_BANGMUN "Y" get an alert instead. Otherwise
        // period mode is switched on, and onClickBuy runs as a period purchase with gift,
        // one-click and syrup off.
        onClickBtnRightBg2 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!"Y".equalsIgnoreCase(data.optString("isLiteVersion"))){
                        GAOnClickListener.onClick(v);
                        Trace.d("ProductOptionDrawerB2", "OptionBox button action ('period') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);

                        if (SPopupBrowserManager.getInstance().getBrowser() != null) {
                            SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
                        }

                        if ("Y".equals(data.optString("IS_BANGMUN"))) {
                            AlertUtil alertUtil = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 정기배송을 할 수 없습니다.");
                            alertUtil.show(Intro.instance);
                        } else {
                            isPeriodMode = true;
                            onClickBuy(false, false, false, isPeriodMode);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        };

        findViewById(R.id.option_period_button).setOnClickListener(onClickBtnRightBg2);

        // Gift button. Products with IS_BANGMUN "Y" get an alert. Otherwise onClickBuy runs in
        // gift mode, which also hides the syrup layer and the cart button.
        findViewById(R.id.option_gift_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    if(!"Y".equalsIgnoreCase(data.optString("isLiteVersion"))){
                        GAOnClickListener.onClick(v);

                        Trace.d("ProductOptionDrawerB2", "OptionBox button action ('gift') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);

                        if (SPopupBrowserManager.getInstance().getBrowser() != null) {
                            SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
                        }

                        if ("Y".equals(data.optString("IS_BANGMUN"))) {
                            AlertUtil alertUtil = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 선물하기를 할 수 없습니다.");
                            alertUtil.show(Intro.instance);
                        } else {
                            onClickBuy(true, false, false, false);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });

        // Buy button. It logs with the click.draw.buy tag only while the drawer is closed, then
        // buys using the current gift, one-click and period flags. There is no lite-version check
        // here.
        findViewById(R.id.option_buy_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOpened()) {
                    GAOnClickListener.onClick(v);
                } else {
                    GAOnClickListener.onClick(v, new Log20("click.draw.buy"));
                }

                try
                {
                    if ("Y".equalsIgnoreCase(data.optString("IS_BANGMUN")) && isGiftMode) {
                        AlertUtil alertUtil = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 선물하기를 할 수 없습니다.");
                        alertUtil.show(Intro.instance);
                    } else {
                        Trace.d("ProductOptionDrawerB2", "OptionBox button action ('purchase') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
                        onClickBuy(isGiftMode, is1ClickMode, false, isPeriodMode);
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });

        // One-click button. For non-lite products it always buys as one-click, whatever
        // is1ClickMode holds.
        findViewById(R.id.option_one_click_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    if (!"Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
                        GAOnClickListener.onClick(v);
                        Trace.d("ProductOptionDrawerB2", "OptionBox button action ('OneClick') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);

                        onClickBuy(false, true, false, false);
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });

        // Coupon change. Options must be chosen and calculated values entered. Logged-in users get
        // a coupon popup URL built from the type 4, 6 and 5 rows, opened in the popup browser.
        // Others are sent to login with request code 79.
        findViewById(R.id.option_coupon_change_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                try {
                    if (isOptionSelected() == false) {
                        AlertUtil alertUtil = new AlertUtil(getContext(), "옵션을 선택해주세요.");
                        alertUtil.show(Intro.instance);

                    } else if (isCalOptionSelected() == true) {
                        if (Auth.getInstance().isLogin()) {
                            String url = "http://m.shop.example/MW/Product/productDetailCupnPop.tmall?";
                            url += "&prdNo=" + prdNo;

                            if ("Y".equals(data.optString("IS_CHAKBUL"))) {
                                url += "&prdDlvCstStlTyp=" + "02";
                            } else {
                                url += "&prdDlvCstStlTyp=" + "01";
                            }

                            String visitDlvYn = "Y".equals(data.optString("IS_BANGMUN")) ? "Y" : "N";
                            url += "&visitDlvYn=" + visitDlvYn;

                            if (data.has("martInfo")) {
                                JSONObject martInfo = data.optJSONObject("martInfo");
                                url += "&strNo=" + martInfo.optString("strNo");
                            }

                            // Total of the add-on rows, quantity times price. Example: rows 2×3000
                            // and 1×1500 give 7500.
                            long addPrdAmtSum = 0;
                            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                if (optionListAdapter.getListType().get(i) == 4) {
                                    JSONObject optionData = (JSONObject) optionListAdapter.getListData().get(i);

                                    // Each type 4 row adds its stock number, quantity, encoded
                                    // name and coupon ids. Missing coupon ids are sent as empty,
                                    // and missing delivery coupon or plus discount as "0".
                                    url += "&optionStckNo=" + optionData.optString("prdStckNo");
                                    url += "&optionStock=" + optionData.optString("optQty");

                                    url += "&optionNm=" + URLEncoder.encode(optionData.optString("optDispName"), "UTF-8");

                                    url += "&cupnIssNo1=" + (optionData.has("SELECTED_COUPON_NO") ? optionData.optString("SELECTED_COUPON_NO") : "");
                                    url += "&cupnIssNo2=" + (optionData.has("SELECTED_COUPON_BONUS_NO") ? optionData.optString("SELECTED_COUPON_BONUS_NO") : "");
                                    url += "&dlvCupnIssNo=" + (optionData.has("SELECTED_DLV_ISS_CUPN_NO") ? optionData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                                    url += "&plusDscAmt=" + (optionData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? optionData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
                                } else if (optionListAdapter.getListType().get(i) == 6) {
                                    JSONObject optionData = (JSONObject) optionListAdapter.getListData().get(i);

                                    // Type 6 rows use the product-level totPrdStckNo and an empty
                                    // option name, because they do not refer to a specific option
                                    // stock.
                                    url += "&optionStckNo=" + data.optString("totPrdStckNo");
                                    url += "&optionStock=" + optionData.optString("optQty");
                                    url += "&optionNm=" + URLEncoder.encode("", "UTF-8");

                                    url += "&cupnIssNo1=" + (optionData.has("SELECTED_COUPON_NO") ? optionData.optString("SELECTED_COUPON_NO") : "");
                                    url += "&cupnIssNo2=" + (optionData.has("SELECTED_COUPON_BONUS_NO") ? optionData.optString("SELECTED_COUPON_BONUS_NO") : "");
                                    url += "&dlvCupnIssNo=" + (optionData.has("SELECTED_DLV_ISS_CUPN_NO") ? optionData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                                    url += "&plusDscAmt=" + (optionData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? optionData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
                                } else if (optionListAdapter.getListType().get(i) == 5) {
                                    JSONObject optionData = (JSONObject) optionListAdapter.getListData().get(i);

                                    addPrdAmtSum += Long.valueOf(optionData.optLong("optQty")) * Long.valueOf(optionData.optLong("price"));
                                }
                            }

                            url += getCalParameter();

                            url += "&addPrdAmtSum=" + addPrdAmtSum;

                            // The popup request is a JSON string built by concatenation. The url
                            // goes in unescaped, so it must not contain a double quote.
                            String json = "{\"url\":\""+ url + "\",\"title\":\"쿠폰 변경\",\"showTitle\":false,\"controls\":\"\"}";

                            // If the popup browser is already showing, the page is added to it.
                            // Otherwise the JSON is URL-encoded and loaded through the app's
                            // popup-browser scheme. Either way the browser is then brought to the
                            // front.
                            if (SPopupBrowserManager.getInstance().isShowing()) {
                                SPopupBrowserManager.getInstance().moreBrowser(getContext(), json);
                            } else {
                                String urltmp = "app://popupBrowser/open/";
                                String encodedParam = URLEncoder.encode(json, "utf-8");
                                urltmp += encodedParam;

                                HBComponentManager.getInstance().loadUrl(urltmp);
                            }

                            SPopupBrowserManager.getInstance().bringToFront();
                        } else {
                            String loginUrl = PreloadData.getInstance().getUrl("login");
                            Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("URL", loginUrl);
                            Intro.instance.startActivityForResult(intent, 79);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });

        findViewById(R.id.option_pay_tooltip_close).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Turning the flag off hides the tooltip now. The saved false value
                            // makes setData skip the tooltip for later products too.
                            show11PayToopTip = false;
                            View showing = findViewById(R.id.option_pay_tooltip);
                            showing.setVisibility(View.GONE);

                            // to save tooltip show/hide
                            UtilSharedPreferences.putBoolean(getContext(), "IS_TOOLTIP_11PAY", false);
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });
    }



	/**
	 * Returns true when there are no calculated options, or when every type 4 or 6 row that has a
	 * calText array holds at least two non-blank values. Example: ["12"," "] fails on the blank,
	 * ["12"] fails on the count, and ["12","30"] passes. The first failing row shows an alert with
	 * its optDispName.
	 */
	public boolean isCalOptionSelected() {

        JSONArray calList = optData.optJSONArray("calList");

        if(calList.length() > 0) {
            for (int j = 0; j < optionListAdapter.getListType().size(); j++) {
                boolean calComplete = false;
                if (optionListAdapter.getListType().get(j) == 4 || optionListAdapter.getListType().get(j) == 6) {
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


	/**
	 * Prepares the button layers for the mode, validates with canBuy, blocks one-click when a
	 * coupon forbids it, logs plain and periodic orders, then asks the server to check the order.
	 * A reply of 200 or 401 goes to goBuy. 780 offers a free-download request. Any other code
	 * shows its message.
	 */
	@Override
	public void onClickBuy(boolean isGift, boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {

		// The buy layer is made visible first. Period mode hides it again below, while the gift
		// branch keeps it.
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

			// && binds tighter than ||, so this reads (plain buy) || isPeriod. A plain buy or any
			// period buy sends the order ad log. Gift, one-click and syrup buys that are not
			// periodic do not.
			if (!isGift && !is1Click && !isSyrupPay || isPeriod) {
				adBuyCd(data);
			}

			showIndicator();
			
			// The buy check is always sent as GET with the full parameter string in the URL. The
			// error listener below handles a 414 reply with its own message.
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
							// A 414 reply shows a different message from the general network
							// error. The status code is kept for the log, or -1 when there is no
							// network response.
							if (error.networkResponse.statusCode == 414) {
								msg = "장바구니를 사용해서 구매해 주시기 바랍니다.";
							}
							statusCode = error.networkResponse.statusCode;
						}
						Trace.e("ProductOptionDrawerB2", error);
						// Reports the failure to Crashlytics with the product number and status
						// code, wrapping the Volley error as the cause.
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


	/**
	 * Returns true only when the drawer is already open, options are chosen and every check
	 * passes. Each false path shows an alert or opens the drawer. Gift mode adds its own checks. A
	 * private deal product goes to the deal app. Mart delivery and promotion choice are checked
	 * last.
	 */
	public boolean canBuy(boolean isGift) {
		if (isGift) {
			int giftCount = 0;
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				if (optionListAdapter.getListType().get(i) == 4) {
					giftCount++;
				}
			}
			// Example: two type 4 rows in gift mode are refused, and the drawer opens so the user
			// can remove one.
			if (giftCount >= 2) {
				AlertUtil alert = new AlertUtil(getContext(), "선물하기는 한 가지 옵션만 선택 가능합니다.");
				alert.show(Intro.instance);
				open();
				return false;
			}

			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {

				if (optionListAdapter.getListType().get(i) == 6 || optionListAdapter.getListType().get(i) == 4) {
					JSONObject json = (JSONObject) optionListAdapter.getListData().get(i);
					// Gift quantity limit per type 4 or 6 row: 20 passes, 21 is refused.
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
				if (optionListAdapter.getListType().get(i) == 5) {
					hasAddOption = true;
					break;
				}
			}

			// Returns false even when the user accepts. The confirm handler only removes the
			// add-on rows, so the user has to press buy again afterwards.
			if (hasAddOption) {
				open();
				AlertUtil alert = new AlertUtil(Intro.instance, "추가구성상품은 선물할 수 없습니다.\n선택된 추가구성상품을 제외하시겠습니까?");

				alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							// The confirm handler drops every type 5 row from both lists. hasGift
							// stays true only when no type 4 row is seen, and in that case the
							// first type 8 row is also removed.
							boolean hasGift = true;
							for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
								if (optionListAdapter.getListType().get(i) == 5) {
									optionListAdapter.getListType().remove(i);
									optionListAdapter.getListData().remove(i);
									i--;
								}

								if (optionListAdapter.getListType().get(i) == 4) {
									hasGift = false;
								}
							}

							if (hasGift) {
								for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
									if (optionListAdapter.getListType().get(i) == 8) {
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
			// Each type 4 row needs one non-blank inputText entry per inputList item. The alert
			// names the inputList item at the first blank index, or item 0 when only the counts
			// differ. Example: two input items with inputText ["A"] name item 0.
			if (optData != null && optData.has("inputList")) {
				JSONArray inputListJson = optData.optJSONArray("inputList");
				for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
					boolean isValid = true;
					int invalidIndex = 0;
					if (optionListAdapter.getListType().get(i) == 4) {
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
						// A row whose inputText length differs from inputList's length is invalid
						// even if none of its entries is blank.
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

		// Same calculated-value check as isCalOptionSelected, but only for type 4 rows, and using
		// this method's alert text.
		if (optData != null && optData.optJSONArray("calList").length() > 0) {
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				boolean calComplete = false;
				if (optionListAdapter.getListType().get(i) == 4) {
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

		// Private deal products always return false. If the package named in the intent URI is
		// installed, its item page opens through a custom scheme; otherwise the intent URI is
		// loaded.
		boolean openProductPage = false;
		if ("Y".equals(data.optString("dealPrivatePrdYn"))) {
			openProductPage = false;

			HBConfigManager.getInstance();
			String intentURI = "intent://maintab/home#Intent;scheme=elevenstdeal;package=com.renvadex.deals;end";
			// take the package name from the intent URI to check whether the deal app is installed
			String[] arrzstr = intentURI.split(";");
			// The package name is the text after "=" in the ";"-separated segment that contains
			// "package=". If several segments match, the last one wins.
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
				HBComponentManager.getInstance().loadUri(intentURI);
			}

		} else if (!isOpened()) {
			// When the drawer is closed, the first buy press only opens it to the standard height
			// and returns false.
			openProductPage = false;

			int height = getProperHeightByListViewSize();

			open(height, 300L);
		} else {
			// For an open drawer with options chosen, mart products need a set delivery address,
			// and promotion products need SELECTED_DUM_INDEX in data before the buy goes ahead.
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


	/**
	 * Returns false when optData has not been loaded. Products with option groups need at least
	 * one type 4 row. Products without groups count as chosen right away, because their type 6 row
	 * is built from noOption.
	 */
	public boolean isOptionSelected() {

		if (optData == null) {
			return false;
		}

		// Only the type of each row is checked here. Quantities and input texts are checked in
		// canBuy.
		if (optData.optJSONArray("optList").length() > 0) {
			for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
				if (optionListAdapter.getListType().get(i) == 4) {
					return true;
				}
			}

			return false;
		}
		return true;
	}


    /**
     * Returns the drawer to an empty, closed state: option data, modes and coupon flag are
     * cleared, drawer_root is set to closedHeight without animation, the popup is hidden and the
     * default buttons return. The next open or drag requests option info again, because
     * initializedRequest is false.
     */
    @Override
    public void resetData() {
        initializedRequest = false;

        if(optionListAdapter==null) {
            optionListAdapter = new ProductOptionAdapter(getContext());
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
        drawer_handle.clearAnimation();
        OptionDrawerAnimation.resize(drawer_root, closedHeight);
        hidePopupOptionSelectListView();

        findViewById(R.id.optBtnRoot).setVisibility(View.GONE);
        findViewById(R.id.giftBtnRoot).setVisibility(View.VISIBLE);
        findViewById(R.id.giftBtnRoot).findViewById(R.id.giftBtn).setVisibility(View.GONE);
        findViewById(R.id.giftBtnRoot).findViewById(R.id.giftText).setVisibility(View.VISIBLE);
        findViewById(R.id.periodRoot).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.periodText)).setText("\uc815\uae30\ubc30\uc1a1");

        has1ClickImpossibleCoupon = false;


        // A new popup adapter replaces the old one, so no group flags or data from the previous
        // product remain in it.
        optionSelectListAdapter = new ProductOptionSelectAdapter(getContext());
        optionPopupList.setAdapter(optionSelectListAdapter);

        // These static fields are shared by all popup adapters, so they are reset here as well as
        // after each selection.
        ProductOptionSelectAdapter.lastShouldShowSoldOut = true;
        ProductOptionSelectAdapter.lastSearchkeyword = "";
    }


    @Override
    public void setPrdNo(String prdNo) {
        this.prdNo = prdNo;
    }


    /**
     * Takes option info supplied from outside. The adapter is refilled only when its product
     * number differs from data's. initializedRequest becomes true only if the adapter already
     * holds data; otherwise the next open still fetches from the server.
     */
    @Override
    public void initWithData(JSONObject optData) throws UnsupportedEncodingException {
        this.optData = optData;
        optionList.setVisibility(View.VISIBLE);
        optionListAdapter.setOnCellClickListener(onCellClickListener);
        initializedRequest = false;

        if(optData!=null && optionListAdapter.getData()!=null) {
            if(!optionListAdapter.getData().optString("prdNo").equals(data.optString("prdNo"))) {
                optionListAdapter.setData(data, optData, onCellClickListener);
            }
            initializedRequest = true;
        }

        if(optData!=null) {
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
     * Fetches option info once. On success the groups are split by optClfCd, the adapter is
     * filled, prices and coupons are refreshed and the pending callback runs. On failure an error
     * text replaces both lists, and initializedRequest stays false so the next call tries again.
     */
    protected void initRequestIfNotYet() {
        if(!initializedRequest) {
            ((TextView)findViewById(R.id.partialCardBenefit)).setText("0");
            //request opt data
            showIndicator();
            String opUrl = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductOptionInfo.tmall?prdNo=" + prdNo
                    + prdDtlTypCdParameter;

            StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), opUrl, "UTF-8", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        findViewById(R.id.processError).setVisibility(View.GONE);
                        initializedRequest = true;
                        JSONObject resJson = new JSONObject(response);

                        optionList.setVisibility(View.VISIBLE);
                        optData = resJson;

                        JSONArray optList = resJson.optJSONArray("optList");

                        JSONArray newInputList = new JSONArray();
                        JSONArray newCalList = new JSONArray();
                        JSONArray newOptList = new JSONArray();

                        // Example: groups with codes 01, 03 and 05 become optList [01], inputList
                        // [03] and calList [05]. Codes other than 03 and 05 stay in optList.
                        for(int i = 0; optList!=null && i<optList.length(); ++i) {
                            JSONObject item = optList.optJSONObject(i);

                            if("03".equals(item.optString("optClfCd"))) {
                                newInputList.put(item);
                            } else if("05".equals(item.optString("optClfCd"))) {
                                newCalList.put(item);
                            } else {
                                newOptList.put(item);
                            }
                        }

                        for(int i = 0; i<newOptList.length(); ++i) {
                            JSONObject item = newOptList.optJSONObject(i);
                            if("02".equals(item.optString("optClfCd"))) {
                                JSONArray optItemList = item.optJSONArray("optItemList");
                                for(int j = 0; j<optItemList.length(); ++j) {
                                    JSONObject optItem = optItemList.optJSONObject(j);
                                    optItem.put("stckQty", "9999");	// 임시 재고. 한번에 주문 가능한 수량.
                                }
                            }
                        }

                        // Only the first selectable group starts expanded. The others get isClosed
                        // "Y" until a choice in the previous group opens them.
                        for(int i = 0; i<newOptList.length(); ++i) {
                            JSONObject item = newOptList.optJSONObject(i);
                            if(i>0) {
                                item.put("isClosed", "Y");
                            }
                        }

                        resJson.put("inputList", newInputList);
                        resJson.put("calList", newCalList);
                        resJson.put("optList", newOptList);

                        // Without selectable groups, a noOption row is built with quantity 1 and
                        // the product's final price. The price string has its commas removed, so
                        // "12,900" becomes 12900. Stock and sold-out values come from data.
                        if(newOptList==null || newOptList.length()==0) {
                            JSONObject selectedJson = new JSONObject();
                            selectedJson.put("optDispName", "\ub2e8\uc77c \uc635\uc158");
                            selectedJson.put("optNo", "-1");
                            selectedJson.put("mixOptNo", "-1");
                            selectedJson.put("optQty", 1);
                            long price = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",",""));
                            selectedJson.put("price", price);
                            selectedJson.put("impdSoldoutYn", data.optString("impdSoldoutYn"));
                            selectedJson.put("stckQty", data.optLong("totStock"));
                            optData.put("noOption", selectedJson);
                            optData.put("prdNo", prdNo);
                            optionListAdapter.setData(data, resJson, onCellClickListener);

                            updatePrice();
                            requestCouponInfo();
                        } else {
                            optionListAdapter.setData(data, resJson, onCellClickListener);
                            optData.put("prdNo", prdNo);

                            updatePrice();
                            requestCouponInfo();
                        }

                        // Add-on rows follow the current gift mode, because gift purchases cannot
                        // include add-ons.
                        if(isGiftMode) {
                            optionListAdapter.hideAddOption();
                        } else {
                            optionListAdapter.showAddOption();
                        }

                        // The callback runs once and is then set to null, so a later reload does
                        // not repeat it.
                        if(callback != null) {
                            callback.onComplete();
                            callback = null;
                        }

                    } catch(Exception e) {
                        Trace.e("ProductOptionDrawerB2", e);
                    }

                    hideIndicator();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the indicator goes away and the error text replaces the
                    // option list, the popup list and the popup root.
                    hideIndicator();

                    ((TextView)findViewById(R.id.processError)).setText("\uc77c\uc2dc\uc801\uc778 \ub124\ud2b8\uc6cc\ud06c \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
                    findViewById(R.id.processError).setVisibility(View.VISIBLE);

                    optionList.setVisibility(View.GONE);
                    optionPopupList.setVisibility(View.GONE);
                    findViewById(R.id.option_popup_root).setVisibility(View.GONE);
                }
            });
            VolleyInstance.getInstance().getRequestQueue().add(requestOption);
        }
    }

    /**
     * Closes at once, with no animation.
     */
    public void close() {
        close(false, 0);
    }


    /**
     * Restores the closed button layout, sets status and userSet to 0, and animates or sets
     * drawer_root to closedHeight. The listener is told on every call, even when the drawer was
     * already closed. The popup is hidden and period mode ends.
     */
    public void close(boolean animation, long duration) {
        initIfNotYet();

        findViewById(R.id.cartRoot).setVisibility(View.VISIBLE);
        findViewById(R.id.optBtnRoot).setVisibility(View.GONE);
        updateGiftBtn(false);
        findViewById(R.id.uPayToolTipRoot).setVisibility(View.GONE);

        // For products that allow periodic orders, the period row shows again with its
        // closed-state label.
        if(data!=null && "Y".equals(data.optString("periodicalOrderYn"))) {
            findViewById(R.id.periodRoot).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.periodText)).setText("\uc815\uae30\ubc30\uc1a1");
        }

        status = 0;
        userSet = 0;
        drawer_handle_icon.setSelected(false);
        drawer_handle.clearAnimation();
        if(animation) {
            OptionDrawerAnimation.start(drawer_root, closedHeight, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) { }
            }, duration);

        } else {
            OptionDrawerAnimation.resize(drawer_root, closedHeight);
        }

        if(listener!=null) {
            listener.onDrawerClosed();
        }

        hidePopupOptionSelectListView();

        isPeriodMode = false;
    }


    @Override
    public boolean isOpened() {
        return status==1;
    }


    /**
     * Opens to getProperHeightByListViewSize over 300 ms.
     */
    @Override
    public void open() {
        int height = getProperHeightByListViewSize();
        open(height, 300);
    }


    /**
     * Stores the product data and sets the buttons for the current state. When open: period mode
     * shows only the period row, gift mode only the gift row, otherwise the cart row. When closed:
     * the cart row shows, and the period and gift rows follow the product flags. The button
     * handlers read data, so this must run before they can be used.
     */
    @Override
    public void setData(JSONObject data) {
        this.data = data;

        show11PayToopTip = true;

        // The tooltip text is shown only for one-click products with non-empty toolTip11pay text,
        // and only if the stored preference is not false.
        if("Y".equals(data.optString("oneClickPrdYn")) && data.optString("toolTip11pay").length()>0 &&
                UtilSharedPreferences.getBoolean(getContext(), "IS_TOOLTIP_11PAY", true)) {
            ((TextView)findViewById(R.id.uPayToolTipLabel1)).setText(data.optString("toolTip11pay"));
        } else {
            show11PayToopTip = false;
            findViewById(R.id.uPayToolTipRoot).setVisibility(View.GONE);
        }

        if(isOpened()) {
            if(isPeriodMode) {
                findViewById(R.id.giftBtnRoot).setVisibility(View.GONE);
                findViewById(R.id.cartScroll).setVisibility(View.GONE);
                findViewById(R.id.optBtnRoot).setVisibility(View.GONE);
                findViewById(R.id.cartRoot).setVisibility(View.GONE);
                findViewById(R.id.periodRoot).setVisibility(View.VISIBLE);
            } else if(isGiftMode) {
                findViewById(R.id.giftBtnRoot).setVisibility(View.VISIBLE);
                findViewById(R.id.cartScroll).setVisibility(View.GONE);
                findViewById(R.id.optBtnRoot).setVisibility(View.GONE);
                findViewById(R.id.cartRoot).setVisibility(View.GONE);
                findViewById(R.id.periodRoot).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cartRoot).setVisibility(View.VISIBLE);
                findViewById(R.id.periodRoot).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.cartScroll).setVisibility(View.GONE);
            findViewById(R.id.optBtnRoot).setVisibility(View.GONE);
            findViewById(R.id.cartRoot).setVisibility(View.VISIBLE);
            findViewById(R.id.periodRoot).setVisibility("Y".equals(data.optString("periodicalOrderYn"))?View.VISIBLE:View.GONE);
            findViewById(R.id.giftBtnRoot).setVisibility("Y".equals(data.optString("giftYn"))?View.VISIBLE:View.GONE);
            findViewById(R.id.uPayToolTipRoot).setVisibility(View.GONE);
        }

        // Example: prdDtlTypCd "08" gives "&prdDtlTypCd=08". Without that key the parameter is
        // empty.
        if(data.has("prdDescImage") && data.optJSONObject("prdDescImage").has("prdDtlTypCd")) {
            prdDtlTypCdParameter = "&prdDtlTypCd=" + data.optJSONObject("prdDescImage").optString("prdDtlTypCd");
        } else {
            prdDtlTypCdParameter = "";
        }
    }


    @Override
    public int getOpeningHeight() {
        return drawer_handle.getHeight();
    }


    /**
     * Does nothing when already open. Otherwise it makes sure views and option data exist, sets
     * the buttons for the current modes, sets status to 1, animates drawer_root to the given
     * height, notifies the listener and requests coupons.
     */
    @Override
    public void open(final int to, long duration) {
        if(!isOpened()) {
            initIfNotYet();

            initRequestIfNotYet();

            // The one-click row shows only when it is allowed and neither gift nor period mode is
            // on. The tooltip row copies that visibility when it may show.
            findViewById(R.id.optBtnRoot).setVisibility(((shouldShow1Click && !isGiftMode && !isPeriodMode)?View.VISIBLE:View.GONE));

            if(show11PayToopTip) {
                findViewById(R.id.uPayToolTipRoot).setVisibility(findViewById(R.id.optBtnRoot).getVisibility());
            } else {
                findViewById(R.id.uPayToolTipRoot).setVisibility(View.GONE);
            }

            updateGiftBtn(true);

            if(isPeriodMode && "Y".equals(data.optString("periodicalOrderYn"))) {
                findViewById(R.id.periodRoot).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.periodText)).setText("\uc815\uae30\ubc30\uc1a1 \uc2e0\uccad");
            } else {
                findViewById(R.id.periodRoot).setVisibility(View.GONE);
            }

            findViewById(R.id.cartRoot).setVisibility((isGiftMode || isPeriodMode) ? View.GONE : View.VISIBLE);

            // The cart button is hidden in gift mode, in period mode, and when the product has
            // bcktExYn "Y".
            shouldShowCart(!isGiftMode && !isPeriodMode  && !"Y".equals(data.optString("bcktExYn")));

            // The discount row is hidden in period mode, where requestCouponInfo does not fetch
            // coupons.
            findViewById(R.id.option_discount_row).setVisibility((isPeriodMode ? View.GONE : View.VISIBLE));
            userSet = 0;

            boolean wasClosed = (status==0);
            status = 1;
            drawer_handle_icon.setSelected(true);
            drawer_handle.clearAnimation();

            OptionDrawerAnimation.start(
                    drawer_root, to,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) { }
                        @Override
                        public void onAnimationRepeat(Animation animation) {	}
                        @Override
                        public void onAnimationEnd(Animation animation) { }
                    },
                    duration);

            if(listener!=null && wasClosed) {
                listener.onDrawerOpened();
            }
            try {
                requestCouponInfo();
            } catch (Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    }


    /**
     * Clamps a height to the range from minHeight to 0.75 of the screen height. Example with
     * minHeight 176 and a 1920px screen: 100 becomes 176, 900 stays 900, and 1600 becomes 1440.
     */
    public int boundary(int to) {
        if(to < minHeight) {
            to = minHeight;
        } else if(to > (int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE)) {
            to = (int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
        }

        return to;
    }


    /**
     * Ignores the list size and returns screen height / 1.8, truncated. A 1920px screen gives
     * 1066.
     */
    @Override
    public int getProperHeightByListViewSize() {
        // Full fitted height
        return (int)(FlexScreen.getInstance().getScreenHeight() / 1.8f);
    }


    /**
     * Hit test against periodRoot's window rectangle, moved up by the status bar height so it can
     * be compared with the event's view y. The bounds are strict, and a hidden period row never
     * matches.
     */
    boolean isInsideOfPeriod(MotionEvent event) {
        int[] xy = new int[2];

        if(findViewById(R.id.periodRoot).getVisibility()==View.VISIBLE) {
            findViewById(R.id.periodRoot).getLocationInWindow(xy);
            int w = findViewById(R.id.periodRoot).getWidth();
            int h = findViewById(R.id.periodRoot).getHeight();
            xy[1] -= FlexScreen.getInstance().getStatusBarHeight();

            if(xy[0] < event.getX() && xy[1] < event.getY()
                    && xy[0] + w  > event.getX() && xy[1] + h > event.getY()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Horizontal band between 35% and 65% of the screen width. Vertical band from the icon's top
     * to its bottom plus a margin of 10% of the screen width, halved on tablets. Example on a
     * 1080px phone: x between 378 and 702, margin 108px.
     */
    boolean isInsideOfDrawerIcon(MotionEvent event) {
        int[] xy = new int[2];
        float boundary = FlexScreen.getInstance().getScreenWidth() * 0.1f;

        if(Mobile11stApplication.isTablet) {
            boundary /= 2;
        }

        drawer_handle_icon.getLocationInWindow(xy);

        if(FlexScreen.getInstance().getScreenWidth() * 0.35f < event.getX()
                && FlexScreen.getInstance().getScreenWidth() * 0.65f > event.getX()
                && event.getRawY() > xy[1]
                && event.getRawY() < xy[1] + drawer_handle_icon.getHeight() + boundary) {
            return true;
        }

        return false;
    }


    public void showIndicator() {
        showingIndicator = true;
        if(connectingView==null) {
            connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.layout_loading_v1,null);

            ImageView loadingIcon = (ImageView)connectingView.findViewById(R.id.loadingIcon);
            AnimationDrawable anim = new AnimationDrawable();

            // Six frames of 300 ms each, looped, so one cycle of the spinner lasts 1.8 s. The
            // animation is built only when the view is first inflated.
            anim.addFrame(getResources().getDrawable(R.drawable.cn_load_01), 300);
            anim.addFrame(getResources().getDrawable(R.drawable.cn_load_02), 300);
            anim.addFrame(getResources().getDrawable(R.drawable.cn_load_03), 300);
            anim.addFrame(getResources().getDrawable(R.drawable.cn_load_04), 300);
            anim.addFrame(getResources().getDrawable(R.drawable.cn_load_05), 300);
            anim.addFrame(getResources().getDrawable(R.drawable.cn_load_06), 300);

            anim.setOneShot(false);
            loadingIcon.setImageDrawable(anim);

            anim.start();
        }

        // The view is added again only when it is detached, so a second showIndicator before
        // hideIndicator has no further effect.
        if(connectingView.getParent()==null) {
            FrameLayout option_drawer_root = ((FrameLayout)findViewById(R.id.option_drawer_root));
            option_drawer_root.addView(connectingView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

    }


    public ProductOptionDrawer.OnCellClickListener getOnCellClickListener() {
        return onCellClickListener;
    }


    /**
     * Returns the first group whose item list contains optNo, or null if no group does.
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
     * Within the first group containing optNo, clears "selected" from every item and marks only
     * the match with "Y". Other groups are left as they are, and an unknown optNo changes nothing.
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
     * Returns the first item marked selected in the group at groupIndex, or null if none is
     * marked.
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
     * Index of the first group that contains optNo, or -1 if none does.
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
     * The group after the one containing optNo, or null when that group is the last or optNo is
     * not found.
     */
    public JSONObject getNextOptionGroup(JSONArray optList, String optNo) throws UnsupportedEncodingException {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    if (i + 1 < optList.length()) {
                        return optList.optJSONObject(i + 1);
                    }
                }
            }
        }

        return null;
    }


    /**
     * Returns false when a type 5 row already holds this prdCompNo, and true otherwise.
     */
    public boolean canSelectAddOption(JSONArray optList, String prdCompNo) throws Exception {
        for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i).intValue() == 5) {
                if (prdCompNo.equals(((JSONObject) optionListAdapter.getListData().get(i)).optString("prdCompNo"))) {
                    return false;
                }
            }
        }
        return true;
    }


    //결합구성 중복체크 함수
    public boolean canSelectOption(JSONArray optList, String lastLeafOptNo) throws Exception {
        // Builds the full combination from the selected items of all groups except the last, plus
        // lastLeafOptNo. Example: 101 and 205 selected with leaf 330 gives "101,205,330". It
        // returns true early if an earlier group has nothing selected, and false if a type 4 row
        // already has that mixOptNo.
        String mixOptNoValue = "";

        for (int i = 0; i < optList.length(); i++) {
            JSONObject item = getSelectedOption(optList, i);
            if (i < optList.length() - 1) {
                if (item == null) {
                    return true;
                } else {
                    mixOptNoValue += (i > 0 ? "," : "") + item.optString("optNo");
                }
            } else {
                mixOptNoValue += (i > 0 ? "," : "") + lastLeafOptNo;
            }
        }

        for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (optionListAdapter.getListType().get(i).intValue() == 4) {
                if (mixOptNoValue.equals(((JSONObject) optionListAdapter.getListData().get(i)).optString("mixOptNo"))) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * True for items in the last group, false for items in earlier groups, and true when the item
     * is in no group.
     */
    public boolean isLeafOption(JSONArray optList, String optNo) {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    return (i == optList.length() - 1);
                }
            }
        }

        return true;


    }


    //옵션 선택 시 재고를 조회하고 선택 목록에 추가
    public void optionSelected(final JSONObject itemData, final boolean fis02) throws Exception {
        // Items with stckQty 0 are refused with the sold-out alert. Otherwise a stock query is
        // built from every group's name and its chosen item, with itemData standing in for the
        // last group. If an earlier group has no choice, an alert is shown and nothing is sent.
        if (itemData.optLong("stckQty") != 0L) {
            String url = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getStockInfoByOptNos.tmall?prdNo=" + data.optString("prdNo");
            final JSONArray optList = optData.optJSONArray("optList");
            final String fmixOptNo;
            String optNmListValue = "";
            String mixOptNoValue = "";
            String mixOptNmValue = "";

            for (int i = 0; i < optList.length(); i++) {
                JSONObject optGroup = optList.getJSONObject(i);
                JSONObject optItem = getSelectedOption(optList, i);

                if (i + 1 == optList.length()) {
                    optItem = itemData;
                }


                if (optItem == null) {
                    AlertUtil alert = new AlertUtil(getContext(), "이전 단계의 옵션을 먼저 선택해주세요.");
                    alert.show(Intro.instance);
                    return;
                }
                // Each name is URL-encoded on its own and the parts are joined with raw commas.
                // Example: groups "Color" and "Size" with choices "Red" and "M" give
                // optNmList=Color,Size and mixOptNm=Red,M.
                optNmListValue += (i > 0 ? "," : "") + URLEncoder.encode(optGroup.optString("optItemNm"), "UTF-8");
                mixOptNoValue += (i > 0 ? "," : "") + optItem.optString("optNo");
                mixOptNmValue += (i > 0 ? "," : "") + URLEncoder.encode(optItem.optString("dtlOptNm"), "UTF-8");
            }
            url += "&optNmList=" + optNmListValue;
            url += "&mixOptNo=" + mixOptNoValue;
            url += "&mixOptNm=" + mixOptNmValue;
            fmixOptNo = mixOptNoValue;

            JSONObject optGroup = getOptionGroup(optList, itemData.optString("optNo"));

            // selOptCnt is the full group count, and selOptTyp is the classification code of the
            // clicked item's group.
            url += "&selOptCnt=" + optList.length();
            url += "&selOptTyp=" + optGroup.optString("optClfCd");
            url += prdDtlTypCdParameter;

            showIndicator();
            StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        // On code 200 the item is marked selected and a type 4 row is built. Its
                        // display name joins every group's choice with " / ", and its price is the
                        // product's final price plus the last choice's addPrc. Example: "12,900"
                        // plus 1000 gives 13900. The stock number and quantity come from the
                        // response's optInfo.
                        if (resJson.getJSONObject("status").optInt("code") == 200) {
                            JSONArray optList = optData.optJSONArray("optList");
                            setOptionSelected(optList, itemData.optString("optNo"));

                            String optDispName = "";

                            JSONObject selectedJson = new JSONObject();
                            JSONArray inputTexts = new JSONArray();
                            selectedJson.put("inputText", inputTexts);

                            long add = 0;
                            for (int i = 0; i < optList.length(); i++) {
                                JSONObject optItem = getSelectedOption(optList, i);
                                optDispName += (i > 0 ? " / " : "") + optItem.optString("dtlOptNm");

                                if (i + 1 == optList.length()) {
                                    add = Long.parseLong(optItem.optString("addPrc"));
                                }
                            }

                            selectedJson.put("optDispName", optDispName);
                            selectedJson.put("optNo", itemData.optString("optNo"));
                            selectedJson.put("mixOptNo", fmixOptNo);
                            selectedJson.put("optQty", 1);
                            selectedJson.put("prdStckNo", resJson.optJSONObject("optInfo").optString("prdStckNo"));
                            selectedJson.put("stckQty", resJson.optJSONObject("optInfo").optString("stckQty"));
                            selectedJson.put("addPrc", itemData.optString("addPrc"));
                            long price = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", "")) + add;

                            selectedJson.put("price", price);


                            // addPosition becomes the index just before the first type 4 or 5 row.
                            // Example: types [2,2,4,5] give 2, so the newest choice appears above
                            // the older ones.
                            int addPosition = -1;
                            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                if (optionListAdapter.getListType().get(i).intValue() != 4 && optionListAdapter.getListType().get(i).intValue() != 5) {
                                    addPosition = i + 1;
                                } else {
                                    break;
                                }
                            }

                            JSONArray calList = optData.optJSONArray("calList");

                            JSONArray calTexts = new JSONArray();
                            selectedJson.put("calText", calTexts);

                            // With calculated options, the two calText values entered in the first
                            // calList entry and its calResult are copied into the new row.
                            if (calList.length() > 0) {
                                JSONObject calItem = calList.optJSONObject(0);
                                JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
                                calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");

                                JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

                                calTexts.put(list.optJSONObject(0).optString("calText"));
                                calTexts.put(list.optJSONObject(1).optString("calText"));

                                selectedJson.put("calResult", calcOptInfo.optString("calResult"));
                            }

                            optionListAdapter.getListType().add(addPosition, Integer.valueOf(4));
                            optionListAdapter.getListData().add(addPosition, selectedJson);
                            optionListAdapter.notifyDataSetChanged();

                            // Resets the popup for the next choice. Every selected flag is
                            // cleared, the first group is expanded and the later ones collapsed.
                            // For non-02 products the later groups' items are dropped, since they
                            // are fetched again for the next choice. Calculated inputs are cleared
                            // too.
                            for (int i = 0; i < optList.length(); i++) {
                                JSONArray optionItemList = optList.optJSONObject(i).optJSONArray("optItemList");
                                for (int j = 0; j < optionItemList.length(); j++) {
                                    JSONObject item = optionItemList.optJSONObject(j);
                                    item.remove("selected");
                                }
                                if (i > 0) {
                                    optList.optJSONObject(i).put("isClosed", "Y");
                                    if (!fis02) {
                                        optList.optJSONObject(i).put("optItemList", new JSONArray());
                                    }
                                } else {
                                    optList.optJSONObject(i).put("isClosed", "N");
                                }

                                if (calList.length() > 0) {
                                    calList.optJSONObject(0).put("isClosed", "Y");
                                    JSONObject calItem = calList.optJSONObject(0);
                                    JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
                                    calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");

                                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

                                    list.optJSONObject(0).remove("calText");
                                    list.optJSONObject(1).remove("calText");
                                    calcOptInfo.remove("calResult");
                                }
                            }

                            updatePrice();
                            requestCouponInfo();

                            hidePopupOptionSelectListView();

                            selectedJson.put("animationYN", "Y");
                            //애니메이션을 돌리기 위해 넣어준다.
                            ProductOptionSelectAdapter.lastShouldShowSoldOut = true;
                            ProductOptionSelectAdapter.lastSearchkeyword = "";

                        } else {
                            AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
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
        } else {
            // A zero stock value means the option cannot be chosen, and no request is sent.
            AlertUtil alert = new AlertUtil(getContext(), "해당 옵션은 품절등의 사유로 선택이 불가합니다");
            alert.show(Intro.instance);
        }
    }


    /**
     * Swaps the main list, the price layer, the bottom row and the top layout for the popup list,
     * its close view and its menu. The tooltip is turned off, and for one-click products with
     * tooltip text it is also saved as dismissed.
     */
    public void showPopupOptionSelectListView() {

        try {

            this.findViewById(R.id.viewClose).setVisibility(View.VISIBLE);
            this.findViewById(R.id.drawerTopMenuLayout).setVisibility(View.VISIBLE);
            this.optionPopupList.setVisibility(View.VISIBLE);
            this.optionList.setVisibility(View.GONE);
            this.price_layer.setVisibility(View.GONE);
            this.bottomRoot.setVisibility(View.GONE);
            this.findViewById(R.id.drawerTopLayout_B2).setVisibility(View.GONE);
            show11PayToopTip = false;

            if ("Y".equals(data.optString("oneClickPrdYn")) && data.optString("toolTip11pay").length() > 0) {
                UtilSharedPreferences.putBoolean(getContext(), "IS_TOOLTIP_11PAY", false);
            }


        } catch (Exception e) {
            Trace.e(e);
        }
    }


    /**
     * Reverses the main list, price and bottom row changes made by showPopupOptionSelectListView.
     */
    public void hidePopupOptionSelectListView() {


        this.findViewById(R.id.viewClose).setVisibility(View.GONE);
        this.findViewById(R.id.drawerTopMenuLayout).setVisibility(View.GONE);
        this.optionPopupList.setVisibility(View.GONE);
        this.optionList.setVisibility(View.VISIBLE);
        this.price_layer.setVisibility(View.VISIBLE);
        this.bottomRoot.setVisibility(View.VISIBLE);


    }


    public boolean isShowPopupOptionSelectListView() {
        return optionPopupList.getVisibility() == View.VISIBLE;
    }


    /**
     * Back press closes the popup first, then an open drawer. It returns false, leaving the press
     * to the caller, when neither is showing.
     */
    @Override
    public boolean consumeBackPress() {
        boolean result = false;
        if (isShowPopupOptionSelectListView()) {
            hidePopupOptionSelectListView();
            result = true;
        } else if (this.status == 1) {
            close();
            result = true;
        }

        return result;
    }



    public void hideIndicator() {
        showingIndicator = false;


        if (connectingView == null) {
            return;
        }

        if (connectingView.getParent() != null) {
            ((ViewGroup) connectingView.getParent()).removeView(connectingView);
        }
    }


    private interface QuavifenCallback {
        public void onSuccess();
    }


    /**
     * Sums the rows. Type 4 and 6 rows add price×qty to the count and price totals. Their amount
     * is the coupon total when a coupon applies, otherwise price×qty plus calResult×qty when
     * calculated options exist. Type 5 rows add price×qty. Example: a type 4 row at 10000×2 plus a
     * type 5 at 3000×1 shows "3" selected and 23000.
     */
    public void updatePrice() throws UnsupportedEncodingException {
        long totalPrice = 0;
        long count = 0;
        long totalAmt = 0;
        long totalDiscount = 0;
        long totalPlusDiscount = 0;
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {

            if (optionListAdapter.getListType().get(i) == 4) {

                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(i);
                totalPrice += (selectedOption.optLong("price") * selectedOption.optLong("optQty"));
                count += selectedOption.optLong("optQty");
                if (selectedOption.has("SELECTED_COUPON_TOTAL_AMT")) {
                    totalDiscount += selectedOption.optLong("SO_SELECTED_COUPON_DISCOUNT") + selectedOption.optLong("SELECTED_COUPON_DISCOUNT") + selectedOption.optLong("SELECTED_COUPON_BONUS_DISCOUNT");
                    totalPlusDiscount += selectedOption.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");
                    totalAmt += selectedOption.optLong("SELECTED_COUPON_TOTAL_AMT");
                }
                else {
                    totalAmt += (selectedOption.optLong("price") * selectedOption.optLong("optQty"));
                    // When calculated options exist and no coupon total is stored, each unit also
                    // carries the calculated price. Example: calResult 2500 with qty 2 adds 5000.
                    JSONArray joptList = optData.optJSONArray("calList");
                    if(joptList.length() > 0) totalAmt += (selectedOption.optLong("calResult") * selectedOption.optLong("optQty"));
                }

            } else if (optionListAdapter.getListType().get(i) == 6) {

                JSONObject noneOptSelelctedOption = (JSONObject) optionListAdapter.getListData().get(i);
                totalPrice += (noneOptSelelctedOption.optLong("price") * noneOptSelelctedOption.optLong("optQty"));
                count += noneOptSelelctedOption.optLong("optQty");
                if (noneOptSelelctedOption.has("SELECTED_COUPON_TOTAL_AMT")) {
                    totalDiscount += noneOptSelelctedOption.optLong("SO_SELECTED_COUPON_DISCOUNT") + noneOptSelelctedOption.optLong("SELECTED_COUPON_DISCOUNT") + noneOptSelelctedOption.optLong("SELECTED_COUPON_BONUS_DISCOUNT");
                    totalPlusDiscount += noneOptSelelctedOption.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");
                    totalAmt += noneOptSelelctedOption.optLong("SELECTED_COUPON_TOTAL_AMT");
                }
                else {
                    totalAmt += (noneOptSelelctedOption.optLong("price") * noneOptSelelctedOption.optLong("optQty"));
                    JSONArray joptList = optData.optJSONArray("calList");
                    if(joptList.length() > 0) totalAmt += (noneOptSelelctedOption.optLong("calResult") * noneOptSelelctedOption.optLong("optQty"));
                }
            } else if (optionListAdapter.getListType().get(i) == 5) {
                JSONObject addOptSelectedObj = (JSONObject) optionListAdapter.getListData().get(i);

                totalPrice += (addOptSelectedObj.optLong("price") * addOptSelectedObj.optLong("optQty"));
                totalAmt += (addOptSelectedObj.optLong("price") * addOptSelectedObj.optLong("optQty"));
                count += addOptSelectedObj.optLong("optQty");
            }
        }

        String addText = "";

        // The discount text is the plus-discount part, then " / " and the coupon part when both
        // exist, each formatted with commas.
        if ( totalPlusDiscount > 0 ) {
            addText = CellCreator.commaInEvery3Digit( Long.toString( totalPlusDiscount )) + "원 복수구매";
        }

        if ( totalDiscount == 0 ) {
            ((TextView)findViewById(R.id.option_discount_text)).setText(addText+"");

        }
        else {

            if ( !"".equals( addText ) ) {
                addText += " / ";
            }

            ((TextView)findViewById(R.id.option_discount_text)).setText(addText+CellCreator.commaInEvery3Digit( Long.toString( totalDiscount ) ) + "원 쿠폰 자동적용" );

        }
        ((TextView)findViewById(R.id.option_selected_count)).setText(Long.toString(count) + "개 선택됨");
        ((TextView)findViewById(R.id.option_total_price)).setText(CellCreator.commaInEvery3Digit(Long.toString(totalAmt - totalPlusDiscount)));

        // Once anything is selected, the pay tooltip is hidden. It is not shown again when the
        // count drops back to zero.
        if (count > 0)
        {
            findViewById(R.id.option_pay_tooltip).setVisibility(View.GONE);
        }

        optionListAdapter.notifyDataSetChanged();
    }


    /**
     * Static builder of the coupon query base from product fields. cpnAddParam is appended as is,
     * so it must already start with "&" and be encoded.
     */
    public static String couponInfoBaseParameter( JSONObject data, String prdNo ) {

        String url = "http://m.shop.example/MW/Product/productOptCupnPrcAjax.tmall?prdNo=" + prdNo;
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
     * Removes the delivery coupon number from every type 4 and 6 row. Returns true when at least
     * one row held a value other than "0".
     */
    @Override
    public boolean removeDlvCoupon() {

        boolean r = false;

        for( int j = 0; j < optionListAdapter.getListType().size(); j++ ) {

            if ((optionListAdapter.getListType().get(j) == 4) ||
                (optionListAdapter.getListType().get(j) == 6)) {

                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);

                if ( selectedOption.has("SELECTED_DLV_ISS_CUPN_NO") && !"0".equals( selectedOption.optString("SELECTED_DLV_ISS_CUPN_NO") ) ) {
                    r = true;
                }

                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");

            }
        }

        return r;
    }


    /**
     * Strips the coupon keys from type 4 and 6 rows and redraws prices at list price before asking
     * the server, so stale discounts are not shown while waiting. Because
     * SELECTED_COUPON_TOTAL_AMT is removed, updatePrice ignores the remaining SO_ discount keys. A
     * request is sent only for logged-in users outside period mode.
     */
    public void requestCouponInfo() throws UnsupportedEncodingException {

        for (int j = 0; j < optionListAdapter.getListType().size(); j++) {

            if ((optionListAdapter.getListType().get(j) == 4) ||
                (optionListAdapter.getListType().get(j) == 6)) {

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

        if ( Auth.getInstance().isLogin() && !isPeriodMode ) {

            String url = couponInfoBaseParameter( data, prdNo );

            for( int i = 0; i < optionListAdapter.getListType().size(); i++ ) {

                if (optionListAdapter.getListType().get(i) == 4) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(i);
                    url += ("&optionStckNo=" + selectedOption.optString("prdStckNo"));
                    url += ("&optionStock=" + selectedOption.optString("optQty"));
                    // Each type 4 row sends its extra price plus any calculated price. Example:
                    // addPrc 1000 with calResult 2500 gives optionPrc=3500. Type 6 rows send only
                    // the calculated price.
                    long addPrc = selectedOption.optLong("addPrc");
                    if(selectedOption.has("calResult")) addPrc += selectedOption.optLong("calResult");
                    url += ("&optionPrc=" + addPrc);
                } else if(optionListAdapter.getListType().get(i) == 6) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(i);
                    url += ("&optionStckNo=" + data.optString("totPrdStckNo"));
                    url += ("&optionStock=" + selectedOption.optString("optQty"));
                    long addPrc = 0;
                    if(selectedOption.has("calResult")) addPrc += selectedOption.optLong("calResult");
                    url += ("&optionPrc=" + addPrc);
                }

            }

            url += getCalParameter();

            StringRequestWithCookie couponInfoRequest = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject resJson = new JSONObject(response);

                        // This endpoint reports success with resultCode 200, unlike the other
                        // requests, which read status.code. Failures show status.d_message only
                        // when status is present.
                        if ( resJson.has("resultCode") && resJson.optInt("resultCode") == 200 ) {

                            updateCouponPrice( resJson );

                        }
                        else {
                            JSONObject status = resJson.optJSONObject("status");
                            if(status != null) {
                                AlertUtil alert = new AlertUtil(getContext(), status.optString("d_message"));
                                alert.show(Intro.instance);
                            }
                        }

                    }
                    catch( Exception e ) {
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

            VolleyInstance.getInstance().getRequestQueue().add(couponInfoRequest);

        }

    }


    /**
     * Each coupon result is matched to type 4 rows by prdStckNo equal to STOCK_NO. Type 6 rows
     * take every result in turn, so the last one wins. The one-click ban and changeCupnYN are
     * updated inside the row loop, so with no rows they stay as reset.
     */
    @Override
    public void updateCouponPrice( JSONObject couponReponse ) throws UnsupportedEncodingException, JSONException {

        JSONArray resultList = couponReponse.optJSONArray("result");

        // Cleared first, so a coupon that forbade one-click no longer blocks it once a new
        // response lacks such a coupon.
        has1ClickImpossibleCoupon = false;

        for (int i = 0; i < resultList.length(); i++) {

            JSONObject curObj = resultList.optJSONObject(i);

            long soDscAmt = curObj.optLong("SO_DSC_AMT");
            long dscAmt = curObj.optLong("ADD_DSC_AMT");
            long dscBonusAmt = curObj.optLong("BONUS_DSC_AMT");
            long plusDscAmt = curObj.optLong("PLUS_DSC_AMT");

            for (int j = 0; j < optionListAdapter.getListType().size(); j++) {

                if (optionListAdapter.getListType().get(j) == 4) {

                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);

                    if (selectedOption.optString("prdStckNo").equals(curObj.optString("STOCK_NO"))) {

                        selectedOption.put("SELECTED_COUPON_NO", curObj.optString("ADD_ISS_CUPN_NO"));
                        selectedOption.put("SELECTED_COUPON_BONUS_NO", curObj.optString("BONUS_ISS_CUPN_NO"));
                        selectedOption.put("SELECTED_COUPON_DISCOUNT", dscAmt);
                        selectedOption.put("SO_SELECTED_COUPON_DISCOUNT", soDscAmt);
                        selectedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDscAmt);
                        selectedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", dscBonusAmt);
                        selectedOption.put("SELECTED_DLV_ISS_CUPN_NO", curObj.optString("DLV_ISS_CUPN_NO"));
                        selectedOption.put("SELECTED_COUPON_TOTAL_AMT", curObj.optString("TOTAL_AMT"));

                    }

                }
                else if (optionListAdapter.getListType().get(j) == 6) {

                    JSONObject noneOptSelelctedOption = (JSONObject) optionListAdapter.getListData().get(j);

                    noneOptSelelctedOption.put("SELECTED_COUPON_NO", curObj.optString("ADD_ISS_CUPN_NO"));
                    noneOptSelelctedOption.put("SELECTED_COUPON_BONUS_NO", curObj.optString("BONUS_ISS_CUPN_NO"));
                    noneOptSelelctedOption.put("SELECTED_COUPON_DISCOUNT", dscAmt);
                    noneOptSelelctedOption.put("SO_SELECTED_COUPON_DISCOUNT", soDscAmt);
                    noneOptSelelctedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDscAmt);
                    noneOptSelelctedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", dscBonusAmt);
                    noneOptSelelctedOption.put("SELECTED_DLV_ISS_CUPN_NO", curObj.optString("DLV_ISS_CUPN_NO"));
                    noneOptSelelctedOption.put("SELECTED_COUPON_TOTAL_AMT", curObj.optString("TOTAL_AMT"));

                }

                // 1-Click 불가능 쿠폰 검사한다.
                if ( curObj.has( "SYRUP_CUPN_YN" ) && "N".equals( curObj.optString( "SYRUP_CUPN_YN" ) ) ) {
                    has1ClickImpossibleCoupon = true;
                }

                // changeCupnYN comes from the whole response, not from the row result, so every
                // pass writes the same value.
                if ( couponReponse.has("changeCupnYN") ) {
                    changeCupnYN = couponReponse.optString("changeCupnYN");
                }
                else {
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


    /**
     * Turning one-click on also turns the syrup flag off, so only one of the two payment shortcuts
     * is shown.
     */
    @Override
    public void shouldShow1Click(boolean shouldShow1Click) {

        if(shouldShow1Click) {
            this.shouldShowSyrupPay = false;
        }
        this.shouldShow1Click = shouldShow1Click;
    }


    /**
     * Only toggles the cart button's visibility. Whether the basket is allowed is decided by the
     * callers, such as open and onScroll.
     */
    @Override
    public void shouldShowCart(boolean showCart) {
        if(showCart) findViewById(R.id.option_cart_button).setVisibility(View.VISIBLE);
        else findViewById(R.id.option_cart_button).setVisibility(View.GONE);
    }

    
    @Override
    public void shouldShowPeriod(boolean showPeriod) {
        Trace.d("ProductOptionDrawerB2", "Not supported shouldShowPeriod()");
    }


    @Override
    public void updateGiftBtn() {
        Trace.d("ProductOptionDrawerB2", "Not supported updateGiftBtn()");
    }


    /**
     * Hidden when data is missing, the product has no gift option, or it is for visit pickup. Open
     * and not in gift mode: hidden. Open in gift mode: full width with text. Closed: a 48dp icon,
     * which is 144px at density 3.0.
     */
    private void updateGiftBtn(boolean isOpen) {
        FrameLayout gift_btn_layer = (FrameLayout)findViewById(R.id.option_gift_button);

        if(data == null || !"Y".equals(data.optString("giftYn")) || "Y".equals(data.optString("IS_BANGMUN"))) {
            gift_btn_layer.setVisibility(View.GONE);
            return;
        }

        // An open drawer outside gift mode shows the buy buttons instead, so the gift button would
        // take space with no effect.
        if(isOpen && !isGiftMode) {

            gift_btn_layer.setVisibility(View.GONE);

        } else {
            gift_btn_layer.setVisibility(View.VISIBLE);

            TextView txt = (TextView)gift_btn_layer.findViewById(R.id.option_gift_text);
            ImageView img = (ImageView)gift_btn_layer.findViewById(R.id.option_gift_icon);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gift_btn_layer.getLayoutParams();

            if(isGiftMode && isOpen) { // 옵션 펼쳐져 있을때
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                txt.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
            } else {
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                txt.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
            }
            gift_btn_layer.requestLayout();
        }
    }


    /**
     * Because && binds tighter, the label changes for the two named strings and for any text that
     * is neither the periodic-order label nor the gift label. Those two labels are never written
     * to the total text.
     */
    @Override
    public void setBtnBuyString(String buyString) {
        try {
            if("다운로드".equals(buyString) || "쇼킹딜앱 전용상품(쇼킹딜앱 실행)".equals(buyString)
                    || !"정기배송 신청".equals(buyString)
                    && !"선물하기".equals(buyString)){
                final TextView totalTxt = (TextView)findViewById(R.id.product_option_drawer_b2_total_txt);
                totalTxt.setText(buyString);
            }
        } catch (Exception e) {
            Trace.e("ProductOptionDrawerB2", e);
        }
    }


    /**
     * Runs quavifenCallback only when the queue lets the request through. With quaviFenYN "N" it
     * runs at once and no dialog is shown.
     */
    public void quavifen(final String serviceId, final String actionId, final QuavifenCallback quavifenCallback) {
        if ("N".equals(data.optString("quaviFenYN"))) { // Quavifen 미사용 시 바로 진행
            quavifenCallback.onSuccess();
            return;
        }

        // The queue dialog is shown before BEGIN, and results arrive as messages on this handler.
        // Continue events only read their data and keep the dialog up. Terminal events close it,
        // act on the result and call END.
        Quavifen.BEGIN(serviceId, actionId, QuavifenDialog.Show(Intro.instance),
                new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            msg.getData();
                            Quavifen.EvnetCode evt = Quavifen.EvnetCode.toEnum(msg.what);
                            Quavifen mQuavifen = (Quavifen) msg.obj;

                            if (evt.isContinue()) {
                                mQuavifen.getContinueData();
                                if (evt == Quavifen.EvnetCode.ContinueInterval) {
                                }
                            }
                            else {
                                // Every terminal event closes the dialog. Success and error both
                                // proceed, blocking only hides the loading indicator, and stop
                                // hides it and reports the cart animation as failed.
                                QuavifenDialog.Close();

                               /*
                                * Quavifen 의 처리에 대한 결과를 성공/실패(에러)로 판단한다.
                                *
                                * 서버에서 내려주는 서버 응답 코드로 판단하는 것이 아니며,
                                * Quavifen 자체적인 처리 결과를 성공/실패로 판단한다.
                                */
                                if (evt.isSuccess()) {
                                    // 성공적으로 처리 된 경우
                                    quavifenCallback.onSuccess();

                                    if (evt == Quavifen.EvnetCode.Success) {
                                        // 대기열 처리 없이 성공한 경우
                                    } else if (evt == Quavifen.EvnetCode.NotUsed) {
                                        // Activate Off 상태에서 성공한 경우
                                    } else if (evt == Quavifen.EvnetCode.Bypass) {
                                        // 생성된 Http Query 가 없지만 성공했다고 판단하는 경우
                                    } else if (evt == Quavifen.EvnetCode.ErrorBypass) {
                                        // 처리 중 에러가 발생했지만 성공했다고 판단하는 경우
                                    } else if (evt == Quavifen.EvnetCode.ExpressNumber) {
                                        // 신속 처리 번호가 발행 된 경우
                                    }
                                } else if (evt.isBlocking()) {
                                    // 대기열 차단(Blocking)에 걸린 경우
                                    hideIndicator();
                                    if (evt == Quavifen.EvnetCode.Block) {
                                        // 운영자에 설정에 의해 대기열이 차단된 경우
                                    } else if (evt == Quavifen.EvnetCode.IpBlock) {
                                        // IP 제한에 걸린 경우
                                    }
                                } else if (evt.isStop()) {
                                    // 대기열이 중지 된 경우
                                    hideIndicator();
                                    goCartCompleteAnimationFailed();
                                } else if (evt.isError()) {
                                    // 처리 중 에러가 발생하여 실패한 경우에도 진행한다.
                                    quavifenCallback.onSuccess();
                                }

                                // END runs after every terminal event, whatever its outcome, so
                                // the next quavifen call starts a fresh session.
                                Quavifen.END();
                            }

                        }catch(Exception e) {
                            Trace.e("ProductOptionDrawerB2", e);
                        }
                    }
                });
    }

    
    
    /**
     * Returns null only when URL-encoding throws. goBuy appends the parameter before calling this,
     * so the one-click and period URLs reach askSyrupPayPromotionIfShouldAndLogin as plain
     * endpoint URLs.
     */
    public String make1ClickPopupScheme(String url) {
        String spopupBrowserJson = "{\"url\":\"" + url + "\",\"title\":\"\",\"showTitle\":false,\"controls\":\"history\"}";
        try {
            // The popup scheme is built, but the given url is what gets returned.
            String popupScheme = "app://popupBrowser/open/" + URLEncoder.encode(spopupBrowserJson, "utf-8");
        } catch (Exception e) {
            Trace.e(e);
            url = null;
        }
        
        return url;
    }

    

    
    /**
     * Picks the target URL and either sends the user to login, with the URL saved as the next URL,
     * or logs the attempt and loads it. Period URLs override the other choices. After loading, the
     * listener is told whether this was a gift or a normal buy.
     */
    public void askSyrupPayPromotionIfShouldAndLogin(boolean isGift, boolean is1Click, boolean isSyrupPay, boolean isPeriod, String normarBuyUrl, String onclickBuyUrl, String periodicalOrderUrl) {
        String url = null;
        
        // The promotion route applies to the first plain buy of a one-click promotion product
        // only. The stored firstShow1ClickPromotion value makes it happen once per install; that
        // buy then goes to the one-click URL with ordType=ONECLICK.
        if(!isGift && !is1Click && shouldShow1Click && "Y".equals(data.optString("oneClickPromotionYn"))
            && UtilSharedPreferences.getString(getContext(), "firstShow1ClickPromotion", null) == null) {
            
            UtilSharedPreferences.putString(getContext(), "firstShow1ClickPromotion", "Y");
            url = onclickBuyUrl + "&ordType=ONECLICK";
            
        } else if(is1Click) {
            url = onclickBuyUrl;
            
        } else {
            url = normarBuyUrl;
            
        }
        
        if(isPeriod) {
            url = periodicalOrderUrl;
        }
        
        // Users who are not logged in reach the login screen with request code 79. The chosen URL
        // is stored on Intro first so it can be opened after login.
        if(!Auth.getInstance().isLogin()) {
            Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("URL", PreloadData.getInstance().getUrl("login"));
            
            Intro.instance.setNextUrl(url);
            Intro.instance.startActivityForResult(intent, 79);
            
        } else {
            if(is1Click) {
                GATracker.sendClickEvent("conversion", "구매시도", "원클릭");
                
            } else if(isGift) {
                GATracker.sendClickEvent("conversion", "구매시도", "선물하기");
                
            } else {
                GATracker.sendClickEvent("conversion", "구매시도", "기본");
                
            }
            
            try {
                String exceptionalEvent = "";
                
                GALastStamp productStamp = GALastStampManager.getInstance().getStampFor(prdNo);
                
                // A/B purchase tracking runs only when the product was reached from a keyword
                // search. The source cell type picks the event suffix; cells outside the listed
                // types leave it empty.
                if("검색>키워드".equals(productStamp.getFromContent())) {
                    int type = CellType.fromString(productStamp.getFromCell());
                    
                    if((type == 23)||(type == 32)||(type == 33)
                            ||(type == 261)||(type == 260)
                            ||(type == 262)||(type == 263)) {
                        
                        String productType = productStamp.getAddInfo1();
                        if("PLUS".equals(productType) || "COMMON".equals(productType)) {
                            exceptionalEvent = "검색상품";
                        } else if("TOP".equals(productType) || "HOT".equals(productType) || "POWER".equals(productType)) {
                            exceptionalEvent = "광고상품";
                        }
                        
                    } else if(type == 36) {
                        exceptionalEvent = "광고상품";
                    }
                    
                    List<String> expKeyList = new ArrayList<String>();
                    if(productStamp.getAbTest() != null) {
                        // Each experiment key is the text before "//" in its stamp. Example:
                        // "exp7//B" gives "exp7". Stamps that are null are skipped.
                        expKeyList.add(productStamp.getAbTest().split("//")[0]);
                    }
                    if(productStamp.getAbTest2() != null) {
                        expKeyList.add(productStamp.getAbTest2().split("//")[0]);
                    }
                    if(productStamp.getAbTest3() != null) {
                        expKeyList.add(productStamp.getAbTest3().split("//")[0]);
                    }
                    if(productStamp.getAbTest4() != null) {
                        expKeyList.add(productStamp.getAbTest4().split("//")[0]);
                    }
                    if(productStamp.getAbTest5() != null) {
                        expKeyList.add(productStamp.getAbTest5().split("//")[0]);
                    }
                    
                    JSONObject abTestParam = ABTestCondition.constructParam(null, productStamp);
                    
                    ABTest.fliteredTrack("구매시도_" + exceptionalEvent, expKeyList, abTestParam);
                }
                
                if(is1Click) {
                    Log20Tracker.sendEvent(new Log20("click.draw.syrup_pay"));
                    
                } else {
                    Log20Tracker.sendEvent(new Log20("click.draw.buy_now"));
                    
                }
                
            } catch(Exception e) {
                Trace.e(e);
            }
            
            HBComponentManager.getInstance().loadUrl(url);
            
            if(isGift) {
                listener.onGiftMove();
                
            } else {
                listener.onBuyMove();
                
            }
        }
    }

    
    
    /**
     * The indicator is shown now and hidden in the quavifen success callback, where all buying
     * work happens, or by quavifen when the queue blocks or stops. data must hold a "quaviFenId"
     * object, or this throws before quavifen is called.
     */
    public void goBuy(final boolean isGift, final boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {
        showIndicator();
        
        // The order queue ids come from data's quaviFenId: serviceId with orderId. goCart uses
        // basketId instead.
        JSONObject quavifen = data.optJSONObject("quaviFenId");
        
        quavifen(quavifen.optString("serviceId"), quavifen.optString("orderId"), new QuavifenCallback() {
            public void onSuccess() {
                try {
                    hideIndicator();
                
                    // Made-to-order products (oemPrdYn "Y") need the user to agree in a dialog
                    // first. Cancel ends the flow with nothing loaded.
                    if("Y".equals(data.optString("oemPrdYn"))) {
                        AlertUtil alert = new AlertUtil(getContext(), "해당상품은 고객님의 주문사항에 맞춰 제작되는 상품이므로 판매자의 의사에 반하여 취소 및 교환, 반품이 불가능 합니다.(상품하자시 제외)\n이에 동의하시는 경우 동의버튼을 선택해주세요.");
                        alert.setPositiveButton("동의", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String parameter = constructOptionParameter(isGift, isSyrupPay, isPeriod);
                                    
                                    // The plain buy URL comes from quaviFenId.buyUrl, while
                                    // one-click and periodic URLs come from top-level keys. All
                                    // three get the option parameter after "?".
                                    String normarBuyUrl = data.optJSONObject("quaviFenId").optString("buyUrl") + "?" + parameter;
                                    String onclickBuyUrl = make1ClickPopupScheme(data.optString("oneClickBuyUrl") + "?" + parameter);
                                    String periodicalOrderUrl = make1ClickPopupScheme(data.optString("periodicalOrderUrl") + "?" + parameter);
            
                                    // An open popup browser is hidden before the order page loads,
                                    // so the order page is not left behind it.
                                    if(SPopupBrowserManager.getInstance().isShowing()) {
                                        SPopupBrowserManager.getInstance().hideBrowser(null);
                                    }
                                    
                                    askSyrupPayPromotionIfShouldAndLogin(isGift, is1Click, isSyrupPay, isPeriod, normarBuyUrl, onclickBuyUrl, periodicalOrderUrl);
                                } catch(Exception e) {
                                    Trace.e("ProductOptionDrawerB2", e);
                                }
                            }
                        });
                        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.show(Intro.instance);
                        
                    } else {
                        String parameter = constructOptionParameter(isGift, isSyrupPay, isPeriod);
                    
                        String normarBuyUrl = data.optJSONObject("quaviFenId").optString("buyUrl") + "?" + parameter;
                        String onclickBuyUrl = make1ClickPopupScheme(data.optString("oneClickBuyUrl") + "?" + parameter);
                        String periodicalOrderUrl = make1ClickPopupScheme(data.optString("periodicalOrderUrl") + "?" + parameter);
                    
                        if(SPopupBrowserManager.getInstance().isShowing()) {
                            SPopupBrowserManager.getInstance().hideBrowser(null);
                        }
                        
                        askSyrupPayPromotionIfShouldAndLogin(isGift, is1Click, isSyrupPay, isPeriod, normarBuyUrl, onclickBuyUrl, periodicalOrderUrl);
                    }
                } catch(Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });
    }

    
    
    
    /**
     * Dismisses any previous cart dialog before showing a new one, so at most one cart dialog is
     * showing.
     */
    public void goCartCompleteAnimation() {
        if(cartDialog != null) {
            cartDialog.dismiss();
        }
        
        cartDialog = new CartAnimationDialog(Intro.instance);
        cartDialog.show();
    }

    
    
    public void goCartCompleteAnimationFinished() {
        cartDialog.loadingFinished();
        cartDialog = null;
    }

    
    
    /**
     * Used on every cart failure path, including network errors and non-200 basket replies. The
     * null check allows calls when no dialog was started.
     */
    public void goCartCompleteAnimationFailed() {
        if(cartDialog != null) {
            cartDialog.dismiss();
        }
        cartDialog = null;
    }

    
    
    /**
     * Adds the rows to the basket through the quavifen gate. Parameters are rebuilt inside the
     * success callback, and the request goes as GET or POST depending on their length.
     */
    public void goCart(final boolean isGift) throws UnsupportedEncodingException {
        JSONObject quavifen = data.optJSONObject("quaviFenId");
        
        // Uses the basket quavifen id, unlike goBuy, which uses orderId. data must hold
        // "quaviFenId".
        quavifen(quavifen.optString("serviceId"), quavifen.optString("basketId"), new QuavifenCallback() {
            public void onSuccess() {
                try {
                    String parameter = constructOptionParameter(isGift, false, false);
                    
                    // Example: an 8191-character parameter is sent as GET in the URL, while 8192
                    // or more goes as a POST body, the same threshold as the cart button's check
                    // request.
                    boolean isHttpMethodGet = true;
                    
                    // Long parameter lists are sent in a POST body instead of the query string.
                    if(parameter != null && parameter.length() >= 8192) {
                        isHttpMethodGet = false;
                    }
                    
                    String requUrl = "https://m.shop.example/MW/api/app/store/product/insertBasketJSON.do";
                    int method = Request.Method.POST;
                    
                    if(isHttpMethodGet) {
                        requUrl += "?" + parameter;
                        method = Request.Method.GET;
                    }
                    
                    final String url = requUrl;
                    
                    Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + method + ", param len=" + (parameter != null ? parameter.length() : 0));
                    
                    StringRequestWithCookie requestOption = new StringRequestWithCookie(method, getContext(), url, "UTF-8", new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {
                                JSONObject resJson = new JSONObject(response);
                                
                                // On code 200 the animation finishes and the analytics, the
                                // commerce event and the listener run. The commerce event uses the
                                // GA lists that constructOptionParameter just refilled. Failures
                                // in that logging are only traced.
                                if(resJson.getJSONObject("status").optInt("code") == 200) {
                                    goCartCompleteAnimationFinished();
                                    
                                    try {
                                        Answers.getInstance().logAddToCart(new AddToCartEvent().putCustomAttribute("위치", "상품상세"));
                                        
                                        GATracker.commerceCompleteCart(prdNo, gaCommerceProductName, gaCommercePrice, gaCommerceSellerNo, gaCommerceQuantity, gaCommerceOptionName); 
                                        listener.onCartComplete();
                                        
                                    } catch(Exception e) {
                                        Trace.e(e);
                                    }
                                    
                                } else if(resJson.getJSONObject("status").optInt("code") == 401) {
                                    // A 401 opens login with request code 79 and stops the cart
                                    // animation. The basket is not retried after login.
                                    String url = PreloadData.getInstance().getUrl("login");
            
                                    Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("URL", url);
                                    Intro.instance.startActivityForResult(intent, 79);
                                    
                                    goCartCompleteAnimationFailed();
                                    
                                } else {
                                    String msg = resJson.getJSONObject("status").optString("d_message");
                                    
                                    AlertUtil alert = new AlertUtil(getContext(), msg);
                                    alert.show(Intro.instance);
                                    
                                    goCartCompleteAnimationFailed();
                                    
                                    // Other codes show the server message and also report a bug
                                    // event with that message and the request URL.
                                    GATracker.sendEventBug("CART_FAIL", msg + " - " + url);
                                }
                            } catch(Exception e) {
                                Trace.e("ProductOptionDrawerB2", e);
                                goCartCompleteAnimationFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError e) {
                            goCartCompleteAnimationFailed();
                        }
                    });
                    
                    if(!isHttpMethodGet) {
                        requestOption.setBody(parameter);
                    }
                    
                    VolleyInstance.getInstance().getRequestQueue().add(requestOption);
                } catch(Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
            }
        });
    }

    
    
    
    /**
     * For each type 4 or 6 row and each calList entry, appends the encoded display name and an
     * encoded text of "itemNo:value" pairs joined by "|". Example: items 11 and 12 with calText
     * ["120","80"] give "11:120|12:80". An empty calList returns an empty string.
     */
    public String getCalParameter() throws UnsupportedEncodingException {
        String r = "";
        
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4
                || optionListAdapter.getListType().get(i) == 6) {
                
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                
                for(int j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    
                    r += "&calcOptionName=" + URLEncoder.encode(ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption), "UTF-8");
                    
                    String calcOptionText = "";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for(int k = 0; k < list.length(); k++) {
                        if(k > 0) {
                            calcOptionText += "|";
                            
                        }
                        // The row's calText is read by position k. A row without calText would
                        // fail here, so calculated rows need their calText array, which
                        // optionSelected creates.
                        calcOptionText += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);  
                    }
                    
                    r += "&calcOptionText=" + URLEncoder.encode(calcOptionText, "UTF-8");
                }
            }
        }
        
        return r;
    }

	
    // Builds the query-string parameters for the current option selection.
    public String constructOptionParameter(boolean isGift, boolean isSyrup, boolean isPeriod) throws UnsupportedEncodingException {
    	// The result starts with "&", so callers that add it after "?" produce "?&prdNo=...".
    	// Building it also refills the five GA lists as a side effect.
    	String r = "";

        // 상품 번호
        r += "&prdNo="+ data.optString("prdNo");

        gaCommerceProductName.clear();
		gaCommercePrice.clear();
		gaCommerceSellerNo.clear();
		gaCommerceQuantity.clear();
		gaCommerceOptionName.clear();

        // 선택옵션
        String optQtyString = "";
        String optPrcString = "";
        String optionParameter="";
        JSONObject item;
        String optArr;
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                // optQtyString adds each type 4 or 6 row's quantity followed by ":=:", for example
                // "2:=:1:=:". optPrcString does the same with addPrc for type 4 rows and price for
                // type 6.
                optQtyString += item.optString("optQty")+":=:";
                optPrcString += item.optString("addPrc")+":=:";

                optionParameter += "&optionPrc="+item.optString("addPrc");
                optionParameter += "&optionStock="+item.optString("optQty");
                optionParameter += "&optionStckNo="+item.optString("prdStckNo");
                optionParameter += "&optionStockHid="+item.optString("stckQty");
                
                optArr = "";
                // Each comma-separated part of mixOptNo must have the form "x:y" and becomes
                // "0_x!=!y_%20@=@". The row's optNo and a comma follow. Example: part "10:20" with
                // optNo 20 gives "0_10!=!20_%20@=@20,".
                String[] mixOptNo = item.optString("mixOptNo").split(",");
                for (String str : mixOptNo) {
                    optArr += "0_" + str.split(":")[0] + "!=!";
                    optArr += str.split(":")[1] + "_%20@=@";
                }
                optArr += item.optString("optNo") + ",";               
                optionParameter += "&optArr="+URLEncoder.encode(optArr, "UTF-8");
                
                gaCommerceProductName.add(data.optString("prdNm"));
                long addPrc = item.optLong("addPrc");
                // The analytics price is the product's final price plus the row's extra price.
                // Example: "12,900" with addPrc 1000 gives "13900".
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", ""));
                gaCommercePrice.add(Long.toString(addPrc + finalDscPrc));
                gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
                gaCommerceQuantity.add(item.optString("optQty"));
                gaCommerceOptionName.add(item.optString("optDispName"));
            }
            else if(optionListAdapter.getListType().get(i) == 6) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                optQtyString += item.optString("optQty")+":=:";
                optPrcString += item.optString("price")+":=:";

                optionParameter += "&optionPrc="+item.optString("price");
                optionParameter += "&optionStock="+item.optString("optQty");
                optionParameter += "&optionStckNo="+data.optString("totPrdStckNo");
                optionParameter += "&optionStockHid="+data.optString("totStock");
                
                gaCommerceProductName.add(data.optString("prdNm"));
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", ""));
				gaCommercePrice.add(Long.toString(finalDscPrc));
				gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
				gaCommerceQuantity.add(item.optString("optQty"));
				gaCommerceOptionName.add(item.optString("optDispName"));
            }
        }
        r += "&optQtyString="+URLEncoder.encode(optQtyString, "UTF-8");
        r += "&optPrcString="+URLEncoder.encode(optPrcString, "UTF-8");

        // 조합옵션
        String optString = "";
        String optionTextParameter="";
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                // optString repeats the combination segments for each type 4 row. It then adds
                // "1_" entries for text inputs and "2_" entries for calculated inputs, and closes
                // the row with ":=:". Example row with one input:
                // "0_10!=!20_%20@=@1_<itemNo>_<text>@=@:=:".
                String[] mixOptNo = item.optString("mixOptNo").split(",");
                for (String str : mixOptNo) {
                    optString += "0_" + str.split(":")[0] + "!=!";
                    optString += str.split(":")[1] + "_%20@=@";                        
                }
                // text input
                JSONArray inputList = optData.optJSONArray("inputList");
                for (int j = 0; j < inputList.length(); j++) {
                    JSONObject textOptItem = inputList.optJSONObject(j);
                    JSONArray inputTextInSelectedOption = item.optJSONArray("inputText");
                    optString += "1_" + textOptItem.optString("optItemNo");
                    // The input text is URL-encoded here and the whole optString is encoded again
                    // at the end. After the server decodes the parameter once, the text is still
                    // encoded.
                    optString += "_" + URLEncoder.encode(inputTextInSelectedOption.optString(j), "UTF-8") + "@=@";
                    
                    optionTextParameter += "&optionText="+URLEncoder.encode(inputTextInSelectedOption.optString(j), "UTF-8");
                    optionTextParameter += "&optionName="+URLEncoder.encode(textOptItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo="+URLEncoder.encode(textOptItem.optString("optItemNo"), "UTF-8");
                }
                // Calculated entries use "⊥" to separate the display name from the "itemNo:value"
                // pairs, and "@=@" to end each entry.
                JSONArray calList = optData.optJSONArray("calList");
                for (int j = 0; j < calList.length(); j++) {
                	JSONObject calOptItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_" + calOptItem.optString("optItemNo");
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    optString += "⊥";
                    
                    JSONArray list = calOptItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
						if (k > 0) {
							optString += "|";
						}
						optString += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);
					}
                    
                    optString += "@=@";
                }
                optString += ":=:";
            }
            else if(optionListAdapter.getListType().get(i) == 6) {
                optString += "";
                
                // text input
                boolean hasTextInput = false;
                // Type 6 rows take text inputs from the inputList entries themselves rather than
                // from the row. Their calculated entries carry an empty item number, as
                // "2__<name>".
                JSONArray inputList = optData.optJSONArray("inputList");
                for (int j = 0; j < inputList.length(); j++) {
                    JSONObject textOptItem = inputList.optJSONObject(j);
                    optString += "1_" + textOptItem.optString("optItemNo");
                    optString += "_" + URLEncoder.encode(textOptItem.optString("inputText"), "UTF-8") + "@=@";
                    
                    optionTextParameter += "&optionText="+URLEncoder.encode(textOptItem.optString("inputText"), "UTF-8");
                    optionTextParameter += "&optionName="+URLEncoder.encode(textOptItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo="+URLEncoder.encode(textOptItem.optString("optItemNo"), "UTF-8");
                    
                    hasTextInput = true;
                }
                if(inputList.length() > 0) {
                    if(!hasTextInput) {
                        optString += "1_";
                    }
                    
                    optString += ":=:";
                }
                
                item = (JSONObject)optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                for (int j = 0; j < calList.length(); j++) {
                	JSONObject calOptItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_";
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    optString += "⊥";
                    JSONArray list = calOptItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
						if (k > 0) {
							optString += "|";
						}
						optString += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);
					}                    
                }
            }
        }
        r += getCalParameter();
        // Calculated values travel twice: as calcOption parameters from getCalParameter, and
        // inside optString.
        r += "&optString="+URLEncoder.encode(optString, "UTF-8");
        r += optionTextParameter;
        
        // 추가구성상품
        String addArrPrdNoString = "";
        String addPrdParameter="";

        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 5) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                // Each add-on row adds "prdNo:prdCompNo:qty:stckNo_", for example
                // "500:77:1:9001_". This string is appended without encoding.
                addArrPrdNoString += item.optString("prdNo")+":"+item.optString("prdCompNo")+":";
                addArrPrdNoString += item.optString("optQty")+":"+item.optString("prdStckNo")+"_";
                
                addPrdParameter += "&addPrdQty=" + 			item.optString("optQty");
                addPrdParameter += "&addPrdStckNo=" + 		item.optString("prdStckNo");
                addPrdParameter += "&addCurrStokQty=" + 	item.optString("stckQty");
            }
        }
        r += "&addArrPrdNoString="+addArrPrdNoString;
        r += addPrdParameter;
        
        // 구매수량파라미터 & 가격
        r += optionParameter;
        r += "&selPrc="+data.optJSONObject("prdPrice").optString("selPrc");

        // 옵션카운트
        int selOptCnt = 0;
        // The counts come from optData's lists. Example: 2 groups and 1 text input give
        // optCnt=3&insOptCnt=1&selOptCnt=2. Calculated options are not counted.
        int insOptCnt = 0;
        if(optData.has("inputList")) {
            insOptCnt = optData.optJSONArray("inputList").length();
        }
        if(optData.optJSONArray("optList").length() > 0) {
            selOptCnt = optData.optJSONArray("optList").length();
        }
        int optCnt = selOptCnt + insOptCnt;
        r += "&optCnt="+optCnt+"&insOptCnt="+insOptCnt+"&selOptCnt="+selOptCnt+"";

        // 기타 파라미터
        r += "&incommingCode="+data.optString("incommingCode");

        // The delivery cost type is 02 when IS_CHAKBUL is "Y" and 01 otherwise. The coupon popup
        // URL uses the same rule.
        if("Y".equals(data.optString("IS_CHAKBUL"))) {
            r += "&prdDlvCstStlTyp=02";
        } else {
            r += "&prdDlvCstStlTyp=01";
        }

        r += "&iscpn=N";
        r += "&lDispCtgrNo="+data.optString("lDispCtgrNo");
        r += "&dispCtgrNo="+data.optString("dispCtgrNo");

        if("Y".equals(data.optString("IS_BANGMUN"))) {
            r += "&prdVisitDlvYn=Y";
        } else {
            r += "&prdVisitDlvYn=N";
        }

        r += "&selMthdCd="+data.optString("selMthdCd");
        r += "&prdAppmtDbDlvCd="+"01";
        
        // 마트 상품 파라미터
        if("Y".equalsIgnoreCase(data.optString("martPrdYn"))) {
        	// Mart products add store and mail information. A promotion adds the layer at
        	// SELECTED_DUM_INDEX; without that key the index is -1 and no layer matches.
        	JSONObject martInfo = data.optJSONObject("martInfo");
        	r += "&isMart=Y";
        	r += "&strNo="+martInfo.optString("strNo");
        	r += "&mailNo="+martInfo.optString("mailNo");
        	r += "&mailNoSeq="+martInfo.optString("mailNoSeq");
        	
        	JSONObject prdPromotion = data.optJSONObject("prdPromotion");
        	if (prdPromotion != null) {
        		int selectedDumIndex = -1;
        		if(data.has("SELECTED_DUM_INDEX")) {
        			selectedDumIndex = data.optInt("SELECTED_DUM_INDEX");
        		}
        		
        		JSONArray list = prdPromotion.optJSONArray("promotionLayer");
        		for (int i = 0; list != null && i < list.length(); i++) {
					if (i == selectedDumIndex) {
						JSONObject prdPromotionLayer = list.optJSONObject(i);
						r += "&martPrmtSeq=" + prdPromotionLayer.optString("martPrmtSeq");
						r += "&martPrmtNm="+URLEncoder.encode(prdPromotionLayer.optString("martPrmtNm"), "UTF-8");
						r += "&martPrmtCd=" + prdPromotionLayer.optString("martPrmtCd");						
						break;
					}
				}
			}						
		}
        
        // add option total price
        long addAllSelPrc = 0;
        // Sums quantity×price over type 4, 6 and 5 rows and ignores coupons. Example: 2×13900 plus
        // 1×3000 gives addAllSelPrc=30800.
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4 || 
            	optionListAdapter.getListType().get(i) == 6 ||
            	optionListAdapter.getListType().get(i) == 5 ) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                addAllSelPrc += item.optLong("optQty") * item.optLong("price");
            }
        }
        
        r += "&addAllSelPrc="+addAllSelPrc;

        // 선물하기 파라미터
        if(isGift) {
            r += "&SendGiftYn="+"Y";
        }

        // 시럽페이 파라미터
        if(isSyrup) {
            r += "&syrupPayYn="+"Y";
        }

        // 쿠폰 발행번호
        boolean dlvCupnIssNoAdded = false;
        // Each type 4 or 6 row sends its two coupon ids, empty when missing. The delivery coupon
        // is taken only from the first such row, defaulting to "0".
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1="+ (item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2="+(item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if(!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo="+(item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            }
            else if(optionListAdapter.getListType().get(i) == 6) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1="+(item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2="+(item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if(!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo="+(item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            }
        }
        
		// buyParameter from the product data is appended as is, so it must already start with "&"
		// and be encoded.
		if (data.has("buyParameter")) {
			r += data.optString("buyParameter");
		}

		if (changeCupnYN != null) {
			r += "&changeCupnYN=" + changeCupnYN;
		}

        return r;
    }


    /**
     * Sends the cart tracking logs for the current rows. Price and quantity are summed over type
     * 4, 5 and 6 rows. Option arrays are built for the recopick URL and for a Log20
     * click.draw.cart event, and ad URLs are filled in. Any failure is only traced.
     */
    public void adCartCd(JSONObject data) {

        long price = 0;
        long qty = 0;
        try {
            long collooseo_price = 0;
            JSONArray selectedOptionColloseo = new JSONArray();
            JSONArray selectedOptionLog20 = new JSONArray();
            JSONArray addOptionLog20 = new JSONArray();

            JSONObject prdLogData = data.optJSONObject("prdLogData");

            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                int type = optionListAdapter.getListType().get(i);

                if (type == 5) {
                    JSONObject mainObj = (JSONObject) optionListAdapter.getListData().get(i);
                    price += (mainObj.optLong("price") * mainObj.optLong("optQty"));
                    collooseo_price += (mainObj.optLong("price") * mainObj.optLong("optQty"));
                    qty += mainObj.optLong("optQty");

                    JSONObject addOption = new JSONObject();
                    addOption.put("product_no", mainObj.optString("prdNo"));
                    addOption.put("product_name", mainObj.optString("optDispName"));
                    addOption.put("product_price", mainObj.optString("addCompPrc"));
                    addOption.put("product_quantity", String.valueOf(mainObj.optLong("optQty", 0)));
                    addOption.put("add_product_yn", "Y");
                    addOption.put("add_product_no", mainObj.optString("prdCompNo"));
                    addOption.put("main_product_no", prdLogData != null ? prdLogData.optString("product_no") : "");
                    addOptionLog20.put(addOption);

                } else if (type == 4 || type == 6) {
                    JSONObject mainObj = (JSONObject) optionListAdapter.getListData().get(i);
                    price += (mainObj.optLong("price") * mainObj.optLong("optQty"));
                    qty += mainObj.optLong("optQty");

                    // Type 4 and 6 rows count their coupon total when one is stored, otherwise
                    // price×qty.
                    if (mainObj.has("SELECTED_COUPON_TOTAL_AMT")) {
                        collooseo_price += mainObj.optLong("SELECTED_COUPON_TOTAL_AMT");
                    } else {
                        collooseo_price += (mainObj.optLong("price") * mainObj.optLong("optQty"));
                    }

                    JSONObject strOptObj = new JSONObject();
                    strOptObj.put("stck_no", mainObj.optString("prdStckNo"));
                    strOptObj.put("opt_no", mainObj.optString("mixOptNo"));
                    strOptObj.put("name", mainObj.optString("optDispName"));
                    strOptObj.put("qty", mainObj.optString("optQty"));
                    selectedOptionColloseo.put(strOptObj);

                    JSONObject optionObj = new JSONObject();
                    optionObj.put("stock_no", mainObj.optString("prdStckNo"));
                    optionObj.put("option_no", mainObj.optString("mixOptNo"));
                    optionObj.put("option_name", mainObj.optString("optDispName"));
                    optionObj.put("option_quantity", mainObj.optString("optQty"));
                    selectedOptionLog20.put(optionObj);
                }
            }

            String strUrl;

            // Placeholders in recopickLogUrl: {{actionType}} becomes "basket", {{count}} the total
            // quantity, and {{optionInfo}} the URL-encoded JSON array of the chosen options, or
            // empty when there are none.
            if (data.has("recopickLogUrl") && !"".equals(data.optString("recopickLogUrl"))) {
                strUrl = data.optString("recopickLogUrl");
                strUrl = strUrl.replace("{{actionType}}", "basket");
                strUrl = strUrl.replace("{{count}}", String.valueOf(qty));
                String strSelOptionColloseo = "";
                if (selectedOptionColloseo.length() > 0) {
                    strSelOptionColloseo = URLEncoder.encode(selectedOptionColloseo.toString(), "utf-8");
                }

                strUrl = strUrl.replace("{{optionInfo}}", strSelOptionColloseo);

                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }

            // The Log20 event is sent only when prdLogData exists and at least one type 4 or 6 row
            // is present. options is written into the prdLogData object held by data, and the main
            // product entry comes after the add-on entries.
            if (prdLogData != null && selectedOptionLog20 != null && selectedOptionLog20.length() > 0) {
                prdLogData.put("options", selectedOptionLog20);

                addOptionLog20.put(prdLogData);

                JSONObject carteRootObj = new JSONObject();
                carteRootObj.put("product_object", addOptionLog20);

                Log20 log = new Log20("click.draw.cart");
                log.putBody(39, carteRootObj);

                Log20Tracker.sendEvent(log);
            }

            // 광고용
            if (data.has("syrupAdLogUrl") && !"".equals(data.optString("syrupAdLogUrl"))) {
                // {{total_sales}} is the summed price×qty of all rows, without coupons, and
                // {{deviceUId}} is left empty.
                strUrl = data.optString("syrupAdLogUrl").replace("{{action}}", "basket");
                strUrl = strUrl.replace("{{count}}", String.valueOf(qty));
                strUrl = strUrl.replace("{{total_sales}}", String.valueOf(price)).replace("{{deviceUId}}", "");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }

            // 외부광고 전환용
            if (data.has("ad11stPrdLogUrl") && !"".equals(data.optString("ad11stPrdLogUrl"))) {
                // {{logTime}} is the current time in milliseconds, so each conversion log carries
                // a distinct time.
                strUrl = data.optString("ad11stPrdLogUrl").replace("{{actionType}}", "basket");
                strUrl = strUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }

            // 핫클릭 페어링 추천 장바구니 클릭 로그
            if (data.has("hotClickPairingLogUrl") && !"".equals(data.optString("hotClickPairingLogUrl"))) {
                strUrl = data.optString("hotClickPairingLogUrl").replace("{{method}}", "cart");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }
        } catch (Exception e) {
            Trace.e("ProductOptionDrawerB2", e);
        }
    }


    /**
     * Sends only the external ad conversion log, with actionType "order" and the current time in
     * milliseconds.
     */
    public void adBuyCd(JSONObject data) {
        try {
            String strUrl;

            // 외부광고 전환용
            if (data.has("ad11stPrdLogUrl") && !"".equals(data.optString("ad11stPrdLogUrl"))) {
                strUrl = data.optString("ad11stPrdLogUrl").replace("{{actionType}}", "order");
                strUrl = strUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }

        } catch (Exception e) {
            Trace.e("ProductOptionDrawerB2", e);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    /**
     * Chooses an option from outside once option data is ready. The work is stored as the
     * callback: it runs now if the data is loaded, otherwise after initRequestIfNotYet succeeds.
     * The footer view and the tooltip are hidden first.
     */
    @Override
    public void putOption(String stckNo, final String optNm) {

        try {

            findViewById(R.id.product_optionview_cpufooterview).setVisibility(View.GONE);
            show11PayToopTip = false;

            callback = new OnInitRequestCallback() {
                @Override
                public void onComplete() {
                    try {
                        final JSONArray opts = optData.optJSONArray("optList");

                        // Multi-group products, or a stckNo of "0", match the first group by
                        // dtlOptNm. Single-group products match by stckNo instead.
                        if (opts.length() > 1 || "0".equals(stckNo)) {
                            final JSONArray options = opts.optJSONObject(0).optJSONArray("optItemList");
                            for (int j = 0; j < options.length(); j++) {
                                JSONObject option = options.optJSONObject(j);

                                if (option.optString("dtlOptNm").equals(optNm)) {
                                    boolean canSelect = canSelectOption(optData.optJSONArray("optList"), option.optString("optNo"));
                                    if (!canSelect) {
                                        AlertUtil alert = new AlertUtil(getContext(),
                                                "\uc774\ubbf8 \uc120\ud0dd\ub418\uc5b4 \uc788\ub294 \uc635\uc158\uc785\ub2c8\ub2e4.");
                                        alert.show(Intro.instance);
                                        return;
                                    }

                                    // Opening the popup through cell define 3 loads the popup
                                    // adapter first. The popup's case 2 then handles the item as
                                    // if it had been tapped, and the drawer opens if it is still
                                    // closed.
                                    onCellClickListener.onClick(3, -1, -1, null);
                                    onPopupCellClickListener.onClick(2, -1, -1, option);
                                    if (!isOpened()) open();
                                    return;
                                }
                            }
                        } else if (opts.length() > 0) {
                            final JSONArray options = opts.optJSONObject(0).optJSONArray("optItemList");
                            for (int j = 0; j < options.length(); j++) {
                                JSONObject option = options.optJSONObject(j);

                                if (stckNo.equals(option.optString("stckNo"))) {
                                    boolean canSelect = canSelectOption(optData.optJSONArray("optList"), option.optString("optNo"));
                                    if (!canSelect) {
                                        AlertUtil alert = new AlertUtil(getContext(),
                                                "\uc774\ubbf8 \uc120\ud0dd\ub418\uc5b4 \uc788\ub294 \uc635\uc158\uc785\ub2c8\ub2e4.");
                                        alert.show(Intro.instance);
                                        return;
                                    }

                                    onPopupCellClickListener.onClick(2, -100, 0, option);
                                    open();
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Trace.e("ProductOptionDrawerB2", e);
                    }
                }
            };

            // When the data is not loaded yet, the callback waits for the request's success
            // handler. A failed request leaves it pending in the field.
            if (!initializedRequest) {
                initRequestIfNotYet();
            } else {
                callback.onComplete();
                callback = null;
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }


    /**
     * Ignored until option data is loaded. Otherwise it opens the drawer, finds the first-group
     * item whose dtlOptNm equals optionNm, and refuses it when it is already marked selected.
     */
    @Override
    public void putOption(final JSONObject option) {

        if (!initializedRequest) {
            return;
        }

        open();

        JSONArray opts = optData.optJSONArray("optList");
        String optNm = option.optString("optionNm");

        if (opts.length() > 0) {
            JSONArray options = opts.optJSONObject(0).optJSONArray("optItemList");

            for (int i = 0; i < options.length(); i++) {
                JSONObject optObj = options.optJSONObject(i);

                if (optNm.equals(optObj.optString("dtlOptNm"))) {
                    if ("Y".equals(optObj.optString("selected"))) {
                        AlertUtil alert = new AlertUtil(getContext(),
                                "\uc774\ubbf8 \uc120\ud0dd\ub418\uc5b4 \uc788\ub294 \uc635\uc158\uc785\ub2c8\ub2e4.");
                        alert.show(Intro.instance);
                        return;
                    }

                    onPopupCellClickListener.onClick(2, -1, 0, optObj);
                    return;
                }
            }
        }
    }


    @Override
    public void hide() {
        setVisibility(View.GONE);
    }


    /**
     * Shown by onClickBuy when the last coupon result forbade one-click payment. Nothing is sent
     * to the server.
     */
    private void show1ClickImpossibleDialog() {
        AlertUtil alert = new AlertUtil(getContext(),
                "\uacb0\uc81c\uc218\ub2e8 \uc81c\ud55c \ucfe0\ud3f0\uc774 \uc801\uc6a9\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\uacb0\uc81c\uac00\ub2a5\ud55c \ucfe0\ud3f0\uc744 \uc801\uc6a9\ud574\uc8fc\uc138\uc694.");
        alert.show(Intro.instance);
    }


    /**
     * Turns drags, flings and taps on the handle into drawer moves. onDown records the start
     * height and start y. onScroll sets the height to the start height plus the upward distance,
     * clamped. The first scroll of a gesture switches to the open layout, and onFling snaps open
     * or closed.
     */
    class OpenDrawerGestureListener extends GestureDetector.SimpleOnGestureListener {
        int touchStartHeight;
        int touchStartY;
        boolean dirty = true;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try {
                boolean isInsideOfDrawerIcon = isInsideOfDrawerIcon(e);

                if (isInsideOfDrawerIcon) {

                    // A tap on the period area of a closed drawer runs the periodic-order button
                    // action. Any other tap on the icon toggles the drawer: open at the standard
                    // height, or close over 300 ms.
                    if (isInsideOfPeriod(e) && !isOpened()) {
                        onClickBtnRightBg2.onClick(findViewById(R.id.product_option_right_bg2_growimg));
                    } else {
                        GATracker.sendClickEvent("option", "\uc635\uc158 \ud0ed");

                        if (status == 0) {
                            if (SPopupBrowserManager.getInstance().getBrowser() != null) {
                                SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
                            }
                            open();
                        } else {
                            close(true, 300);
                        }
                    }
                }

            } catch (Exception e1) {
                Trace.e("ProductOptionDrawerB2", e1);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            touchStartHeight = drawer_handle.getHeight();
            touchStartY = (int) e.getY();
            dirty = true;
            // Returning false when the icon is not pressed makes the touch listener return false
            // for the down, so this view does not take the rest of that gesture.
            return drawer_handle_icon_touching;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                // Example: start height 176 and start y 1700, with the finger now at y 1400, give
                // 476. boundary then keeps it between minHeight and 0.75 of the screen height.
                int to = (int) (touchStartHeight + (touchStartY - e2.getY()));
                to = boundary(to);

                // dirty is true once per gesture (reset in onDown). The first scroll sends the
                // drag event, requests option data if needed and switches the buttons to their
                // open state.
                if (dirty) {
                    GATracker.sendClickEvent("option_drag", "\uc635\uc158 \ub4dc\ub808\uadf8");

                    dirty = false;

                    initRequestIfNotYet();

                    findViewById(R.id.product_option_right_bg2_1clickbuy).setVisibility(
                            (shouldShow1Click && !isGiftMode && !isPeriodMode) ? View.VISIBLE : View.GONE);
                    findViewById(R.id.product_option_right_bg2_buy).setVisibility(View.GONE);
                    findViewById(R.id.product_option_right_bg2_growimg).setVisibility(View.GONE);
                    findViewById(R.id.product_option_title).setVisibility(View.VISIBLE);
                    shouldShowCart((!isGiftMode && !isPeriodMode) && !"Y".equals(data.optString("bcktExYn")));

                    if (isPeriodMode) {
                        findViewById(R.id.product_option_toptip_11pay).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.product_option_toptip_11pay).setVisibility(View.VISIBLE);
                    }
                }

                // Only a drag from a closed drawer tells the listener the scroll started and
                // refreshes coupons.
                if (status == 0) {

                    if (listener != null) {
                        listener.onScrollStarted();

                        try {

                            requestCouponInfo();

                        } catch (Exception e) {
                            Trace.e("ProductOptionDrawerB2", e);
                        }

                    }
                }

                // A drag counts as open even if it moves the drawer down. It closes later only on
                // release below cutlineHeight or on a downward fling.
                boolean status0 = status == 0;
                status = 1;

                if (listener != null && status0) {
                    listener.onDrawerOpened();
                }
                drawer_handle_icon.setSelected(true);

                Trace.i("ProductOptionDrawerB2", "onScroll - " + to);

                // The height changes without animation on every scroll event, so the drawer
                // follows the finger.
                OptionDrawerAnimation.resize(drawer_root, to);

                userSet = 1;
            } catch (Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;
            // 플링 속도가 화면 높이 이상이면 빠르다고 판단
            if (!(Math.abs(velocityY) < FlexScreen.getInstance().getScreenHeight())) {
                // Only flings of at least one screen height per second react. On a 1920px screen,
                // 2500 px/s counts and 1500 px/s does not.
                int now = drawer_handle.getHeight();
                if (velocityY > 0) {
                    int to = closedHeight;
                    // The duration is twice the time the fling speed would need, capped at 300 ms.
                    // Example: height 800 to closed 176 at 3000 px/s gives 208 ms, which is 416 ms
                    // doubled and then capped to 300 ms.
                    long duration = (long) Math.abs((now - to) * 1000 / velocityY) * 2;
                    if (duration > 300) duration = 300;
                    close(true, duration);
                } else {
                    // An upward fling snaps to the standard height when the drawer is below it,
                    // and otherwise to 0.75 of the screen height.
                    if (drawer_handle.getHeight() < getProperHeightByListViewSize()) {
                        int to = getProperHeightByListViewSize();
                        long duration = (long) Math.abs((now - to) * 1000 / velocityY) * 2;
                        if (duration > 300) duration = 300;
                        open(to, duration);
                    } else {
                        int to = (int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
                        long duration = (long) Math.abs((now - to) * 1000 / velocityY) * 2;
                        if (duration > 300) duration = 300;
                        open((int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE), duration);
                    }
                }
                ret = true;
            }
            return ret;
        }
    }
}
