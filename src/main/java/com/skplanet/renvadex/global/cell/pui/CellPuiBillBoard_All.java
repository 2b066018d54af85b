/*
 * Builds a billboard cell like the plain billboard, but with a "current / total" page counter
 * instead of dots and a "view all" link. createListCell inflates the layout and wires the view-all
 * tap, which reads a holder that only updateListCell sets on that view, so a tap does nothing
 * useful before an update with a non-empty list. updateListCell sets the link text, recreates the
 * auto-sliding pager from the "list" array and keeps the counter in step through the pager's
 * page-change callback. The prev/next taps are logged with the cell holder taken from the cell's
 * tag.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.view.AutoSlideViewPager;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiBillBoard_All {

	private static final String TAG = "CellPuiBillBoard";

	/**
	 * Inflates the view-all variant of the layout and attaches the view-all listener; slide data
	 * is bound later by updateListCell.
	 */
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {

		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_bill_board_all, null, false);

		if(HBComponentManager.isTablet(context)) {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
			int buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
			convertView.findViewById(R.id.billboard_prev_button).setPadding(padding, buttonPadding, buttonPadding, buttonPadding);
			convertView.findViewById(R.id.billboard_next_button).setPadding(buttonPadding, buttonPadding, padding, buttonPadding);
		}

		// The holder is read from the tapped view's own tag, which updateListCell sets only when
		// the list is non-empty; a null tag makes the tap a no-op.
		convertView.findViewById(R.id.billboard_view_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					CellCreator.CellHolder cellHolder = (CellCreator.CellHolder)view.getTag();
					if (cellHolder != null) {
						HBComponentManager.getInstance().loadUrl(cellHolder.data.optString("moreLinkUrl"));
					}
				}
				catch (Exception e) {
					Trace.e(e);
				}

			}
		});

		return convertView;
	}

	public static void updateListCell(final Context context, JSONObject opt, final View convertView, int position) {
		PuiUtil.setPuiDesignForCell(context, convertView, opt);

		// optString yields an empty string for a missing key, so both a missing and a blank
		// "moreLinkText" fall back to the default string resource.
		String moreLinkText = opt.optString("moreLinkText");
		if("".equals(moreLinkText)) {
			moreLinkText = context.getString(R.string.billboard_more);
		}

		((TextView) convertView.findViewById(R.id.billboard_more_text)).setText(moreLinkText);

		final JSONArray itemArray = opt.optJSONArray("list");

		// Nothing below runs for a missing or empty list, so the previous pager, counter and
		// view-all tag are kept.
		if (itemArray != null && itemArray.length() > 0) {
			// setting viewpager
			// 1. adapter
			PagerAdapter adapter = new PagerAdapter() {

				@Override
				public Object instantiateItem(ViewGroup container, final int position) {

					final View item = LayoutInflater.from(context).inflate(R.layout.cell_pui_billboard_item, null);

					try {
						final JSONObject itemData = itemArray.optJSONObject(position);
						// A non-object list entry gives a returned but unattached view, so that
						// page is blank.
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
										// Taps with no "linkUrl1" are only logged, with no
										// navigation.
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
					// instantiateItem returns the slide view as its key, so identity is the match
					// test.
					return pager == obj;
				}
				@Override
				public int getCount() {
					return itemArray.length();
				}
			};

			// The infinite wrapper lets the pager run past the last slide, which is why positions
			// are later reduced with a modulo.
			PagerAdapter wrappedAdapter = new InfinitePagerAdapter(adapter);

			// viewpager init
			final LinearLayout autoSlideContainer = (LinearLayout) convertView.findViewById(R.id.auto_slide_container);
			// A new pager replaces the old one on each update, and its listeners are bound afresh.
			final AutoSlideViewPager autoSlideViewPager = new AutoSlideViewPager(context);
			autoSlideViewPager.setAdapter(wrappedAdapter);
			Random r = new Random();
			// Start slide is random in range 0..length-1, e.g. 523 % 7 = 5 with 7 items; the
			// counter for it is set explicitly further down.
			int randomIndex = r.nextInt(1000)%itemArray.length();
			autoSlideViewPager.setCurrentItem(randomIndex);

			autoSlideContainer.removeAllViews();
			autoSlideContainer.addView(autoSlideViewPager);

			// make viewpager ratio 360/180
			autoSlideViewPager.getLayoutParams().height = (int)((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics())*(float)(FlexScreen.getInstance().getScreenWidth()))/(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, context.getResources().getDisplayMetrics())));

			autoSlideViewPager.setOnPageChangeCb(new AutoSlideViewPager.OnPageChangeCallback() {

				@Override
				public void OnViewPagerPageChanged(int page, boolean isDragByUser) {
					try {
						// Pages from the wrapped pager are reduced modulo the item count before
						// they reach the counter and the tracker, e.g. page 9 with 4 items shows
						// "2 / 4".
						setImageIndex(convertView, page % itemArray.length(), itemArray.length());
						GAOnClickListener.viewPagerSelected((CellCreator.CellHolder)convertView.getTag(), page%itemArray.length());
					}catch (Exception exception){
						Trace.e(TAG, exception);
					}
				}

			});

			convertView.findViewById(R.id.section_layout).setVisibility(View.VISIBLE);

			convertView.findViewById(R.id.billboard_prev_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();

						// The tag on convertView is read at tap time, and the log carries its data
						// and position with a "_prev" label; a missing tag throws and is caught
						// and logged.
						GAOnClickListener.onClick(v, new Log20(holder.data, "_prev", holder.position, -1));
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
						CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
						GAOnClickListener.onClick(v, new Log20(holder.data, "_next", holder.position, -1));
						autoSlideViewPager.setCurrentItem(1, true);
					}
					catch (Exception exception) {
						Trace.e(exception);
					}
				}
			});

			View allViewLayout = convertView.findViewById(R.id.billboard_view_all);

			// The initial counter must be set here because the random start page does not pass
			// through the page-change callback.
			setImageIndex(convertView, randomIndex, itemArray.length());
			// Gives the view-all button the holder its listener reads, carrying this update's opt
			// so the tap uses the current "moreLinkUrl".
			allViewLayout.setTag(new CellCreator.CellHolder(convertView, opt, -1, -1, -1, -1, -1));
		}


		// Arrows appear only with at least two slides.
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
	 * Writes "current / total" with the 1-based current number in bold, e.g. currIndex 9 and
	 * totalIndex 12 give "10 / 12" with the first two characters bold.
	 */
	private static void setImageIndex(View convertView, int currIndex, int totalIndex) {
		TextView tvPage = (TextView)convertView.findViewById(R.id.tv_page);
		String currPage = Integer.toString(currIndex + 1);
		String txt = currPage;
		txt = txt + " / ";
		txt = txt + totalIndex;
		SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, currPage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvPage.setText(ssb);
	}
}
