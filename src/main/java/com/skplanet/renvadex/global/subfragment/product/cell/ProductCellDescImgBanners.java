/*
 * Fills up to five image slots from the descriptionImageBanners array. Each image is tagged with a
 * CellHolder carrying its banner object and index, which its click handler uses to open
 * bannerLink. When an image finishes loading, its height is rescaled to keep the image's aspect
 * ratio at the view's current width. Slots without data keep the visibility the layout gives them.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellDescImgBanners {
	private static final int imgRes[] = {R.id.image_slot_1, R.id.image_slot_2, R.id.image_slot_3, R.id.image_slot_4, R.id.image_slot_5};
	public static View createListCell(Context context,JSONObject data,Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View convertView=LayoutInflater.from(context).inflate(R.layout.product_cell_desc_img_banners, null);
		
		JSONArray cellDataArr = data.optJSONArray("descriptionImageBanners");
		// The count is capped at the slot count. Seven banners give 5, and a missing array gives
		// 0.
		int dataCnt = cellDataArr == null ? 0 : Math.min(cellDataArr.length(), imgRes.length);
		for(int i=0; i<dataCnt; i++) {
			JSONObject curData = cellDataArr.optJSONObject(i);
			NetworkImageView img = (NetworkImageView)convertView.findViewById(imgRes[i]);
			// The per-image tag lets one listener shape serve every slot by reading the banner
			// data from the clicked view.
			img.setTag(new CellCreator.CellHolder(convertView, curData, i, 0, 0, 0, 0));
			img.setVisibility(View.VISIBLE);
			img.setDefaultImageResId(R.drawable.default_image);
			img.setContentDescription("프로모션 배너로 이동합니다.");
			img.setImageUrl(curData.optString("bannerImgUrl"), VolleyInstance.getInstance().getImageLoader());
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
						String url = holder.data.optString("bannerLink");
						// An empty or missing link is ignored.
						if(!"".equals(url)) HBComponentManager.getInstance().loadUri(url);
					} catch(Exception e) {
						Trace.e("ProductCellDescImgBanners", e);
					}
				}
			});
			img.setOnCompleteListener(new NetworkImageView.OnCompleteListener() {
				
				@Override
				public void onComplete(NetworkImageView view, int width, int height) {
					try {
						// The height is the view width times the image height divided by the image
						// width. A 1080-wide view showing a 720×360 image gets a height of 540. A
						// zero image width throws ArithmeticException, which the catch below logs.
						view.getLayoutParams().height = (view.getWidth() * height) / width;
					} catch(Exception e) {
						Trace.e("ProductCellDescImgBanners", e);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Nothing is rebound here, and no position is recorded.
	 */
	public static void updateListCell(Context context,JSONObject data,Object cellData, View convertView,int position, CellCreator.OnCellClickListener cellClickListener) {
		
	}
}
