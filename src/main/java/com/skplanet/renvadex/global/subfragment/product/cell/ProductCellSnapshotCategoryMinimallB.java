/*
 * Builds a minimall cell that starts with its content section hidden and fills it from a Volley
 * request to miniMall.miniMallApiUrl. On success the handler shows the seller name, a five-star
 * score, up to three badges and a horizontal row of the seller's products, and it stores the
 * response in the cell's CellHolder. On a network error, or a response without sellerInfo, the
 * section is hidden again. updateStar maps a score onto the five star views in starResId at 20
 * points per star, and updateListCell only records the list position on the existing holder.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.HorizontalListViewAdater;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotCategoryMinimallB {

	public static View createListCell(Context context, final JSONObject data, final Object cellData, final CellCreator.OnCellClickListener cellClickListener) {

		// creat cell layout
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_category_minimall_b, null);
		// Both the response handler and updateListCell read this holder back from the root tag.
		// cellData must be a JSONObject, or the cast throws before anything is returned.
		convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0));

		// hidden until the seller info has been loaded
		convertView.findViewById(R.id.section_layout).setVisibility(View.GONE);
		
		// 데이터 요청!!!
		try {
			// A data object without miniMall throws here. That skips the request, the go-button
			// handler and the impression event, and the cell is returned with its section hidden.
			StringRequestWithCookie strReq = new StringRequestWithCookie(context, data.optJSONObject("miniMall").optString("miniMallApiUrl"), "UTF-8", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						// The section is shown before parsing, so if parsing or a later field
						// fails, it stays visible with whatever was filled so far.
						convertView.findViewById(R.id.section_layout).setVisibility(View.VISIBLE);
						JSONObject ajaxData = new JSONObject(response);
						if(ajaxData.has("sellerInfo")) {
							((CellCreator.CellHolder)convertView.getTag()).data = ajaxData;
							// psmScorStr is read as a decimal and scaled by 20; for example, "4.5"
							// gives 90 for updateStar. A missing or non-numeric value throws,
							// which skips the badges and the product list.
							JSONObject sellerInfo = ajaxData.optJSONObject("sellerInfo");
							
							// nick name
							((TextView) convertView.findViewById(R.id.seller_nick_name)).setText(sellerInfo.optString("selMnbNckNmText"));
							
							// STAR
							updateStar(convertView, (int)(20 * Double.parseDouble(sellerInfo.optString("psmScorStr"))), starResId);
							
							// This flag becomes true when any of the three badges below is shown,
							// and each badge counts only if its flag is present and equals "Y"
							// ignoring case. The badge container is hidden when none of them is
							// shown.
							boolean bShow = false;
							
							// best marker
							if(sellerInfo.has("bestSellerYN") && "Y".equalsIgnoreCase(sellerInfo.optString("bestSellerYN"))) {
								bShow = true;
								convertView.findViewById(R.id.seller_best_mark).setVisibility(View.VISIBLE);
							}
							else {
								convertView.findViewById(R.id.seller_best_mark).setVisibility(View.GONE);
							}
							
							// 만족 마커 
							if(sellerInfo.has("satisfiedIconYN") && "Y".equalsIgnoreCase(sellerInfo.optString("satisfiedIconYN"))) {
								bShow = true;
								convertView.findViewById(R.id.seller_satisfied_mark).setVisibility(View.VISIBLE);
							}
							else {
								convertView.findViewById(R.id.seller_satisfied_mark).setVisibility(View.GONE);
							}
							
							// toc 마커  
							if(sellerInfo.has("tocSellerIconYn") && "Y".equalsIgnoreCase(sellerInfo.optString("tocSellerIconYn"))) {
								bShow = true;
								convertView.findViewById(R.id.seller_toc_mark).setVisibility(View.VISIBLE);
							}
							else {
								convertView.findViewById(R.id.seller_toc_mark).setVisibility(View.GONE);
							}
							
							if(bShow) {
								convertView.findViewById(R.id.seller_info_layout).setVisibility(View.VISIBLE);
							}
							else {
								convertView.findViewById(R.id.seller_info_layout).setVisibility(View.GONE);
							}
							
							
							
							final HorizontalListView hListView = (HorizontalListView) convertView.findViewById(R.id.product_cell_snapshot_brand_info_h_list_view);
							final JSONArray otherProduct = sellerInfo.optJSONArray("list");
							if (otherProduct != null && otherProduct.length() > 0) {
								
								// Writes the product array into the caller's data object under
								// "pd_25", so the input JSON is changed by this response.
								data.put("pd_25", otherProduct);
								
								
								hListView.setAdapter(new HorizontalListViewAdater(context, otherProduct, 0, data.optJSONObject("miniMall").optString("minimallLinkUrl"), R.layout.product_cell_snapshot_category_minimall_b_2));
								hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

										try {
											// Uses position as an index into otherProduct to log
											// the tapped item's prdNo. It then navigates to the
											// URL held in the item view's tag, skipping a null or
											// empty tag.
											JSONObject jsonItem = otherProduct.optJSONObject(position);
											Log20Tracker.sendEvent(new Log20("click.minimall.product", 7, jsonItem.optString("prdNo")));
											final String url = (String) view.getTag();
											if (url != null && !"".equals(url)) {
												HBComponentManager.getInstance().loadUri(url);
											}
										}
										catch (Exception e) {
											Trace.e(e);
										}
									}
								});
								// Both product parts are shown or hidden together with the list.
								convertView.findViewById(R.id.seller_products_part_1).setVisibility(View.VISIBLE);
								
								convertView.findViewById(R.id.seller_products_part_2).setVisibility(View.VISIBLE);

							} else {
								convertView.findViewById(R.id.seller_products_part_1).setVisibility(View.GONE);
								
								convertView.findViewById(R.id.seller_products_part_2).setVisibility(View.GONE);
							}
							((TextView) convertView.findViewById(R.id.minimall_label)).setText(data.optJSONObject("miniMall").optString("label"));

						}
						else {
							// A response without sellerInfo hides the section again and leaves the
							// holder's data unchanged.
							convertView.findViewById(R.id.section_layout).setVisibility(View.GONE);
						}
							

					}
					catch(Exception e) {
						Trace.e("ProductCellSnapshotCategoryMinimall", e);
					}
					
					// Attached after the try, so the more row becomes clickable on every
					// successful response, including ones without sellerInfo or ones that failed
					// while parsing. An empty link is skipped.
					final View.OnClickListener onclick = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							GAOnClickListener.onClick(view, new Log20("click.minimall.product_more"));
							try {
								String url = data.optJSONObject("miniMall").optString("minimallLinkUrl");
								if(url.length() > 0) {										
									HBComponentManager.getInstance().loadUrl(url);
								}
							} catch (Exception e) {
								Trace.e("ProductCellSnapshotCategoryMinimall", e);
							}
						}
					};
					// layout 클릭
					convertView.findViewById(R.id.cell_more_row).setOnClickListener(onclick);
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Any network or server error leaves the whole section hidden.
					convertView.findViewById(R.id.section_layout).setVisibility(View.GONE);
					
				}
			});

			// Adding request to volley request queue
			VolleyInstance.getInstance().getRequestQueue().add(strReq);

			// This button is wired at once, without waiting for the response, and calls loadUrl
			// even if the link is empty. Its tracking event carries the seller number and the
			// label.
			convertView.findViewById(R.id.minimall_go_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v, new Log20("click.minimall.minimall_go", 1, data.optJSONObject("miniMall").optString("selMemNo"), 2, "MINIMALL", 3, data.optJSONObject("miniMall").optString("label")));
					try {
						String url = data.optJSONObject("miniMall").optString("minimallLinkUrl");
						HBComponentManager.getInstance().loadUrl(url);
					} catch (Exception e) {
						Trace.e("ProductCellSnapshotCategoryMinimall", e);
					}
				}
			});
			
			// Sent once per created cell, after the request is queued and before any response
			// arrives.
			Log20Tracker.sendEvent(new Log20("impression.minimall.product"));
		} catch (Exception e) {
			Trace.e("ProductCellSnapshotCategoryMinimall", e);
		}
		return convertView;
	}

	/**
	 * Ids of the star image views in display order, first to fifth.
	 */
	private static int[] starResId = { R.id.star_point_1, R.id.star_point_2, R.id.star_point_3,
			R.id.star_point_4, R.id.star_point_5 };
	
	public static void updateStar(View parent, int _star, int[] star_resId) {
		// A score of exactly 0 hides all five stars.
		if (_star == 0) {
			for (int j = 0; j < 5; j++) {
				parent.findViewById(star_resId[j]).setVisibility(View.GONE);
			}
		} else {
			for (int j = 0; j < 5; j++) {
				ImageView star = (ImageView) parent.findViewById(star_resId[j]);
				star.setVisibility(View.VISIBLE);
				// Star j (counting from 0) is full once the score reaches (j+1)*20; otherwise it
				// gets the second image. For a score of 90, stars one to four are full (90 ≥ 80)
				// and the fifth uses the second image.
				if (_star >= (j + 1) * 20) {
					star.setImageResource(R.drawable.product_cell_snapshot_category_minimall_b_img);
				} else if (_star < (j * 20) + 10) {
					star.setImageResource(R.drawable.product_cell_snapshot_category_minimall_b_img_2);
				} else if (_star >= (j * 20) + 10) {
					star.setImageResource(R.drawable.product_cell_snapshot_category_minimall_b_img_2);
				}
			}
		}
	}
	
	public static void updateListCell(final Context context, final JSONObject data, Object cellData, View convertView, int position,
			CellCreator.OnCellClickListener onCellClickListener) {
		// Needs the CellHolder tag set in createListCell. Only the position is refreshed; the
		// content stays as the response left it.
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = position;
	}

	
}
