package com.skplanet.renvadex.global.subfragment.product;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.drawer.DrawerResizeAnimation;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapterC;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class ProductOptionDrawerC extends ProductOptionDrawer {

    String prdNo;

    JSONObject data;
    JSONObject optData;
    View drawer_handle;
    View drawer_handle_icon;
    ProductOptionAdapterC optionListAdapter = null;
    ProductOptionSelectAdapterC optionSelectListAdapter = null;
    ListView optionList;
    ListView optionPopupList;
    int maxHeight;

    float MAX_HEIGHT_RATE = 0.95f;

    int status = 0;
    int userSet = 0;
    int minHeight;   // Drawer 가 서있는 최소 높이입니다.

    boolean show11PayToopTip = true;
    boolean initializedRequest = false;
    boolean isPopupListScrolling = false;
    String prdDtlTypCdParameter = "";
    boolean shouldShow1Click = true;
    boolean has1ClickImpossibleCoupon = false;
    int closedHeight;

    OnInitRequestCallback callback;

    // 옵션리스트에서 옵션을 선택했다면 true, 아니면 false
    public boolean isOptionSelected() {
        // Returns true as soon as any row has list type 4, 5 or 6. The adapter must exist whenever
        // optData is set; resetData() creates it.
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

    @Override
    public void resetData() {
        try {
            initializedRequest = false;
            isPopupListScrolling = false;

            // The option adapter is kept and cleared on later resets. The popup select adapter
            // below is created fresh on every reset.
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
            // The reset snaps to closedHeight without animation, after any running resize is
            // cancelled.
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

    @Override
    public void initWithData(JSONObject data) throws UnsupportedEncodingException {
        this.optData = data;

        optionList.setVisibility(View.VISIBLE);
        optionListAdapter.setOnCellClickListener(onCellClickListener);

        initializedRequest = false;

        // The options are treated as loaded only when the adapter already holds data. Otherwise
        // initializedRequest stays false and the next open() fetches them. this.data must be set
        // through setData() first, because its prdNo is compared here.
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

    protected void initRequestIfNotYet() {
        if (!initializedRequest) {

            ((TextView) findViewById(R.id.drawer_menu_price)).setText("0");

            showIndicator();
            // prdDtlTypCdParameter is built in setData(), so setData() must run before the first
            // open for the product's detail type to be sent.
            String opUrl = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductOptionInfo.tmall?prdNo=" + prdNo + prdDtlTypCdParameter;

            StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), opUrl, "UTF-8",
                        new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {

                                    findViewById(R.id.option_request_error).setVisibility(View.GONE);

                                    // The flag is set before parsing starts. If the error listener
                                    // runs instead, it stays false and the next open() asks again.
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
                                                subObj.put("stckQty","9999");
                                            }
                                        }
                                    }

                                    for (int i=0; i < newOptList.length(); i++) {
                                        tempJson = newOptList.optJSONObject(i);
                                        // Only the first option row starts expanded. Every row
                                        // after index 0 is marked isClosed = "Y".
                                        if (i > 0) {
                                            tempJson.put("isClosed", "Y");
                                        }
                                    }

                                    resJson.put("inputList", newInputList);
                                    resJson.put("calList", newCalList);
                                    resJson.put("optList", newOptList);


                                    if (newOptList == null || newOptList.length() == 0) {
                                        // 옵션이 없으면 단일 옵션 정보를 만들어 리스트를 보여준다.
                                        JSONObject json = new JSONObject();
                                        json.put("optDispName", "단일 옵션");
                                        json.put("optNo", "-1");
                                        json.put("mixOptNo", "-1");
                                        json.put("optQty", 1);
                                        // The price string has its thousands separators removed
                                        // before parsing, so "12,900" becomes 12900. A missing or
                                        // non-numeric price throws and is caught below. The single
                                        // option is then never added, but the indicator is still
                                        // hidden.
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

                                    // The callback is used once and then cleared. When one is
                                    // waiting, the drawer does not open by itself; opening is left
                                    // to the callback's owner.
                                    if (callback != null) {
                                        callback.onComplete();
                                        callback = null;
                                    } else {
                                        try {
                                            // Row type 3 with -1 positions is passed so the list
                                            // prompts the user to pick an option.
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
                                // This runs after the try/catch, so the indicator is hidden even
                                // when parsing fails.
                                hideIndicator();
                            }
                        },
                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                // On a network error, initializedRequest keeps its current value,
                                // so the next open() asks again. Both lists and the popup layout
                                // are hidden and only the error text shows.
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

        // With animation, the handle icon is hidden only when the shrink ends. Without it, the
        // icon is hidden at once.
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

    @Override
    public void open() {
        // The default height is the screen height divided by 1.6, animated over 300.
        open(getProperHeightByListViewSize(), 300);
    }

    @Override
    public void setData(JSONObject data) {
        try {
            this.data = data;
            show11PayToopTip = true;
            // 11pay말풍선 팁
            // 11pay 상품이고 가져온 text가 있을 경우 텍스트를 만들어주고 없을시 기존과 동일
            if("Y".equals(data.optString("oneClickPrdYn")) && data.optString("toolTip11pay").length()>0) {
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

            // While the drawer is open, periodical mode wins over gift mode. When it is closed,
            // the gift and periodical buttons follow only the product flags.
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
        // Captured before initRequestIfNotYet() runs. On the first open the options are not loaded
        // yet, so this call only starts the request and the drawer stays shut; the response
        // handler calls open() again once the data is in. A later open after a failed request
        // starts a new request in the same way.
        final boolean isInitializedRequest = initializedRequest;

        // A negative target means "use maxHeight".
        if (to < 0)
            to = maxHeight;

        initIfNotYet();
        initRequestIfNotYet();

        if (isInitializedRequest) {
            // The 1-click button appears only in plain purchase mode. The speech bubble then
            // copies its visibility, so the tooltip never shows without the button.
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
            // The cart is shown only in plain purchase mode and only when bcktExYn is not "Y".
            shouldShowCart(!isGiftMode && !isPeriodMode && !"Y".equals(data.optString("bcktExYn")));
            if (isPeriodMode) {
                findViewById(R.id.drawer_menu_periodical_indicator).setVisibility(View.GONE);
            } else {
                findViewById(R.id.drawer_menu_periodical_indicator).setVisibility(View.VISIBLE);
            }

            userSet = 0;
            // onDrawerOpened fires only on a change from closed (status 0) to opened (status 1).
            // Re-opening to a new height while already open does not notify the listener again.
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
                requestCouponInfo();
            } catch (Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    }

    /**
     * Clamps a height to the range minHeight up to 95% of the screen height; on a 1920 px screen
     * the cap is 1824. The lower bound is checked first, so minHeight wins if it is ever above the
     * cap.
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

    /**
     * rate divides the screen height: 1920 / 1.6 = 1200.
     */
    public int getProperHeightByListViewSize(float rate) {
        return (int) (FlexScreen.getInstance().getScreenHeight() / rate);
    }

    boolean isInsideOfPeriod (MotionEvent event) {
        if (findViewById(R.id.drawer_menu_periodical).getVisibility() == View.VISIBLE) {
            int[] xy = new int[2];
            findViewById(R.id.drawer_menu_periodical).getLocationInWindow(xy);

            int width = findViewById(R.id.drawer_menu_periodical).getWidth();
            int height = findViewById(R.id.drawer_menu_periodical).getHeight();
            // The window Y is shifted up by the status bar height before being compared with
            // getX()/getY(). The borders count as outside.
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

    boolean isInsideOfDrawerIcon (MotionEvent event) {
        if (drawer_handle_icon.getVisibility() == View.VISIBLE) {
            int[] xy = new int[2];
            drawer_handle_icon.getLocationInWindow(xy);

            // The hit area is the middle 30% of the screen width, for example 378 to 702 px on a
            // 1080 px screen. Vertically it is the icon's own height, compared against raw Y.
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
}
