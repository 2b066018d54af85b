/*
 * Binds a JSONArray of top-level category objects to list rows. Each row shows "title1" and the
 * "imageUrl1" thumbnail, and each part is hidden when its value is empty. A row is highlighted
 * when its "selectedYN" is "Y". setData only swaps the array, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.skplanet.renvadex.global.subfragment.categorynavi;

import com.skplanet.renvadex.global.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class CategoryNaviMetaAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null, because setData substitutes an empty array for null; getCount therefore returns
	 * 0 before any data arrives.
	 */
	JSONArray data = new JSONArray();
		
	public CategoryNaviMetaAdapter(Context c) {
		mContext = c;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}	
	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		try {
			if (retView == null) {
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retView = li.inflate(R.layout.metanavi_temp_row, null);
			}
			
			// optJSONObject returns null for a non-object element; the optString call below then
			// throws, the catch logs it, and the row comes back partly bound.
			JSONObject item = data.optJSONObject(position);			
	
			TextView tv = (TextView)retView.findViewById(R.id.favorite_title);
			String title_text = item.optString("title1");
			// optString returns "" for a missing key, so a row without a title hides its TextView
			// instead of showing empty text.
			if(!"".equals(title_text)) {
				tv.setText(title_text);
				tv.setVisibility(View.VISIBLE);
			} else
				tv.setVisibility(View.GONE);
			
			NetworkImageView niv = (NetworkImageView)retView.findViewById(R.id.favorite_thumbnail);
			String imageurl = item.optString("imageUrl1");
			if(!"".equals(imageurl)) {
				niv.setImageUrl(imageurl, VolleyInstance.getInstance().getImageLoader());
				niv.setVisibility(View.VISIBLE);
			} else
				niv.setVisibility(View.GONE);
			
			View selected = retView.findViewById(R.id.selectorView);
			// Rows are recycled, so both branches set the filter, text colour and selector.
			// Selected rows get a black filter and #333333 text; others get a grey (166) filter
			// and #888888 text.
			if("Y".equals(item.optString("selectedYN"))) {
				niv.setColorFilter(Color.argb(255, 0, 0, 0));
				tv.setTextColor(Color.parseColor("#333333"));
				selected.setVisibility(View.VISIBLE);
			} else { 
				niv.setColorFilter(Color.argb(255, 166, 166, 166));
				tv.setTextColor(Color.parseColor("#888888"));				
				selected.setVisibility(View.GONE);
			}
						
		} catch(Exception e) {
			Trace.e("CategoryNaviMetaAdapter", e);
		}
		
		return retView;
	}
	
	public void setData(JSONArray data) {
		// Replaces the reference without copying, so the caller's array and this adapter share the
		// same JSON objects.
		this.data = (data != null) ? data : new JSONArray();
	}
}
