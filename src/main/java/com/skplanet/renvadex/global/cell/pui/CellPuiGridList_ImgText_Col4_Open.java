/*
 * Builds a four-column grid of image-and-title entries from the "list" array in the cell's JSON.
 * Tapping an entry either opens its "linkUrl1" or expands a two-column sub-grid of that entry's
 * "items" beneath its row. createListCell sets up the outer CellGridView and its adapter, and the
 * entry click handler calls openSubMenu, which uses isSelected and setSelected to track which
 * entry is expanded, with the image view's selected flag holding that state. Both click paths read
 * data through the CellCreator.CellHolder stored in the root view's tag, so that tag must be set
 * before any tap, and they record which entry was hit in its secondPosition field.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_ImgText_Col4_Open
{	
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.cell_pui_grid_list_img_text_col4_open, null, false);
		CellGridView gv = (CellGridView)convertView.findViewById(R.id.list);
		
		// opt must carry a "list" array: optJSONArray returns null otherwise, and the length()
		// calls below throw outside any catch.
		final JSONArray list = opt.optJSONArray("list");
		
		// A missing or empty carrierBgColor falls back to white; any other value goes through
		// Color.parseColor, which throws on a string it cannot read.
		if(StringUtils.isEmpty(opt.optString("carrierBgColor")))
		{
			gv.setBackgroundColor(Color.WHITE);
		}
		else
		{
			gv.setBackgroundColor(Color.parseColor(opt.optString("carrierBgColor")));
		}
		
		int col = 4;
		// Rows are the ceiling of entries over four, so 9 entries give 9/4 = 2 plus 1 for the
		// remainder, 3 rows.
		int row = list.length() / col + (list.length()%col>0?1:0);
		gv.setColAndRow(col,row);
		gv.setInnerLine(true);
		gv.setAdapter(new BaseAdapter() {
			@Override
			public int getViewTypeCount()
			{
				return 1;
			}
			
			@Override
			public int getCount()
			{
				return list.length();
			}
			@Override
			public Object getItem(int position) 
			{
				return null;
			}
			@Override
			public long getItemId(int position) 
			{
				return 0;
			}
			
			@Override
			public View getView(int position, View cv, ViewGroup parent)
			{
				try {
					if(cv == null)
					{
						cv = LayoutInflater.from(context).inflate(R.layout.cell_pui_gridlist_imgtext_col4_open_row, null);
						
						// The listener is attached only when a row view is first inflated, not on
						// each bind.
						cv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v)
							{
								try {
									((CellCreator.CellHolder)convertView.getTag()).secondPosition = -1;
									GAOnClickListener.onClick(v, position);
									CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
									String linkUrl = holder.data.optJSONArray("list").optJSONObject(position).optString("linkUrl1");
									// An entry without its own link acts as a toggle for its
									// sub-menu instead of navigating.
									if(StringUtils.isEmpty(linkUrl))
									{
										openSubMenu(context, convertView, position);
									}
									else
									{
										HBComponentManager.getInstance().loadUrl(linkUrl);
									}
								} 
								catch (Exception e) 
								{
									Trace.e(e);
								}
							}
						});
					}
					
					JSONObject item = opt.optJSONArray("list").optJSONObject(position);
					NetworkImageView niv = (NetworkImageView)cv.findViewById(R.id.img);
					niv.setImageUrl(item.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
					
					TextView tv = (TextView) cv.findViewById(R.id.text);
					tv.setText(item.optString("title1"));
				} 
				catch (Exception e) 
				{
					Trace.e(e);
				}
				
				return cv;
			}
		});
		gv.notifyDataSetChanged();
		
		return convertView;
	}

	/**
	 * The image view's selected flag is the only record of which entry is currently expanded.
	 */
	public static boolean isSelected(View vv)
	{
		NetworkImageView niv = (NetworkImageView) vv.findViewById(R.id.img);
		return niv.isSelected();
	}
	
	/**
	 * Selected entries get a grey background and red title, others a white background and dark
	 * grey text, so the look and the isSelected state always change together.
	 */
	public static void setSelected(View vv, boolean selected)
	{
		NetworkImageView niv = (NetworkImageView) vv.findViewById(R.id.img);
		TextView tv = (TextView) vv.findViewById(R.id.text);
		if(selected)
		{
			vv.setBackgroundColor(Color.parseColor("#f4f4f4"));
			tv.setTextColor(Color.parseColor("#f43142"));
			niv.setSelected(true);
		}
		else
		{
			vv.setBackgroundColor(Color.parseColor("#ffffff"));
			tv.setTextColor(Color.parseColor("#333333"));
			niv.setSelected(false);
		}
	}
	
	public static void openSubMenu(final Context context, final View convertView, final int position)
	{
		// The holder's data must be the same JSON the grid was built from, since position indexes
		// into its "list".
		final CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		
		// If the entry has no "items" array, items.length() below throws; from the grid click that
		// exception lands in its catch and is logged, after the selection loop has already run.
		final JSONArray items = holder.data.optJSONArray("list").optJSONObject(position).optJSONArray("items");
		CellGridView fatherGv = (CellGridView)convertView.findViewById(R.id.list);
		
		boolean shouldOpen = true;
		int len = holder.data.optJSONArray("list").length();
		// Walks every outer entry: the tapped one flips its selection and all others are cleared,
		// so at most one entry stays highlighted.
		for(int i=0; i<len; i++)
		{
			View v = fatherGv.getGridViewAt(i);
			if(i==position)
			{
				if(isSelected(v))
				{
					shouldOpen = false;
					setSelected(v, false);
				}
				else
				{
					setSelected(v, true);
				}
			}
			else
			{
				setSelected(v, false);
			}
		}
		
		// Tapping an already-selected entry deselects it and removes the open row; tapping any
		// other entry builds and inserts a new sub-grid.
		if(shouldOpen)
		{
			View v = LayoutInflater.from(context).inflate(R.layout.cell_pui_gridlist_imgtext_col4_open_sub, null);
			CellGridView subGv = (CellGridView)v.findViewById(R.id.subgv);
			// Two columns with rows rounded up: 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows.
			subGv.setColAndRow(2, items.length()/2 + items.length()%2);
			subGv.setInnerLine(true);
			subGv.setInnerLineColor("#e3e3e8");
			subGv.setAdapter(new BaseAdapter() {
				@Override
				public int getViewTypeCount()
				{
					return 1;
				}
				
				@Override
				public int getCount()
				{
					return items.length();
				}
				@Override
				public Object getItem(int position) 
				{
					return null;
				}
				@Override
				public long getItemId(int position) 
				{
					return 0;
				}
				
				@Override
				public View getView(final int sub_position, View cv, ViewGroup parent)
				{
					try {
						if(cv == null)
						{
							cv = LayoutInflater.from(context).inflate(R.layout.cell_pui_gridlist_imgtext_col4_open_item, null);
							
							cv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v)
								{
									try {
										((CellCreator.CellHolder)convertView.getTag()).secondPosition = sub_position;
										GAOnClickListener.onClick(v, position);
										HBComponentManager.getInstance().loadUrl(items.optJSONObject(sub_position).optString("linkUrl1"));
									} 
									catch (Exception e) 
									{
										Trace.e(e);
									}
								}
							});
						}
						
						TextView tv = (TextView) cv.findViewById(R.id.text);
						tv.setText(items.optJSONObject(sub_position).optString("title1"));
					} 
					catch (Exception e) 
					{
						Trace.e(e);
					}
					
					return cv;
				}
			});
			subGv.notifyDataSetChanged();
			
			// The sub-grid goes under the outer row holding the tapped entry; dividing by the four
			// columns set in createListCell turns index 6 into row 1, so the two divisors must
			// stay in step.
			int p = position / 4;
			fatherGv.addOpenningRow(v,p);
		}
		else
		{
			fatherGv.removeOpenningRow();
		}
	}
	/**
	 * Only applies the shared cell design through PuiUtil; the grid's contents are bound once in
	 * createListCell and are not refreshed here.
	 */
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position)
	{
		PuiUtil.setPuiDesignForCell(context, convertView, opt);
	}

}
