/*
 * Renders a delivery-info row with an optional retail delivery block, a help button and a button
 * that opens a further page. The create step attaches two click listeners once and stores the row
 * data as a tag on both buttons. The update step replaces those tags and shows each text, the help
 * button and the button area only when its field is non-empty. Clicks therefore act on whichever
 * data object was bound last. Creation also writes an "isRetail" flag into the row data.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.WebViewDialog;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellRetailBundleDlv {
    public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.dr_list_cell_retail_bundle_dlv, null);
        // Each tag is keyed by the view's own id, so it stays apart from any plain tag on the same
        // view.
        convertView.findViewById(R.id.helpBtn).setTag(R.id.helpBtn, data);
        convertView.findViewById(R.id.bundleDlvMoreBtn).setTag(R.id.bundleDlvMoreBtn, data);
        // The listeners read the data object stored on each button, which the update method
        // replaces on rebind, so a click uses the help title and link of the row shown.
        convertView.findViewById(R.id.helpBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    // The dialog is built on Intro.instance, not on the context passed in. Both
                    // footer listeners only log the click and dismiss the dialog.
                    final WebViewDialog d= new WebViewDialog(Intro.instance);
                    // The title and link are read from the tagged data's retailDlvInfoArea when
                    // the click happens.
                    d.construct(
                            ((JSONObject) v.getTag(R.id.helpBtn)).optJSONObject("retailDlvInfoArea").optString("helpTitle"), 
                            ((JSONObject) v.getTag(R.id.helpBtn)).optJSONObject("retailDlvInfoArea").optString("helpLinkUrl"), 
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        GAOnClickListener.onClick(v);
                                        d.dismiss();
                                    } catch (Exception e) {
                                        Trace.e(e);
                                    }
                                }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                GAOnClickListener.onClick(v);
                                d.dismiss();
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });
                    d.show();
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        
        convertView.findViewById(R.id.bundleDlvMoreBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    String url = ((JSONObject) v.getTag(R.id.bundleDlvMoreBtn)).optString("bundleDlvMoreUrl");
                    // An absent bundleDlvMoreUrl gives an empty string, so the click is logged but
                    // nothing loads.
                    if (url.length() > 0) {
                        HBComponentManager.getInstance().loadUrl(url);
                    }
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        try {
            // isRetail is true only when a ga object exists and its gaRetail is "Y"; without ga it
            // is false. This changes the shared data object, and any failure is only logged.
            data.put("isRetail",data.optJSONObject("ga")!=null?"Y".equals(data.optJSONObject("ga").optString("gaRetail")):false);
        } catch (Exception e) {
            Trace.e(e);
        }

        return convertView;
    }

    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {

        // The buttons are tagged again on every bind, so a recycled view uses this row's data and
        // not the data of the row it was created for.
        convertView.findViewById(R.id.helpBtn).setTag(R.id.helpBtn, data);
        convertView.findViewById(R.id.bundleDlvMoreBtn).setTag(R.id.bundleDlvMoreBtn, data);

        // retail info
        JSONObject retailJson = data.optJSONObject("retailDlvInfoArea");
        // Without retailDlvInfoArea the whole retail block is hidden and none of its fields are
        // touched.
        if (retailJson != null) {
            convertView.findViewById(R.id.retailInfo).setVisibility(View.VISIBLE);

            // title
            if ("N".equalsIgnoreCase(retailJson.optString("isNowDlv"))) {
                convertView.findViewById(R.id.kangnam).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.kangnam).setVisibility(View.VISIBLE);
            }
            
            // date
            TextView dlvDate = (TextView)convertView.findViewById(R.id.date);
            if (retailJson.optString("dlvDate").length() > 0) {
                dlvDate.setVisibility(View.VISIBLE);
                dlvDate.setText(retailJson.optString("dlvDate"));
            } else {
                dlvDate.setVisibility(View.GONE);
            }
            
            // text
            TextView text2 = (TextView)convertView.findViewById(R.id.text2);
            if (retailJson.optString("text2").length() > 0) {
                text2.setVisibility(View.VISIBLE);
                text2.setText(retailJson.optString("text2"));
            } else {
                text2.setVisibility(View.GONE);
            }
            
            // text3
            TextView text1 = (TextView)convertView.findViewById(R.id.text1);
            // The text3 field goes into the text1 view wrapped in parentheses, so "abc" shows as
            // "(abc)".
            if (retailJson.optString("text3").length() > 0) {
                text1.setVisibility(View.VISIBLE);
                text1.setText("(" + retailJson.optString("text3") + ")");
            } else {
                text1.setVisibility(View.GONE);
            }
            
            // subtext
            TextView subText = (TextView)convertView.findViewById(R.id.subText);
            if (retailJson.optString("subText").length() > 0) {
                subText.setVisibility(View.VISIBLE);
                subText.setText(retailJson.optString("subText"));
            } else {
                subText.setVisibility(View.GONE);
            }
            
            // dlv delay
            TextView dlvDelayText = (TextView)convertView.findViewById(R.id.dlvDelayText);
            if (retailJson.optString("dlvDelayText").length() > 0) {
                dlvDelayText.setVisibility(View.VISIBLE);
                dlvDelayText.setText(retailJson.optString("dlvDelayText"));
            } else {
                dlvDelayText.setVisibility(View.GONE);
            }

            // helpBtn
            if (retailJson.optString("helpLinkUrl").length() > 0) {
                convertView.findViewById(R.id.helpBtn).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.helpBtn).setVisibility(View.GONE);
            }
            convertView.findViewById(R.id.helpBtn).setContentDescription(retailJson.optString("helpTitle"));

        } else {
            convertView.findViewById(R.id.retailInfo).setVisibility(View.GONE);
        }

        // bundle dlv
        String bundleDlvMoreUrl = data.optString("bundleDlvMoreUrl");
        // The button area shows only for a non-empty bundleDlvMoreUrl, the same check the click
        // handler makes.
        if (bundleDlvMoreUrl.length() > 0) {
            convertView.findViewById(R.id.btnLayout).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.btnLayout).setVisibility(View.GONE);
        }
    }
}
