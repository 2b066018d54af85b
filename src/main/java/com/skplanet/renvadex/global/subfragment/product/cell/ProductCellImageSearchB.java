/*
 * Builds the image-search result cell. createListCell inflates the layout, wires the more button,
 * then queues a cookie-carrying request to imageSearchApiUrl and returns the still-hidden view at
 * once. When the response has status code 200 and a non-empty items array, the response listener
 * fills the title, the help text and up to two rows of three product tiles, and makes cell_root
 * visible last. updateListCellItem fills each tile. Error responses, a non-200 status and empty
 * results hide the cell. updateListCell only refreshes the holder position, so the content comes
 * from the request made at creation.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 이미지 검색 결과 cell
 *
 */
public class ProductCellImageSearchB  {
	
	/**
	 * Slot ids of the three tiles in each inflated row, indexed by the column k in the
	 * row-building loop.
	 */
	private static int[] ITEM_RESID = { R.id.layout_item_left, R.id.layout_item_center, R.id.layout_item_right };
	
	
	public static View createListCell(final Context context,final JSONObject data, Object obj, final OnCellClickListener cellClickListener) {
		
		
		// The view is final because the asynchronous response and error listeners capture it and
		// change it after this method has returned.
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_image_search_b, null);
		try {
			// The holder starts with obj as its data and is replaced by the parsed response when a
			// successful result arrives.
			convertView.setTag(new CellHolder(convertView, (JSONObject) obj, 0, 0, 0, 0, 0));

			// The cell stays hidden until a successful response with items shows it, so an empty
			// or failed search never leaves a blank block in the list.
			convertView.findViewById(R.id.cell_root).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.summary_left)).setText("비슷한 상품 더보기");

			// The more button only gets a listener when a more URL exists, and the listener checks
			// the URL again before loading.
			if(data.optString("imageSearchMoreUrl").length()>0){
				View v = convertView.findViewById(R.id.btn_right);
				v.setSelected(false);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try {
							// The popup browser command is the scheme path followed by a JSON
							// object holding url, title, showTitle and an empty controls value,
							// all built by string concatenation.
							String url = "app://popupBrowser/open/";
							String qurl = data.optString("imageSearchMoreUrl");
							String title = "이미지검색";
							if (qurl.length() > 0) {
								url += "{" + "\"url\":\"" + qurl + "\","
										+ "\"title\":\"" + title + "\","
										+ "\"showTitle\":true,"
										+ "\"controls\":\"\"" + "}";
								HBComponentManager.getInstance().loadUri(url);
							}
						} catch (Exception e) {
							Trace.e("ProductCellImageSearchB", e);
						}
					}
				});

			}

			// Without an API URL no request is made and the cell stays hidden.
			if (data.optString("imageSearchApiUrl").length() > 0) {

				StringRequestWithCookie sreq = new StringRequestWithCookie(context,data.optString("imageSearchApiUrl"), "UTF-8",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String s) {

								try {
									JSONObject result = new JSONObject(s);

									JSONObject status = result.optJSONObject("status");
									if(status!=null) {
										// Only code 200 counts as success; the holder's data
										// becomes the whole response object.
										if (status.optInt("code") == 200) {
											((CellHolder)convertView.getTag()).data = result;
											JSONArray search = result.optJSONArray("items");
											// The items array is also stored on the caller's data
											// object under pd_87, so that object is changed by
											// this callback.
											data.put("pd_87", search);
											((TextView) convertView.findViewById(R.id.title)).setText(result.optString("title"));
											if(result.optString("helpText").length()>0) {
												convertView.findViewById(R.id.layout_help_text).setVisibility(View.VISIBLE);
												((TextView) convertView.findViewById(R.id.layout_help_text)).setText(result.optString("helpText"));
											}else{
												convertView.findViewById(R.id.layout_help_text).setVisibility(View.GONE);
											}
											LinearLayout list = (LinearLayout) convertView.findViewById(R.id.layout_item_list);
											// Rows are built only for a non-null, non-empty items
											// array; otherwise the cell is hidden.
											if (search != null && search.length() > 0) {

												// Tile side is a third of the screen width after
												// taking away 24dp, e.g. a 1080px screen at density
												// 3 loses 72px, giving (1080 - 72) / 3 = 336px
												// square tiles.
												int width = (FlexScreen.getInstance().getScreenWidth() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics())) / 3;


												// The more-text row is shown only when the more URL
												// exists, matching whether the more button got a
												// listener.
												if(data.optString("imageSearchMoreUrl").length()>0){
													convertView.findViewById(R.id.layout_more_text).setVisibility(View.VISIBLE);
												}else{
													convertView.findViewById(R.id.layout_more_text).setVisibility(View.GONE);
												}

												// i steps by 3 and must stay at most 3, so at most
												// two rows are built. With 5 items, row 0 holds
												// items 0–2 and row 3 holds items 3 and 4, with its
												// third slot hidden. With 7 items, item 6 is never
												// shown.
												for (int i = 0; i < search.length() && i <= 3; i = i + 3) {
													View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.product_cell_image_search_b_item,
															null, false);
													for (int k = 0; k < 3; k++) {
														View layout_item = v.findViewById(ITEM_RESID[k]);
														LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
														param.width = width;
														param.height = width;

														// pos is the item's index in the items array, used
														// for ITEM_POS and for the impression log.
														int pos = i+k;
														JSONObject json = search.optJSONObject(i + k);
														if (json != null) {
															// ITEM_POS is written only when missing, so an index
															// already on the item is kept, and the click handler
															// reads it back from the tag.
															if(!json.has("ITEM_POS")){
																json.put("ITEM_POS", pos);
															}
															updateListCellItem(layout_item, json);
															// An impression event is sent when the tile is
															// rendered, using the four-argument Log20 form with
															// true; the click path sends the three-argument
															// form.
															if(json.has("logData")) {
																Log20Tracker.sendEvent(new Log20(json,-1,pos,true));
															}
															// The item JSON is kept on the tile so the shared
															// click logic reads prdNo and ITEM_POS from the
															// clicked view, not from loop variables.
															layout_item.setTag(json);
															layout_item.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(View v) {

																	try {
																		JSONObject j = (JSONObject) v.getTag();
																		GAOnClickListener.onClick(v,j.optInt("ITEM_POS"));
																		if(j.has("logData")){
																			Log20Tracker.sendEvent(new Log20(j, -1, j.optInt("ITEM_POS")));
																		}
																		String prdNo = j.optString("prdNo");
																		if(prdNo.length()>0) {
																			String url = "app://goproduct/";
																			// The product detail URL, built from the current
																			// domain and prdNo, is URL-encoded as a whole and
																			// appended to the goproduct scheme. Items without
																			// prdNo are logged but do nothing.
																			url +=  URLEncoder.encode("http://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo="+ prdNo, "utf-8");
																			HBComponentManager.getInstance().loadUri(url);
																		}
																	} catch (Exception e) {
																		Trace.e("ProductCellImageSearchB", e);
																	}

																}
															});
														}else{
															// Slots past the end of the items array are hidden
															// but keep their space in the row.
															layout_item.setVisibility(View.GONE);
														}



													}

													list.addView(v);
												}


												// Visibility is switched on only after all rows are
												// added, so a half-built cell is never shown.
												convertView.findViewById(R.id.cell_root).setVisibility(View.VISIBLE);

											} else {
												convertView.findViewById(R.id.cell_root).setVisibility(View.GONE);
											}

										} else {
											convertView.findViewById(R.id.cell_root).setVisibility(View.GONE);
										}
									}else{
										convertView.findViewById(R.id.cell_root).setVisibility(View.GONE);
									}

								} catch (Exception e) {
									Trace.e("ProductCellImageSearchB", e);
								}

							}
						}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							convertView.findViewById(R.id.cell_root).setVisibility(View.GONE);
						} catch (Exception e) {
							Trace.e("ProductCellImageSearchB", e);
						}

					}
				});
				// The request runs asynchronously, so the view returned below is still hidden and
				// empty when the caller gets it.
				VolleyInstance.getInstance().getRequestQueue().add(sreq);
				




			} else {
				convertView.findViewById(R.id.cell_root).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Trace.e("ProductCellImageSearchB", e);
		}

		return convertView;
	}
	
	

	/**
	 * Only the list position changes on rebind; the tiles and text stay as the creation-time
	 * response set them.
	 */
	public static void updateListCell(Context context, final JSONObject data, Object obj, View convertView, int position, final OnCellClickListener cellClickListener) {
		CellHolder holder = (CellHolder)convertView.getTag();
		holder.position = position;
	}

	/**
	 * Fills one tile with its image, deal flag, final price and price text. The price text is
	 * unitTxt, or "원" when that key is missing, followed by optPrcText.
	 */
	private static void updateListCellItem(View convertView, JSONObject json) {

		try {
			boolean adltChk = false;
			// An item is age-restricted only when minorSelCnYn is present and equals N, ignoring
			// case.
			if( (json.has("minorSelCnYn") && json.optString("minorSelCnYn").equalsIgnoreCase("N"))){
				adltChk = true;
			}

			// For a restricted item the adult placeholder replaces the image when the user is not
			// logged in or the TMALL_STATIC cookie is not Y. The image URL is still set below
			// either way.
			if ((adltChk && !Auth.getInstance().isLogin()) || (adltChk && !"Y".equals(Auth.getInstance().getCookieValue("TMALL_STATIC")))) {
				convertView.findViewById(R.id.product_img).setVisibility(View.GONE);
				convertView.findViewById(R.id.img_adult).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.product_img).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.img_adult).setVisibility(View.GONE);


			}
			NetworkImageView v = (NetworkImageView) convertView.findViewById(R.id.product_img);
			v.setDefaultImageResId(R.drawable.default_list);
			v.setImageUrl(json.optString("imgUrl"), VolleyInstance.getInstance().getImageLoader());

			if ("Y".equalsIgnoreCase(json.optString("dealPrdYn"))) {
				convertView.findViewById(R.id.deal_product_flag).setVisibility(View.VISIBLE);
			} else {
				// Any dealPrdYn other than Y, ignoring case, hides the deal flag.
				convertView.findViewById(R.id.deal_product_flag).setVisibility(View.GONE);
			}			
			((TextView)convertView.findViewById(R.id.product_finalprice)).setText(json.optString("finalDscPrc"));
			((TextView)convertView.findViewById(R.id.product_price)).setText(json.optString("unitTxt","원")+json.optString("optPrcText"));

		} catch (Exception e) {
			Trace.e("ProductCellImageSearchB", e);
		}
	}
	
}
