/*
 * Builds a looping banner carousel that slides on its own and shows one image banner per entry of
 * the JSON "list" array, with a row of page dots. createListCell only inflates the layout.
 * updateListCell builds a PagerAdapter over the array, wraps it in InfinitePagerAdapter and puts a
 * new AutoSlideViewPager with a fixed 100dp height into auto_slide_container. It registers a
 * page-change callback that moves the lit dot with the current banner. setDot and dotResId work
 * the same way as in the grid pagination cell.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.AutoSlideViewPager;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiLineBanner_Pagination {
	
	/**
	 * Ignores data and the listener; the carousel is built later in updateListCell.
	 */
	public static View createListCell(final Context context, JSONObject data, final CellCreator.OnCellClickListener cellClickListener){
		
		return LayoutInflater.from(context).inflate(R.layout.cell_pui_line_banner_pagination, null, false);
	}

	public static void updateListCell(final Context context, JSONObject data, final View convertView, int position){
		PuiUtil.setPuiDesignForCell(context, convertView, data);
		
		final JSONArray itemArray = data.optJSONArray("list");
		if(itemArray != null && itemArray.length() > 0){
			PagerAdapter adapter = new PagerAdapter(){
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View item = LayoutInflater.from(context).inflate(R.layout.cell_pui_linebanner_pagination_item, null);

					try{
						// This local shadows the method's data parameter, so the click listener
						// and colors below use the list entry, not the cell data.
						final JSONObject data = itemArray.optJSONObject(position);
						if (data != null){
							NetworkImageView imageView = (NetworkImageView)item.findViewById(R.id.img);
							imageView.setImageUrl(data.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
							imageView.setDefaultImageResId(R.drawable.default_image);
							item.setContentDescription(data.optString("title1"));
							item.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									GAOnClickListener.onClick(v);
									try{	
										String urlLink = data.optString("linkUrl1", "");
										// An empty or missing linkUrl1 makes the tap do nothing
										// beyond tracking.
										if(!"".equals(urlLink)){
											HBComponentManager.getInstance().loadUri(urlLink);
										}
									} catch (Exception e){
										Trace.e("CellPuiLineBanner_Pagination", e);
									}
								}
								
							});
							
							//bgcolor 적용
							try {
								// Any value without '#', including a missing key, gives white; a
								// malformed value makes parseColor throw, and the catch also falls
								// back to white.
								String bgColor = data.optString("bgColor");
								if(bgColor != null ){
									if (bgColor.contains("#"))
										item.findViewById(R.id.layout_2).setBackgroundColor(Color.parseColor(bgColor));
									else 
										item.findViewById(R.id.layout_2).setBackgroundColor(Color.WHITE) ;
								} else {
									item.findViewById(R.id.layout_2).setBackgroundColor(Color.WHITE) ;
								}
							} catch (Exception e) {
								Trace.e(e);
								try {
									item.findViewById(R.id.layout_2).setBackgroundColor(Color.WHITE) ;
								} catch (Exception e1) {				
									Trace.e("CellPuiLineBanner_Pagination" , e1);
								}
							}

							container.addView(item);
						}
					} catch (Exception e) {
						Trace.e("CellPuiLineBanner_Pagination", e);
					}
					
					return item;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					try{
						((ViewPager)container).removeView((View)object);
					} catch (Exception e) {
						Trace.e("CellPuiLineBanner_Pagination", e);
					}
				}
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					// The page count is the item count; the infinite wrapper handles looping past
					// the end.
					return itemArray.length();
				}
			};
			
			PagerAdapter mAdapter = new InfinitePagerAdapter(adapter);
			
			LinearLayout containerPager = (LinearLayout) convertView.findViewById(R.id.auto_slide_container);
			
			AutoSlideViewPager autoSlideViewPager = new AutoSlideViewPager(context);
			autoSlideViewPager.setAdapter(mAdapter);
			autoSlideViewPager.setCurrentItem(0);
			
			// Dots are reset to the first banner to match setCurrentItem(0).
			setDot(convertView, 0, itemArray.length());
			
			// Clearing first means rebinding a recycled cell replaces the old pager instead of
			// stacking a second one.
			containerPager.removeAllViews();
			containerPager.addView(autoSlideViewPager);
			// Unlike the grid cell, this carousel slides on its own.
			autoSlideViewPager.setAutoScrolling(true);
			autoSlideViewPager.setShouldAutoSlide(true);
			// A fixed 100dp height, not scaled by screen width.
			float HEIGHT_BASE_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
			// This must follow addView: a view's layout params are null until a parent assigns
			// them, so setting the height earlier would fail.
			autoSlideViewPager.getLayoutParams().height = (int)(HEIGHT_BASE_DP);
			
			autoSlideViewPager.setOnPageChangeCb(new AutoSlideViewPager.OnPageChangeCallback() {
				@Override
				public void OnViewPagerPageChanged(int position, boolean isAutoSlide) {
					try {
						// The modulo maps the wrapped pager position to a banner index: with 3
						// banners, position 7 gives 7 % 3 = 1.
						setDot(convertView, position % itemArray.length(), itemArray.length());
						GAOnClickListener.viewPagerSelected((CellCreator.CellHolder) convertView.getTag(), position % itemArray.length());
					}catch (Exception e){
						Trace.e("CellPuiLineBanner_Pagination", e);
					}
				}
			});
		}
	}
	
	/**
	 * Lights the dot at position and turns the rest off; all dots are hidden for a single banner,
	 * and dots past count are always hidden.
	 */
	public static void setDot(View v, int position, int count){
		for(int i = 0; i < dotResId.length; i++){
			if(i < count && count > 1){
				if(position == i){
					((ImageView)v.findViewById(dotResId[i])).setImageResource(R.drawable.banner_dot_on);
				} else {
					((ImageView)v.findViewById(dotResId[i])).setImageResource(R.drawable.banner_dot_off);
				}
				
				v.findViewById(dotResId[i]).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(dotResId[i]).setVisibility(View.GONE);
			}
		}
    }
	
	/**
	 * Twenty dot views; a banner past the twentieth has no dot.
	 */
	private static int dotResId[] = {
        R.id.page_dot_1,R.id.page_dot_2,R.id.page_dot_3,R.id.page_dot_4,R.id.page_dot_5,
        R.id.page_dot_6,R.id.page_dot_7,
        R.id.page_dot_8,R.id.page_dot_9,
        R.id.page_dot_10,R.id.page_dot_11,
        R.id.page_dot_12,R.id.page_dot_13,
        R.id.page_dot_14,R.id.page_dot_15,
        R.id.page_dot_16,R.id.page_dot_17,
        R.id.page_dot_18,R.id.page_dot_19,
        R.id.page_dot_20};

}
