/*
 * Builds a product grid cell that shows the items of the JSON "list" array six at a time, two rows
 * of three, in a manually swiped, looping pager with a row of page dots. createListCell only
 * inflates the layout. updateListCell does all binding: it works out tablet or phone sizes in dp,
 * builds a PagerAdapter that fills each page from the array, wraps it in InfinitePagerAdapter and
 * puts a new AutoSlideViewPager into auto_slide_container. It then sizes the section by item
 * count. A page-change callback calls setDot so the highlighted dot follows the current page.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.AutoSlideViewPager;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGrid_NowDelivery_Pagination {
	/**
	 * Twenty dot views in the layout, one per page; setDot never touches more than these, so a
	 * twenty-first page has no dot and leaves every dot off while it is shown.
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

	/**
	 * The six item slots of a page layout in fill order; slot i on page p shows list entry p * 6 +
	 * i.
	 */
	private static int itemResId[] = {
		R.id.item_1,R.id.item_2,R.id.item_3,
		R.id.item_4,R.id.item_5,R.id.item_6,
	};

	/**
	 * Six items per page; half of it, three, is the size of one row and is the threshold for
	 * showing the second row.
	 */
	private static final int onePageItemCount = itemResId.length;

	/**
	 * Ignores data and the listener; the view stays empty until updateListCell binds it.
	 */
	public static View createListCell(final Context context, JSONObject data, final CellCreator.OnCellClickListener cellClickListener){
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_now_delivery_pagination, null, false);

		return convertView;
	}
	
		@SuppressWarnings("ResourceType")
		public static void updateListCell(final Context context, final JSONObject data, final View convertView, int position){
		// The whole bind runs in one try, so an exception part way through is logged and leaves
		// the cell partly bound.
		try {
			PuiUtil.setPuiDesignForCell(context, convertView, data);

			// The 360dp base is the design width; every height below is scaled as screenWidth *
			// sizePx / HEIGHT_BASE, and density cancels, so a 203dp row on a 1080px-wide screen
			// becomes 1080 * 203 / 360 = 609px.
			final float HEIGHT_BASE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, context.getResources().getDisplayMetrics()); 
			float HEIGHT_SUBTANCE_TITLE = 0; 
			float HEIGHT_SUBTANCE_TITLE_NEXT = 0; 
			float HEIGHT_DOTROW = 0; 
			
			// Tablets use smaller design values (4, 150, 20dp) than phones (8, 203, 40dp) against
			// the same 360dp base.
			if(Mobile11stApplication.isTablet){
				HEIGHT_SUBTANCE_TITLE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()); 
				HEIGHT_SUBTANCE_TITLE_NEXT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics()); 
				HEIGHT_DOTROW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()); 
			} else {
				HEIGHT_SUBTANCE_TITLE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()); 
				HEIGHT_SUBTANCE_TITLE_NEXT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 203, context.getResources().getDisplayMetrics()); 
				HEIGHT_DOTROW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()); 
			}
			
			final float GRID_HEIGHT_BASE = HEIGHT_SUBTANCE_TITLE_NEXT ;
			
			final JSONArray itemArray = data.optJSONArray("list");
			if(itemArray != null && itemArray.length() > 0){
				// Rounds up so a partial last page still gets a page: 7 items give ceil(7 / 6) = 2
				// pages, 6 items give 1.
				final int pageCount = (int)Math.ceil((double)itemArray.length() / onePageItemCount);
				
				PagerAdapter adapter = new PagerAdapter(){
					@Override
					public Object instantiateItem(ViewGroup container, final int position) {
						// Each call inflates a fresh page; nothing is reused between pages.
						final View layout = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_nowdelivery_pagination_page, null);

						// Both rows use the same scaled height so the grid keeps its proportions
						// at any screen width.
						layout.findViewById(R.id.now_delivery_row_1).getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * GRID_HEIGHT_BASE  / HEIGHT_BASE);
						layout.findViewById(R.id.now_delivery_row_2).getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * GRID_HEIGHT_BASE / HEIGHT_BASE);  //아이템 높이 값
						// Decided by the total list size, not by this page's share, so with 8
						// items the second page (2 items) still shows row 2 with its slots
						// invisible.
						if(itemArray.length()>onePageItemCount/2) layout.findViewById(R.id.now_delivery_row_2).setVisibility(View.VISIBLE);
                        else layout.findViewById(R.id.now_delivery_row_2).setVisibility(View.GONE);
						int i=0 ;
						for(i = 0; i < onePageItemCount; i++){
							final View itemB = layout.findViewById(itemResId[i]);
							// For example, page 1, slot 2 maps to list index 1 * 6 + 2 = 8.
							int listIndex = (position * onePageItemCount) + i;
							try{
								//item index count 확인
								if(listIndex >= itemArray.length()){
									// INVISIBLE rather than GONE keeps the empty slot's space so
									// the remaining items keep their grid positions.
									itemB.setVisibility(View.INVISIBLE);
								}else{
									itemB.setVisibility(View.VISIBLE);
									final JSONObject innerData = itemArray.optJSONObject(listIndex);
									if (innerData != null){
										// The holder is stored in the tag so the click handler can
										// read the item data back from the clicked view.
										final CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, innerData , 0, 0, 0, 0, 0);
									itemB.setTag(cellHolder);
									itemB.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GAOnClickListener.onClick(v);
											//log check
											try {
												String clickLogLink = innerData.getString("clickLogLink");  // urlLog로그
												if(!clickLogLink.isEmpty())
													AccessLogger.getInstance().sendUrlLog(context, clickLogLink);
											} catch (Exception e) {
												Trace.e(e);
											}
											try {
												String linkUrl1 = ((CellCreator.CellHolder)v.getTag()).data.optString("linkUrl1");
												HBComponentManager.getInstance().loadUrl(linkUrl1);
											} catch (Exception e) {
												Trace.e(e);
											}
										}
									});
							
									// Images are square, 104dp scaled by the same screen-width
									// ratio as the rows.
									float IMAGE_WIDTH =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, context.getResources().getDisplayMetrics()); 
									NetworkImageView imageView = (NetworkImageView) itemB.findViewById(R.id.img);
									imageView.getLayoutParams().width = (int)(FlexScreen.getInstance().getScreenWidth() * IMAGE_WIDTH /HEIGHT_BASE);
									imageView.getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * IMAGE_WIDTH /HEIGHT_BASE);
									String imageUrl1 = innerData.optString("imageUrl1");
									imageView.setImageUrl(imageUrl1, VolleyInstance.getInstance().getImageLoader());
									imageView.setDefaultImageResId(R.drawable.default_image);
									TextView textSublinkInjke1 = (TextView) itemB.findViewById(R.id.text_sublink_injke1);
									// optString gives an empty string for a missing key, so the
									// tag label shows only when tagText has text.
									if(!"".equals( innerData.optString("tagText"))){
                                        textSublinkInjke1.setText(innerData.optString("tagText"));
                                        textSublinkInjke1.setVisibility(View.VISIBLE);
                                    }
									else textSublinkInjke1.setVisibility(View.GONE);
                                    //공통 컴포넌트 View 설정(D07)
									PuiUtil.setPuiInfoD07(context, itemB, innerData);
								}
							}
							}
							catch (Exception e) {
								Trace.e("ProductGrid_NowDelivery_Pagination", e);
							}		
						}
						
						// The page view is both added to the container and returned as the page
						// key, which isViewFromObject and destroyItem rely on.
						container.addView(layout);
						return layout;
					}

					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
						try{
							container.removeView((View)object);
						} catch (Exception e) {
							Trace.e("ProductGrid_NowDelivery_Pagination", e);
						}
					}
					
					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view == object;
					}

					@Override
					public int getCount() {
						return pageCount;
					}
					
				};
				
				// The wrapper lets the pager wrap around; page positions it reports are reduced
				// with a modulo in the callback below.
				PagerAdapter mAdapter = new InfinitePagerAdapter(adapter);
				
				LinearLayout containerPager = (LinearLayout) convertView.findViewById(R.id.auto_slide_container);
				AutoSlideViewPager autoSlideViewPager = new AutoSlideViewPager(context);
				autoSlideViewPager.setAdapter(mAdapter);
				autoSlideViewPager.setCurrentItem(0);
				// Clearing first means rebinding a recycled cell replaces the old pager instead of
				// stacking a second one.
				containerPager.removeAllViews();
				containerPager.addView(autoSlideViewPager);
				// Sliding is switched off, so pages change only when the user swipes.
				autoSlideViewPager.setAutoScrolling(false);
				autoSlideViewPager.setShouldAutoSlide(false);
				
				autoSlideViewPager.setOnPageChangeCb(new AutoSlideViewPager.OnPageChangeCallback() {
					@Override
					public void OnViewPagerPageChanged(int position, boolean isAutoSlide) {
						try {
							// The modulo turns the wrapped pager position into a page index for
							// the dots; the tracking call gets the position modulo the item count.
							setDot(convertView, position % pageCount, pageCount);
							GAOnClickListener.viewPagerSelected((CellCreator.CellHolder) convertView.getTag(), position % itemArray.length());
						}catch (Exception e){
							Trace.e("ProductGrid_NowDelivery_Pagination", e);
						}
					}
				});
				
				LinearLayout dotRow = (LinearLayout) convertView.findViewById(R.id.dot_row);
				// Starts with the first dot lit to match setCurrentItem(0).
				setDot(convertView, 0, pageCount);
				// 아이템 수에 따라 한 줄, 두 줄, 두 줄 + 페이지 표시 높이
				float boxHeight = HEIGHT_BASE;
				// Up to 3 items need one row. Up to 6 items need two rows with no dots. More
				// need two rows plus the dot row. For example, 5 items on a phone give 203 * 2 + 8
				// * 3 = 430dp.
				if(itemArray.length() <= onePageItemCount / 2){
					boxHeight = HEIGHT_SUBTANCE_TITLE_NEXT + (HEIGHT_SUBTANCE_TITLE * 2.f);
					dotRow.setVisibility(View.GONE);
				} else if(itemArray.length() <= onePageItemCount){
					boxHeight =(HEIGHT_SUBTANCE_TITLE_NEXT *2) + (HEIGHT_SUBTANCE_TITLE * 3.f);
					dotRow.setVisibility(View.GONE);
				} else	{
					boxHeight =(HEIGHT_SUBTANCE_TITLE_NEXT *2) + HEIGHT_SUBTANCE_TITLE + HEIGHT_DOTROW;
					dotRow.setVisibility(View.VISIBLE);
				}

				// The dot row is sized even when hidden, with the same screen-width scaling.
				dotRow.getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * HEIGHT_DOTROW / HEIGHT_BASE);
				// The section height from the branches above is scaled to the screen width like
				// the rows.
				convertView.findViewById(R.id.section_layout).getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * boxHeight / HEIGHT_BASE);
			}
		} 
		catch (Exception e) {
			Trace.e(e);
		}
	}
	
	/**
	 * Lights the dot at position and turns the rest off; all dots are hidden when there is only
	 * one page, and dots past count are always hidden.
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
}
