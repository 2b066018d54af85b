/*
 * Builds a mart advertising line banner whose image keeps a fixed 300:60 ratio to the screen
 * width. The single click listener loads whatever link string the vfront view's tag holds, and a
 * tag that is not a string throws and is logged.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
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
public class ProductCellMartLineBanner {

	

	public static  View createListCell(Context context, JSONObject data, Object json, OnCellClickListener cellClickListener) {
		
		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_mart_line_banner, null, false);
		View v = convertView.findViewById(R.id.vfront);
		v.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
                try {
                	// The link is read from the tag, not from the data passed to createListCell.
                	String url = (String)v.getTag();
                	HBComponentManager.getInstance().loadUri(url);
                } catch (Exception e) {
                	Trace.e("ProductCellLineBanner", e);
                }	
			}
		});

		NetworkImageView imageLineBanner = (NetworkImageView) convertView.findViewById(R.id.product_img);
		
		// -- image default image -- //
		imageLineBanner.setDefaultImageResId(R.drawable.default_list);
		// Height is one fifth of the screen width, e.g. a 1080px-wide screen gives 1080 × 60 / 300
		// = 216px.
		imageLineBanner.getLayoutParams().height = (int) (FlexScreen.getInstance().getScreenWidth() * 60f / 300f);
		
	
		return convertView;
	}

}
