/*
 * Banner cell with one image, a title with a bold part, and two separate tap areas that open
 * linkUrl1 and linkUrl2. createListCell inflates the layout, wires both areas, picks the title
 * text size, and scales the banner height and title margins from the screen width against a 360-dp
 * design. updateListCell puts one CellHolder on both areas, binds the image and sets the styled
 * title.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiBannerContents_NowDeliverySearch {
	public static View createListCell(Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {
		View convertView =  LayoutInflater.from(context).inflate(R.layout.cell_pui_banner_contents_now_delivery_search, null, false);
		View layout = convertView.findViewById(R.id.layout);
		// Each tap area reads the holder set by updateListCell and does nothing when its own link
		// is empty; links are opened with loadUri.
		convertView.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					if(!"".equals(holder.data.optString("linkUrl1"))) {
						HBComponentManager.getInstance().loadUri( holder.data.optString("linkUrl1") );
					}
				} catch(Exception e) {
					Trace.e(e);
				}
			}
		});
		convertView.findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					if(!"".equals(holder.data.optString("linkUrl2"))) {
						HBComponentManager.getInstance().loadUri( holder.data.optString("linkUrl2") );
					}
				} catch(Exception e) {
					Trace.e(e);
				}
			}
		});
		((NetworkImageView)convertView.findViewById(R.id.icon)).setDefaultImageResId(R.drawable.default_image);

		TextView tv = (TextView)convertView.findViewById(R.id.title);
		// Tablets get 25, other devices get 14, or 11 when dpi is 240 or less; setTextSize with
		// one argument uses sp units.
		if(Mobile11stApplication.isTablet) {
			tv.setTextSize(25f);
		} else {
			if(Mobile11stApplication.dpi <= 240) {
				tv.setTextSize(11f);
			} else {
				tv.setTextSize(14f);
			}
		}
		
		float width = (float)360;
		float height = (float)150;
		float pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
		float pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());

		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// For example, a screen width of 1080 px gives a height of 1080*150/360 = 450 px.
		lp.height = (int)(FlexScreen.getInstance().getScreenWidth()*pxHeight/pxWidth);
		
		width = (float)16;
		height = (float)66;
		// The same 360-dp width scales the title's offsets: on a 1080 px screen the left margin is
		// 1080*16/360 = 48 px and the top margin is 1080*66/360 = 198 px.
		float pxLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
		float pxTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.title).getLayoutParams();
		lp2.setMargins((int)(FlexScreen.getInstance().getScreenWidth()*pxLeft/pxWidth), (int)(FlexScreen.getInstance().getScreenWidth()*pxTop/pxWidth), 0, 0);
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		PuiUtil.setPuiDesignForCell(context, convertView, opt);
		
		// Both areas share one holder, so either tap sees the same item data, refreshed on every
		// update.
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, opt, position, -1, -1, -1, -1);
		View layout1 = convertView.findViewById(R.id.layout1);
		View layout2 = convertView.findViewById(R.id.layout2);
		layout1.setTag(holder);
		layout2.setTag(holder);
		NetworkImageView niv = (NetworkImageView)convertView.findViewById(R.id.icon);
		niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
		niv.setContentDescription(opt.optString("title1"));
		((TextView)convertView.findViewById(R.id.title)).setText(getTitle(opt));
	}

	/**
	 * Bolds the first occurrence of boldTitle within title1; for example, title1 "Today delivery"
	 * with boldTitle "Today" bolds characters 0 to 5. When boldTitle is not found, indexOf gives
	 * -1, setSpan throws, the error is logged, and the plain title is returned.
	 */
	private static SpannableString getTitle(JSONObject opt) {
		String title = opt.optString("title1");
		String titleBold = opt.optString("boldTitle");

		SpannableString spanTitle = new SpannableString(title);
		StyleSpan style = new StyleSpan(Typeface.BOLD);
		try {
			int idx = title.indexOf(titleBold);
			spanTitle.setSpan(style, idx, idx + titleBold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch(Exception e) {
			Trace.e(e);
		}
		return spanTitle;
	}
}
