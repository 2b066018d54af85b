package com.skplanet.renvadex.global.subfragment.product;

import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * Bottom drawer for choosing product options. status is 0 when closed and 1 when opened. Option
 * data is fetched at most once per product, on the first open, and the drawer height is kept
 * between minHeight and MAX_HEIGHT_RATE of the screen height.
 */
public class ProductOptionDrawerB2 extends ProductOptionDrawer {
    public static int minHeight;
    OnInitRequestCallback callback;
    int closedHeight;
    JSONObject data;
    View drawer_handle;
    View drawer_handle_icon;
    View drawer_root;
    JSONObject optData;
    ListView optionList;
    ListView optionPopupList;
    ProductOptionAdapter optionListAdapter = null;
    ProductOptionSelectAdapter optionSelectListAdapter = null;

    private float MAX_HEIGHT_RATE = 0.75f;	//when drawer opened.

    String prdNo;

    // 0: closed, 1: opened
    int status = 0;
    int userSet = 0;
    boolean show11PayToopTip = true;
    boolean initializedRequest = false;
    String prdDtlTypCdParameter = "";
    boolean shouldShow1Click = true;
    boolean has1ClickImpossibleCoupon = false;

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


        optionSelectListAdapter = new ProductOptionSelectAdapter(getContext());
        optionPopupList.setAdapter(optionSelectListAdapter);

