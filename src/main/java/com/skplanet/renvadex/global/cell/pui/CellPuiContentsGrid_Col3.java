/*
 * Builds one tile of a three-column content grid: a background image, a logo and a title, with the
 * whole tile opening "linkUrl1" when tapped. createListCell sizes the tile to a third of the
 * screen and stores a holder in the view's tag for the tap handler. updateListCell binds the
 * images and title.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiContentsGrid_Col3 {

	public static View createListCell(Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {

		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_contents_grid_col3, null, false);

		// The listener reads the holder from the tapped view, which is this cell itself, so it
		// uses the holder set a few lines below.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					GAOnClickListener.onClick(view);

					CellCreator.CellHolder holder = (CellCreator.CellHolder) view.getTag();
					HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
				}
				catch (Exception e) {
					Trace.e(e);
				}
			}
		});

		NetworkImageView bgImg = (NetworkImageView) convertView.findViewById(R.id.bg_img);
		bgImg.setDefaultImageResId(R.drawable.default_image);

		// The holder is built with the opt passed at creation, and updateListCell never replaces
		// it, so taps navigate with the creation-time data.
		CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
		cellHolder.extraInt1 = 12;
		convertView.setTag(cellHolder);

		float temp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
		float temp1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

		// Tile width is the screen width minus 24dp, split in three, minus 8dp, e.g. a 1080px
		// screen at density 3 gives (1080 - 72) / 3 - 24 = 312px.
		int width = (FlexScreen.getInstance().getScreenWidth() - (int) temp) / 3 - (int) temp1;

		TouchEffectRelativeLayout rootLayout = (TouchEffectRelativeLayout)convertView.findViewById(R.id.rootLayout);
		rootLayout.getLayoutParams().width = width;

		return convertView;
	}

	/**
	 * Binds content only; tap data and tile width come from createListCell.
	 */
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		NetworkImageView bgImg = (NetworkImageView)convertView.findViewById(R.id.bg_img);
		NetworkImageView logoImg = (NetworkImageView)convertView.findViewById(R.id.logo_img);
		// The title id comes from a different package's R class, so the layout must carry that id
		// for this lookup to find the view.
		TextView tv = (TextView)convertView.findViewById(com.skplanet.payment.R.id.title);

		// "imageUrl2" becomes the background and "imageUrl1" the logo, both passed through
		// PreloadData's URL builder before loading.
		bgImg.setImageUrl(PreloadData.getInstance().createImgUrl(opt.optString("imageUrl2")), VolleyInstance.getInstance().getImageLoader());

		logoImg.setImageUrl(PreloadData.getInstance().createImgUrl(opt.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());

		tv.setText(opt.optString("title1"));

	}
}
