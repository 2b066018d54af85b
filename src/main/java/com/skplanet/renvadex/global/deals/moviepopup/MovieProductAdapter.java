/*
 * Builds the rows of a list of movie-related products from JSON. setData accepts either an object
 * holding a "moviePrdItems" array or a single product object with prdNo and prdNm, which it wraps
 * into a one-element array. getCount and getItem read that array, and getView binds each entry
 * into a recycled row through a ViewHolder. Tapping a row's click area logs the click and hands
 * the product JSON to the Callback unless the product is sold out. Until setData finds products,
 * the count is 0 and no rows appear.
 */
package com.skplanet.renvadex.global.deals.moviepopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.Trace;

public class MovieProductAdapter extends BaseAdapter{
	private Context context;
	private JSONArray prdDatas;  // 자식 아이템들.
	private Callback callback;
	
	public MovieProductAdapter(Context context){
		this.context = context;
	}

	/**
	 * Each call replaces prdDatas. If the object has neither a moviePrdItems array nor both prdNo
	 * and prdNm, prdDatas becomes null and the list empties. The callback is replaced as well.
	 */
	public void setData(JSONObject productData, Callback callback){
		try{
					
			// 복수개인 경우와, 1개뿐인 경우가 있음
			prdDatas = productData.optJSONArray("moviePrdItems");
			if(prdDatas == null){
				if(productData.has("prdNo")&&productData.has("prdNm")){
					prdDatas = new JSONArray();
					prdDatas.put(productData);
				}
			}
			this.callback = callback;

			// Makes the list call getCount and getView again, so the new data is drawn.
			notifyDataSetChanged();
		} catch(Exception e){
			Trace.e("MovieProductAdapter", e);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate(R.layout.movie_product_row, null);
			
			holder = new ViewHolder();
			holder.prdNm 			= (TextView) 		convertView.findViewById(R.id.title);
			holder.finalDscPrc		= (TextView) 		convertView.findViewById(R.id.finalDscPrc);
			holder.selPrice			= (TextView) 		convertView.findViewById(R.id.price);
			holder.selQty			= (TextView) 		convertView.findViewById(R.id.buyCnt);
			holder.niv 				= (NetworkImageView)convertView.findViewById(R.id.img);
			holder.soldOut			= (LinearLayout)	convertView.findViewById(R.id.sold);
			holder.clickArea		= (FrameLayout)		convertView.findViewById(R.id.clickArea);
			holder.img19			= (LinearLayout)	convertView.findViewById(R.id.img19);
			holder.unitText			= (TextView)		convertView.findViewById(R.id.unitText);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// getItem uses optJSONObject, so an entry that is not a JSON object comes back null and
		// its row is hidden further down.
		JSONObject productJsonObject = (JSONObject)getItem(position);

		// The tag is set on every bind, before the null check, so the click listener of a recycled
		// row reads the product currently shown rather than an earlier one.
		holder.clickArea.setTag(productJsonObject);
		if ( productJsonObject != null) {
			convertView.setVisibility(View.VISIBLE);
			String imgUrl = productJsonObject.optString("imgUrl");
		
			// Falls back to prdImgUrl when imgUrl is empty. Any value not starting with "http" is
			// then turned into a full URL by PreloadData, and this includes an empty one.
			if ( imgUrl.length() == 0 ) {
				imgUrl = productJsonObject.optString("prdImgUrl");
			}
			
			if ( imgUrl.startsWith("http") == false){
				imgUrl = PreloadData.getInstance().createImgUrlSmall(imgUrl);
			}	
			
			// When unitTxt is absent, the unit defaults to "원". It is appended to the price and
			// also shown in its own unitText view.
			String unitText = productJsonObject.optString("unitTxt", "원");
		
			holder.niv.setDefaultImageResId(R.drawable.default_image);
			holder.niv.setImageUrl(imgUrl, VolleyInstance.getInstance().getImageLoader());
			holder.niv.setContentDescription(productJsonObject.optString("prdNm"));
			holder.prdNm.setText(productJsonObject.optString("prdNm"));
			holder.finalDscPrc.setText(NumberUtil.commaInEvery3Digit(productJsonObject.optString("finalDscPrc")));
			
			holder.selPrice.setText(NumberUtil.commaInEvery3Digit(productJsonObject.optString("selPrc"))+unitText);
			
			String selQty = productJsonObject.optString("selQty");
			
			// The count is shown only when selQty is neither empty nor "0". Rental products
			// (rentalPrdYn "Y") get the "개 신청" suffix instead of "개 구매", for example "17" with the
			// purchase suffix, as in the field comment "17개 구매".
			if("".equals(selQty) == false && "0".equals(selQty) == false) {
				String suffix= "개 구매";
				if("Y".equalsIgnoreCase(productJsonObject.optString("rentalPrdYn"))) {
					suffix = "개 신청";
				}
				holder.selQty.setText(NumberUtil.commaInEvery3Digit(selQty)+ suffix);
			}
			else {
				// Clearing is required because a recycled row would otherwise keep the previous
				// product's count.
				holder.selQty.setText("");
			}
			
			// Both branches set visibility, so a recycled row never keeps a sold-out overlay from
			// an earlier product.
			if ( "Y".equalsIgnoreCase(productJsonObject.optString("soldout")) == true ){
				holder.soldOut.setVisibility(View.VISIBLE);
			} else {
				holder.soldOut.setVisibility(View.GONE);
			}
			holder.unitText.setText(unitText);
			// The img19 overlay shows only when minorSelCnYn is exactly "N" (case-sensitive,
			// unlike the other flags). The user must also lack isAuth19 or not be logged in.
			boolean isMinor = "N".equals(productJsonObject.optString("minorSelCnYn")) && (!Auth.getInstance().isAuth19() || !Auth.getInstance().isLogin());
			
			if ( isMinor == true ){
				holder.img19.setVisibility(View.VISIBLE);
			} else {
				holder.img19.setVisibility(View.GONE);
			}
			
			holder.clickArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try{
						JSONObject jObj = (JSONObject)view.getTag();
						GAOnClickListener.onClick(view, new Log20("click.movie_product.product"
								, 7, jObj.optString("prdNo"), 8, jObj.optString("prdNm"), 9, jObj.optString("finalDscPrc")
									, 1, jObj.optString("prdNo"), 2, "PRODUCT", 3, jObj.optString("prdNm")));
					
						// Sold-out products are still logged, but they are not passed to the
						// callback.
						if(callback != null && "Y".equalsIgnoreCase(jObj.optString("soldout")) == false) {
							callback.onSelected(jObj);
						}
					} catch(Exception e){Trace.e("MovieProductAdapter", e);}
				}
			});
		} else {
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		public TextView prdNm;
		public TextView finalDscPrc;
		public TextView selPrice;		// 49,560원
		public TextView selQty;			// 17개 구매
		public TextView unitText; 	// 원, 포인트
		public LinearLayout soldOut;
		public LinearLayout img19;	
		public NetworkImageView niv;
		public FrameLayout clickArea;
	}
	@Override
	public int getCount() {
		// A null array, before setData or after a call with no products, gives a count of 0.
		return prdDatas != null ? prdDatas.length() : 0;
	}

	@Override
	public Object getItem(int i) {
		return prdDatas != null?prdDatas.optJSONObject(i):null;
	}

	@Override
	public long getItemId(int i) {
		// The id is simply the position, so it changes whenever the data is replaced.
		return i;
	}

	public interface Callback {
		void onSelected(JSONObject productItem);
	}
}