        // These are static, so they are shared by every drawer. They are reset here so a filter
        // from the previous product does not carry over.
        ProductOptionSelectAdapter.lastShouldShowSoldOut = true;
        ProductOptionSelectAdapter.lastSearchkeyword = "";
    }

    @Override
    public void setPrdNo(String prdNo) {
        this.prdNo = prdNo;
    }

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
     * Loads option info only while initializedRequest is false. prdNo comes from setPrdNo, and
     * prdDtlTypCdParameter is set in setData, so both must be set first to reach the URL.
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
                        // This is set before parsing. Once any response arrives, later opens do
                        // not request again, even if the parsing below throws.
                        initializedRequest = true;
                        JSONObject resJson = new JSONObject(response);

                        optionList.setVisibility(View.VISIBLE);
                        optData = resJson;

                        JSONArray optList = resJson.optJSONArray("optList");

                        JSONArray newInputList = new JSONArray();
                        JSONArray newCalList = new JSONArray();
                        JSONArray newOptList = new JSONArray();

                        // Splits the options by optClfCd. "03" goes to inputList, "05" goes to
                        // calList, and everything else stays in optList, keeping the server order
                        // within each group. A missing optList gives three empty arrays.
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

                        // Every entry of an optClfCd "02" option gets the same fixed stckQty,
                        // replacing the server value. optItemList must be present for such items,
                        // or the exception ends the parsing here.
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

                        // Only the first remaining option starts expanded. All later ones are
                        // marked closed.
                        for(int i = 0; i<newOptList.length(); ++i) {
                            JSONObject item = newOptList.optJSONObject(i);
                            if(i>0) {
                                item.put("isClosed", "Y");
                            }
                        }

                        // This writes into the same object that optData refers to, so the adapter
                        // and getOptData() see the split lists.
                        resJson.put("inputList", newInputList);
                        resJson.put("calList", newCalList);
                        resJson.put("optList", newOptList);

                        // An empty optList means there is nothing to pick. A single selection is
                        // made up with optNo and mixOptNo "-1" and quantity 1, and it is stored
                        // under "noOption".
                        if(newOptList==null || newOptList.length()==0) {
                            JSONObject selectedJson = new JSONObject();
                            selectedJson.put("optDispName", "\ub2e8\uc77c \uc635\uc158");
                            selectedJson.put("optNo", "-1");
                            selectedJson.put("mixOptNo", "-1");
                            selectedJson.put("optQty", 1);
                            // Commas are removed before parsing, so "12,900" becomes 12900. A
                            // missing prdPrice or a non-numeric price throws, and the catch below
                            // skips the rest, including the callback.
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

                        // Gift mode hides the add-option section.
                        if(isGiftMode) {
                            optionListAdapter.hideAddOption();
                        } else {
                            optionListAdapter.showAddOption();
                        }

                        // The callback fires once and is then cleared, so a later reload does not
                        // call it again.
                        if(callback != null) {
                            callback.onComplete();
                            callback = null;
                        }

                    } catch(Exception e) {
                        Trace.e("ProductOptionDrawerB2", e);
                    }

                    // This runs after both success and a caught exception, so the indicator never
                    // stays up after a response.
                    hideIndicator();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // initializedRequest stays false on failure, so the next open sends the
                    // request again.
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
    public void close() {
        close(false, 0);
    }

    /**
     * Closing always notifies the listener, even if the drawer was already closed. isPeriodMode is
     * cleared only after the popup list is hidden.
     */
    public void close(boolean animation, long duration) {
        initIfNotYet();

        findViewById(R.id.cartRoot).setVisibility(View.VISIBLE);
        findViewById(R.id.optBtnRoot).setVisibility(View.GONE);
        updateGiftBtn(false);
        findViewById(R.id.uPayToolTipRoot).setVisibility(View.GONE);

        // The period button is restored only for products that allow periodical orders. Otherwise
        // its visibility is left as it was.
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

    @Override
    public void open() {
        int height = getProperHeightByListViewSize();
        open(height, 300);
    }

    /**
     * This must be called before open(), which reads data without a null check. The tooltip stays
     * enabled only when oneClickPrdYn is "Y", the text is not empty, and the stored preference is
     * not false (it defaults to true).
     */
    @Override
    public void setData(JSONObject data) {
        this.data = data;

        show11PayToopTip = true;

        if("Y".equals(data.optString("oneClickPrdYn")) && data.optString("toolTip11pay").length()>0 &&
                UtilSharedPreferences.getBoolean(getContext(), "IS_TOOLTIP_11PAY", true)) {
            ((TextView)findViewById(R.id.uPayToolTipLabel1)).setText(data.optString("toolTip11pay"));
        } else {
            show11PayToopTip = false;
            findViewById(R.id.uPayToolTipRoot).setVisibility(View.GONE);
        }

        // When the drawer is open, the current mode decides which buttons are visible. When it is
        // closed, the product flags decide which entry buttons are shown.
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

        // This is appended to the option request URL. It is reset to "" when absent so the
        // previous product's value does not leak into the next request.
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

    @Override
    public void open(final int to, long duration) {
        if(!isOpened()) {
            initIfNotYet();

            initRequestIfNotYet();

            // The one-click buttons appear only outside gift and period modes, and the tooltip
            // copies whatever visibility they end up with.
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

            shouldShowCart(!isGiftMode && !isPeriodMode  && !"Y".equals(data.optString("bcktExYn")));

            findViewById(2131494671).setVisibility((isPeriodMode ? View.GONE : View.VISIBLE));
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
            // Coupon info is requested on every open, in addition to after the option data loads.
            try {
                requestCouponInfo();
            } catch (Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    }

    /**
     * Clamps the height to the range from minHeight to 75% of the screen height. For example, on a
     * 1920 px screen the most it returns is 1440. The lower bound is checked first, so a minHeight
     * above the cap wins.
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
     * Screen height divided by 1.8, truncated. For example, 1920 px gives 1066.
     */
    @Override
    public int getProperHeightByListViewSize() {
        // Full fitted height
        return (int)(FlexScreen.getInstance().getScreenHeight() / 1.8f);
    }

    /**
     * True only while periodRoot is visible and the touch is strictly inside it. Its window
     * position is moved up by the status bar height so it lines up with the event coordinates.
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
     * The hit zone spans the middle of the screen width, from 35% to 65%. Vertically it runs from
     * the icon's top to its bottom plus 10% of the screen width, or 5% on tablets. For example, at
     * 1080 px wide that is x from 378 to 702 and 108 px of extra height (54 on tablets). Raw Y is
     * used for the vertical check.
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

    View connectingView = null;
    boolean showingIndicator = false;

    /**
     * The loading view is built once and then reused. It loops six 300 ms frames, 1.8 s per cycle.
     * It is attached, centered, only when it has no parent, so repeated calls never add it twice.
     */
    public void showIndicator() {
        showingIndicator = true;
        if(connectingView==null) {
            connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.layout_loading_v1,null);

            ImageView loadingIcon = (ImageView)connectingView.findViewById(R.id.loadingIcon);
            AnimationDrawable anim = new AnimationDrawable();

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

        if(connectingView.getParent()==null) {
            FrameLayout option_drawer_root = ((FrameLayout)findViewById(R.id.option_drawer_root));
            option_drawer_root.addView(connectingView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

    }
}
