/*
 * Builds a list cell that shows a JSON-supplied URL in an embedded WebView and keeps the WebView
 * from navigating on its own. createDefaultJson makes the data object, createListCell inflates the
 * cell, loads the page and installs a client that routes every clicked link, and updateListCell
 * only refreshes the stored position. The listener hears of each cell twice under type 11: with
 * state 0 when loading starts and with state 1 when the page finishes. Seller-zone links are split
 * by an A/B experiment, and any failure falls back to the clicked URL.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.ABTestCondition;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.util.NameValue;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;

public class ProductCellWebView {
    /**
     * Wraps the URL under the "url" key that createListCell reads back. putOpt skips a null value,
     * so a null durl gives an empty object and the WebView is later asked to load an empty string.
     */
    public static JSONObject createDefaultJson(String durl) {
        JSONObject r = new JSONObject();
        try {
            r.putOpt("url", durl);
        } catch (JSONException e) {
            Trace.e("ProductCellWebView",e);
        }
        return r;
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static View createListCell(Context context, JSONObject extra, Object data, final CellCreator.OnCellClickListener cellClickListener) {
        // 뷰셋 만들기 및 데이터 설정을 한다.
        final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_web_view, null);
        // data must be a JSONObject; any other type throws ClassCastException here. The tag holder
        // is the one onPageFinished reads, so position changes made by updateListCell reach that
        // later callback.
        convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject) data, 0, 0, 0, 0, 0));

        WebView webview = (WebView) convertView.findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // setTextZoom is applied only above ICE_CREAM_SANDWICH; fixing it at 100 keeps page text
        // from following the system font size.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        }

        webview.loadUrl(((JSONObject) data).optString("url"));
        // The start callback gets a separate holder whose position is always 0, unlike the tagged
        // holder used on finish.
        cellClickListener.onClick(new CellCreator.CellHolder(convertView, (JSONObject) data, 0, 0, 0, 0, 0), 11, 0);
        UserAgentManager.getInstance().setUserAgentForApp(webview, false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means the WebView never follows a link itself: phone links
                // go to a dialer intent and other pages to HBComponentManager.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        Intro.instance.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Trace.e("ProductCellWebView", e);
                    }
                } else if (url.startsWith("mailto:")) {
                    // Drops the scheme and any query part so the bare address can go into
                    // EXTRA_EMAIL.
                    url = url.replace("mailto:", "");
                    url = url.split("\\?", 2)[0];
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url });
                    try {
                        Intro.instance.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Trace.e("ProductCellWebView", e);
                    }
                } else if(url.contains("MW/Product/productSellerZone") ){
                    try{
                        Uri uri = Uri.parse(url);
                        String sellerUrl = uri.getQueryParameter("sellerHmpgUrl");
                        // Without sellerHmpgUrl the link is loaded unchanged by the else branch
                        // below.
                        if(sellerUrl!=null) {
                            String abTestName = "미니몰_메이저_0613";
                            String abTestVar = null;
                            ABTest.subVariation(abTestName,"미니몰_마이너_0613");
                            boolean bMiniminalSeller = false;
                            String abTestNameAndVar = null;

                            // The major-seller check runs first, so a seller matching both lists
                            // uses the first experiment. If neither matches, abTestVar stays null,
                            // neither variation branch runs and the original URL is loaded.
                            if(ABTestCondition.isMinimallMajorSeller(sellerUrl)){
                                abTestName = "미니몰_메이저_0613";
                                abTestVar = ABTest.getVariation(abTestName);
                                abTestNameAndVar = ABTest.getDisplayExpName(abTestName) + "_" + abTestVar;
                                bMiniminalSeller = true;
                            }else if(ABTestCondition.isMinimallMinorSeller(sellerUrl)){
                                abTestName = "미니몰_마이너_0613";
                                abTestVar = ABTest.getVariation(abTestName);
                                abTestNameAndVar = ABTest.getDisplayExpName(abTestName) + "_" + abTestVar;
                                bMiniminalSeller = false;
                            }

                            String abUrl = null;
                            // Variation "A" keeps the original link and only records the
                            // experiment id for the screen.
                            if("A".equals(abTestVar)) {
                                abUrl = null;
                                GATracker.setMinimalllTestIdForScreen(sellerUrl, abTestNameAndVar);
                            } else if("B".equals(abTestVar)) {
                                // Variation "B" rebuilds the link as the store main page. For
                                // ".../productSellerZone?prdNo=1&sellerHmpgUrl=x" the loop yields
                                // "...storeMain.tmall?prdNo=1", and the storeHmpgUrl pair is then
                                // appended.
                                abUrl = "http://m.store.example/MW/Store/storeMain.tmall?";
                                List<NameValue> orgNameValues = URLUtil.getNameValuePair(new URI(url));
                                for (int i = 0; i < orgNameValues.size(); i++) {
                                    NameValue thisNv = orgNameValues.get(i);

                                    if(!"sellerHmpgUrl".equals(thisNv.getName())) {
                                        if (i > 0)
                                            abUrl += "&";
                                        abUrl += thisNv.getName() + "=" + URLEncoder.encode(thisNv.getValue(), "utf-8");
                                    }
                                }
                                // bMiniminalSeller is true only in the major branch, so false here
                                // means the minor lookup matched.
                                if(bMiniminalSeller)
                                    abUrl += "&storeHmpgUrl=" +  URLEncoder.encode(ABTestCondition.getMinimallMajorSellerBName(sellerUrl), "utf-8");
                                else
                                    abUrl += "&storeHmpgUrl=" +  URLEncoder.encode(ABTestCondition.getMinimallMinorSellerBName(sellerUrl), "utf-8");

                                GATracker.setMinimalllTestIdForScreen(sellerUrl, abTestNameAndVar);
                            }

                            if(abUrl == null) {
                                HBComponentManager.getInstance().loadUrl(url);
                            } else{
                                HBComponentManager.getInstance().loadUrl(abUrl);
                            }
                        }else
                            HBComponentManager.getInstance().loadUrl(url);
                    }catch (Exception e){
                        Trace.e(e);
                        HBComponentManager.getInstance().loadUrl(url);
                    }
                } else {
                    HBComponentManager.getInstance().loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the holder from the tag rather than capturing one, so the position
                // reported is the latest one set.
                cellClickListener.onClick((CellCreator.CellHolder) convertView.getTag(), 11, 1);
            }
        });
        return convertView;
    }

    /**
     * Only the holder's position changes; the loaded page, the data and the WebView client stay as
     * createListCell left them.
     */
    public static void updateListCell(Context context, JSONObject extra, Object data, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder cellHolder = (CellCreator.CellHolder) cellView.getTag();
        cellHolder.position = position;
    }
}
