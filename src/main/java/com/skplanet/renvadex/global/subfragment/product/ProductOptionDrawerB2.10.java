package com.skplanet.renvadex.global.subfragment.product;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerB2 extends ProductOptionDrawer {

    JSONObject data;

    JSONObject optData;

    /**
     * Upper limit for a fling-open, as a fraction of screen height. For example, a 1920 px screen
     * caps the drawer at 1440 px.
     */
    private float MAX_HEIGHT_RATE = 0.75f;

    public interface OnInitRequestCallback {
        public void onComplete();
    }

    int closedHeight;

    View drawer_root;
    View drawer_handle;
    View drawer_handle_icon;

    ProductOptionAdapter optionListAdapter = null;

    boolean drawer_handle_icon_touching = false;

    /**
     * 0 means closed here: a tap opens the drawer only when this is 0 and closes it otherwise.
     * Dragging always sets it to 1.
     */
    int status = 0;

    int userSet = 0;

    boolean show11PayToopTip = true;

    View.OnClickListener onClickBtnRightBg2 = null;

    boolean shouldShow1Click = true;

    /**
     * Sends cart-click logs built from the option rows currently in the adapter. An exception part
     * way through stops the remaining logs, but the ones already sent stay sent.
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

            // Only row types 5, 4 and 6 count towards price and qty. Missing numeric fields read
            // as 0 through optLong, so such a row adds nothing.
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

            if (data.has("recopickLogUrl") && !"".equals(data.optString("recopickLogUrl"))) {
                strUrl = data.optString("recopickLogUrl");
                strUrl = strUrl.replace("{{actionType}}", "basket");
                strUrl = strUrl.replace("{{count}}", String.valueOf(qty));
                // With no option rows, {{optionInfo}} is replaced by an empty string, not by an
                // encoded empty array.
                String strSelOptionColloseo = "";
                if (selectedOptionColloseo.length() > 0) {
                    strSelOptionColloseo = URLEncoder.encode(selectedOptionColloseo.toString(), "utf-8");
                }

                strUrl = strUrl.replace("{{optionInfo}}", strSelOptionColloseo);

                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }

            // This writes "options" into the prdLogData object held inside data, so the caller's
            // JSON is changed too. The main product goes after any add-on entries in
            // product_object.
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
                strUrl = data.optString("syrupAdLogUrl").replace("{{action}}", "basket");
                strUrl = strUrl.replace("{{count}}", String.valueOf(qty));
                // total_sales is the sum of price × optQty. For example, 2 × 15000 plus 1 × 3000
                // gives 33000. The device id placeholder is always blanked.
                strUrl = strUrl.replace("{{total_sales}}", String.valueOf(price)).replace("{{deviceUId}}", "");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, strUrl);
            }

            // 외부광고 전환용
            if (data.has("ad11stPrdLogUrl") && !"".equals(data.optString("ad11stPrdLogUrl"))) {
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
     * Only the external ad conversion URL is sent on purchase, with actionType "order" instead of
     * "basket".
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

    private interface QuavifenCallback {
        public void onSuccess();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void putOption(String stckNo, final String optNm) {

        try {

            // The footer is hidden and the tooltip flag cleared before any lookup, even if no
            // option ends up matching.
            findViewById(R.id.product_optionview_cpufooterview).setVisibility(View.GONE);
            show11PayToopTip = false;

            // Stored in the field so it can run after initialization. When already initialized it
            // runs at once and is cleared so it cannot run twice.
            callback = new OnInitRequestCallback() {
                @Override
                public void onComplete() {
                    try {
                        final JSONArray opts = optData.optJSONArray("optList");

                        // With several option groups, or stckNo "0", the match is by display name.
                        // With exactly one group it is by stock number. Both searches look only in
                        // the first group, and no match does nothing.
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

                                    // The cell listener is notified before the popup selection is
                                    // applied. Keep this order.
                                    onCellClickListener.onClick(3, -1, -1, null);
                                    onPopupCellClickListener.onClick(2, -1, -1, option);
                                    // Opens only when closed here, whereas the stock-number branch
                                    // calls open() unconditionally.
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

    @Override
    public void putOption(final JSONObject option) {

        // Unlike the String overload, nothing is deferred: a call made before initialization is
        // simply dropped.
        if (!initializedRequest) {
            return;
        }

        // The drawer opens before the lookup, so it opens even when nothing matches or the option
        // is already selected.
        open();

        JSONArray opts = optData.optJSONArray("optList");
        String optNm = option.optString("optionNm");

        if (opts.length() > 0) {
            JSONArray options = opts.optJSONObject(0).optJSONArray("optItemList");

            for (int i = 0; i < options.length(); i++) {
                JSONObject optObj = options.optJSONObject(i);

                if (optNm.equals(optObj.optString("dtlOptNm"))) {
                    // The duplicate check uses the option's own "selected" flag rather than
                    // canSelectOption.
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

    private void show1ClickImpossibleDialog() {
        AlertUtil alert = new AlertUtil(getContext(),
                "\uacb0\uc81c\uc218\ub2e8 \uc81c\ud55c \ucfe0\ud3f0\uc774 \uc801\uc6a9\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\uacb0\uc81c\uac00\ub2a5\ud55c \ucfe0\ud3f0\uc744 \uc801\uc6a9\ud574\uc8fc\uc138\uc694.");
        alert.show(Intro.instance);
    }

    class OpenDrawerGestureListener extends GestureDetector.SimpleOnGestureListener {
        int touchStartHeight;
        int touchStartY;
        boolean dirty = true;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try {
                boolean isInsideOfDrawerIcon = isInsideOfDrawerIcon(e);

                if (isInsideOfDrawerIcon) {

                    // A tap in the period area of a closed drawer is handed to the right-button
                    // listener instead of toggling the drawer.
                    if (isInsideOfPeriod(e) && !isOpened()) {
                        onClickBtnRightBg2.onClick(findViewById(R.id.product_option_right_bg2_growimg));
                    } else {
                        GATracker.sendClickEvent("option", "\uc635\uc158 \ud0ed");

                        if (status == 0) {
                            if (SPopupBrowserManager.getInstance().getBrowser() != null) {
                                // The script call is wrapped in try/catch so a page without
                                // setOptionDrawer does not raise a script error.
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
            // The start height and start Y are the baseline every later scroll event is measured
            // from. dirty makes the one-time setup in onScroll run again for each new gesture.
            touchStartHeight = drawer_handle.getHeight();
            touchStartY = (int) e.getY();
            dirty = true;
            // The drag only counts as handled when the touch started on the handle icon.
            return drawer_handle_icon_touching;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                // Dragging up makes the drawer taller. For example, start height 200, start Y 50
                // and current Y −100 give 200 + 150 = 350 before clamping.
                int to = (int) (touchStartHeight + (touchStartY - e2.getY()));
                to = boundary(to);

                // Runs once per gesture: analytics, lazy initialization and the switch of the
                // bottom buttons to open-state layout.
                if (dirty) {
                    GATracker.sendClickEvent("option_drag", "\uc635\uc158 \ub4dc\ub808\uadf8");

                    dirty = false;

                    initRequestIfNotYet();

                    // 1-click buy shows only when allowed and not in gift or period mode. The cart
                    // button is also hidden when bcktExYn is "Y".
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

                // The scroll-start notice and the coupon request happen only on a drag that begins
                // from closed. A coupon failure is logged and the drag goes on.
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

                // onDrawerOpened fires only on the 0 → 1 transition, not on every scroll event.
                boolean status0 = status == 0;
                status = 1;

                if (listener != null && status0) {
                    listener.onDrawerOpened();
                }
                drawer_handle_icon.setSelected(true);

                Trace.i("ProductOptionDrawerB2", "onScroll - " + to);

                OptionDrawerAnimation.resize(drawer_root, to);

                // Marks that the height was set by hand.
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
                int now = drawer_handle.getHeight();
                // A positive velocity is a downward fling, which closes the drawer.
                if (velocityY > 0) {
                    int to = closedHeight;
                    // Twice the time the fling speed would need, capped at 300 ms. For example,
                    // 600 px at 3000 px/s gives 200 × 2 = 400, which is cut to 300.
                    long duration = (long) Math.abs((now - to) * 1000 / velocityY) * 2;
                    if (duration > 300) duration = 300;
                    close(true, duration);
                } else {
                    // An upward fling first grows the drawer to fit the list. Only when it is
                    // already at least that tall does it go to the screen-height cap.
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

    /**
     * Until this is true, putOption(JSONObject) is ignored, while putOption(String, String) parks
     * its work in callback.
     */
    boolean initializedRequest = false;

    /**
     * Only one pending action is kept, so a second putOption(String, String) before initialization
     * replaces the first.
     */
    OnInitRequestCallback callback;
}
