/*
 * Builds and binds a list cell with up to four tabs, where choosing a tab swaps a block of rows in
 * a GridListAdapter. createListCell inflates the view and attaches one shared click listener.
 * updateListCell draws the tab titles and selection from the bound JSON and may start a first
 * fetch. A tab click either converts the cell's own JSON or fetches new JSON through
 * updateTabAjax. Both routes end in replaceTab, which splices the resulting cells into the adapter
 * data between the indices stored under tabIndexFrom and tabIndexTo.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class CellTabCarrier {
    /**
     * Tab views in display order; a tab's position here is its index into the "tabs" array, so
     * only the first four entries can ever be shown.
     */
    protected static int[] TAB_IDS = new int[] { R.id.carrier_tab_1, R.id.carrier_tab_2,
            R.id.carrier_tab_3, R.id.carrier_tab_4 };

    public static View createListCell(final Context context,
            final JSONObject opt, CellCreator.OnCellClickListener cellClickListener,
            final GridListAdapter adapter) {
        final View convertView = LayoutInflater.from(context).inflate(
                2130968682, null, false);
        // One listener serves all four tabs and reads the holder from the view's tag at click
        // time, so it acts on whatever data the cell was last bound to, not the data present at
        // creation.
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();

                    // Stays 0 if the clicked view matches no tab id, so the first tab's entry is
                    // used.
                    int tabIdnex = 0;
                    for (int i = 0; i < TAB_IDS.length; i++) {
                        View view = convertView.findViewById(TAB_IDS[i]);
                        view.setSelected(false);
                        if (view == v) {
                            tabIdnex = i;
                        }
                    }
                    v.setSelected(true);

                    JSONArray tabs = holder.data.optJSONArray("tabs");
                    String tabReplaceUrl = tabs.optJSONObject(tabIdnex)
                            .optString("replaceUrl");
                    // With no replaceUrl the content comes from the cell's own JSON: selectedYN is
                    // rewritten so only the clicked tab is "Y", then the whole cell data is
                    // converted locally.
                    if (StringUtils.isEmpty(tabReplaceUrl)) {
                        JSONObject otherBlockMap = holder.data
                                .optJSONObject("otherBlockMap");
                        JSONArray replaceTab = otherBlockMap.optJSONArray(""
                                + tabIdnex);

                        tabs = holder.data.optJSONArray("tabs");
                        for (int i = 0; i < tabs.length(); i++) {
                            if (i == tabIdnex) {
                                tabs.optJSONObject(i).put("selectedYN", "Y");
                            } else {
                                tabs.optJSONObject(i).put("selectedYN", "N");

                            }

                        }
                        // convertPuiToCell takes an array, so the single cell object is wrapped in
                        // a one-element array.
                        JSONArray data = new JSONArray();
                        data.put(holder.data);
                        replaceTab = PuiUtil.convertPuiToCell(data);

                        replaceTab(replaceTab, context, holder.data, convertView,
                                holder.position, adapter);
                    } else {
                        updateTabAjax(tabReplaceUrl, context, holder.data, convertView,
                                holder.position, adapter);
                    }

                } catch (Exception e) {
                    // A missing "tabs" or "otherBlockMap" lands here and is only logged; the
                    // selection change made above stays on screen.
                    Trace.e(e);
                }

            }
        };
        for (int i = 0; i < TAB_IDS.length; i++) {
            TouchEffectTextView tab = (TouchEffectTextView) convertView
                    .findViewById(TAB_IDS[i]);
            tab.setOnClickListener(onClick);
            tab.setSelectedBold(true);
        }

        return convertView;
    }

    public static void updateListCell(final Context context,
            final JSONObject opt, final View convertView, final int position,
            final GridListAdapter adapter) {
        try {
            // Written before setPuiDesignForCell runs, so that call receives the flag on every
            // bind.
            opt.put("carrierTitleUnderLine", "Y");
        } catch (Exception e) {
            Trace.e(e);
        }

        PuiUtil.setPuiDesignForCell(context, convertView, opt);
        // Color.parseColor accepts forms such as "#RRGGBB"; an empty or malformed value throws and
        // ends this method before any tab is drawn.
        int tabUnderLineColor = Color.parseColor(opt
                .optString("tabUnderLineColor"));
        JSONArray list = opt.optJSONArray("tabs");

        // All tabs are hidden first so tabs left from an earlier bind with more entries do not
        // stay visible; the next loop shows min(4, tabs.length()), e.g. two entries leave the
        // third and fourth gone.
        for (int i = 0; i < TAB_IDS.length; i++) {
            convertView.findViewById(TAB_IDS[i]).setVisibility(View.GONE);
        }
        for (int i = 0; i < TAB_IDS.length && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);

            TouchEffectTextView tab = (TouchEffectTextView) convertView
                    .findViewById(TAB_IDS[i]);
            tab.setVisibility(View.VISIBLE);
            tab.setText(item.optString("title1"));
            if ("Y".equals(item.optString("selectedYN"))) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }

            tab.setSelectedUnderLine(true, tabUnderLineColor);
            tab.invalidate();
        }

        // replaceUrlRequested makes the initial fetch run once per JSON object: binding the same
        // data again finds the flag "Y" and skips the request.
        if (!"Y".equals(opt.optString("replaceUrlRequested"))
                && !StringUtils.isEmpty(opt.optString("replaceUrl"))) {
            try {
                opt.put("replaceUrlRequested", "Y");
            } catch (Exception e) {
                Trace.e(e);
            }
            updateTabAjax(opt.optString("replaceUrl"), context, opt,
                    convertView, position, adapter);
        }

    }

    public static void updateTabAjax(String replaceUrl, final Context context,
            final JSONObject opt, final View convertview, final int position,
            final GridListAdapter adapter) {
        // Queues a request for replaceUrl read as UTF-8; the response must be a JSON object whose
        // "data" array holds PUI items, which are converted to cells and handed to replaceTab with
        // the same opt, view and position.
        StringRequestWithCookie request = new StringRequestWithCookie(context,
                replaceUrl, "UTF-8", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray replaceData = new JSONObject(response)
                                    .optJSONArray("data");

                            replaceData = PuiUtil.convertPuiToCell(replaceData);

                            replaceTab(replaceData, context, opt, convertview,
                                    position, adapter);
                        } catch (Exception e) {
                            // A malformed response is logged and the adapter keeps its current
                            // rows.
                            Trace.e("CellTabCarrier", e);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        VolleyInstance.getInstance().getRequestQueue().add(request);

    }

    public static void replaceTab(JSONArray newTabData, Context context,
            JSONObject opt, View convertview, int position,
            GridListAdapter adapter) {

        // The list is rebuilt rather than edited: rows before tabIndexFrom and after tabIndexTo
        // are copied, rows inside the range are dropped, and the new cells go in when the loop
        // reaches position. Example: 10 rows, range 3..5, position 3 and 4 new cells give rows
        // 0–2, the 4 new cells, then rows 6–9, 11 rows in all.
        JSONArray newData = new JSONArray();
        // optInt gives 0 for a missing key, so a cell without either key has the range 0..0.
        int tabIndexFrom = opt.optInt("tabIndexFrom");
        int tabIndexTo = opt.optInt("tabIndexTo");

        for (int i = 0, len = adapter.getData().length(); i < len; i++) {

            JSONObject item = adapter.getData().optJSONObject(i);
            if (i < tabIndexFrom) {
                newData.put(item);
            } else if (i > tabIndexTo) {
                newData.put(item);
            }
            if (i == position) {

                for (int j = 0; j < newTabData.length(); j++) {
                    newData.put(newTabData.optJSONObject(j));
                }
            }

        }
        try {
            // The first new cell records the new range and replaceUrlRequested "Y", so if
            // updateListCell binds it, it does not fetch again, and a later click replaces exactly
            // these rows; 4 cells from index 3 give 3..6. These puts change objects already placed
            // in newData.
            if (newTabData.length() > 0) {
                newTabData.optJSONObject(0).put("replaceUrlRequested", "Y");
                newTabData.optJSONObject(0).put("tabIndexFrom", tabIndexFrom);
                newTabData.optJSONObject(0).put("tabIndexTo",
                        newTabData.length() + tabIndexFrom - 1);
            }

            // With no new cells this becomes tabIndexFrom - 1, so the next replacement removes no
            // rows.
            opt.put("tabIndexTo", newTabData.length() + tabIndexFrom - 1);

        } catch (Exception e) {
            Trace.e(e);
        }

        // The adapter takes the new array before filterData and setGridFromTo run, and
        // notifyDataSetChanged comes last so the list redraws only once the data is final.
        adapter.setData(newData);
        CellUtil.filterData(newData);
        CellUtil.setGridFromTo(adapter);

        adapter.notifyDataSetChanged();
    }
}
