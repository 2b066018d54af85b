/*
 * Shows the brand-shop logo and label for a product and opens the brand shop when tapped.
 * createListCell sets a no-logo placeholder and a click handler, and updateListCell reads the
 * "brandShop" object from the section JSON, not the cell data, to fill the image and text.
 * updateListCell also tags the click target with a CellHolder wrapping that object, which is where
 * the click handler finds brandShopLinkUrl.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvadex.R;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotBrandB {

	public static View createListCell(Context context, JSONObject sectionJson, Object cellData, OnCellClickListener cellClickListener){
		
		final View convertView = LayoutInflater.from(context).inflate(
                R.layout.product_cell_snapshot_brand_b, null);
		
		((NetworkImageView)convertView.findViewById(R.id.nivSnapshot)).setDefaultImageResId(R.drawable.no_logo_image);
		convertView.findViewById(R.id.rlAdHotClick).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try{
					// The tag is set only by updateListCell; a tap before that finds no holder,
					// and the resulting exception is logged and nothing opens.
					CellHolder holder = (CellHolder)v.getTag();
					final String brandShopLinkUrl = holder.data.optString("brandShopLinkUrl");

	                HBComponentManager.getInstance().loadUri(brandShopLinkUrl);

				}catch(Exception e){
					Trace.e("ProductCellSnapshotBrand", e);
				}
			}

		});
		
		return convertView;
		
	}

	@SuppressLint("NewApi") public static void updateListCell(Context context, JSONObject sectionJson, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {

		try{
			// If the section has no brandShop object, the null makes the next line throw, which is
			// logged and leaves the view's previous content.
			JSONObject brandShop = sectionJson.optJSONObject("brandShop");
			
			((NetworkImageView)convertView.findViewById(R.id.nivSnapshot)).setImageUrl(brandShop.optString("imgUrl"),  VolleyInstance.getInstance().getImageLoader());
			((TextView)convertView.findViewById(R.id.tvSnapshotBrand)).setText(brandShop.optString("label"));
			// A fresh holder is tagged on every update so the click always uses the latest
			// brandShop data.
			convertView.findViewById(R.id.rlAdHotClick).setTag(new CellHolder(convertView, brandShop, 0, 0,0 ,0 ,0));
	
		}catch(Exception e){
			Trace.e("ProductCellSnapshotBrand", e);
		}
		
		
	}

}
