/*
 * Builds and fills an auto-sliding image billboard cell from a JSON option object that holds a
 * "list" array of slides. createListCell inflates the layout once, and updateListCell is called
 * with data to rebuild the pager, the page dots and the prev/next buttons. The pager's page-change
 * callback keeps the dot row in step with the shown slide and reports the selection to the
 * tracker. Each slide opens its "linkUrl1" when tapped.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.AutoSlideViewPager;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiBillBoard {

	/**
	 * Dot image ids for the page indicator, in page order; at most these 20 dots can be shown, so
	 * with more items the pages past the twentieth have no dot of their own.
	 */
	private static int[] dotResId = {R.id.page_dot_1, R.id.page_dot_2, R.id.page_dot_3, R.id.page_dot_4, R.id.page_dot_5, R.id.page_dot_6, R.id.page_dot_7
			, R.id.page_dot_8, R.id.page_dot_9, R.id.page_dot_10, R.id.page_dot_11, R.id.page_dot_12, R.id.page_dot_13, R.id.page_dot_14, R.id.page_dot_15
			, R.id.page_dot_16, R.id.page_dot_17, R.id.page_dot_18, R.id.page_dot_19, R.id.page_dot_20};

	/**
	 * Only inflates the layout and adjusts button padding; all data binding happens in
	 * updateListCell, so this must be followed by an update before the cell shows content.
	 */
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {

		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_bill_board, null, false);

		// On tablets the arrow buttons get a 40dp touch area on three sides and 10dp on the
		// screen-edge side, keeping the arrows near the edges while enlarging the tappable region.
		if(HBComponentManager.isTablet(context)) {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
			int buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
			convertView.findViewById(R.id.billboard_prev_button).setPadding(padding, buttonPadding, buttonPadding, buttonPadding);
			convertView.findViewById(R.id.billboard_next_button).setPadding(buttonPadding, buttonPadding, padding, buttonPadding);
		}

        return convertView;
    }

    /**
     * Rebuilds the whole pager on every call; the view passed in is expected to come from
     * createListCell, since it looks up that layout's ids directly.
     */
    public static void updateListCell(final Context context, JSONObject opt, final View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, opt);

		final JSONArray itemArray = opt.optJSONArray("list");

		// With a missing or empty list the pager and listeners are left as they were, and only the
		// button visibility below is updated.
		if (itemArray != null && itemArray.length() > 0) {
            // setting viewpager
            // 1. adapter
            PagerAdapter adapter = new PagerAdapter() {

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {

					// Each slide is inflated without a parent and added to the container by hand,
					// because instantiateItem must both attach the view and return the key object.
					final View item = LayoutInflater.from(context).inflate(R.layout.cell_pui_billboard_item, null);

					try {
						final JSONObject itemData = itemArray.optJSONObject(position);
						// A non-object entry in the list yields a view that is returned but never
						// added to the container, so that page appears empty.
						if(itemData != null) {
                            NetworkImageView niv = (NetworkImageView) item.findViewById(R.id.niv);
                            niv.setImageUrl(itemData.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
                            niv.setDefaultImageResId(R.drawable.default_image);

                            TextView bottomTextView = (TextView) item.findViewById(R.id.bottom_text_view);
                            bottomTextView.setText(itemData.optString("text", ""));
                            item.setContentDescription(itemData.optString("title1"));

                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                   GAOnClickListener.onClick(view);

                                    try {
	                                    String urlString = itemData.optString("linkUrl1", "");
	                                    // A missing or blank "linkUrl1" makes the tap only log the
	                                    // click without navigating.
	                                    if(!"".equals(urlString)) {
		                                    HBComponentManager.getInstance().loadUri(urlString);
	                                    }
                                    } catch (Exception e) {
	                                    Trace.e(TAG, e);
                                    }
                                }
                            });

                            container.addView(item);
                        }
					}
					catch(Exception e) {
						Trace.e(TAG, e);
					}
					
                    return item;
                }

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
                    try {
                        ((ViewPager) container).removeView((View) object);
                    }
                    catch(Exception e) {
                        Trace.e(TAG, e);
                    }
				}

				@Override
				public boolean isViewFromObject(View pager, Object obj) {
					// The key returned by instantiateItem is the view itself, so identity
					// comparison is enough.
					return pager == obj;
				}
                @Override
                public int getCount() {
                    // Reports the real item count; InfinitePagerAdapter wraps this adapter, and
                    // the pages the pager sees are reduced back with a modulo in the page-change
                    // callback.
                    return itemArray.length();
                }
            };

            PagerAdapter wrappedAdapter = new InfinitePagerAdapter(adapter);


            // viewpager init
            final LinearLayout autoSlideContainer = (LinearLayout) convertView.findViewById(R.id.auto_slide_container);
	        // A fresh pager is created on each update and swapped into the container below, so
	        // listeners from a previous update stay bound to the old, detached pager.
	        final AutoSlideViewPager autoSlideViewPager = new AutoSlideViewPager(context);
	        autoSlideViewPager.setAdapter(wrappedAdapter);
	        // Picks a random start slide in range 0..length-1, e.g. nextInt returns 523 with 7
	        // items gives 523 % 7 = 5; the dots are set to match immediately, since no page-change
	        // callback has run yet.
	        int randomIndex = new Random().nextInt(1000)%itemArray.length();
	        autoSlideViewPager.setCurrentItem(randomIndex);
	        setDot(convertView, randomIndex, itemArray.length());
	        // Clearing first keeps exactly one pager in the container when the cell is updated
	        // again.
	        autoSlideContainer.removeAllViews();
	        autoSlideContainer.addView(autoSlideViewPager);


	        // make viewpager ratio 360/180
	        autoSlideViewPager.getLayoutParams().height = (int)((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics())*(float)(FlexScreen.getInstance().getScreenWidth()))/(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, context.getResources().getDisplayMetrics()))); //if width:height ratio is 2:1 then this formula works

	        autoSlideViewPager.setOnPageChangeCb(new AutoSlideViewPager.OnPageChangeCallback() {

		        @Override
		        public void OnViewPagerPageChanged(int page, boolean isDragByUser) {
			        try {
				        // The wrapped pager can report page numbers beyond the list size, so both
				        // the dots and the tracker use page modulo the item count, e.g. page 12
				        // with 5 items is slide 2.
				        CellPuiBillBoard.setDot(convertView, page % itemArray.length(), itemArray.length());
				        GAOnClickListener.viewPagerSelected((CellCreator.CellHolder) convertView.getTag(), page % itemArray.length());
			        }
			        catch (Exception exception) {
				        Trace.e(TAG, exception);
			        }
		        }

	        });

	        convertView.findViewById(R.id.section_layout).setVisibility(View.VISIBLE);

		    convertView.findViewById(R.id.billboard_prev_button).setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {

				    try {
					    final CellCreator.CellHolder tag = (CellCreator.CellHolder) convertView.getTag();

					    GAOnClickListener.onClick(v);
					    // Passes -1 with smooth scrolling to the slide pager; the next button does
					    // the same with 1.
					    autoSlideViewPager.setCurrentItem(-1, true);
				    }
				    catch (Exception exception) {
					    Trace.e(exception);
				    }
			    }
		    });

		    convertView.findViewById(R.id.billboard_next_button).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {

				    try {
					    final CellCreator.CellHolder tag = (CellCreator.CellHolder) convertView.getTag();
					    GAOnClickListener.onClick(v);
					    autoSlideViewPager.setCurrentItem(1, true);
				    }
				    catch (Exception exception) {
					    Trace.e(exception);
				    }
			    }
		    });
        }


		// Arrows are shown only when there is more than one slide to move between.
		if(itemArray != null && itemArray.length() > 1) {
			convertView.findViewById(R.id.billboard_prev_button).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.billboard_next_button).setVisibility(View.VISIBLE);
		}
		else {
			convertView.findViewById(R.id.billboard_prev_button).setVisibility(View.GONE);
			convertView.findViewById(R.id.billboard_next_button).setVisibility(View.GONE);
		}
    }

	/**
	 * Shows one dot per page for the first pageCount ids and hides the rest, e.g. page 1 of 3
	 * shows dots 0 to 2 with dot 1 on and hides dots 3 to 19.
	 */
	public static void setDot(View v, int page, int pageCount) {

		for(int i = 0; i < dotResId.length; i++){
			// A single page hides every dot, since the condition needs pageCount above 1.
			if(i< pageCount && pageCount > 1) {
				if(page == i) {
					((ImageView)v.findViewById(dotResId[i])).setImageResource(R.drawable.banner_dot_on);
				}
				else {
					((ImageView)v.findViewById(dotResId[i])).setImageResource(R.drawable.banner_dot_off);
				}
				v.findViewById(dotResId[i]).setVisibility(View.VISIBLE);
			}
			else {
				v.findViewById(dotResId[i]).setVisibility(View.GONE);
			}

		}
	}

    private static final String TAG = "CellPuiBillBoard";
}
