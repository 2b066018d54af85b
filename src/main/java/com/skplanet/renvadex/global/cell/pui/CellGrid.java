/*
 * Lays out a list of child items as a grid inside one list cell. createListCell and updateListCell
 * both read the item's "list" array, derive columns and rows, and configure the CellGridView. Each
 * then styles the grid from its first child and copies the parent's PUI_C_KEY into every child
 * before asking the grid to build or rebind its cells. Only createListCell passes the click
 * listener on, while only updateListCell records the list position.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class CellGrid {
	public static View createListCell(Context con, JSONObject data, OnCellClickListener listener)
	{
		LayoutInflater inflater = LayoutInflater.from(con);
		View lay = inflater.inflate(R.layout.item_grid, null, false);

		PuiUtil.setPuiDesignForCell(con, lay, data);

		JSONArray arr = data.optJSONArray("list");
		CellGridView v = (CellGridView)lay.findViewById(R.id.grid);

		
		// The first child's groupName sets the column count for the whole grid, so "list" must be
		// non-empty; rows round up, e.g. 7 items in 3 columns give 2 + 1 = 3 rows.
		int c = CellType.getPuiColumnCount(arr.optJSONObject(0).optString("groupName"));
		int r = arr.length()/c + (arr.length()%c > 0 ? 1:0);
		v.setColAndRow(c, r);
		if("Y".equals(data.optString("innerLine"))) {
			v.setInnerLine(true);
		} else {
			v.setInnerLine(false);
		}
		v.setInnerMargin(data.optInt("innerMargin"));
		v.setData(arr);
		
		//init CellHolder
		initializeUI(con, data, v);
		CellHolder holder = new CellHolder(lay, data, 0, -1, -1, -1, -1);
		holder.data = data;
		lay.setTag(holder);
		
		//set puiKey
		try {
			for(int i = 0;i < arr.length();i++) {
				// Each child carries the parent's PUI_C_KEY, and the holder keeps the first
				// child's group name.
				arr.optJSONObject(i).put("PUI_C_KEY", holder.data.optString("PUI_C_KEY"));
				holder.puiChildGroupName = arr.optJSONObject(0).optString("groupName");
			}
		} catch(Exception e) {
			Trace.e(e);
		}
		
		v.notifyDataSetChanged(listener);
		return lay;
	}

	public static void updateListCell(Context con, JSONObject data, View view, int pos)
	{
		PuiUtil.setPuiDesignForCell(con, view, data);

		JSONArray arr = data.optJSONArray("list");
		CellGridView v = (CellGridView)view.findViewById(R.id.grid);
		int c = CellType.getPuiColumnCount(arr.optJSONObject(0).optString("groupName"));
		int r = arr.length()/c + (arr.length()%c > 0 ? 1:0);
		v.setColAndRow(c, r);
		if("Y".equals(data.optString("innerLine"))) {
			v.setInnerLine(true);
		} else {
			v.setInnerLine(false);
		}
		v.setInnerMargin(data.optInt("innerMargin"));
		v.setData(arr);
		// The grid passes this position to each child's updateListCell; grids only built by
		// createListCell keep the default of -1.
		v.setPosition(pos);
		
		initializeUI(con, data, v);
        	
		//set puiKey
		try {
			// The holder comes from the tag that createListCell set, so this view must have been
			// created there.
			CellHolder holder = (CellHolder)view.getTag();
			for(int i = 0;i < arr.length();i++) {
				arr.optJSONObject(i).put("PUI_C_KEY", holder.data.optString("PUI_C_KEY"));
				holder.puiChildGroupName = arr.optJSONObject(0).optString("groupName");
			}
		} catch(Exception e) {
			Trace.e(e);
		}
		// Without a listener, any cell the grid has to create during a rebind gets a null
		// listener.
		v.notifyDataSetChanged();
	}
	
	/**
	 * Builds a throwaway view for the first child through CellCreator only to read styling from
	 * its holder: extraString1 as background color, extraString2 as inner line color, extraInt1 as
	 * horizontal padding in dp. An empty list leaves the grid untouched, and any failure is
	 * logged.
	 */
	private static void initializeUI(Context con, JSONObject data, CellGridView v) {
		try {
			if(data.optJSONArray("list").length() > 0) {
				View vv = CellCreator.createListCell(null, con, data.optJSONArray("list").optJSONObject(0), null);
				if(vv.getTag() instanceof CellHolder) {
					CellHolder holder = (CellHolder)vv.getTag();
					String backgroundColor = holder.extraString1;
					if(backgroundColor != null && !"".equals(backgroundColor)) {
						v.setBackgroundColor(Color.parseColor(backgroundColor));
					} else {
						// The background is fully transparent when the child gives no color.
						v.setBackgroundColor(Color.parseColor("#00000000"));
					}
					
					String innerLineColor = holder.extraString2;
					if(innerLineColor != null && !"".equals(innerLineColor)) {
						v.setInnerLineColor(innerLineColor);
					} else {
						v.setInnerLineColor("#f4f4f4");
					}
					//left/right padding
					int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, holder.extraInt1, con.getResources().getDisplayMetrics());
					v.setPadding(p, 0, p, 0);
				}
			}
		} catch(Exception e) {
			Trace.e(e);
		}
	}

}
