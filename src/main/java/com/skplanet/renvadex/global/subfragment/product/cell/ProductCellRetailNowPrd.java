/*
 * Renders a row of recommended products that it fetches itself when the row is created. The create
 * step sets a CellHolder tag, hides the horizontal list, and queues a Volley request to the row's
 * nowRcmListApiUrl. On success the response replaces the holder data, its items are stored back
 * into the row data, the title is set, and the list gets an adapter and an item click handler.
 * Update only records the position, so each created view loads its content once.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.HorizontalListViewAdater;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellRetailNowPrd {
    public static View createListCell(final Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.dr_list_cell_retail_now_prd, null);

        // holder
        convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0,0,0,0,0));

        // div
        convertView.findViewById(R.id.list).setVisibility(View.GONE);

        // data
        try {
            // An absent URL gives an empty string. Any exception while building or queueing the
            // request is logged, and the view is still returned.
            String apiUrl = data.optString("nowRcmListApiUrl");
            StringRequestWithCookie request = new StringRequestWithCookie(context, apiUrl, "UTF-8", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        
                        // data
                        final JSONObject obj = new JSONObject(response);

                        // status
                        JSONObject status = obj.optJSONObject("status");
                        // Any response without a status object of code 200 hides the list and
                        // leaves the title, holder and row data unchanged.
                        if (status == null || status.optInt("code") != 200) {
                            convertView.findViewById(R.id.list).setVisibility(View.GONE);
                            return;
                        }

                        // holder
                        ((CellCreator.CellHolder)convertView.getTag()).data = obj;

                        // items
                        final JSONArray items = obj.optJSONArray("items");
                        // Stores the items under "pd_89" in the shared row data so other code
                        // holding that object can read them. A null array removes the key.
                        data.put("pd_89", items);

                        // title
                        ((TextView)convertView.findViewById(R.id.title)).setText(obj.optString("title"));
                        
                        // list
                        HorizontalListView hListView = (HorizontalListView)convertView.findViewById(R.id.list);
                        if (items != null && items.length() > 0) {
                            // The adapter and the click handler index the same items array, so a
                            // clicked position maps straight to its JSON item.
                            hListView.setAdapter(new HorizontalListViewAdater(context, items, 0, null));
                            hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        JSONObject item = items.optJSONObject(position);
                                        
                                        // trc log
                                        if (item.has("logData")) {
                                            // Items that carry logData send a tracking event built
                                            // from the item and its position.
                                            Log20Tracker.sendEvent(new Log20(item, -1, position));
                                        }
                                    
                                        // url
                                        JSONArray adClickTrcUrlList = item.optJSONArray("adClickTrcUrlList");
                                        if (adClickTrcUrlList != null && adClickTrcUrlList.length() > 0) {
                                            AccessLogger.getInstance().sendUrlLog(context, adClickTrcUrlList);
                                        }
                                        
                                        // The URL to open comes from the clicked view's tag, not
                                        // from the JSON item. A null or empty tag opens nothing.
                                        String url = (String)view.getTag();
                                        if (url != null && !"".equals(url)) {
                                            HBComponentManager.getInstance().loadUri(url);
                                        }
                                    } catch (Exception e) {
                                        Trace.e(ProductCellRetailNowPrd.class.getSimpleName(), e);
                                    }
                                }
                            });
                            convertView.findViewById(R.id.list).setVisibility(View.VISIBLE);
                        } else {
                            convertView.findViewById(R.id.list).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Trace.e(ProductCellRetailNowPrd.class.getSimpleName(), e);
                    }
                }
            }, new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                     // A network error hides the list, the same result as a bad status.
                     try {
                         // hide
                         convertView.findViewById(R.id.list).setVisibility(View.GONE);
                     } catch (Exception e) {
                         Trace.e(ProductCellRetailNowPrd.class.getSimpleName(), e);
                     }
                 }
                
            });
            // The callbacks run after createListCell has returned, so the title and list fill in
            // later.
            VolleyInstance.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            Trace.e(ProductCellRetailNowPrd.class.getSimpleName(), e);
        }
        return convertView;
    }

    @SuppressLint("NewApi")
    public static void updateListCell(Context context, final JSONObject data,
            Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
        // Only the holder's position is refreshed. The list is not rebound and keeps what was
        // loaded for this view.
        CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
        holder.position = position;
    }
}
