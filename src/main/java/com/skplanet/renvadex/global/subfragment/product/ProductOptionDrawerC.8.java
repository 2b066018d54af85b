package com.skplanet.renvadex.global.subfragment.product;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.ABTestCondition;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.tracker.GALastStamp;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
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
import org.json.JSONObject;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class ProductOptionDrawerC extends ProductOptionDrawer {

    private interface QuavifenCallback {
        public void onSuccess();
    }

    JSONObject optData;
    JSONObject data;
    String prdNo;
    ProductOptionAdapterC optionListAdapter = null;

    boolean shouldShow1Click = true;
    CartAnimationDialog cartDialog = null;


    List<String> gaCommerceProductName = new ArrayList<String>();
    List<String> gaCommercePrice = new ArrayList<String>();
    List<String> gaCommerceSellerNo = new ArrayList<String>();
    List<String> gaCommerceQuantity = new ArrayList<String>();
    List<String> gaCommerceOptionName = new ArrayList<String>();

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

    public void askSyrupPayPromotionIfShouldAndLogin(boolean isGift, boolean is1Click, boolean isSyrupPay, boolean isPeriod, String normalBuyUrl, String onClickBuyUrl, String periodUrl) {
        String url = null;
        // The one-click promotion applies only to a plain purchase (not gift, not one-click) when
        // shouldShow1Click is set and the product data has oneClickPromotionYn "Y".
        if (!isGift && !is1Click && shouldShow1Click && "Y".equals(data.optString("oneClickPromotionYn"))) {
            // The preference is written before navigating, so the promotion url is chosen only on
            // the first qualifying purchase after install.
            if (UtilSharedPreferences.getString(getContext(), "firstShow1ClickPromotion", null) == null) {
                UtilSharedPreferences.putString(getContext(), "firstShow1ClickPromotion", "Y");
                // The one-click url already carries a query built as "?" + parameter, so the order
                // type is added with "&".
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
        // A periodical order overrides every choice above, including the first-time promotion,
        // though its preference flag is already stored.
        if (isPeriod) {
            url = periodUrl;
        }
        // When logged out, the chosen url is stored as the next url and only the login screen
        // opens; the gift or buy listener is not called.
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
                // Tracking errors are logged here so that loadUrl and the listener below still
                // run.
                try {
                    String exceptionalEvent = "";
                    GALastStamp productStamp = GALastStampManager.getInstance().getStampFor(prdNo);
                    // The extra A/B event is sent only for products reached from keyword search;
                    // for cell types not listed, exceptionalEvent stays empty and the event name
                    // ends in "_".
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
                        List<String> expKeyList = new ArrayList<String>();
                        // Only the text before the first "//" is used as the experiment key, e.g.
                        // "exp1//B" gives "exp1".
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
     * indicator is hidden only in onSuccess.
     */
    public  void goBuy(final boolean isGift, final boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {
        showIndicator();
        JSONObject quavifen = data.optJSONObject("quaviFenId");
        quavifen(quavifen.optString("serviceId"), quavifen.optString("orderId"), new QuavifenCallback() {
            @Override
            public void onSuccess() {
                try {
                    hideIndicator();

                    // Made-to-order products need explicit consent; the urls are built only after
                    // the positive button, and cancelling does nothing more.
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
                                    // Any open popup browser is hidden before the next page loads.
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

    public void goCartCompleteAnimation() {
        // Dismissing the previous dialog keeps at most one cart animation on screen.
        if (cartDialog != null) {
            cartDialog.dismiss();
        }
        cartDialog = new CartAnimationDialog(Intro.instance);
        cartDialog.show();
    }

    public void goCartCompleteAnimationFinished() {
        // Requires cartDialog to be set by goCartCompleteAnimation; the reference is cleared once
        // loading finishes.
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
                    // With the 8192 limit, a 8191-character parameter goes as a GET query and an
                    // 8192-character one goes as a POST body.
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

                                        // status.code 200 is success, 401 means login is needed,
                                        // and anything else shows d_message; a missing status
                                        // object throws and ends in the catch below.
                                        if (resJson.getJSONObject("status").optInt("code") == 200) {

                                            // The animation is finished before tracking, so a
                                            // tracking failure cannot leave the dialog open; it
                                            // does skip listener.onCartComplete.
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

                                            // Unlike the buy flow, no next url is stored, so after
                                            // login the user is not sent back to the cart request.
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
                                            // The bug event pairs the server message with the
                                            // request url, including its query when sent as GET.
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
                            // A network error only ends the animation and shows no message.
                            goCartCompleteAnimationFailed();
                        }
                    }
                    );

                    // The body is attached only for POST, matching the method chosen above.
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
     * Returns "" when no row has list type 4 or 6. optData must hold calList, and each entry must
     * have calcOptInfo.list.
     */
    public String getCalParameter() throws UnsupportedEncodingException {
        String r = "";
        for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
            // list types 4 and 6 are rows holding calculated options
            if (optionListAdapter.getListType().get(i) == 4 || optionListAdapter.getListType().get(i) == 6) {

                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                // Each calList entry adds one calcOptionName/calcOptionText pair. The name is
                // built from the whole calList, so it is the same for every entry.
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
                        // Item numbers and selected texts are paired by position, e.g. items 101
                        // and 102 with calText ["10","20"] give "101:10|102:20"; a missing text
                        // yields an empty value.
                        calcOptionText += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);
                    }
                    r += "&calcOptionText=" + URLEncoder.encode(calcOptionText, "UTF-8");

                }
            }
        }
        return r;
    }

}
