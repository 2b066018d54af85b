/*
 * Adapts a JSONArray of group objects for an ExpandableListView, where each group's "items" array
 * supplies its children. A group whose "groupName" is "title" is drawn as a plain header. Any
 * other group is drawn as a content row with an icon and an expand arrow shown only when it has
 * children. Expansion behaves like an accordion: mSelectedGroupIdx tracks the single open group,
 * and expanding another group collapses it through listView. setData resets that index, and
 * callers must notify the list themselves.
 */
package com.skplanet.renvadex.global.subfragment.categorynavi;

import com.skplanet.renvadex.global.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class CategoryNaviSubAdapter extends BaseExpandableListAdapter  {
	private LayoutInflater inflater = null;
	/**
	 * Null until setData is called; the count and getter methods catch the resulting
	 * NullPointerException and report 0 or null.
	 */
	private JSONArray dataArr = null;
	/**
	 * -1 means no group is expanded; otherwise this is the one open group's position.
	 */
	private int mSelectedGroupIdx = -1;
	private ExpandableListView listView;
	private Context mContext;
	
	public CategoryNaviSubAdapter(Context c, ExpandableListView listView) {
		inflater = LayoutInflater.from(c);
		dataArr = null;
		this.listView = listView;
		mContext = c;
	}
	
	@Override
	public int getGroupCount() {
		int count = 0;
		try {
			count = dataArr.length();
		} catch(Exception e) {
			Trace.e("CategoryNaviSubAdapter", e);
		}
		return count;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		try {
			// A group without an "items" array yields null here; the exception is caught and the
			// group reports 0 children.
			count = dataArr.optJSONObject(groupPosition).optJSONArray("items").length();
		} catch(Exception e) {
			Trace.e("CategoryNaviSubAdapter", e);
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		JSONObject obj = null;
		try {
			obj = dataArr.optJSONObject(groupPosition);
		} catch(Exception e) {
			Trace.e("CategoryNaviSubAdapter", e);
		}
		return obj;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject obj = null;
		try {
			obj = dataArr.optJSONObject(groupPosition).optJSONArray("items").optJSONObject(childPosition);
		} catch(Exception e) {
			Trace.e("CategoryNaviSubAdapter", e);
		}
		return obj;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group only, so they repeat across groups; hasStableIds
		// returning false is consistent with this.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = this.inflater.inflate(R.layout.metanavi_subgroup, null);
		}
		
		JSONObject groupObj = (JSONObject)getGroup(groupPosition);		
		
		if(groupObj != null) {
			// The group's JSON is kept as the row tag so click handling can read it back from the
			// view.
			v.setTag(groupObj);
			View header = v.findViewById(R.id.subitem_tabtitle);
			View content = v.findViewById(R.id.subitem_content);
			// Title groups show only the header section with "title1"; the icon, arrow and
			// typeface of the content section are left as they are.
			if("title".equals(groupObj.optString("groupName"))) {
				header.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				
				TextView tv = (TextView)header.findViewById(R.id.favorite_title);
				tv.setText(groupObj.optString("title1"));
			} else {
				header.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
								
				TextView tv = (TextView)content.findViewById(R.id.favorite_title);
				tv.setText(groupObj.optString("title1"));

				NetworkImageView niv = (NetworkImageView)content.findViewById(R.id.favorite_thumbnail);
				String iconUrl = groupObj.optString("imageUrl1");
				if(!"".equals(iconUrl)) {
					// The default drawable is shown while the remote icon loads.
					niv.setDefaultImageResId(R.drawable.metanavi_default);
	  				niv.setImageUrl(iconUrl, VolleyInstance.getInstance().getImageLoader());
	  				niv.setVisibility(View.VISIBLE);
				} else
					niv.setVisibility(View.GONE);
				
				ImageView arrow = (ImageView)content.findViewById(R.id.favorite_more);
				// The arrow and bold title only apply to groups with children; an expanded group
				// gets a bold title and a selected (opened) arrow.
				if(getChildrenCount(groupPosition) > 0) {
					if(isExpanded) {
						tv.setTypeface(null, Typeface.BOLD);
						arrow.setSelected(true);
					} else {
						tv.setTypeface(null, Typeface.NORMAL);
						arrow.setSelected(false);
					}
					arrow.setVisibility(View.VISIBLE);
				} else {
					tv.setTypeface(null, Typeface.NORMAL);
					arrow.setVisibility(View.GONE);
				}
			}
		}
		
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {		
		View v = convertView;
		if (v == null) {
			v = this.inflater.inflate(R.layout.metanavi_subitem, null);
		}		

		// A child that does not exist as a JSON object gives null here, and nothing in this method
		// catches the failure from the calls below.
		JSONObject childObj = (JSONObject)getChild(groupPosition, childPosition);
		
		v.setTag(childObj);

		TextView tv = (TextView)v.findViewById(R.id.favorite_title);
		tv.setText(childObj.optString("title1"));

		// A non-empty "textColor" such as "#FF0000" gets that colour, 15sp text and a trailing
		// arrow. Otherwise the text is #333333 at 14sp with no drawable. Color.parseColor throws
		// on a malformed value.
		String textColor = childObj.optString("textColor");
		if(!"".equals(textColor)) {
			int detail_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
			tv.setTextColor(Color.parseColor(textColor)); 
			tv.setTextSize(15);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.metanavi_arrow, 0);
		} else {
			int detail_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources().getDisplayMetrics());
			tv.setTextColor(Color.parseColor("#333333")); 
			tv.setTextSize(14);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		NetworkImageView niv = (NetworkImageView)v.findViewById(R.id.favorite_thumbnail);
		String iconUrl = childObj.optString("imageUrl1");
		if(!"".equals(iconUrl)) {
			niv.setDefaultImageResId(R.drawable.metanavi_default);
			niv.setImageUrl(iconUrl, VolleyInstance.getInstance().getImageLoader());
			niv.setVisibility(View.VISIBLE);
		} else 
			niv.setVisibility(View.GONE);
		
	    return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {		
		// Worked case: group 0 is open and group 2 expands, so collapseGroup(0) runs;
		// onGroupCollapsed(0) resets the index to -1, and it then becomes 2.
		if(groupPosition != mSelectedGroupIdx) {
			this.listView.collapseGroup(mSelectedGroupIdx);
		}
		super.onGroupExpanded(groupPosition);
		mSelectedGroupIdx = groupPosition;
	}
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Only collapsing the tracked group clears it, so collapses made by the list for other
		// groups leave the index alone.
		if(groupPosition == mSelectedGroupIdx) {
			mSelectedGroupIdx = -1;
		}
		super.onGroupCollapsed(groupPosition);
	}	
	/**
	 * Old positions mean nothing against a new array, so the open-group index is reset; the list's
	 * own expanded state is not touched here.
	 */
	public void setData(JSONArray array) {
		this.dataArr = array;
		mSelectedGroupIdx = -1;
	}
	
	public int getSelectedGroupIndex() {
		return mSelectedGroupIdx;
	}
}
