/*
 * Shows an advertising line banner whose image, link and background colour come from the row
 * object. createListCell inflates the view, sets the default image and installs a click listener
 * on vfront that reads its link from the view's tag. updateListCell stores bannerLink in that tag,
 * so a click before the first update, or with an empty link, loads nothing.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 
 * 광고 Line 배너 아이템
 * 
 * 
 */
public class ProductCellLineBanner {



	public static View createListCell(Context context, JSONObject data, Object json, OnCellClickListener cellClickListener) {

		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_line_banner, null, false);
		View v = convertView.findViewById(R.id.vfront);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
                try {
                    // The link comes from the tag set in updateListCell, not from the
                    // creation-time arguments, so a recycled view follows its latest bind.
                    String linkUrl = (String) v.getTag();
                    if( linkUrl != null && linkUrl.length() > 0 )
                    	HBComponentManager.getInstance().loadUri(linkUrl);
                } catch (Exception e) {
                    Trace.e("ProductCellLineBanner", e);
                }
			}
		});


		NetworkImageView imageLineBanner = (NetworkImageView) convertView.findViewById(R.id.product_img);

		// -- image default image -- //
		imageLineBanner.setDefaultImageResId(R.drawable.default_list);

		return convertView;
	}

	/**
	 * Rebinds a possibly recycled view: it updates the link tag, the banner image and the
	 * background. A json argument that is not a JSONObject is caught and logged.
	 */
	public static void updateListCell(Context context, JSONObject data, Object json, View convertView, int position, OnCellClickListener cellClickListener) {

		View v = convertView.findViewById(R.id.vfront);
		v.setContentDescription("상품 배너로 이동합니다.");
		try {

			JSONObject product = (JSONObject) json;
			v.setTag(product.optString("bannerLink"));

			NetworkImageView imageLineBanner = (NetworkImageView) convertView.findViewById(R.id.product_img);
			imageLineBanner.setImageUrl(product.optString("bannerImgUrl"), VolleyInstance.getInstance().getImageLoader());

			String bgColor = product.optString("bgColor");
			// Color.parseColor throws on a string it cannot read. The exception is caught below,
			// the background then keeps its previous value, and an empty value gives a transparent
			// background.
			if(bgColor.length()>0) {
				convertView.findViewById(R.id.vfront).setBackgroundColor(Color.parseColor(bgColor));
			} else {
				convertView.findViewById(R.id.vfront).setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			Trace.e("ProductCellLineBanner", e);
		}
	}




}
