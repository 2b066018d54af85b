/*
 * Shows an ad recommendation strip that loads its own content when the cell is created.
 * createListCell hides the strip, wires a help bubble toggle and sends a request to the section's
 * hotClkRcmListApiUrl. A successful response replaces the holder's data, stores the item array
 * back into the section JSON, fills the title and help text, and fills a horizontal list whose
 * item clicks send tracking logs and open the item link. The strip becomes visible only for a
 * response with status code 200 and at least one item.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvadex.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.subfragment.product.HorizontalListViewAdater;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotAdHotClick{

	
	public static View createListCell(final Context context, final JSONObject sectionJson, Object cellData, OnCellClickListener cellClickListener){
		
		final View convertView = LayoutInflater.from(context).inflate(
				R.layout.product_cell_snapshot_ad_hotclick, null);
		
		// The initial holder data is replaced by the response JSON once the request succeeds.
		convertView.setTag(new CellHolder(convertView, (JSONObject)cellData, 0, 0,0 ,0 ,0));

		// Hidden until the response proves there is something to show, so a failed or empty load
		// leaves no blank strip.
		convertView.findViewById(R.id.rlAdHotClick).setVisibility(View.GONE);
		convertView.findViewById(R.id.ivAdHotClickBubble).setVisibility(View.GONE);
		convertView.findViewById(R.id.llAdHotClickHelp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try{
					View bubble = convertView.findViewById(R.id.ivAdHotClickBubble);
					// The help area toggles the bubble; the close button below can only hide it.
					if (bubble.getVisibility() == View.GONE) {
						bubble.setVisibility(View.VISIBLE);

					} else {
						bubble.setVisibility(View.GONE);

					}
				} catch(Exception e){
					Trace.e("ProductCellSnapshotAdHotClick", e);
				}
			}
		});
		convertView.findViewById(R.id.ad_hot_click_bubble_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try{
					View bubble = convertView.findViewById(R.id.ivAdHotClickBubble);
					if (bubble.getVisibility() == View.VISIBLE) {
						bubble.setVisibility(View.GONE);							
					}
				} catch(Exception e){
					Trace.e("ProductCellSnapshotAdHotClick", e);
				}
			}
		});
		
		
		String url;
		try {
			// The display-type parameter is appended with "&", so the configured URL must already
			// contain a query string.
			url = sectionJson.optString("hotClkRcmListApiUrl") + "&dispTypCd=B";
			
			// Callbacks capture convertView, so they update whichever view this call created even
			// if the response arrives late.
			StringRequestWithCookie request = new StringRequestWithCookie(context, url, "UTF-8", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONObject status = obj.optJSONObject("status");
						if (status != null && status.optInt("code") == 200) {
							((CellHolder) convertView.getTag()).data = obj;
							
							final JSONArray items = obj.optJSONArray("items");
							
							// The items are written into the shared section JSON under "pd_83",
							// making them visible to other code reading that section.
							sectionJson.put("pd_83", items);
							
							((TextView) convertView.findViewById(com.skplanet.payment.R.id.title)).setText(obj.optString("title"));
							((TextView) convertView.findViewById(R.id.tvAdHotClickHelp)).setText(obj.optString("helpText"));
							HorizontalListView hListView = (HorizontalListView) convertView.findViewById(R.id.hListView);

							if (items != null && items.length() > 0) {
								hListView.setAdapter(new HorizontalListViewAdater(context, items, 0, null));
								hListView.setOnItemClickListener(new OnItemClickListener() {									
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										try {
											// Position indexes the same array given to the
											// adapter, so list and click data stay aligned.
											JSONObject cell = items.optJSONObject(position);

											// A Log20 event is sent only for items with logData; a
											// click URL list is sent through AccessLogger only
											// when it is present and non-empty.
											if (cell.has("logData"))
												Log20Tracker.sendEvent(new Log20 (cell, -1, position));

											JSONArray logs = cell.optJSONArray("adClickTrcUrlList");
											if(logs!=null && logs.length()>0)
												AccessLogger.getInstance().sendUrlLog(context, logs);
											
												// The link is read from the clicked item view's tag;
												// a null or empty link opens nothing.
												String link = (String) view.getTag();
												if (link != null && !"".equals(link))
													HBComponentManager.getInstance().loadUri(link);

										} catch (Exception e) {
											Trace.e("ProductCellSnapshotAdHotClick", e);
										}
										
									}
								});
								
								convertView.findViewById(R.id.rlAdHotClick).setVisibility(View.VISIBLE);
							} else {
								convertView.findViewById(R.id.rlAdHotClick).setVisibility(View.GONE);
							}
						} else {
							convertView.findViewById(R.id.rlAdHotClick).setVisibility(View.GONE);
						}

					} catch (Exception e) {
						Trace.e("ProductCellSnapshotAdHotClick", e);
					}					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// Any network error keeps the strip hidden.
						convertView.findViewById(R.id.rlAdHotClick).setVisibility(View.GONE);
					} catch (Exception e) {
						Trace.e("ProductCellSnapshotAdHotClick", e);
					}					
				}
			});
			
			
			// The request is queued on each createListCell call; updateListCell does not refetch.
			VolleyInstance.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			Trace.e("ProductCellSnapshotAdHotClick", e);
		}
		
		
		return convertView;
		
	}

	public static void updateListCell(Context context, JSONObject sectionJson, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {

		// Only the position is refreshed; content comes from the request started at creation.
		CellHolder holder = (CellHolder)convertView.getTag();		
		holder.position = position;
	}
	

	
}
