/*
 * Renders one row of a two-column option grid with one image per column. createListCell inflates
 * the row and attaches a single CellHolder as the tag of the row, both images and both masks. It
 * also sets image-load listeners that size each image to its aspect ratio, and sends mask clicks
 * to the cell listener. updateListCell then binds each row: it swaps in the row's JSON, restores
 * cached heights, loads the left and right image URLs and hides the right column when the row has
 * no right entry. Because every view shares one holder, listeners act on the data last bound.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkImageView.OnCompleteListener;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotSmartOptionGrid {

	public static View createListCell(final Context context, final JSONObject typeFormat, Object data, final OnCellClickListener cellClickListener) {
		
		View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_smart_option_grid, null);
		
		final NetworkImageView leftImage = (NetworkImageView)cell.findViewById(R.id.image_slot_1);
		final NetworkImageView rightImage = (NetworkImageView)cell.findViewById(R.id.image_slot_2);
		View lefMask = cell.findViewById(R.id.product_cell_snapshot_smart_option_grid_lef_mask);
		View rightMask = cell.findViewById(R.id.product_cell_snapshot_smart_option_grid_right_mask);
		
		// The holder starts with the data passed at creation; updateListCell replaces it for each
		// row bound.
		CellHolder cellHolder = new CellHolder(cell, (JSONObject) data, 0, 0, 0, 0, 0);
		cell.setTag(cellHolder);
		
		// All four views share the cell's holder object, so the listeners below read whatever data
		// updateListCell last put on it.
		leftImage.setTag(cell.getTag());
		rightImage.setTag(cell.getTag());
		lefMask.setTag(cell.getTag());
		rightMask.setTag(cell.getTag());
		
		leftImage.setDefaultImageResId(R.drawable.default_image);
		rightImage.setDefaultImageResId(R.drawable.default_image);
		
		// The height scaled to the image's aspect ratio is kept in the data so recycled cells can restore it
		leftImage.setOnCompleteListener(new OnCompleteListener() {
			
			public void onComplete(NetworkImageView networkImageView, int width, int height) {
				
				try {
					
					CellHolder cellHolder = (CellHolder)networkImageView.getTag();
					// The height is computed only once per data object; later loads for the same
					// row reuse the value that updateListCell restores. Example: a view 360 px
					// wide showing a 600x400 image gets 360*400/600 = 240. An image width of 0
					// throws ArithmeticException, which is caught and logged.
					if(!cellHolder.data.has("nHeightLeft") ) {
						
						int adjustedHeight = networkImageView.getWidth() * height / width;
						cellHolder.data.put("nHeightLeft", adjustedHeight);
						networkImageView.getLayoutParams().height = adjustedHeight;
					}
					
				} catch(Exception e) {
					
					Trace.e("ProductCellSnapshotSmartOptionGrid", e);
				}
				
			}
		});

		rightImage.setOnCompleteListener(new OnCompleteListener() {
			
			public void onComplete(NetworkImageView networkImageView, int width, int height) {
				
				try {
					
					CellHolder cellHolder = (CellHolder)networkImageView.getTag();
					// Same as the left image, but cached under its own key so the two columns keep
					// separate heights.
					if(!cellHolder.data.has("nHeightRight") ) {
						
						int adjustedHeight = networkImageView.getWidth() * height / width;
						cellHolder.data.put("nHeightRight", adjustedHeight);				
						networkImageView.getLayoutParams().height = adjustedHeight;
					}
					
				} catch(Exception e) {
					
					Trace.e("ProductCellSnapshotSmartOptionGrid", e);
				}
				
			}
		});
		
		lefMask.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					
					CellHolder cellHolder = (CellHolder) v.getTag();
					// Reports the left column as index 0 with action 38; the right mask sends
					// index 1.
					cellClickListener.onClick(cellHolder, 38, 0);
					
				} catch (Exception e) {
					
					Trace.e("ProductCellSnapshotSmartOptionGrid", e);
				}
			}
		});
		
		rightMask.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					
					CellHolder cellHolder = (CellHolder) v.getTag();
					cellClickListener.onClick(cellHolder, 38, 1);
					
				} catch (Exception e) {
					
					Trace.e("ProductCellSnapshotSmartOptionGrid", e);
				}
			}
		});
		
		return cell;
	}
	
	public static void updateListCell(final Context context, final JSONObject typeFormat, final Object data, View cell, int position, final OnCellClickListener cellClickListener) {
		
		CellHolder cellHolder = (CellHolder) cell.getTag();
		cellHolder.position = position;
		// Rebinding the holder's data makes the load listeners store heights in this row's JSON
		// rather than the previous row's.
		cellHolder.data = (JSONObject)data;
		
		final NetworkImageView leftImage = (NetworkImageView)cell.findViewById(R.id.image_slot_1);
		final NetworkImageView rightImage = (NetworkImageView)cell.findViewById(R.id.image_slot_2);
		
		// Cached heights are applied before the images start loading, so a recycled row takes its
		// size at once. Without a cached value the view keeps its current height until the load
		// listener sets one.
		if (cellHolder.data.has("nHeightLeft")) {
			
			int nHeightLeft = cellHolder.data.optInt("nHeightLeft");
			leftImage.getLayoutParams().height = nHeightLeft;
		}
		
		if (cellHolder.data.has("nHeightRight")) {
			
			int nHeightRight = cellHolder.data.optInt("nHeightRight");
			rightImage.getLayoutParams().height = nHeightRight;
		}
				
		// The row must contain a left object, since the chain calls optString on its result; a
		// missing optionImg gives an empty URL.
		leftImage.setImageUrl(cellHolder.data.optJSONObject("left").optString("optionImg", ""),
								VolleyInstance.getInstance().getImageLoader());
		// The right column is shown only when the row has a right entry and is hidden otherwise,
		// so a recycled row does not show a stale right image.
		if (cellHolder.data.has("right")) {
			cell.findViewById(R.id.smart_option_grid_right_item).setVisibility(View.VISIBLE);
			rightImage.setImageUrl(cellHolder.data.optJSONObject("right").optString("optionImg", ""),
					VolleyInstance.getInstance().getImageLoader());
		}
		else {
			cell.findViewById(R.id.smart_option_grid_right_item).setVisibility(View.GONE);
		}
	}
}
