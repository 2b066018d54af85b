/*
 * Sends several server queries and reports each result through API.ResponseHandler. Each method
 * builds a JSONObject of parameters, converts it with createRequestParam and sends it through the
 * inherited request method to one endpoint under Conf.API_URL. The methods that take seller and
 * buyer reject empty values before any request. Each response handler reads the integer "state"
 * and pulls the payload with responseBody, naming the expected shape by the JsonObject or
 * JsonArray annotation class. It then parses that payload into Order, Coupon, Banner or Product
 * objects. holiday skips the network when preferences already hold an answer for the current date.
 * The favorite, cart and recent product queries share ProductJsonHttpResponseHandler, which groups
 * products in threes.
 */
package com.skplanet.ec2sdk.api.request;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.anotation.JsonArray;
import com.skplanet.ec2sdk.api.anotation.JsonObject;
import com.skplanet.ec2sdk.data.Banner;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtcRequest extends Request {

	/**
	 * 휴일 여부 반환 스펙<br>
	 * 
	 * @param handler
	 */
	public void holiday(final API.ResponseHandler handler) {
		// Two preference keys form the cache: "holiday_expire" holds the date of the last
		// successful lookup and "isholiday" holds its answer.
		final PrefUtils preferenceUtil = new PrefUtils(Conf.getMainContext());
		String expireDate = preferenceUtil.getValue("holiday_expire", "");
		String currentDate = DateUtils.getCurrentDate();

		// Dates are compared as DateUtils.getCurrentDate strings, so the cached answer is used
		// only while that string is unchanged.
		if (currentDate.equals(expireDate)) {
			boolean isHoliday = preferenceUtil.getValue("isholiday", false);
			handler.onSuccess(isHoliday);
		} else {

			JSONObject jo = new JSONObject();

			RequestParams requestParams = createRequestParam(jo);

			request(Conf.API_URL + "/api/v1/date/holiday", requestParams, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// Defaults to false, so a non-200 state, a malformed body or a null data
					// object still reports "not a holiday" through onSuccess in the finally block,
					// without touching the cache.
					boolean isHoliday = false;
					try {
						if (response.getInt("state") == 200) {
							JSONObject data = (JSONObject) responseBody(response, JsonObject.class);
							// Only the exact string "Y" counts as a holiday; a missing field reads
							// as "N".
							String yn = data.has("holiday") ? data.getString("holiday") : "N";
							isHoliday = yn.equals("Y") ? true : false;
							// The cache is written only after a 200 reply, stamped with today's
							// date, so later calls on the same date skip the request.
							preferenceUtil.setValue("holiday_expire", DateUtils.getCurrentDate());
							preferenceUtil.setValue("isholiday", isHoliday);
						}
					} catch (JSONException e) {
					} catch (NullPointerException e) {

					} finally {
						handler.onSuccess(isHoliday);
					}
				}

				// Transport failures report onError(false) and leave the cache unchanged, so the
				// next call tries the server again.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
					handler.onError(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
					handler.onError(false);
				}

			});
		}
	}

	/**
	 * 찜 한 상품 조회 스펙 <br>
	 * 
	 * @param seller
	 * @param buyer
	 * @param handler
	 */
	public void prodFavorite(final String seller, final String buyer, final API.ResponseHandler handler) {
		
		// A null or empty seller or buyer fails at once without a request; prodCart, prodRecent,
		// orderList and couponList use the same guard.
		if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
			handler.onError();
			return;
		}
		
		JSONObject jo = new JSONObject();
		insertParam(jo, "seller", seller);
		insertParam(jo, "buyer", buyer);
		RequestParams requestParams = createRequestParam(jo);
		// Each call gets its own ProductJsonHttpResponseHandler, so its product groups are kept
		// apart from other requests.
		request(Conf.API_URL + "/api/v1/product/favorite", requestParams, new ProductJsonHttpResponseHandler(handler));
	}

	/**
	 * 장바구니 상품 조회 스펙<br>
	 * 
	 * @param seller
	 * @param buyer
	 * @param handler
	 */
	public void prodCart(final String seller, final String buyer, final API.ResponseHandler handler) {
		
		if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
			handler.onError();
			return;
		}
		
		JSONObject jo = new JSONObject();
		insertParam(jo, "seller", seller);
		insertParam(jo, "buyer", buyer);
		RequestParams requestParams = createRequestParam(jo);
		request(Conf.API_URL + "/api/v1/product/cart", requestParams, new ProductJsonHttpResponseHandler(handler));
	}

	/**
	 * 최근 본 상품 조회 스펙<br>
	 * 
	 * @param seller
	 * @param buyer
	 * @param handler
	 */
	public void prodRecent(final String seller, final String buyer, final API.ResponseHandler handler) {
		
		if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
			handler.onError();
			return;
		}
		
		JSONObject jo = new JSONObject();
		insertParam(jo, "seller", seller);
		insertParam(jo, "buyer", buyer);
		RequestParams requestParams = createRequestParam(jo);
		request(Conf.API_URL + "/api/v1/product/recent", requestParams, new ProductJsonHttpResponseHandler(handler));
	}

	/**
	 * 최근 주문내역 조회<br>
	 * 
	 * @param seller
	 * @param buyer
	 * @param handler
	 */
	public void orderList(final String seller, final String buyer, final API.ResponseHandler handler) {
		
		if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
			handler.onError();
			return;
		}
		
		JSONObject jo = new JSONObject();
		insertParam(jo, "seller", seller);
		insertParam(jo, "buyer", buyer);
		RequestParams requestParams = createRequestParam(jo);
		request(Conf.API_URL + "/api/v1/order/list", requestParams, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					if (response.getInt("state") == 200) {
						JSONArray data = (JSONArray) responseBody(response, JsonArray.class);
						ArrayList<Order> orderList = new ArrayList<Order>();

						// Every element goes through Order.parse and is added to the list without
						// checking the result.
						for (int i = 0; i < data.length(); i++) {
							JSONObject orderData = data.getJSONObject(i);
							Order order = new Order();
							order.parse(orderData);
							orderList.add(order);
						}

						// An empty order list is reported as onError, not as an empty success as
						// couponList does.
						if (orderList.size() == 0) {
							handler.onError();
						} else {
							handler.onSuccess(orderList);
						}

					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				handler.onError();
			}
		});
	}

	/**
	 * 쿠폰 조회<br>
	 * 
	 * @param seller
	 * @param buyer
	 * @param handler
	 */
	public void couponList(final String seller, final String buyer, final API.ResponseHandler handler) {
		
		if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
			handler.onError();
			return;
		}
		
		JSONObject jo = new JSONObject();
		insertParam(jo, "seller", seller);
		insertParam(jo, "buyer", buyer);

		RequestParams requestParams = createRequestParam(jo);
		request(Conf.API_URL + "/api/v1/coupon/list", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("state") == 200) {
						JSONArray data = (JSONArray) responseBody(response, JsonArray.class);
						ArrayList<Coupon> couponList = new ArrayList<Coupon>();

						for (int i = 0; i < data.length(); i++) {

							Coupon coupon = new Coupon();

							// Coupons whose parse returns false are dropped; if none remain,
							// onSuccess still receives an empty list.
							if (coupon.parse(data.getJSONObject(i))) {
								couponList.add(coupon);
							}
						}
						handler.onSuccess(couponList);

					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.onError();
				}

			}// end success

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				handler.onError();
			}

		});
	}

	/**
	 * 쿠폰 다운로드 - 성공 응답 데이터 복호화(aes256사용)<br>
	 * 
	 * @param uuid
	 * @param cpn_code
	 * @param handler
	 */
	public void couponDownload(final String uuid, final String cpn_code, final API.ResponseHandler handler) {

		// uuid and cpn_code are sent as given, with no empty check.
		JSONObject jo = new JSONObject();
		insertParam(jo, "uuid", uuid);
		insertParam(jo, "cpn_code", cpn_code);

		RequestParams requestParams = createRequestParam(jo);

		request(Conf.API_URL + "/api/v1/coupon/download", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// "res" is read before the state is checked, so a reply without it ends in
					// onError whatever its state.
					Integer stateCode = response.getInt("state");
					String encryptData = response.getString("res");
					// Only a 200 payload is decrypted with CryptoUtils.AES256Decrypt. Other states
					// pass the raw "res" string to onSuccess together with the state code, so the
					// caller can tell the cases apart.
					if (stateCode == 200) {
						String decryptData = CryptoUtils.AES256Decrypt(encryptData);
						handler.onSuccess(stateCode, decryptData);
					} else {
						handler.onSuccess(stateCode, encryptData);
					}
				} catch (JSONException e) {
					handler.onError();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				handler.onError();
			}

		});
	}

	/**
	 * 배너 정보<br>
	 * 
	 * @param handler
	 */
	public void bannerList(final API.ResponseHandler handler) {
		JSONObject jo = new JSONObject();
		RequestParams requestParams = createRequestParam(jo);

		request(Conf.API_URL + "/api/v1/banner/list", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A non-200 state, an empty data array or a missing first group returns here
					// and calls no handler method.
					if (response.getInt("state") != 200) {
						return;
					}

					// data는 JSON Object 타입으로 들어온다
					JSONObject dataObj = (JSONObject) responseBody(response, JsonObject.class);
					// The payload object holds a "data" array of banner groups, and only the first
					// group is read.
					JSONArray dataArray = dataObj.getJSONArray("data");

					if (dataArray.length() == 0) {
						return;
					}

					JSONObject bannerGroupObj = null;
					if (dataArray.length() > 0) {
						bannerGroupObj = dataArray.getJSONObject(0);
					}
					if (bannerGroupObj == null) {
						return;
					}

					// "groupName" names the key, in the same group object, that holds the "items"
					// array, e.g. {"groupName":"main","main":{"items":[...]}}.
					String groupName = bannerGroupObj.getString("groupName");

					JSONArray banners = bannerGroupObj.getJSONObject(groupName).getJSONArray("items");
					List<Banner> bannerList = new ArrayList<Banner>();

					for (int i = 0; i < banners.length(); i++) {
						JSONObject banner = banners.getJSONObject(i);
						Banner data = new Banner();
						// Banners whose parse returns false are skipped.
						if (data.parse(banner)) {
							bannerList.add(data);
						}
					}
					handler.onSuccess(bannerList);

				} catch (JSONException e) {
					handler.onError();
				}
			}

			// Only the JSONObject failure overload is overridden here, so text or array error
			// bodies go to JsonHttpResponseHandler's default handling.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				handler.onError();
			}
		});
	}

	/**
	 * Turns a product array into groups of three and passes the list of groups to the handler;
	 * productList is never cleared, so one instance serves one request.
	 */
	private class ProductJsonHttpResponseHandler extends JsonHttpResponseHandler {

		List<Product[]> productList = new ArrayList<Product[]>();
		private API.ResponseHandler handler;

		ProductJsonHttpResponseHandler(API.ResponseHandler handler) {
			this.handler = handler;
		}

		// 상품을 3개씩 묶어 전달한다
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
                if (response.getInt("state") == 200) {
                    JSONArray data = (JSONArray) responseBody(response,JsonArray.class);
                    Product[] arrProduct = null;
                    for (int i = 0; i < data.length(); i++) {
                        // A new group starts at indexes 0, 3, 6 and so on, after the previous
                        // group is saved; 7 products give [0,1,2], [3,4,5] and [6,null,null], so
                        // the last group may hold null slots.
                        if (i % 3 == 0) {
                            if (arrProduct != null) {
                                productList.add(arrProduct);
                            }
                            arrProduct = new Product[3];
                        }
                        JSONObject productData = data.getJSONObject(i);
                        Product product = new Product();
                        product.parse(productData);
                        if (arrProduct != null) {
                            arrProduct[i % 3] = product;
                        }
                    }
                    // arrProduct is null only when the array is empty, in which case onSuccess
                    // receives an empty list; otherwise this adds the final group, full or
                    // partial.
                    if (arrProduct != null && arrProduct.length > 0) {
                        productList.add(arrProduct);
                    }
                    handler.onSuccess(productList);
                } else {
                    handler.onError();
                }
            } catch (JSONException e) {
                handler.onError();
            }
        }

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
			handler.onError();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
			handler.onError();
		}
	}

}
