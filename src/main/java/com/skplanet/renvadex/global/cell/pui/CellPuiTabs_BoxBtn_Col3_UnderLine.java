/*
 * Renders a row of up to five box-style tabs from the list array and behaves like the plain box
 * tab cell, apart from the underline layout it inflates. updateListCell applies the shared PUI
 * design, fills one slot per entry, highlights any entry whose selectedYN is Y, and hides unused
 * slots or the whole row. A tap gives the tapped entry and the adapter read from the root view's
 * CellHolder tag to PuiUtil.replaceCarrier, which requires that tag to have been set outside this
 * file.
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

public class CellPuiTabs_BoxBtn_Col3_UnderLine {

    /**
     * There are five slot ids, so entries after the fifth in list are never shown.
     */
    private static final int[] resId = {R.id.box_btn_tab_1, R.id.box_btn_tab_2, R.id.box_btn_tab_3, R.id.box_btn_tab_4, R.id.box_btn_tab_5 };

    public static View createListCell(Context context, JSONObject data,
                                      CellCreator.OnCellClickListener onCellClickListener) {

        return LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_box_btn_col3_under_line, null, false);
    }

    public static void updateListCell(final Context context, JSONObject data, final View convertView, final int position) {

        // set pui design
        PuiUtil.setPuiDesignForCell(context, convertView, data);


        JSONArray items = data.optJSONArray("list");
        // A missing or empty list hides root_view_2 and leaves every slot as it was.
        if(items != null && items.length() > 0) {
            convertView.findViewById(R.id.root_view_2).setVisibility(View.VISIBLE);

            for (int i = 0; i<resId.length; i++) {

                View curView = convertView.findViewById(resId[i]);

                if(i < items.length()) {
                    View itemView = curView.findViewById(R.id.item_view);
                    View leftLine = itemView.findViewById(R.id.left_line_2);

                    TouchEffectTextView titleTextView = (TouchEffectTextView) itemView.findViewById(R.id.prd_nm_txt_view);
                    titleTextView.setText(items.optJSONObject(i).optString("title1"));

                    // Only the exact string Y counts as selected. Every other value clears the
                    // selected flags and sets background resource 0, which resets a reused slot.
                    if("Y".equals(items.optJSONObject(i).optString("selectedYN"))) {
                        itemView.setSelected(true);
                        titleTextView.setSelected(true);
                        titleTextView.setBackgroundResource(R.drawable.tab_box_selected);
                    } else {
                        itemView.setSelected(false);
                        titleTextView.setSelected(false);
                        titleTextView.setBackgroundResource(0);
                    }

                    // Each tab is tagged with a holder for its own list entry, and that entry is
                    // what a tap passes on.
                    itemView.setTag(new CellCreator.CellHolder(convertView, items.optJSONObject(i), 0, 0, 0, 0, 0));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAOnClickListener.onClick(v);
                            try {
                                CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                // The adapter is read from the root view's CellHolder tag, which
                                // this file never sets. A missing tag fails inside the try block
                                // and is only logged.
                                PuiUtil.replaceCarrier(context, ((CellCreator.CellHolder) convertView
                                        .getTag()).adapter, convertView, holder.data, false);
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });
                    // Only the first shown tab displays its left divider line.
                    if(i == 0) {
                        leftLine.setVisibility(View.VISIBLE);
                    } else {
                        leftLine.setVisibility(View.GONE);
                    }
                    curView.setVisibility(View.VISIBLE);
                } else {
                    // Unused slots are GONE, so a short list leaves no empty boxes.
                    curView.setVisibility(View.GONE);
                }
            }

        } else {
            convertView.findViewById(R.id.root_view_2).setVisibility(View.GONE);
        }
    }
}
