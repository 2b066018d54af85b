/*
 * Builds a product-detail cell with up to three independent sections, each shown or hidden by what
 * the data JSON holds. The benefit info section shows fixed text and opens a popup browser. The ad
 * section starts empty and is filled later by an asynchronous Volley request. The line banner
 * section loads an image, optionally tints its background and opens its link on click.
 * updateListCell only records the list position, so it must receive a view that createListCell
 * produced, because it casts that view's tag.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellAdBenefit {

	public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_ad_benefit, null);
		// The CellHolder tag is what updateListCell later casts and updates; the numeric fields
		// start at zero.
		convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject)cellData, 0, 0, 0, 0, 0));
		
		View benefitLayout = convertView.findViewById(R.id.benefitLayout);
		// The section is shown only when the key exists; the label falls back to "혜택" when
		// benefitAreaLabel is absent.
		if(data.has("benefitInfoArea")){
			benefitLayout.setVisibility(View.VISIBLE);
			((TextView)benefitLayout.findViewById(R.id.benefit_label)).setText(data.optJSONObject("benefitInfoArea").optString("benefitAreaLabel", "혜택"));
			((TextView)benefitLayout.findViewById(R.id.text)).setText(data.optJSONObject("benefitInfoArea").optString("benefitAreaText"));
			((TextView)benefitLayout.findViewById(R.id.tvLink)).setText(context.getString(R.string.more));
			benefitLayout.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The analytics click is logged before navigation, so it is recorded even if
					// building the popup URL fails.
					GAOnClickListener.onClick(v);
					try {
						String title = "모든 할인/혜택을 확인하세요!";
						String url = data.optJSONObject("benefitInfoArea").optString("benefitAreaLinkUrl");
						String spopupUrl = "app://popupBrowser/open/";
						spopupUrl += URLEncoder.encode("{\"url\":\"" + url + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"\"}", "utf-8");
						HBComponentManager.getInstance().loadUrl(spopupUrl);
					} catch(Exception e) {
						Trace.e("ProductCellAdBenefit", e);
					}
				}
			});
		} else {
			benefitLayout.setVisibility(View.GONE);
		}

		// 광고성 혜택
		final View adLayout = convertView.findViewById(R.id.adLayout);
		// optString returns an empty string for a missing key, so this length test covers both an
		// absent and an empty link.
		if(data.optString("benefitAdLinkUrl").length() > 0){
			adLayout.setVisibility(View.VISIBLE);
			((TextView)adLayout.findViewById(R.id.benefit_label)).setText("광고");
			((TextView)adLayout.findViewById(R.id.text)).setText("");
			((TextView)adLayout.findViewById(R.id.tvLink)).setText("쿠폰받기");
			
			// The label and button text are set at once, but the body text and the button's click
			// behaviour arrive only when this response parses.
			StringRequestWithCookie request = new StringRequestWithCookie(context, data.optString("benefitAdLinkUrl"), "UTF-8"
					, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject ajaxData = new JSONObject(response);
								((TextView)adLayout.findViewById(R.id.text)).setText(ajaxData.optString("TEXT").trim());
								adLayout.findViewById(R.id.text).setVisibility(View.VISIBLE);
								// The parsed response is kept on the button's tag so the click
								// handler can read LURL1 from it without capturing ajaxData.
								adLayout.findViewById(R.id.btnDetail).setTag(ajaxData);
								adLayout.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										GAOnClickListener.onClick(v);
										try {
											String qurl = ((JSONObject)v.getTag()).optString("LURL1");
											HBComponentManager.getInstance().loadUri(qurl);
										} catch(Exception e) {
											Trace.e("ProductCellAdBenefit", e);
										}
									}
								});
							} catch(Exception e) {
								Trace.e("ProductCellAdBenefit", e);
								// A response that is not valid JSON hides the whole ad section.
								// The inner try keeps a failure here from escaping the Volley
								// callback.
								try { adLayout.setVisibility(View.GONE); } catch(Exception ee) { Trace.e("ProductCellAdBenefit", ee); }
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Trace.e("ProductCellAdBenefit", volleyError);
							// A network or HTTP error also hides the ad section, leaving no empty
							// ad row behind.
							try { adLayout.setVisibility(View.GONE); } catch(Exception e) { Trace.e("ProductCellAdBenefit", e); }
						}
					});

			// The callbacks run after createListCell has returned, which is why adLayout is
			// captured as a final local.
			VolleyInstance.getInstance().getRequestQueue().add(request);
		} else {
			adLayout.setVisibility(View.GONE);
		}

		// 라인배너
		View lineBnrLayout = convertView.findViewById(R.id.lineBnrLayout);
		// The listener is attached even when the banner is hidden. It reads the link from the view
		// tag set below, and ignores a null or empty tag.
		lineBnrLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					String url = (String)v.getTag();
					if(url != null && url.length() > 0) {
						HBComponentManager.getInstance().loadUri(url);
					}
				} catch (Exception e) {
					Trace.e("ProductCellAdBenefit", e);
				}
			}
		});
		lineBnrLayout.setContentDescription("상품 배너로 이동합니다.");
		if(data.has("lineBanner") && data.optJSONObject("lineBanner").has("bannerLink")){
			lineBnrLayout.setVisibility(View.VISIBLE);
			try {
				JSONObject lineBnrJson = data.optJSONObject("lineBanner");
				lineBnrLayout.setTag(lineBnrJson.optString("bannerLink"));
				NetworkImageView niv = (NetworkImageView)lineBnrLayout.findViewById(R.id.img);
				niv.setDefaultImageResId(R.drawable.default_image);
				niv.setImageUrl(lineBnrJson.optString("bannerImgUrl"), VolleyInstance.getInstance().getImageLoader());
				String color = lineBnrJson.optString("bgColor");
				// An empty bgColor keeps the layout's own background. A value such as "#FF0000" is
				// parsed, and an unrecognised string makes Color.parseColor throw, which the catch
				// below logs after the tag and image have already been set.
				if(color.length() > 0) {
					lineBnrLayout.setBackgroundColor(Color.parseColor(color));
				}
			} catch(Exception e) {
				Trace.e("ProductCellAdBenefit", e);
			}
		} else {
			lineBnrLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@SuppressLint("NewApi")
	public static void updateListCell(Context context, final JSONObject data, Object cellData, View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {
		// The cast assumes the tag was set by createListCell.
		CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
		holder.position = position;
	}
}
