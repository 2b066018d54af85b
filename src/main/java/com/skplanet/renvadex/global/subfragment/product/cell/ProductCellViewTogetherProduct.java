/*
 * Builds the "viewed together" recommendation cell of the product detail. The block stays hidden
 * until a recommendation list is fetched, then shows up to six products in rows of three.
 * createListCell wires an optional more button to a popup browser and requests recommendListApiUrl
 * through Volley. On success it stores the result in the holder and in productData under pd_22,
 * inflates the rows, fills each column through updateListCellItem, and attaches exposure and click
 * logging. A failed request, a parse error or an empty list leaves the block hidden, and
 * updateListCell only records the position.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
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

public class ProductCellViewTogetherProduct {

    /**
     * View ids of the three columns in one inflated row, indexed by the inner loop counter j.
     */
    private static int[] ITEM_RESID = {
            R.id.product_together_column_1,
            R.id.product_together_column_2,
            R.id.product_together_column_3,
    };

    public static View createListCell(Context context, JSONObject productData, Object data, CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater
                .from(context)
                .inflate(R.layout.product_detail_view_together_products,
                        null);
        try {
    		// If prdRecommend is missing, the first optString call below throws. The outer catch
    		// logs it after the block has already been hidden.
    		final JSONObject prdRecommendJson = productData.optJSONObject("prdRecommend");
            convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject)data, 0, 0, 0, 0, 0));
            // Hidden up front; only a successful, non-empty response makes the block visible.
            convertView.findViewById(R.id.product_detail_together_products).setVisibility(View.GONE);
    		if ( prdRecommendJson.optString("viewTogetherMoreUrl").length() > 0 )
    		{
                View moreView = convertView.findViewById(R.id.product_detail_together_more_btn);
    			moreView.setSelected(false);
    			moreView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {  
		                GAOnClickListener.onClick(v);
		                try{
		                	String url = "app://popupBrowser/open/";
		                	String qurl = prdRecommendJson.optString("viewTogetherMoreUrl");
		                	String title = prdRecommendJson.optString("label", "이 상품과 함께 본 상품");
		                	
		                	// Re-checks the URL when tapped and does nothing if it is empty.
		                	if ( qurl.length() > 0 )
		                	{
			                	// Appends a JSON payload with the target url, a title (falling
			                	// back to the Korean "viewed together" label) and showTitle true
			                	// to the popupBrowser URI, then hands it to the component manager.
			                	url += "{\"url\":\"" + qurl + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"\"}";
		                		HBComponentManager.getInstance().loadUri(url);
		                	}
		                } catch(Exception e) {
		                    Trace.e("ProductCellViewTogetherProduct", e);
		                }
					}
				});
    		}
    		
    		if ( prdRecommendJson.optString("recommendListApiUrl").length() > 0 )
    		{
				// Final copies so the anonymous response listener can reach the view, product JSON
				// and context.
				final View convView0 = convertView;
				final JSONObject data0 = productData;
    			final Context context0 = context;
                StringRequestWithCookie request = new StringRequestWithCookie(
                    context, prdRecommendJson.optString("recommendListApiUrl")
                , "UTF-8", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject dataJson = new JSONObject(response);
                            
                            // After parsing, the holder's data is replaced by the whole response,
                            // and the result list is also stored in productData under pd_22.
                            JSONArray items = dataJson.optJSONObject("response").optJSONArray("resultList");     
                            ((CellCreator.CellHolder)convView0.getTag()).data = dataJson;
                            data0.put("pd_22",items);
                            
                            LinearLayout container = (LinearLayout)convView0.findViewById(R.id.product_detail_together_container);
                            
                            if ( items != null && items.length() > 0 )
                            {
                            	final int totalCnt = dataJson.optJSONObject("response").optInt("totalCnt");
                            	// Counts the products beyond the six that can be drawn. For
                            	// example, totalCnt 10 gives a label of 4 more. The button appears
                            	// only when that number is positive and a more URL exists.
                            	int moreCnt = totalCnt - 6;
                            	
                            	if ( moreCnt > 0 && prdRecommendJson.optString("viewTogetherMoreUrl").length() > 0 )
                            	{
                                	convView0.findViewById(R.id.product_detail_together_products_more_btn).setVisibility(View.VISIBLE);
                                	((TextView)convView0.findViewById(R.id.product_detail_together_products_more_btn_txt)).setText("함께 본 상품 " + String.valueOf(moreCnt) + "개 더보기");
                            	}
                            	else
                            	{
                            		convView0.findViewById(R.id.product_detail_together_products_more_btn).setVisibility(View.GONE);
                            	}
	                            
	                            // Three square frames share the screen width minus 48dp. For
	                            // example, on a 1080px screen at density 3, (1080 - 144) / 3 =
	                            // 312px each.
	                            int defaultImgSize = FlexScreen.getInstance().getScreenWidth() - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context0.getResources().getDisplayMetrics());
	                            defaultImgSize /= 3;
	   
	                            // i takes only the values 0 and 3, so at most two rows are built,
	                            // covering items 0 to 5.
	                            for(int i=0; i<items.length() && i <= 3; i+=3) 
	                            {
	                            	final View v = LayoutInflater.from(convView0.getContext()).inflate(R.layout.product_detail_view_together_products_list, null, false);
	                            	for ( int j = 0; j < 3; j++)
	                            	{
	                            		View itemView = v.findViewById(ITEM_RESID[j]);
	                            		View frameView = itemView.findViewById(R.id.product_together_column_frame);
	                            		
	                            		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)frameView.getLayoutParams();
	                            		params.width = defaultImgSize;
	                            		params.height = defaultImgSize;
	                            			
	                            		int pos = i+j;

	                            		// optJSONObject returns null past the end of the list,
	                            		// which hides that column. For example, with 4 items the
	                            		// second row shows item 3 and hides the columns for 4 and
	                            		// 5.
	                            		JSONObject item = items.optJSONObject(i+j);
	                            		if ( item != null)
	                            		{
	                            		// ITEM_POS is written only when absent, so an item keeps
	                            		// the first position it was given.
	                            		if (!item.has("ITEM_POS")) item.put("ITEM_POS", pos); // 추천상품 노출 클릭로그 위함

	                            		updateListCellItem(itemView, item);
	                            		if (item.has("logData")) {
		                                    // The exposure log is sent as each column is built,
		                                    // and only for items that carry logData.
		                                    final Log20 log = new Log20(item,-1,pos,true);
		                                    Log20Tracker.sendEvent(log); // 추천상품 노출로그 날리기
	                            		}
	                					// The item rides on the view's tag so the click handler
	                					// reads the item of the column that was tapped.
	                					itemView.setTag(item);
	                					itemView.setOnClickListener( new View.OnClickListener() {
											@Override
											public void onClick(View view) {
						                        try {
						                            JSONObject item = (JSONObject) view.getTag();
						                            GAOnClickListener.onClick(view, item.optInt("ITEM_POS"));

					                            	String prdNo = item.optString("prdNo");
					                            	if ( prdNo.length() > 0 ) {
						                            	// The product detail URL with prdNo is URL-encoded
						                            	// whole into the goproduct URI. An empty prdNo skips
						                            	// navigation, but the logs below are still sent.
						                            	String url = "app://goproduct/" + URLEncoder.encode("http://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=" + prdNo, "utf-8");
					                            		HBComponentManager.getInstance().loadUri(url);
					                            	}	                            	
						                        	if(item.has("logData")){
                                                        Log20 log = new Log20(item,-1,item.optInt("ITEM_POS"));
						                        		Log20Tracker.sendEvent(log); // 추천상품 클릭로그 날리기
						                        	}
						                        	// The URL access log is sent only when the item has
						                        	// a clickLogLink.
						                        	if (item.optString("clickLogLink").length() > 0){ // 클릭로그 날려주기
						                        		AccessLogger.getInstance().sendUrlLog(context0,item.optString("clickLogLink"));
						                        	}	                            	
						                        } catch (Exception e) { 
								                        Trace.e("ProductCellViewTogetherProduct", e);
						                        } 		                    
											}
					                	});
	                            		} else { // 상품이 null일 경우
	                            			itemView.setVisibility(View.GONE);
	                            		}
	                            	}
		                			// Each row is appended to the container. Nothing is removed
		                			// first, so the container holds the rows added by every
		                			// response it receives.
		                			container.addView(v);   		                			
	                            }

	                            convView0.findViewById(R.id.product_detail_together_products).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                            	convView0.findViewById(R.id.product_detail_together_products).setVisibility(View.GONE);
                            }
                            container.requestLayout();
                        } catch(Exception e) {
                            Trace.e("ProductCellViewTogetherProduct", e);
                            // Hiding is wrapped in its own try so a second failure is only logged
                            // inside the listener.
                            try {
                            	convView0.findViewById(R.id.product_detail_together_products).setVisibility(View.GONE);
                            } catch (Exception e2) {
                                Trace.e("ProductCellViewTogetherProduct", e2);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	try {
                    		// A network or server error leaves the recommendation block hidden.
                    		convView0.findViewById(R.id.product_detail_together_products).setVisibility(View.GONE);
                        } catch(Exception e) {
                            Trace.e("ProductCellViewTogetherProduct", e);
                        }
                    }
                });
                VolleyInstance.getInstance().getRequestQueue().add(request);
    		}
    		else
    		{
        		// With no recommendation API URL there is nothing to fetch, so the block stays
        		// hidden.
        		convertView.findViewById(R.id.product_detail_together_products).setVisibility(View.GONE);
    		}
        } catch (Exception e) {
            Trace.e("ProductCellViewTogetherProduct", e);
        }
        return convertView;
    }

    public static void updateListCell(Context context, JSONObject prdJson, Object data, final View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
        // Only the position is refreshed; the content was bound when the response arrived.
        final CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
        holder.position = position;
    }

    private static void updateListCellItem(View itemView, JSONObject data) {
        try {
            boolean isAdultProduct = false;

            // A product counts as adult only when minorSelCnYn is present and equals "N", ignoring
            // case. A missing key means not adult.
            if(!data.has("minorSelCnYn")) {
                // 성인정책 미적용
            } else {
                // 성인정책 적용대상 상품 이고
                if(data.optString("minorSelCnYn").equalsIgnoreCase("N")) {
                    isAdultProduct = true;
                }
            }

            // For an adult product, the blurred placeholder replaces the thumbnail when the user
            // is not logged in, or when the TMALL_STATIC cookie is not "Y".
            if((isAdultProduct && Auth.getInstance().isLogin() == false) || (isAdultProduct && "Y".equals(Auth.getInstance().getCookieValue("TMALL_STATIC")) == false)) {
                // 비회원 이거나 , 회원이어도 성인인증대상 회원이 아니면 : 이미지 블러처리
                itemView.findViewById(R.id.product_together_column_thumbnail).setVisibility(View.GONE);
                itemView.findViewById(R.id.product_together_column_blur_thumbnail).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.product_together_column_thumbnail).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.product_together_column_blur_thumbnail).setVisibility(View.GONE);
            }

            NetworkImageView imgView = (NetworkImageView)itemView.findViewById(R.id.product_together_column_thumbnail);
            //대표 이미지
            imgView.setDefaultImageResId(R.drawable.byone_no_image_prd_60);
            // The image URL is set even when the thumbnail is hidden behind the blur. The default
            // image is used until, or instead of, a loaded image.
            imgView.setImageUrl(data.optString("imgUrl"), VolleyInstance.getInstance().getImageLoader());
            //할인 이미지
            if ( "Y".equalsIgnoreCase(data.optString("dealPrdYn")) ) {
                itemView.findViewById(R.id.product_together_column_discnt).setVisibility(View.VISIBLE);
            }
            else {
                itemView.findViewById(R.id.product_together_column_discnt).setVisibility(View.GONE);
            }

            //제목
            TextView view = (TextView)itemView.findViewById(R.id.title_text);
            // Each optional text view is null-checked, so a column layout that lacks it is skipped
            // without error.
            if(view != null) {
                view.setText(data.optString("prdNm"));
            }

            //가격
            view = (TextView)itemView.findViewById(R.id.product_together_column_price);
            if(view != null) {
                view.setText(data.optString("finalDscPrc"));
            }
            //가격 단위
            TextView tv = (TextView)itemView.findViewById(R.id.product_together_column_unit);
            if ( tv != null )
            {
            	// The unit falls back to "원" and is followed by optPrcText. For example, with no
            	// unitTxt and an optPrcText of "~", the label becomes "원~".
            	tv.setText(data.optString("unitTxt", "원") + data.optString("optPrcText"));
            }
            //단품가
            TextView tvs = (TextView)itemView.findViewById(R.id.product_together_column_single);
            if ( tvs != null )
            {
            	// The unit price line shows only when unitPrc is non-empty; otherwise it is
            	// removed from the layout.
            	if ( data.optString("unitPrc").length() > 0 )
            	{
            		tvs.setVisibility(View.VISIBLE);
            		tvs.setText(data.optString("unitPrc"));
            	}
            	else
            	{
            		tvs.setVisibility(View.GONE);
            	}
            }
        } catch(Exception e) {
            Trace.e("ProductCellViewTogetherProduct", e);
        }
    }
}
