package com.skplanet.renvadex.global.subfragment.product;
import android.content.Intent;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import java.net.URLEncoder;
import org.json.JSONObject;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

// Drawer for product options. Sets up the drawer views, their touch handling and the click
// listeners for buying, gift, one-click, period and cart actions.
public class ProductOptionDrawerB2 extends ProductOptionDrawer {

    public static int minHeight;

    ListView optionList = null;
    ListView optionPopupList = null;

    ProductOptionAdapter optionListAdapter = null;
    ProductOptionSelectAdapter optionSelectListAdapter = null;
    int closedHeight;
    public int cutlineHeight;
    View drawer_root;
    View drawer_handle;
    View drawer_handle_icon;
    ImageView drawer_handle_icon_img;
    View drawer_handle_layer;
    View price_layer;
    View bottomRoot;
    View bottomLayer;
    GestureDetector mGestureDetector;
    JSONObject data;

    /**
     * Set only by a press in the middle band of the handle icon, and cleared when a touch ends or
     * is cancelled.
     */
    boolean drawer_handle_icon_touching = false;
    String prdNo;

    /**
     * At initialization, only 0 closes the drawer.
     */
    int status = 0;

    boolean show11PayToopTip = true;
    boolean initialized = false;
    View.OnClickListener onClickBtnRightBg2 = null;

