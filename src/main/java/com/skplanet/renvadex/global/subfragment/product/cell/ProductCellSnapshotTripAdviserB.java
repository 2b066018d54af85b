/*
 * Builds a cell that shows a review count and an embedded review web page for a tour product.
 * createListCell wires the more row to the cell listener, formats the count from the
 * tourInfo.tripAdvisor block of typeFormat, and clears a request flag kept in typeFormat.
 * updateListCell loads the review URL into the cell's WebView only while that flag is not Y, then
 * sets it, so later rebinds keep the loaded page. The web client sends tel, mailto and http(s)
 * links out of the view and reports each finished page to the cell listener.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotTripAdviserB {
    public static View createListCell(final Context context, final JSONObject typeFormat, Object data, final OnCellClickListener cellClickListener) {

        View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_trip_adviser_b, null);
        // Final so the more-row listener can capture this holder directly instead of reading the
        // tag.
        final CellHolder cellHolder = new CellHolder(cell, (JSONObject) data, 0, 0, 0, 0, 0);
        cell.setTag(cellHolder);


        cell.findViewById(R.id.cell_more_row).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {

                    // Action 50 with index 0 is sent for the more row.
                    cellClickListener.onClick(cellHolder, 50, 0);

                } catch (Exception e) {

                    Trace.e("ProductCellSnapshotTripAdviser", e);
                }
            }
        });



        try {

            // A missing object or key makes this chain or parseInt throw; the catch logs it and
            // the count view keeps its layout text.
            String count = typeFormat.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewCount");

            // Counts of 100000 or more show the capped text, so 123456 becomes 99,999+; smaller
            // counts go through commaInEvery3Digit.
            if(Integer.parseInt(count) >= 100000){
                count = "99,999+";
            } else {
                count = CellCreator.commaInEvery3Digit(count);
            }

            ((TextView) cell.findViewById(R.id.trip_advisor_review_count)).setText(count + "건");

        } catch (Exception e) {
            Trace.e("ProductCellSnapshotTripAdviser", e);
        }


        // The review page is loaded once, on the first update of the cell
        try {
            // Because the flag lives in typeFormat rather than on the view, each newly created
            // cell resets it, and that cell's first update loads the page again.
            typeFormat.put("ProductCellSnapshotTripAdviserREQUESTED", "N");
        } catch (Exception e) {
            Trace.e(e);
        }



        return cell;
    }

    public static void updateListCell(final Context context, final JSONObject typeFormat, Object data, View cell, int position, final OnCellClickListener cellClickListener) {

        CellHolder cellHolder = (CellHolder) cell.getTag();
        cellHolder.position = position;
        // optString returns an empty string when the key is absent, so any value other than Y
        // starts a load.
        if (!"Y".equals(typeFormat.optString("ProductCellSnapshotTripAdviserREQUESTED"))) {
            try {
                // Set before loading, so a failed or slow load is not retried by later updates.
                typeFormat.put("ProductCellSnapshotTripAdviserREQUESTED", "Y");
            } catch (Exception e) {
                Trace.e(e);
            }

            // Unlike in createListCell, this chain is not inside a try, so typeFormat must contain
            // tourInfo.tripAdvisor here.
            final String tripUrl = typeFormat.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorDetailReviewUrl");
            WebView webView = (WebView) cell.findViewById(R.id.product_cell_snapshot_trip_adviser_b_web_view);
            webView.loadUrl(tripUrl);
            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setJavaScriptEnabled(true);

            //웹뷰 콜백
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells the WebView not to load the link itself. tel links go
                    // to a view intent started from Intro.instance, and a missing handler is
                    // logged.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            Intro.instance.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Trace.e("ProductCellSnapshotTripAdviser", e);
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        // Removes the scheme and any query part so that only the address goes
                        // into EXTRA_EMAIL.
                        String email = url.replace("mailto:", "");
                        // For mailto:X?subject=Y the split keeps only X; the limit of 2 leaves any
                        // later question marks in the discarded part.
                        email = email.split("\\?", 2)[0];
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        try {
                            Intro.instance.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Trace.e("ProductCellSnapshotTripAdviser", e);
                        }
                        return true;
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        // Web links open through HBComponentManager, so the embedded view keeps
                        // showing the review page.
                        HBComponentManager.getInstance().loadUrl(url);
                        return true;
                    } else {
                        // Other schemes fall back to the default handling of WebViewClient.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // On every finished load, the listener gets action 11 with the cell's holder.
                    cellClickListener.onClick((CellHolder) cell.getTag(), 11, 1);
                }

            });
        }
    }
}
