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

public class ProductOptionDrawerB2 extends ProductOptionDrawer {
    boolean shouldShow1Click = true;
    CartAnimationDialog cartDialog = null;
    ProductOptionAdapter optionListAdapter = null;
    
    
    /**
     * These lists are sent with prdNo to GATracker.commerceCompleteCart when a cart request
     * succeeds.
     */
    List<String> gaCommerceProductName = new ArrayList<String>();
    List<String> gaCommercePrice = new ArrayList<String>();
    List<String> gaCommerceSellerNo = new ArrayList<String>();
    List<String> gaCommerceQuantity = new ArrayList<String>();
    List<String> gaCommerceOptionName = new ArrayList<String>();
    
    String prdNo;
    JSONObject data;
    JSONObject optData;
    
    private interface QuavifenCallback {
        void onSuccess();
    }
    
    
    /**
     * Returns the given url unchanged, or null if encoding the popup JSON throws.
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
    

    
    public void askSyrupPayPromotionIfShouldAndLogin(boolean isGift, boolean is1Click, boolean isSyrupPay, boolean isPeriod, String normarBuyUrl, String onclickBuyUrl, String periodicalOrderUrl) {
        String url = null;
        
        // This promotion redirect fires at most once per device. The "firstShow1ClickPromotion"
        // preference is written before navigating, so later purchases skip this branch. It also
        // needs a non-gift, non-one-click purchase, shouldShow1Click set and oneClickPromotionYn
        // "Y".
        if(!isGift && !is1Click && shouldShow1Click && "Y".equals(data.optString("oneClickPromotionYn"))
            && UtilSharedPreferences.getString(getContext(), "firstShow1ClickPromotion", null) == null) {
            
            UtilSharedPreferences.putString(getContext(), "firstShow1ClickPromotion", "Y");
            url = onclickBuyUrl + "&ordType=ONECLICK";
            
        } else if(is1Click) {
            url = onclickBuyUrl;
            
        } else {
            url = normarBuyUrl;
            
        }
        
        // A periodic order replaces whichever URL was picked above, even the promotion one. The
        // promotion preference is still stored in that case, so the promotion is used up without
        // being shown.
        if(isPeriod) {
            url = periodicalOrderUrl;
        }
        
        // When logged out, the chosen URL is parked as Intro's next URL and login starts with
        // request code 79. No tracking or listener callback runs on this path.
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
            
            // Tracking failures, including a missing stamp for prdNo, are only logged. The page
            // load and listener callback below still run.
            try {
                String exceptionalEvent = "";
                
                GALastStamp productStamp = GALastStampManager.getInstance().getStampFor(prdNo);
                
                // Purchase-attempt A/B tracking runs only for products reached from keyword
                // search. For cell types not listed, exceptionalEvent stays empty and the tracked
                // name is just "구매시도_".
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
                    
                    // Only the text before the first "//" of each A/B stamp is kept. For example,
                    // "k1//x" adds "k1". Null stamps are skipped, so the list holds zero to five
                    // keys.
                    List<String> expKeyList = new ArrayList<String>();
                    if(productStamp.getAbTest() != null) {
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
     * work happens. data must hold a "quaviFenId" object, or this throws before quavifen is
     * called.
     */
    public void goBuy(final boolean isGift, final boolean is1Click, final boolean isSyrupPay, final boolean isPeriod) throws UnsupportedEncodingException {
        showIndicator();
        
        JSONObject quavifen = data.optJSONObject("quaviFenId");
        
        quavifen(quavifen.optString("serviceId"), quavifen.optString("orderId"), new QuavifenCallback() {
            public void onSuccess() {
                try {
                    hideIndicator();
                
                    // Made-to-order products ("oemPrdYn" = "Y") need the no-cancel notice accepted
                    // first. Choosing cancel just closes the alert. Both branches build the same
                    // three URLs, so keep them in step.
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
            
                                    // An open popup browser is closed before moving on to the
                                    // purchase page.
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
     * Only one cart dialog exists at a time; any earlier one is dismissed before the new one is
     * shown.
     */
    public void goCartCompleteAnimation() {
        if(cartDialog != null) {
            cartDialog.dismiss();
        }
        
        cartDialog = new CartAnimationDialog(Intro.instance);
        cartDialog.show();
    }
    
    
    /**
     * Needs a dialog started by goCartCompleteAnimation. The reference is cleared so the next
     * animation creates a fresh dialog.
     */
    public void goCartCompleteAnimationFinished() {
        cartDialog.loadingFinished();
        cartDialog = null;
    }
    
    
    /**
     * Tolerates an absent dialog, so it can follow a success or an earlier failure.
     */
    public void goCartCompleteAnimationFailed() {
        if(cartDialog != null) {
            cartDialog.dismiss();
        }
        cartDialog = null;
    }
    
    
    public void goCart(final boolean isGift) throws UnsupportedEncodingException {
        JSONObject quavifen = data.optJSONObject("quaviFenId");
        
        // Uses the basket quavifen id, unlike goBuy, which uses orderId. data must hold
        // "quaviFenId".
        quavifen(quavifen.optString("serviceId"), quavifen.optString("basketId"), new QuavifenCallback() {
            public void onSuccess() {
                try {
                    String parameter = constructOptionParameter(isGift, false, false);
                    
                    boolean isHttpMethodGet = true;
                    
                    // Long parameter lists are sent in a POST body instead of the query string.
                    if(parameter != null && parameter.length() >= 8192) {
                        isHttpMethodGet = false;
                    }
                    
                    String requUrl = "https://m.shop.example/MW/api/app/store/product/insertBasketJSON.do";
                    // POST is the default with a bare URL; the GET branch appends the parameter to
                    // the query.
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
                                
                                // The status code drives the outcome. 200 completes the animation
                                // and reports the cart. 401 opens login and ends the animation as
                                // failed. Anything else shows d_message and logs CART_FAIL with
                                // the request URL. A response without "status" throws into the
                                // catch, which also ends the animation.
                                if(resJson.getJSONObject("status").optInt("code") == 200) {
                                    goCartCompleteAnimationFinished();
                                    
                                    try {
                                        // Tracking or listener errors here are only logged, after
                                        // the animation has already finished.
                                        Answers.getInstance().logAddToCart(new AddToCartEvent().putCustomAttribute("위치", "상품상세"));
                                        
                                        GATracker.commerceCompleteCart(prdNo, gaCommerceProductName, gaCommercePrice, gaCommerceSellerNo, gaCommerceQuantity, gaCommerceOptionName); 
                                        listener.onCartComplete();
                                        
                                    } catch(Exception e) {
                                        Trace.e(e);
                                    }
                                    
                                } else if(resJson.getJSONObject("status").optInt("code") == 401) {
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
                                    
                                    GATracker.sendEventBug("CART_FAIL", msg + " - " + url);
                                }
                            } catch(Exception e) {
                                Trace.e("ProductOptionDrawerB2", e);
                                goCartCompleteAnimationFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError e) {
                            // Network errors end the animation without any message to the user.
                            goCartCompleteAnimationFailed();
                        }
                    });
                    
                    if(!isHttpMethodGet) {
                        // The body is set after construction and before queuing, so the POST
                        // carries the parameters.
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
     * For every adapter row of type 4 or 6, appends one calcOptionName/calcOptionText pair per
     * calList entry. Each pair starts with "&". The result is "" when no such row exists. optData
     * must hold "calList", and each entry needs calcOptInfo.list.
     */
    public String getCalParameter() throws UnsupportedEncodingException {
        String r = "";
        
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4
                || optionListAdapter.getListType().get(i) == 6) {
                
                JSONObject item = optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                
                for(int j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    
                    // Both values are URL-encoded as UTF-8 so "|" and ":" in the text reach the
                    // server intact.
                    r += "&calcOptionName=" + URLEncoder.encode(ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption), "UTF-8");
                    
                    String calcOptionText = "";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for(int k = 0; k < list.length(); k++) {
                        if(k > 0) {
                            calcOptionText += "|";
                            
                        }
                        // Pairs each calcOptItemNo with the selected text at the same index and
                        // joins them with "|". For example, items 10 and 11 with texts "A" and "B"
                        // give "10:A|11:B". A missing text becomes "".
                        calcOptionText += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);  
                    }
                    
                    r += "&calcOptionText=" + URLEncoder.encode(calcOptionText, "UTF-8");
                }
            }
        }
        
        return r;
    }
}
