/*
 * Builds a brand-shop cell whose content arrives asynchronously. createListCell inflates the
 * layout, wires three click handlers and queues a Volley request to the brandShop info URL, then
 * returns the view before any data is shown. The response handler fills the banner, titles,
 * slogan, like state and a horizontal row of the brand's products. Only after that does it attach
 * the shared CellHolder as the tag of the root view and of the three clickable views, so those
 * handlers do nothing until a response has been applied. updateListCell later redraws only the
 * like icon and count from a brandInfo object.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.HorizontalListViewAdater;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * Brand shop cell of the product snapshot: loads the brand info and the brand's best products.
 */
public class ProductCellSnapshotBrandInfo {

	/**
	 * brand list item row cell
	 * 
	 */

	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {

		// creat cell layout
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_brand_info, null);
		
		// Opens brandInfo.brandShopLinkUrl from the holder's response data. Until the response
		// handler tags this view, getTag() returns null and the click reaches only the tracker.
		convertView.findViewById(R.id.minimall_label).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					final CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					if (holder != null) {

						if (holder.data.optJSONObject("brandInfo") != null) {
							String brandShopLinkUrl = holder.data.optJSONObject("brandInfo").optString("brandShopLinkUrl", "");
							if (!"".equals(brandShopLinkUrl)) {
								HBComponentManager.getInstance().loadUri(brandShopLinkUrl);
							}
						}
					}
				} catch (Exception e) {
					Trace.e("ProductCellSnapshotBrandInfo", e);
				}
			}
		});
		
		// Behaves the same as the label handler: a missing brandInfo or an empty link means the
		// click does not navigate.
		convertView.findViewById(R.id.brand_shop_link).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					final CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					if (holder != null) {

						if (holder.data.optJSONObject("brandInfo") != null) {
							String brandShopLinkUrl = holder.data.optJSONObject("brandInfo").optString("brandShopLinkUrl", "");
							if (!"".equals(brandShopLinkUrl)) {
								HBComponentManager.getInstance().loadUri(brandShopLinkUrl);
							}
						}
					}
				} catch (Exception e) {
					Trace.e("ProductCellSnapshotBrandInfo", e);
				}
			}
		});

		// Like handling goes to the caller's listener with the holder and the fixed arguments 47
		// and 0. Nothing happens here until the response has tagged this button.
		convertView.findViewById(R.id.brand_like_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					final CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					if (holder != null) {

						cellClickListener.onClick(holder, 47, 0);
					}
				} catch (Exception e) {
					Trace.e("ProductCellSnapshotBrandInfo", e);
				}
			}
		});

		// 데이터 요청!!!
		try {
			// get data
			StringRequestWithCookie strReq = new StringRequestWithCookie(context, data.optJSONObject("brandShop").optString("brandShopInfoUrl"), "UTF-8", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						// Parsing comes before any view change, so a malformed body leaves the
						// cell untouched apart from the logged exception. The root view must
						// already carry a CellHolder tag, because its data is replaced here with
						// the whole response.
						JSONObject ajaxData = new JSONObject(response);
						((CellCreator.CellHolder)convertView.getTag()).data = ajaxData;

						CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
						JSONObject data = ajaxData;
						// A response without brandInfo gives null here. The layout below is still
						// made visible, and then the first optString call throws into the catch.
						JSONObject brandInfo = data.optJSONObject("brandInfo");

						convertView.findViewById(R.id.brand_info_layout).setVisibility(View.VISIBLE);

						// image
						String imageURL = brandInfo.optString("brandShopbnnerImgUrl", "");
						NetworkImageView networkImageView = (NetworkImageView) convertView.findViewById(R.id.img);
						// Placeholder shown while the banner image loads.
						networkImageView.setDefaultImageResId(R.drawable.product_cell_catalog_attribute_img);
						networkImageView.setImageUrl(imageURL, VolleyInstance.getInstance().getImageLoader());
						
						String titlte = brandInfo.optString("brandNm", "");
						String sub_title = brandInfo.optString("brandShopStmt", "");
						((TextView) convertView.findViewById(R.id.title_text)).setText(titlte);
						((TextView) convertView.findViewById(R.id.brand_best_title)).setText(titlte  + " BEST");
						
						TextView textSlogan = ((TextView) convertView.findViewById(R.id.brand_slogan));
						// An empty brandShopStmt removes the slogan row from the layout rather
						// than showing blank text.
						if ("".equals(sub_title)) {
							textSlogan.setVisibility(View.GONE);
						}
						else {
							textSlogan.setVisibility(View.VISIBLE);
							textSlogan.setText(sub_title);
						}
						
						// Tagging happens only after a successful fill, and it is what activates
						// the three click handlers set up in createListCell.
						convertView.setTag(holder);
						convertView.findViewById(R.id.brand_like_button).setTag(holder);
						convertView.findViewById(R.id.brand_shop_link).setTag(holder);
						convertView.findViewById(R.id.minimall_label).setTag(holder);
						
						// like
						String isLike = brandInfo.optString("brandShopLikeYn", "N");
						String count = brandInfo.optString("brandShopLikeCntStr", "0");
						
						// The comparison ignores case, so "y" also shows the liked icon and the
						// red count colour.
						if ("Y".equalsIgnoreCase(isLike)) {
							
							((ImageView) convertView.findViewById(R.id.brand_like_icon)).setImageResource(R.drawable.product_cell_snapshot_brand_info_img);
							((TextView) convertView.findViewById(R.id.brand_like_count)).setTextColor(Color.parseColor("#ff2434"));
							
						} else  {
							((ImageView) convertView.findViewById(R.id.brand_like_icon)).setImageResource(R.drawable.product_cell_snapshot_brand_info_img_2);
							((TextView) convertView.findViewById(R.id.brand_like_count)).setTextColor(Color.parseColor("#333333"));
						}
						
						// Both an empty string and "0" fall back to the fixed label, so a brand
						// with no likes shows text instead of a zero; a value such as "12" is
						// shown as is.
						if(!"".equals(count) && !"0".equals(count)) {
							((TextView) convertView.findViewById(R.id.brand_like_count)).setText(count);
						}
						else {
							((TextView) convertView.findViewById(R.id.brand_like_count)).setText("좋아요");
						}

						// other product
						HorizontalListView hListView = (HorizontalListView) convertView.findViewById(R.id.product_cell_snapshot_brand_info_h_list_view);

						// The product row appears only when brandInfo.list has at least one entry.
						// The adapter receives the list, the number 3 and the shop link as
						// moreUrl.
						JSONArray otherProduct = brandInfo.optJSONArray("list");
						if (otherProduct != null && otherProduct.length() > 0) {
							convertView.findViewById(R.id.section_layout).setVisibility(View.VISIBLE);
							String moreUrl = brandInfo.optString("brandShopLinkUrl");
							hListView.setAdapter(new HorizontalListViewAdater(context, otherProduct, 3, moreUrl));
							hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Each item view's tag must hold its URL string; a null or
									// empty tag is ignored.
									final String url = (String) view.getTag();
									if (url != null && !"".equals(url)) {
										HBComponentManager.getInstance().loadUri(url);
									}

								}
							});
						} 
						else {
							convertView.findViewById(R.id.section_layout).setVisibility(View.GONE);
						}

					}
					catch(Exception e) {
						Trace.e("ProductCellSnapshotBrandInfo", e);
					}

				}
			},

					new Response.ErrorListener() {

						// Failures are ignored. The cell keeps its inflated default state and,
						// with no tags set, its click handlers only track.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});

			// Adding request to volley request queue
			VolleyInstance.getInstance().getRequestQueue().add(strReq);
		} catch (Exception e) {
			// Reached when data has no brandShop object (optJSONObject yields null) or when
			// queuing fails. The bare layout is still returned, and none of its click handlers
			// ever becomes active.
			Trace.e("ProductCellSnapshotBrandInfo", e);
		}
		return convertView;
	}

	/**
	 * Redraws only the like state from data.brandInfo; a missing brandInfo leaves the views
	 * unchanged.
	 */
	@SuppressLint("NewApi") 
	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position,
			CellCreator.OnCellClickListener onCellClickListener) {
		try {
			JSONObject brandInfo = data.optJSONObject("brandInfo");
			if(brandInfo != null) {
				
				String likeCount = brandInfo.optString("brandShopLikeCnt", "0");
				
				String isLike = brandInfo.optString("brandShopLikeYn", "N");
				// Here "Y" is matched with case, and the count comes from brandShopLikeCnt parsed
				// as an integer. For example, Y with "5" shows a red 5, while Y with "0" shows the
				// grey label. parseInt runs only when isLike is "Y"; a non-numeric count then
				// throws into the catch and leaves the views as they were.
				if("Y".equals(isLike) && Integer.parseInt(likeCount) > 0) {
					((ImageView) convertView.findViewById(R.id.brand_like_icon)).setImageResource(R.drawable.product_cell_snapshot_brand_info_img);
					((TextView) convertView.findViewById(R.id.brand_like_count)).setTextColor(Color.parseColor("#ff2434"));
					((TextView) convertView.findViewById(R.id.brand_like_count)).setText(likeCount);
				}
				else {
					((ImageView) convertView.findViewById(R.id.brand_like_icon)).setImageResource(R.drawable.product_cell_snapshot_brand_info_img_2);
					((TextView) convertView.findViewById(R.id.brand_like_count)).setTextColor(Color.parseColor("#333333"));
					((TextView) convertView.findViewById(R.id.brand_like_count)).setText("좋아요");
				}
			}
		}
		catch (Exception e) {
			Trace.e("ProductCellSnapshotBrandInfo", e);
		}
	}

}
