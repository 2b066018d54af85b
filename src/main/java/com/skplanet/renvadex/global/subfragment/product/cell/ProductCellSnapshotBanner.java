/*
 * Shows a tappable banner image whose link and image URL come from the cell JSON. createListCell
 * wires the click handler and an image-complete listener, and updateListCell stores the link in
 * the wrapper's tag and starts the image load. The click handler reads the link back from that
 * tag, so a tap before the first update finds no link.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkImageView.OnCompleteListener;
import com.renvadex.R;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotBanner{

	
	public static View createListCell(Context context, JSONObject sectionJson, Object cellData, OnCellClickListener cellClickListener){
		
		final View convertView = LayoutInflater.from(context).inflate(
                R.layout.product_cell_snapshot_banner, null, false);
		View layout = convertView.findViewById(R.id.ll_banner_wrap);
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					// The link is whatever updateListCell last stored under bannerLink; optString
					// gives an empty string when the key is missing.
					String url = (String)v.getTag();
					HBComponentManager.getInstance().loadUri(url);
				} catch (Exception e) {
					Trace.e("ProductCellLineBanner",e);
				}
				
			}
		});
		final NetworkImageView niv = (NetworkImageView)convertView.findViewById(R.id.nivSnapshot);
		niv.setDefaultImageResId(R.drawable.milkdunloader);
		niv.setOnCompleteListener(new OnCompleteListener() {
			
			@Override
			public void onComplete(NetworkImageView v, int w, int h) {
				try {
					// Height follows the image's aspect ratio at full screen width; for example a
					// 1080-wide screen and a 640x200 image gives 1080*200/640 = 337 after integer
					// division.
					niv.getLayoutParams().height = FlexScreen.getInstance().getScreenWidth()*h/w;
					// The layout params change after layout has already run, so a new layout pass
					// is requested to apply the height.
					niv.requestLayout();
				} catch (Exception e) {
					Trace.e(e);
				}
				
			}
		});
		return convertView;
	}

	public static void updateListCell(Context context, JSONObject sectionJson, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {
		View layout = convertView.findViewById(R.id.ll_banner_wrap);
		try {
			// Rebinding overwrites the tag, so a recycled view always opens the current row's
			// link.
			layout.setTag(((JSONObject)cellData).optString("bannerLink"));
			final NetworkImageView niv = (NetworkImageView)convertView.findViewById(R.id.nivSnapshot);
			niv.setImageUrl(((JSONObject)cellData).optString("bannerImgUrl"), VolleyInstance.getInstance().getImageLoader());
		} catch (Exception e) {
			Trace.e("ProductCellLineBanner",e);
		}
		
	}
	
}
