/*
 * Fills one slot of a scrolling now-delivery strip, and that slot can be a product card, a "more"
 * tile or a "no more" tile depending on the JSON. createListCell only inflates the layout and tags
 * the view with a CellHolder whose extraInt1 is 12. updateListCell first hides all three panels
 * and then shows exactly one, so a reused view never keeps a panel from earlier data. In the
 * product branch it binds the image, rank and tag text itself and passes the remaining product
 * fields to three PuiUtil setters.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class CellPuiProductScroll_NowDelivery {

    public static View createListCell(Context context, JSONObject data, CellCreator.OnCellClickListener onCellClickListener){

        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_scroll_now_delivery, null, false);
        CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0);
        holder.extraInt1 = 12;
        convertView.setTag(holder);
        return convertView;
    }

    public static void updateListCell(Context context, JSONObject data, View convertView, final int position){
        // 상품 / 더보기 / 더보기 없음
		View prodView = convertView.findViewById(R.id.prod_view); 
		View moreView = convertView.findViewById(R.id.more_view_3); 
		View noMoreView = convertView.findViewById(R.id.no_more_view); 
		
		// All three panels are reset to GONE before choosing, because the same view may be rebound
		// with a different kind of item.
		prodView.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
		noMoreView.setVisibility(View.GONE);
		
		// The order of the checks sets precedence: a non-empty moreText wins over noMoreText. The
		// product panel appears only when both are missing or empty, since optString gives "" for
		// a missing key.
		if(!"".equals(data.optString("moreText")) ) {
			moreView.setVisibility(View.VISIBLE);
			((TextView) moreView.findViewById(R.id.text)).setText(data.optString("moreText"));  
		} else if(!"".equals(data.optString("noMoreText")) ) {
			noMoreView.setVisibility(View.VISIBLE);
			((TextView) noMoreView.findViewById(R.id.text)).setText(data.optString("noMoreText"));
		} else {
			prodView.setVisibility(View.VISIBLE);
			// 상품 이미지
			NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.img);
			// The default image is set at every bind here, and imageUrl1 is passed to the loader
			// unchanged.
			niv.setDefaultImageResId(R.drawable.default_image);
			niv.setImageUrl(data.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
	
			// 순위
			TextView tagRank = (TextView) convertView.findViewById(R.id.tag_rank);
			// An absent or empty tagRank hides the label, so text from a previous item does not
			// linger on a reused view.
			if(!"".equals(data.optString("tagRank")) ) {
				tagRank.setText(data.optString("tagRank"));
				tagRank.setVisibility(View.VISIBLE);
			} else {
				tagRank.setVisibility(View.GONE);
			}
	
			// 태그
			TextView tagText = (TextView) convertView.findViewById(R.id.text_sublink_injke1);
			// Same rule as the rank: the tag label shows only for a non-empty tagText.
			if(!"".equals(data.optString("tagText")) ) {
				tagText.setText(data.optString("tagText"));
				tagText.setVisibility(View.VISIBLE);
			} else {
				tagText.setVisibility(View.GONE);
			}
			
			// PUI_CAP_C01, PUI_INFO_D07, PUI_INFO_REL_F01
			PuiUtil.setPuiCapC01(context, convertView, data);
			PuiUtil.setPuiInfoD07(context, convertView, data);
			PuiUtil.setPuiInfoRelF01(context, convertView, data);
		}
    }
}
