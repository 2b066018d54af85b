/*
 * Shows a row of up to five box-style tab buttons built from the list array, and switches the
 * carrier content when one is tapped. createListCell only inflates the layout. updateListCell
 * applies the shared PUI design, fills one slot per list entry, marks any entry whose selectedYN
 * is Y as selected, and hides slots past the end of the list. It hides the whole row when the list
 * is missing or empty. A tap passes the tapped entry and the adapter from the root view's
 * CellHolder tag to PuiUtil.replaceCarrier, so that tag must be set elsewhere before any tap.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class CellPuiTabs_BoxBtn_Col3 {

    /**
     * There are five slots, so list entries after the fifth are never shown.
     */
    private static final int[] resId = {R.id.box_btn_tab_1, R.id.box_btn_tab_2, R.id.box_btn_tab_3, R.id.box_btn_tab_4, R.id.box_btn_tab_5 };

    public static View createListCell(Context context, JSONObject data,
                                      CellCreator.OnCellClickListener onCellClickListener) {

        return LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_box_btn_col3, null, false);
    }

    public static void updateListCell(final Context context, JSONObject data, final View convertView, final int position) {

        // set pui design
        PuiUtil.setPuiDesignForCell(context, convertView, data);


        JSONArray items = data.optJSONArray("list");
        // A missing or empty list hides root_view_2 and leaves the slots as they were.
        if(items != null && items.length() > 0) {
            convertView.findViewById(R.id.root_view_2).setVisibility(View.VISIBLE);

            for (int i = 0; i<resId.length; i++) {

                View curView = convertView.findViewById(resId[i]);

                if(i < items.length()) {
                    View itemView = curView.findViewById(R.id.item_view);
                    View leftLine = itemView.findViewById(R.id.left_line_2);

                    TouchEffectTextView titleTextView = (TouchEffectTextView) itemView.findViewById(R.id.prd_nm_txt_view);
                    titleTextView.setText(items.optJSONObject(i).optString("title1"));

                    // Only the exact string Y selects a tab. Unselected tabs have their background
                    // cleared with resource 0, so a reused slot does not keep an old highlight.
                    if("Y".equals(items.optJSONObject(i).optString("selectedYN"))) {
                        itemView.setSelected(true);
                        titleTextView.setSelected(true);
                        titleTextView.setBackgroundResource(R.drawable.tab_box_selected);
                    } else {
                        itemView.setSelected(false);
                        titleTextView.setSelected(false);
                        titleTextView.setBackgroundResource(0);
                    }

                    // Each tab carries a holder with its own list entry, and the click handler
                    // below reads it from the tapped view.
                    itemView.setTag(new CellCreator.CellHolder(convertView, items.optJSONObject(i), 0, 0, 0, 0, 0));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAOnClickListener.onClick(v);
                            try {
                                CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                // The adapter comes from the root view's CellHolder tag, which
                                // this file never sets. If that tag is absent, the failure is
                                // caught and only logged.
                                PuiUtil.replaceCarrier(context, ((CellCreator.CellHolder) convertView
                                        .getTag()).adapter, convertView, holder.data, false);
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });
                    // Only the first visible tab shows its left divider line, and the others hide
                    // it.
                    if(i == 0) {
                        leftLine.setVisibility(View.VISIBLE);
                    } else {
                        leftLine.setVisibility(View.GONE);
                    }
                    curView.setVisibility(View.VISIBLE);
                } else {
                    // Slots beyond the list's length are GONE, so they take no space in the row.
                    curView.setVisibility(View.GONE);
                }
            }

        } else {
            convertView.findViewById(R.id.root_view_2).setVisibility(View.GONE);
        }
    }
}
