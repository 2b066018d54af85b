/*
 * Wraps each seller endpoint under Conf.API_URL in one method, and reports the outcome through an
 * API.ResponseHandler. Each method builds its parameters as a JSONObject, converts them with
 * createRequestParam and sends them through request with a JsonHttpResponseHandler. A response
 * counts as successful only when its "state" field equals 200; other states, JSON errors and
 * transport failures end in an onError variant. recommendSellers and favoriteSellers move their
 * work onto mThreadPool, store the results through SellerManager inside a DBManager transaction,
 * and post the callback back with CommonUtils.runOnUIThread. faqModify and getSellerUse decrypt
 * the "res" string with CryptoUtils before they parse it.
 */
package com.skplanet.ec2sdk.api.request;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.anotation.JsonArray;
import com.skplanet.ec2sdk.api.anotation.JsonObject;
import com.skplanet.ec2sdk.data.Category;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.data.SellerOption;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seller 관련 API 호출 Request 클래스
 * 
 */
public class SellerRequest extends Request {

	/**
	 * 추천 판매자 정보를 요청한다
	 * 
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void recommendSellers(final API.ResponseHandler handler) {

		// An empty JSONObject is passed, so this call adds no seller-specific parameters of its
		// own.
		RequestParams params = createRequestParam(new JSONObject());
		String url = Conf.API_URL + "/api/v1/seller/recommend";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
				// The database work runs as a task on mThreadPool rather than inside the HTTP
				// callback. For that reason every handler notification inside run() is posted back
				// through CommonUtils.runOnUIThread.
				SellerRequest.this.mThreadPool.submit(new Runnable() {

					@Override
					public void run() {

						boolean isSuccess = true;

						// The time is captured before any database work. It is written to
						// preferences under "request_recom_seller" only after the transaction is
						// marked successful, so a failed or non-200 response leaves the earlier
						// stored value in place.
						long timestamp = System.currentTimeMillis();

						try {

							// A state other than 200 posts onError to the UI thread and returns
							// straight away, which skips the shared success/error dispatch at the
							// end of run().
							if (jsonObject.getInt("state") != 200) {
								CommonUtils.runOnUIThread(new Runnable() {

									@Override
									public void run() {
										handler.onError();
									}
								});
								return;
							} else {

								// The inserts are grouped in one transaction.
								// setTransactionSuccessful is reached only when the body parses
								// and the insert finishes without a JSONException. endTransaction
								// is in the finally block, so it runs on every exit from the try.
								DBManager.getInstance(Conf.getMainContext()).beginTransaction();

								// 응답을 DB 에 추가한다
								JSONArray jsonArray = (JSONArray) responseBody(jsonObject, JsonArray.class);
								// An empty array skips the insert, but the transaction is still
								// marked successful, the timestamp is still recorded and onSuccess
								// still fires.
								if (jsonArray.length() > 0) {
									// Passes false as the second argument. favoriteSellers makes
									// the same call with true, and that flag is the only
									// difference between the two insert calls.
									SellerManager.getInstance(mContext).insert(jsonArray, false);
								}
								DBManager.getInstance(Conf.getMainContext()).setTransactionSuccessful();
								new PrefUtils(Conf.getMainContext()).setValue("request_recom_seller", timestamp);
							}
						} catch (JSONException e) {
							// A JSONException, whether from reading "state" or from extracting the
							// body, turns the final dispatch into onError. The error is sent only
							// after the finally block has closed the transaction.
							isSuccess = false;
						} finally {
							DBManager.getInstance(Conf.getMainContext()).endTransaction();
						}

						// The outcome is reported only after the finally block. That way the
						// handler is never notified while the transaction is still open.
						if (isSuccess) {
							CommonUtils.runOnUIThread(new Runnable() {

								@Override
								public void run() {
									handler.onSuccess();
								}
							});

						} else {

							CommonUtils.runOnUIThread(new Runnable() {

								@Override
								public void run() {
									handler.onError();
								}
							});

						}

					}
				});

			}

			// Transport failures call the handler directly, without going through mThreadPool or
			// runOnUIThread. This method also overrides the JSONArray error-body variant, which
			// most other methods here do not.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 즐겨찾는 판매자 리스트를 요청한다
	 * 
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void favoriteSellers(final API.ResponseHandler handler) {
		RequestParams params = createRequestParam(new JSONObject());

		String url = Conf.API_URL + "/api/v1/seller/favoriteList";
		request(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
				// This try covers only the submit call itself. Exceptions thrown later inside
				// run() are handled by the inner try, not by this catch.
				try {
					SellerRequest.this.mThreadPool.submit(new Runnable() {

						@Override
						public void run() {

							// Unlike recommendSellers, this flow records no timestamp in
							// preferences; otherwise the transaction and dispatch logic is the
							// same.
							boolean isSuccess = true;

							try {

								if (jsonObject.getInt("state") != 200) {
									CommonUtils.runOnUIThread(new Runnable() {

										@Override
										public void run() {
											handler.onError();
										}
									});
									return;
								} else {

									// 응답을 DB 에 추가한다
									DBManager.getInstance(Conf.getMainContext()).beginTransaction();
									JSONArray jsonArray = (JSONArray) responseBody(jsonObject, JsonArray.class);
									if (jsonArray.length() > 0) {
										// True here, versus false in recommendSellers; the rest of
										// the insert call is identical.
										SellerManager.getInstance(mContext).insert(jsonArray, true);
									}
									DBManager.getInstance().setTransactionSuccessful();
								}
							} catch (JSONException e) {
								// The stack trace is printed and the flag is cleared, so after the
								// transaction ends the error is posted to the UI thread.
								e.printStackTrace();
								isSuccess = false;
							} finally {
								DBManager.getInstance(Conf.getMainContext()).endTransaction();
							}

							if (isSuccess) {
								CommonUtils.runOnUIThread(new Runnable() {

									@Override
									public void run() {
										handler.onSuccess();
									}
								});

							} else {

								CommonUtils.runOnUIThread(new Runnable() {

									@Override
									public void run() {
										handler.onError();
									}
								});

							}
						}
					});
				} catch (Exception e) {
					// Reached only when submitting the task throws. In that case onError is called
					// directly on the callback thread.
					handler.onError();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자 정보를 요청한다
	 * 
	 * @param seller
	 *            판매자 USN
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void info(final String seller, String is_prod_list, Long start, Long rows, final API.ResponseHandler handler) {
		// All four values go into the request under their own names. is_prod_list, start and rows
		// are forwarded exactly as the caller gave them.
		JSONObject obj = new JSONObject();
		insertParam(obj, "seller", seller);
		insertParam(obj, "is_prod_list", is_prod_list);
		insertParam(obj, "start", start);
		insertParam(obj, "rows", rows);

		RequestParams param = createRequestParam(obj);

		String url = Conf.API_URL + "/api/v1/seller/info";
		request(url, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						JSONObject dataObj = (JSONObject) responseBody(jsonObject, JsonObject.class);
						// The seller object is stored and returned in a single SellerManager call,
						// on the HTTP callback thread and without a transaction. The returned
						// Seller is passed to onSuccess.
						Seller info = SellerManager.getInstance(mContext).insert(dataObj);
						handler.onSuccess(info);

					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});

	}

	/**
	 * 판매자를 검색한다
	 * 
	 * @param keyword
	 *            판매자 검색어
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void search(final String keyword, final API.ResponseHandler handler) {

		JSONObject obj = new JSONObject();
		insertParam(obj, "name", keyword);

		RequestParams param = createRequestParam(obj);
		String url = Conf.API_URL + "/api/v1/seller/search";
		request(url, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("state") == 200) {
						JSONArray jsonArray = (JSONArray) responseBody(jsonObject, JsonArray.class);
						// The raw JSONArray is handed to the caller unparsed, so turning it into
						// seller objects is the caller's job.
						handler.onSuccess(jsonArray);

					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});

	}

	/**
	 * 즐겨찾는 판매자로 추가한다
	 * 
	 * @param usn
	 *            즐겨찾기 판매자 USN
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void favoriteAdd(final String usn, String checkState, final API.ResponseHandler handler) {

		JSONObject obj = new JSONObject();
		insertParam(obj, "seller", usn);
		// checkState is sent as "push_flag" together with the seller in the same favoriteAdd
		// request.
		insertParam(obj, "push_flag", checkState);
		RequestParams params = createRequestParam(obj);
		String url = Conf.API_URL + "/api/v1/seller/favoriteAdd";

		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						handler.onSuccess();
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 즐겨찾기 판매자 해제
	 * 
	 * @param usn
	 *            즐겨찾기 판매자 USN
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void favoriteRemove(final String usn, final API.ResponseHandler handler) {

		JSONObject obj = new JSONObject();
		insertParam(obj, "seller", usn);

		RequestParams params = createRequestParam(obj);
		String url = Conf.API_URL + "/api/v1/seller/favoriteRemove";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("state") == 200) {

						JSONObject responseObj = (JSONObject) responseBody(jsonObject, JsonObject.class);
						// If the body has no "push_flag", "N" is passed to onSuccess, so the
						// caller always receives a non-null String on success.
						String checkState = responseObj.has("push_flag") ? responseObj.getString("push_flag") : "N";

						handler.onSuccess(checkState);
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 상품 리스트를 요청한다
	 * 
	 * @param params
	 *            요청 파라미터
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void products(RequestParams params, final API.ResponseHandler handler) {

		// The caller supplies the RequestParams directly. Unlike every other method here, this one
		// does not call createRequestParam.
		String url = Conf.API_URL + "/api/v1/seller/products";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("state") == 200) {
						// 응답을 Product 리스트로 변경하여 반환한다
						ArrayList<Product> products = new ArrayList<Product>();
						JSONArray array = (JSONArray) responseBody(jsonObject, JsonArray.class);
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = array.getJSONObject(i);
							Product p = new Product();
							p.parse(obj);
							products.add(p);
						}

						handler.onSuccess(products);
					} else {
						handler.onError();
					}
				} catch (Exception e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});

	}

	/**
	 * 판매자의 카테고리 리스트를 요청한다
	 * 
	 * @param seller
	 *            판매자 USN
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void category(String seller, final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();
		insertParam(param, "seller", seller);
		RequestParams params = createRequestParam(param);

		String url = Conf.API_URL + "/api/v1/seller/category";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("state") != 200) {
						handler.onError();

					} else {
						JSONArray array = (JSONArray) responseBody(jsonObject, JsonArray.class);
						int count = array.length();
						ArrayList<Category> categories = new ArrayList<Category>();
						for (int i = 0; i < count; i++) {
							JSONObject obj = array.getJSONObject(i);
							Category data = new Category();
							// Each of cate_no, cate_name and prod_cnt is required, and an entry
							// missing any of them is skipped. For example, three entries where the
							// second lacks prod_cnt yield a list of two. An empty array yields an
							// empty list passed to onSuccess.
							if (obj.has("cate_no")) {
								data.categoryNo = obj.getString("cate_no");
							} else {
								continue;
							}

							if (obj.has("cate_name")) {
								data.categoryName = obj.getString("cate_name");
							} else {
								continue;
							}

							if (obj.has("prod_cnt")) {
								// prod_cnt is read as a String into the field named ctegoryCount;
								// no conversion to a number happens here.
								data.ctegoryCount = obj.getString("prod_cnt");
							} else {
								continue;
							}
							categories.add(data);
						}
						handler.onSuccess(categories);

					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 옵션을 요청한다
	 * 
	 * @param seller
	 *            판매자 USN
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void optionList(String seller, final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();
		insertParam(param, "seller", seller);
		RequestParams params = createRequestParam(param);

		// This endpoint sits under the /api/v2 path, while every other URL in this class uses
		// /api/v1.
		String url = Conf.API_URL + "/api/v2/seller/optionList";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("state") == 200) {
						JSONObject object = (JSONObject) responseBody(jsonObject, JsonObject.class);
						SellerOption sellerOption = new SellerOption();
						boolean isSuccess = sellerOption.parse(object);
						// When SellerOption.parse returns false, a toast is shown and onError is
						// called, even though the server reported state 200.
						if (!isSuccess) {
							DialogUtils.showToast("셀러 옵션 로드에 실패 했습니다.");
							handler.onError();
							return;
						}
						handler.onSuccess(sellerOption);
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 옵션을 설정한다
	 * 
	 * @param opt_key
	 *            옵션 키
	 * @param opt_value
	 *            옵션 값
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void optionSave(String opt_key, String opt_value, final API.ResponseHandler handler) {
		// Only the key and value are sent; no seller identifier is added to this request.
		JSONObject param = new JSONObject();
		insertParam(param, "opt_key", opt_key);
		insertParam(param, "opt_value", opt_value);

		RequestParams params = createRequestParam(param);

		String url = Conf.API_URL + "/api/v1/seller/optionSave";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						handler.onSuccess();
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});

	}

	/**
	 * 판매자의 답변 리스트를 요청한다
	 * 
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void answerList(final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/answerList";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						// The answer list is passed to the caller as an unparsed JSONArray.
						JSONArray dataArray = (JSONArray) responseBody(jsonObject, JsonArray.class);
						handler.onSuccess(dataArray);
					} else {
						handler.onError();
					}

				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 답변을 추가한다
	 * 
	 * @param answer
	 *            답변 메세지
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void answerAdd(String answer, final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();
		insertParam(param, "answer", answer);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/answerAdd";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						JSONObject dataObject = (JSONObject) responseBody(jsonObject, JsonObject.class);

						FavoriteAnswer favoriteAnswer = new FavoriteAnswer();
						boolean isSuccess = favoriteAnswer.parse(dataObject);
						if (isSuccess) {
							handler.onSuccess(favoriteAnswer);

						} else {
							handler.onError();
						}
					} else {
						// A non-200 state is passed on as its value; for example, state 500
						// becomes onError(500). A parse failure or a transport failure calls
						// onError() with no argument instead.
						Integer state = jsonObject.getInt("state");
						handler.onError(state);
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});

	}

	/**
	 * 판매자의 답변을 삭제한다
	 * 
	 * @param no
	 *            답변 번호
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void answerRemove(final Integer no, final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();
		// The answer number is the only parameter sent.
		insertParam(param, "no", no);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/answerRemove";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						handler.onSuccess();
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});

	}

	/**
	 * 판매자의 답변을 수정한다
	 * 
	 * @param no
	 *            답변 번호
	 * @param answer
	 *            답변 메세지
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void answerModify(Integer no, String answer, final API.ResponseHandler handler) {

		JSONObject param = new JSONObject();
		insertParam(param, "no", no);
		insertParam(param, "answer", answer);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/answerModify";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						JSONObject dataObject = (JSONObject) responseBody(jsonObject, JsonObject.class);
						// On success the parsed FavoriteAnswer is passed to onSuccess.
						boolean isSuccess = false;
						FavoriteAnswer favoriteAnswer = new FavoriteAnswer();
						isSuccess = favoriteAnswer.parse(dataObject);
						if (isSuccess) {
							handler.onSuccess(favoriteAnswer);
						} else {
							// -1 marks every failure that carries no server state: a parse
							// failure, a JSONException or a transport error. Only the non-200
							// branch passes the real state.
							handler.onError(-1);
						}
					} else {
						Integer state = jsonObject.getInt("state");
						handler.onError(state);
					}
				} catch (JSONException e) {
					handler.onError(-1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError(-1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError(-1);
			}
		});

	}

	/**
	 * 판매자의 FAQ 리스트를 요청한다
	 * 
	 * @param seller
	 *            판매자 USN
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void faqList(String seller, final API.ResponseHandler handler) {
		// A null or empty seller fails at once, on the calling thread, and no request is sent.
		if (TextUtils.isEmpty(seller)) {
			handler.onError();
			return;
		}
		JSONObject param = new JSONObject();
		// The seller goes out under the key "usn", whereas the other seller-scoped methods use
		// "seller".
		insertParam(param, "usn", seller);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/faqList";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						JSONArray dataArray = (JSONArray) responseBody(jsonObject, JsonArray.class);
						handler.onSuccess(dataArray);

					} else {
						handler.onError();
					}

				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 FAQ 를 등록한다
	 * 
	 * @param title
	 *            FAQ 제목
	 * @param question
	 *            질문
	 * @param content
	 *            답변 내용
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void faqAdd(String title, String question, String content, final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();
		insertParam(param, "title", title);
		insertParam(param, "question", question);
		insertParam(param, "content", content);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/faqAdd";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						JSONObject dataObj = (JSONObject) responseBody(jsonObject, JsonObject.class);
						Faq faq = new Faq();
						// The FAQ is returned only if Faq.parse accepts the body; otherwise -1 is
						// passed, the same value used for a JSONException or a transport failure.
						if (faq.parse(dataObj)) {
							handler.onSuccess(faq);
						} else {
							handler.onError(-1);
						}
					} else {
						// The server's state is passed through as the error code, so the caller
						// can tell a server rejection apart from -1.
						handler.onError(jsonObject.getInt("state"));
					}
				} catch (JSONException e) {
					handler.onError(-1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError(-1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError(-1);
			}
		});

	}

	/**
	 * 판매자의 FAQ 를 제거한다
	 * 
	 * @param no
	 *            FAQ 번호
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void faqRemove(final Integer no, final API.ResponseHandler handler) {

		JSONObject param = new JSONObject();
		insertParam(param, "no", no);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/faqRemove";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						// The requested number is passed back to onSuccess, so the caller learns
						// which FAQ was removed without reading the response body.
						handler.onSuccess(no);
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 FAQ 를 수정한다
	 * 
	 * @param no
	 *            FAQ 번호
	 * @param title
	 *            FAQ 제목
	 * @param question
	 *            질문
	 * @param content
	 *            답변 내용
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void faqModify(final Integer no, String title, String question, String content, final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();
		insertParam(param, "no", no);
		insertParam(param, "title", title);
		insertParam(param, "question", question);
		insertParam(param, "content", content);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/faqModify";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("state") == 200) {
						// 암호화된 응답을 복호화하여 파싱한다
						String responseData = jsonObject.getString("res");
						responseData = CryptoUtils.AES256Decrypt(responseData);
						JSONObject responseObject = new JSONObject(responseData);

						Faq faq = new Faq();
						if (faq.parse(responseObject)) {
							handler.onSuccess(faq);
							// This is the only way to skip the shared onError below.
							return;
						}
					}
				} catch (JSONException e) {
				}

				// Reached for a non-200 state, for a JSONException (which the empty catch
				// swallows) and when Faq.parse returns false.
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}

	/**
	 * 판매자의 사용 여부를 확인한다
	 * 
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void getSellerUse(final API.ResponseHandler handler) {
		JSONObject param = new JSONObject();

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/getUse";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				// The work is split into two try blocks: the first checks the state and decrypts
				// "res", and the second reads "use". Every failure path reports onError(false).
				JSONObject responseObject = null;
				String responseData;

				try {
					if (jsonObject.getInt("state") == 200) {
						responseData = jsonObject.getString("res");
						responseData = CryptoUtils.AES256Decrypt(responseData);
						responseObject = new JSONObject(responseData);
					} else {
						// The boolean false is used as the error argument throughout this method.
						handler.onError(false);
						return;
					}
				} catch (JSONException e) {
					handler.onError(false);
					return;
				}

				try {
					// A missing "use" field defaults to "N", which maps to false rather than to an
					// error.
					responseData = responseObject.has("use") ? responseObject.getString("use") : "N";
					// Only the exact string "Y" gives true; for example, "y" or "N" both give
					// false.
					handler.onSuccess(responseData.equals("Y") ? true : false);
				} catch (JSONException e) {
					handler.onError(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError(false);
			}
		});
	}

	/**
	 * 판매자의 사용 여부를 설정한다
	 * 
	 * @param use
	 *            사용 여부
	 * @param agree
	 *            동의 여부
	 * @param handler
	 * @see API.ResponseHandler 응답을 처리하기 위한 인터페이스
	 */
	public void setSellerUse(String use, String agree, final API.ResponseHandler handler) {
		// use and agree are sent as the caller's strings, without checking or converting them.
		JSONObject param = new JSONObject();
		insertParam(param, "use", use);
		insertParam(param, "agree", agree);

		RequestParams params = createRequestParam(param);
		String url = Conf.API_URL + "/api/v1/seller/setUse";
		request(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("state") == 200) {
						// Success reports no data, so the caller must track the value it just sent
						// if it needs it.
						handler.onSuccess();
					} else {
						handler.onError();
					}
				} catch (JSONException e) {
					handler.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onError();
			}
		});
	}
}
