/*
 * Builds a caption cell with a title image and an optional "more" link. createListCell wires two
 * tap targets that read the cell's data at tap time from the holder stored in the root view's tag,
 * while updateListCell binds the image and the more text from the option object. The main area
 * opens "linkUrl1", or "moreLink" when that is blank, and the more view always opens "moreLink".
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiCaption_Shocking {

	public static View createListCell(Context context, final JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {

		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_caption_shocking, null, false);

		View rootView = convertView.findViewById(R.id.root_view_2);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					// Both the holder and the cell tag must be present when tapped; a missing tag
					// throws and is caught and logged. The log uses the opt captured at creation,
					// while navigation uses the holder's data.
					CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
					GAOnClickListener.onClick(view, new Log20(opt, ((CellCreator.CellHolder) convertView.getTag()).position, -1));

					String linkUrl = holder.data.optString("linkUrl1");
					// optString gives an empty string for a missing key, so a missing "linkUrl1"
					// also falls back to "moreLink".
					if("".equals(linkUrl)) {
						linkUrl = holder.data.optString("moreLink");
					}
					HBComponentManager.getInstance().loadUrl(linkUrl);
				} catch (Exception e) {
					Trace.e(TAG, e);
				}
			}
		});
		View moreView = convertView.findViewById(R.id.more_view_2);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
					HBComponentManager.getInstance().loadUrl(holder.data.optString("moreLink"));
				} catch (Exception e) {
					Trace.e(TAG, e);
				}
			}
		});

		return convertView;
	}

	/**
	 * The default image is set before any URL so an unloaded or skipped title image still shows
	 * the caption placeholder.
	 */
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		PuiUtil.setPuiDesignForCell(context, convertView, opt);

		NetworkImageView titleImg = (NetworkImageView) convertView.findViewById(R.id.title_img);
		titleImg.setDefaultImageResId(R.drawable.caption_shocking_default);

		// The more view is only ever switched to VISIBLE here, so with no "moreLink" it keeps the
		// visibility it already had; its label falls back to the generic "more" string when
		// "moreText" is absent.
		if(!TextUtils.isEmpty(opt.optString("moreLink")) && convertView != null) {
			TextView moreView = (TextView) convertView.findViewById(R.id.more_view_2);
			moreView.setVisibility(View.VISIBLE);
			moreView.setText(opt.optString("moreText", context.getString(R.string.more)));
		}

		// The title image URL is bound only when the cell has a "linkUrl1"; otherwise the default
		// image set above stays.
		if(!TextUtils.isEmpty(opt.optString("linkUrl1"))) {
			String titleUrl = opt.optString("titleImage");
			titleImg.setImageUrl(titleUrl, VolleyInstance.getInstance().getImageLoader());
		}
	}

	private static final String TAG = CellPuiCaption_Shocking.class.getSimpleName();
}
