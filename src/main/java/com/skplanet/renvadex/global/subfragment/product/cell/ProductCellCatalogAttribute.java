/*
 * Renders a catalog attribute cell from cellData, which holds a title, up to four icon items and a
 * list of attribute rows. The first three rows go into container1 and any further rows go into
 * container2, which starts collapsed. The btnAllView button toggles container2. The button's
 * selected state records whether the rows are expanded, and its label switches between the "접기"
 * and "더보기" texts.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellCatalogAttribute {
	/**
	 * These are fixed slots, so icons beyond the fourth are never shown.
	 */
	private static final int _ICON_ITEMS_ID[] = {
		R.id.iconItem1, R.id.iconItem2, R.id.iconItem3, R.id.iconItem4
	};
	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_catalog_attribute, null);
		convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject)cellData, 0, 0, 0, 0, 0));
		// The button starts visible and unselected, meaning collapsed. Its final visibility is
		// decided after the rows are counted.
		convertView.findViewById(R.id.btnAllView).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.btnAllView).setSelected(false);
		convertView.findViewById(R.id.btnAllView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GAOnClickListener.onClick(view);
				try {
					CellCreator.CellHolder tag = (CellCreator.CellHolder)convertView.getTag();
					LinearLayout container2 = (LinearLayout)convertView.findViewById(R.id.container2);
					// Unselected means collapsed, so the first tap expands container2 and changes
					// the label to the collapse text.
					if(view.isSelected() == false) {
						container2.setVisibility(View.VISIBLE);
						((TextView)view.findViewById(R.id.all_view_text)).setText("상품 상세정보 접기");
					} else {
						container2.setVisibility(View.GONE);
						((TextView)view.findViewById(R.id.all_view_text)).setText("상품 상세정보 더보기");
					}
					
					// The state is flipped after the views are updated, so the next tap takes the
					// opposite branch.
					view.setSelected(!view.isSelected());
				} catch (Exception e) {
					Trace.e("ProductCellCatalogAttribute", e);
				}
			}
		});

		// Title, icons and rows are read from cellData, not from data.
		JSONObject cellJson = (JSONObject)cellData;
		((TextView)convertView.findViewById(R.id.title)).setText(cellJson.optString("title"));

		JSONArray icons = cellJson.optJSONArray("icons");
		View iconItemsLayout = convertView.findViewById(R.id.iconItemsLayout);
		if(icons != null && icons.length() > 0){
			iconItemsLayout.setVisibility(View.VISIBLE);
			// The loop runs over the four slots, not over the icons. optJSONObject returns null
			// past the array's end, so with two icons, slots three and four become invisible.
			for(int i=0; i<_ICON_ITEMS_ID.length; i++) {
				View itemView = iconItemsLayout.findViewById(_ICON_ITEMS_ID[i]);
				JSONObject item = icons.optJSONObject(i);
				if(item != null) {
					itemView.setVisibility(View.VISIBLE);
					((NetworkImageView)itemView.findViewById(R.id.img)).setDefaultImageResId(R.drawable.product_cell_catalog_attribute_img);
					((NetworkImageView)itemView.findViewById(R.id.img)).setImageUrl(item.optString("imgUrl"), VolleyInstance.getInstance().getImageLoader());
					((TextView)itemView.findViewById(R.id.text)).setText(item.optString("text"));
				} else {
					// INVISIBLE rather than GONE keeps empty slots taking space, so the shown
					// icons keep their positions.
					itemView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			iconItemsLayout.setVisibility(View.GONE);
		}

		JSONArray items = cellJson.optJSONArray("items");
		if(items != null && items.length() > 0){
			convertView.findViewById(R.id.attribute_items_layout).setVisibility(View.VISIBLE);
			LinearLayout container = (LinearLayout)convertView.findViewById(R.id.container1);
			LinearLayout container2 = (LinearLayout)convertView.findViewById(R.id.container2);
			// Collapsed at the start to match the unselected button.
			container2.setVisibility(View.GONE);
			
			for(int i=0; i<items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				
				View view = LayoutInflater.from(convertView.getContext()).inflate(R.layout.product_cell_catalog_attribute_2, null, false);
				((TextView)view.findViewById(R.id.title)).setText(item.optString("title"));
				((TextView)view.findViewById(R.id.text)).setText(item.optString("text"));
				
				(i < 3 ? container : container2).addView(view);
				// Rows with index below 3 go into container1 and the rest into container2. The
				// divider is removed only on the last row when every row fits in container1. With
				// 3 rows, the third row loses its divider. With 5 rows, rows 0–2 go into
				// container1, rows 3–4 go into container2, and every divider is kept.
				if(i == items.length()-1 && items.length() <= 3) {
					view.findViewById(R.id.divider).setVisibility(View.GONE);
				}
			}
			
			// The toggle is offered only when some rows overflow into container2.
			if(items.length() > 3) {
				convertView.findViewById(R.id.btnAllView).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.btnAllView).setVisibility(View.GONE);
			}
		} else {
			convertView.findViewById(R.id.attribute_items_layout).setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
		// Only the position is refreshed; the content is bound once, at creation.
		CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
		holder.position = position;
	}
}
