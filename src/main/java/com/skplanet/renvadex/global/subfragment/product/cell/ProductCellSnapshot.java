/*
 * Shows one full-width product description image in a list cell. createListCell inflates the view
 * with a square placeholder and a completion listener that resizes the height to the image's
 * aspect ratio. updateListCell turns the cell data, a String image path, into a full URL and
 * starts the load.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkImageView.OnCompleteListener;
import com.renvadex.R;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

public class ProductCellSnapshot{

	
	public static View createListCell(Context context, JSONObject sectionJson, Object cellData, OnCellClickListener cellClickListener){
		
		final View convertView = LayoutInflater.from(context).inflate(
                R.layout.product_cell_snapshot, null);
		
		final NetworkImageView img = (NetworkImageView)convertView.findViewById(R.id.nivSnapshot);
		// Before the image arrives, height equals screen width, giving a square placeholder area.
		img.getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();
		img.setDefaultImageResId(R.drawable.milkdunloader);
		img.setOnCompleteListener(new OnCompleteListener() {
			
			@Override
			public void onComplete(NetworkImageView niv, int w, int h) {
				// Keeps the aspect ratio at the view's current width; for example a width of 1080
				// and a 720x1440 image gives 1080*1440/720 = 2160.
				niv.getLayoutParams().height = niv.getWidth() * h / w;
			}
		});
		return convertView;
		
	}

	public static void updateListCell(Context context, JSONObject sectionJson, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {

		// cellData must be a String here, unlike the JSON cells; createImgUrl builds the full URL
		// from it.
		String url = PreloadData.getInstance().createImgUrl((String)cellData);
		// From Jelly Bean the flexible-height setter is used; older versions use the plain setter.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
			((NetworkImageView)convertView.findViewById(R.id.nivSnapshot)).setFlexibleHeightViewlImageUrl(url, VolleyInstance.getInstance().getImageLoader());
		}
		else{
			((NetworkImageView)convertView.findViewById(R.id.nivSnapshot)).setImageUrl(url, VolleyInstance.getInstance().getImageLoader());
		}
		convertView.findViewById(R.id.nivSnapshot).setContentDescription("상품설명 이미지입니다.");
	}
	
}