    /**
     * Inflates the layout, looks up the views and attaches all listeners once. The flag is set
     * before inflating, so any later call returns at once and nothing is inflated or wired twice.
     */
    public void initIfNotYet() {
        if (true == initialized) return;

        initialized = true;

        LayoutInflater.from(getContext()).inflate(2130969086, this);

        // 리스트, 핸들2
        drawer_root = findViewById(2131494661);
        drawer_handle = findViewById(2131494662);
        drawer_handle_icon = findViewById(2131494663);
        drawer_handle_icon_img = (ImageView)findViewById(2131494664);
        drawer_handle_layer = findViewById(2131494665);
        price_layer = findViewById(2131494670);

        optionList = (ListView) findViewById(2131493477);
        optionPopupList = (ListView) findViewById(2131494669);
        bottomRoot = findViewById(2131494676);
        bottomLayer = findViewById(2131494677);

        optionListAdapter = new ProductOptionAdapter(getContext());
        optionSelectListAdapter = new ProductOptionSelectAdapter(getContext());

        optionList.setAdapter(optionListAdapter);
        optionPopupList.setAdapter(optionSelectListAdapter);

        // 64dp plus 24dp, converted to pixels with the display density. At density 2.0 that is 128
        // + 48 = 176 px, the same as minHeight below.
        closedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics()) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
        // Static, so every drawer shares one value, and the drawer initialized last sets it. 88dp
        // at density 2.0 is 176 px.
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, getContext().getResources().getDisplayMetrics());
        // When a touch ends, a handle shorter than this height closes the drawer. 100dp at density
        // 2.0 is 200 px.
        cutlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());

        if (status == 0) {
            close();
        }

        mGestureDetector = new GestureDetector(getContext(), new OpenDrawerGestureListener());

        // Every event goes to the gesture detector first. On UP or CANCEL the pressed state of the
        // handle icon is cleared. If the detector did not take the event, a handle below
        // cutlineHeight closes with a 300 animation, and the event is consumed either way.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean gesture = mGestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                    drawer_handle_icon_touching = false;
                    drawer_handle_icon.setPressed(false);

                    if (!gesture) {
                        // This is the handle's height in pixels. With a 200 px cutline, a 150 px
                        // handle closes and a 250 px handle stays as it is.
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

        // Only a press whose x lies between 35% and 65% of the screen width marks the icon as
        // touched. On a 1080 px wide screen that is x from 378 to 702. Returning false lets the
        // event continue to other listeners.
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

        findViewById(2131494678).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // When isLiteVersion is "Y", compared without case, this button does
                            // nothing at all, not even the GA click.
                            if(!"Y".equalsIgnoreCase(data.optString("isLiteVersion"))){
                                GAOnClickListener.onClick(v);

                                // The page script runs only while the drawer is closed and a popup
                                // browser exists.
                                if (isOpened() || SPopupBrowserManager.getInstance().getBrowser() == null) {
                                    // no action
                                } else {
                                    SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
                                }

                                if (canBuy(false)) {
                                    goCartCompleteAnimation();

                                    // A POST is assumed. A null parameter, or one under 8192
                                    // characters, switches to GET with the parameter in the query
                                    // string. At 8191 characters it is sent as GET, at 8192 as
                                    // POST.
                                    int method = Request.Method.POST;
                                    String url = "http://m.shop.example/MW/api/app/renvadex/product/checkBuyJSON.tmall";
                                    String param = constructOptionParameter(false, false, false);
                                    // long parameters are sent as a POST body instead of the query string
                                    if (param == null || param.length() < 8192) {
                                        method = Request.Method.GET;
                                        url += "?" + param;
                                    }

                                    Trace.d("ProductOptionDrawerB2", "ProductOption url=" + url + ", method=" + method + ", param len=" + ((param != null) ? param.length() : 0));

                                    StringRequestWithCookie requestOption = new StringRequestWithCookie(method, getContext(), url, "UTF-8", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject rcvData = new JSONObject(response);
                                                // This local status hides the drawer's int status
                                                // field inside this handler. If the key is missing,
                                                // getJSONObject throws and the catch below also runs
                                                // the failed animation.
                                                JSONObject status = rcvData.getJSONObject("status");

                                                if (status == null) {
                                                    // 서버 장애
                                                    goCartCompleteAnimationFailed();
                                                } else {
                                                    int code = status.optInt("code");

                                                    // Both 200 and 401 go on to the cart. Any other code
                                                    // runs the failed animation and shows the server's
                                                    // d_message.
                                                    if (code == 200 || code == 401) {
                                                        goCart(false);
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

                                    // Only a POST carries the parameter as a body. A GET already
                                    // has it in the url.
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

        // Period-delivery button. A product with IS_BANGMUN "Y" gets an alert instead. Otherwise
        // isPeriodMode is set to true before buying and is not reset here, so the purchase button
        // below also passes it afterwards.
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

        findViewById(2131494681).setOnClickListener(onClickBtnRightBg2);

        // Gift button. It is blocked by IS_BANGMUN "Y" like the period button, and otherwise buys
        // as a gift with one-click and period both off.
        findViewById(2131494684).setOnClickListener(new OnClickListener() {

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

        // Purchase button. Unlike the others it also acts in the lite version. The GA event
        // differs by whether the drawer is open. IS_BANGMUN is compared here without case, and it
        // only blocks when gift mode is on.
        findViewById(2131494679).setOnClickListener(new OnClickListener() {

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

        // One-click button. It has no IS_BANGMUN check and always buys with gift and period off.
        findViewById(2131494683).setOnClickListener(new OnClickListener() {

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

        // Coupon-change button. It needs a selected option. If isCalOptionSelected is false,
        // nothing happens. A logged-out user is sent to the login screen with request code 79.
        findViewById(2131494673).setOnClickListener(new OnClickListener() {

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

                            // IS_CHAKBUL "Y" sends 02, and any other value sends 01.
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

                            long addPrdAmtSum = 0;
                            // Each row adds its own set of repeated parameters. Type 4 uses the
                            // row's stock number and name. Type 6 uses the product's totPrdStckNo
                            // and an empty name. Type 5 only adds quantity times price to
                            // addPrdAmtSum. For example, type 5 rows of 2 × 3000 and 1 × 500 give
                            // 6500.
                            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                if (optionListAdapter.getListType().get(i) == 4) {
                                    JSONObject optionData = optionListAdapter.getListData().get(i);

                                    url += "&optionStckNo=" + optionData.optString("prdStckNo");
                                    url += "&optionStock=" + optionData.optString("optQty");

                                    // Only the option name is URL-encoded. The other values are
                                    // appended as they are.
                                    url += "&optionNm=" + URLEncoder.encode(optionData.optString("optDispName"), "UTF-8");

                                    // Coupons that are not selected default to an empty string for
                                    // cupnIssNo1 and cupnIssNo2, and to "0" for the delivery
                                    // coupon and the plus discount.
                                    url += "&cupnIssNo1=" + (optionData.has("SELECTED_COUPON_NO") ? optionData.optString("SELECTED_COUPON_NO") : "");
                                    url += "&cupnIssNo2=" + (optionData.has("SELECTED_COUPON_BONUS_NO") ? optionData.optString("SELECTED_COUPON_BONUS_NO") : "");
                                    url += "&dlvCupnIssNo=" + (optionData.has("SELECTED_DLV_ISS_CUPN_NO") ? optionData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                                    url += "&plusDscAmt=" + (optionData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? optionData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
                                } else if (optionListAdapter.getListType().get(i) == 6) {
                                    JSONObject optionData = optionListAdapter.getListData().get(i);

                                    url += "&optionStckNo=" + data.optString("totPrdStckNo");
                                    url += "&optionStock=" + optionData.optString("optQty");
                                    url += "&optionNm=" + URLEncoder.encode("", "UTF-8");

                                    url += "&cupnIssNo1=" + (optionData.has("SELECTED_COUPON_NO") ? optionData.optString("SELECTED_COUPON_NO") : "");
                                    url += "&cupnIssNo2=" + (optionData.has("SELECTED_COUPON_BONUS_NO") ? optionData.optString("SELECTED_COUPON_BONUS_NO") : "");
                                    url += "&dlvCupnIssNo=" + (optionData.has("SELECTED_DLV_ISS_CUPN_NO") ? optionData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                                    url += "&plusDscAmt=" + (optionData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? optionData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
                                } else if (optionListAdapter.getListType().get(i) == 5) {
                                    JSONObject optionData = optionListAdapter.getListData().get(i);

                                    addPrdAmtSum += Long.valueOf(optionData.optLong("optQty")) * Long.valueOf(optionData.optLong("price"));
                                }
                            }

                            // The cal parameters come after all option rows and before the add-on
                            // sum.
                            url += getCalParameter();

                            url += "&addPrdAmtSum=" + addPrdAmtSum;

                            // The popup page opens titled "쿠폰 변경", with the title bar hidden and
                            // no controls.
                            String json = "{\"url\":\""+ url + "\",\"title\":\"쿠폰 변경\",\"showTitle\":false,\"controls\":\"\"}";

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

        // Closing the 11Pay tooltip hides it, clears the field and stores false under
        // IS_TOOLTIP_11PAY.
        findViewById(2131494689).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            show11PayToopTip = false;
                            View showing = findViewById(2131494687);
                            showing.setVisibility(View.GONE);

                            // to save tooltip show/hide
                            UtilSharedPreferences.putBoolean(getContext(), "IS_TOOLTIP_11PAY", false);
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });
    }
}
