/*
 * Builds the hotel-amenities cell. initView reads tourInfo.hotelTypeOptionInfo.hotelOption and
 * lays out up to ten icons in two rows of five, each an inflated item with a network-loaded icon
 * and a caption. Both rows are cleared and hidden first, and a row is shown only once an icon is
 * placed in it. Everything is built in createListCell; updateListCell does nothing.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;

public class ProductCellProvideService {
	
	/**
	 * Five icons per row on both tablets and phones.
	 */
	private static final int ICON_CNT_IN_ROW = (Mobile11stApplication.isTablet) ? 5 : 5;
	
	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_provide_service, null);
		initView(context, cellView, data);
		return cellView;
	}

	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
	}
	
	private static void initView(Context context, View cellView, JSONObject data){
        // If any object on this path is missing, this line throws; nothing here catches it, so the
        // exception reaches the caller of createListCell.
        JSONArray hotelServiceOptionList = data.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo").optJSONArray("hotelOption");

        ((ViewGroup) cellView.findViewById(R.id.option_list_layout_row_1)).removeAllViews();
        cellView.findViewById(R.id.option_list_layout_row_1).setVisibility(View.GONE);

        ((ViewGroup) cellView.findViewById(R.id.option_list_layout_row_2)).removeAllViews();
        cellView.findViewById(R.id.option_list_layout_row_2).setVisibility(View.GONE);

		ViewGroup parentRow = null;
		// Caps the icons at two full rows. For example, 13 options place 10, and 3 options place 3
		// in the first row and leave the second row hidden.
		int iconCount = Math.min(ICON_CNT_IN_ROW*2, hotelServiceOptionList.length());
		for(int i=0; i<iconCount; i++){
            JSONObject optionInfo = hotelServiceOptionList.optJSONObject(i);
			
			// Decide the parent row.
			if(i < ICON_CNT_IN_ROW) {
				parentRow = (ViewGroup)cellView.findViewById(R.id.option_list_layout_row_1);
			}
			else if(i < ICON_CNT_IN_ROW*2) {
				parentRow = (ViewGroup)cellView.findViewById(R.id.option_list_layout_row_2);
			}
			
			if(parentRow == null) {
				continue;
			}
			
			// Show the row.
			parentRow.setVisibility(View.VISIBLE);
			// Passing the row as parent with attachToRoot false gives the item layout params of
			// the row's type, which the margin cast below relies on.
			ViewGroup providerItemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.product_cell_provide_service_2, parentRow, false);
			
			// Spread the icons evenly across the screen width.
			float itemWidth = 60f;
			
			// The width left over after five 60dp items is split into six equal gaps. For example,
			// a 1080px screen at density 3 leaves 1080 - 900 = 180px, so each left margin is 30px.
			// The int cast applies to the difference before the integer division.
			int leftMargin = (int)(FlexScreen.getInstance().getScreenWidth() - (HBLayoutUtil.convertDpToPixel(itemWidth, context)*ICON_CNT_IN_ROW))/(ICON_CNT_IN_ROW+1);
			((ViewGroup.MarginLayoutParams)providerItemView.getLayoutParams()).leftMargin = leftMargin;
			setProvideServiceView(providerItemView, optionInfo);
			parentRow.addView(providerItemView);
		}
	}
	
	private static void setProvideServiceView(ViewGroup providerItemContainer, JSONObject optionInfo) {
		NetworkImageView icon = (NetworkImageView) providerItemContainer.findViewById(R.id.icon);
		TextView title = (TextView) providerItemContainer.findViewById(R.id.title);

		icon.setDefaultImageResId(R.drawable.default_image);
		// The NetworkImageView shows default_image until the image from optionIconUrl arrives.
		icon.setImageUrl(optionInfo.optString("optionIconUrl"), VolleyInstance.getInstance().getImageLoader());
		title.setText(optionInfo.optString("optionText"));
	}
}
