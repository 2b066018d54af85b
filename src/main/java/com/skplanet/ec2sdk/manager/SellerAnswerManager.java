/*
 * Keeps a per-process cache of the seller's frequently used answers, keyed by answer number, and
 * keeps it in step with the server. Each request method calls the seller API and, only on a
 * successful response, updates the shared map before calling the caller's callback. answerList
 * merges the server list into the map and hands back everything cached. answerAdd checks the
 * 100-entry cap against the cached count, so the cap matches the server only after answerList has
 * filled the map.
 */
package com.skplanet.ec2sdk.manager;

import android.content.Context;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 판매자 자주 쓰는 답변 데이터를 관리함
 * 
 */
public class SellerAnswerManager {
	/**
	 * 자주 쓰는 답변관리 요청에 대한 콜백 인터페이스
	 * 
	 */
	public interface SellerAnswerCallback {
		void onSuccess(final Object... params);

		void onError(final Object... params);
	}

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	private SellerAnswerManager(final Context context) {
		mContext = context;
	}

	/**
	 * 인스턴스를 리턴함
	 * 
	 * @param context
	 * @return
	 */
	public static SellerAnswerManager getInstance(final Context context) {
		// Double-checked creation on the volatile field; only the context from the first call is
		// kept, and later contexts are ignored.
		if (mInstance == null) {
			synchronized (SellerManager.class) {
				if (mInstance == null) {
					mInstance = new SellerAnswerManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 자주 쓰는 답변 목록을 요청하고 응답된 데이터를 파싱해서 콜백으로 전달
	 * 
	 * @param callback
	 */
	public void answerList(final SellerAnswerCallback callback) {
		new API().seller().answerList(new API.ResponseHandler() {
			@Override
			public void onSuccess(final Object... params) {
				// An empty response or a first value that is not a JSONArray both end in onError
				// with no arguments.
				if (params.length > 0) {
					if (params[0] instanceof JSONArray) {
						final JSONArray answerData = (JSONArray) params[0];
						for (int i = 0; i < answerData.length(); i++) {
							try {
								final JSONObject data = answerData.getJSONObject(i);
								final FavoriteAnswer favoriteAnswer = new FavoriteAnswer();
								// Entries whose parse returns false are skipped, and an entry with
								// an existing number replaces the cached one. The map is never
								// cleared here, so entries from earlier calls stay alongside the
								// new ones.
								if (favoriteAnswer.parse(data)) {
									mSellerAnswerData.put(favoriteAnswer.no, favoriteAnswer);
								}
							} catch (JSONException e) {
								// One bad element aborts the whole result with no success
								// callback, but entries stored before it stay in the map.
								callback.onError();
								return;
							}
						}
						// Passes the whole cached collection in descending number order, not only
						// the entries from this response.
						callback.onSuccess(new JSONArray(mSellerAnswerData.values()));
					} else {
						callback.onError();
					}
				} else {
					callback.onError();
				}
			}

			@Override
			public void onError(final Object... params) {
				callback.onError();
			}

		});
	}

	/**
	 * 자주 쓰는 답변을 추가시킴
	 * 
	 * @param content
	 *            자주 쓰는 답변 내용
	 * @param callback
	 */
	public void answerAdd(final String content, final SellerAnswerCallback callback) {
		// The limit counts cached entries, so with 100 cached the server is never called.
		if (mSellerAnswerData.size() >= 100) {
			callback.onError(mContext.getString(R.string.tp_register_favorite_answer_max_count_alert));
		} else {
			new API().seller().answerAdd(content, new API.ResponseHandler() {
				@Override
				public void onSuccess(final Object... params) {
					// Default message used for every failure the switch below does not narrow
					// down.
					String errorText = mContext.getString(R.string.tp_register_favorite_answer_regist_fail);
					if (params.length > 0) {
						if (params[0] instanceof FavoriteAnswer) {
							final FavoriteAnswer favoriteAnswer = (FavoriteAnswer) params[0];
							mSellerAnswerData.put(favoriteAnswer.no, favoriteAnswer);
							callback.onSuccess(favoriteAnswer);
						} else if (params[0] instanceof Integer) {
							final Integer errCode = (Integer) params[0];
							switch (errCode) {
								case 403:
									errorText = mContext.getString(R.string.tp_register_favorite_answer_max_count_alert);
									break;
								case 406:
									errorText = mContext.getString(R.string.tp_register_favorite_answer_filter_alert);
									break;
							}
							callback.onError(errorText);
						} else {
							callback.onError(errorText);
						}
					} else {
						callback.onError(errorText);
					}
				}

				@Override
				public void onError(final Object... params) {
					callback.onError(mContext.getString(R.string.tp_register_favorite_answer_regist_fail));
				}

			});
		}

	}

	/**
	 * 자주 쓰는 답변 삭제 요청을 보냄
	 * 
	 * @param answer
	 *            삭제용 자주 쓰는 답변
	 * @param callback
	 */
	public void answerRemove(final FavoriteAnswer answer, final SellerAnswerCallback callback) {
		new API().seller().answerRemove(answer.no, new API.ResponseHandler() {
			@Override
			public void onSuccess(final Object... params) {
				// The cache entry is removed only after the server confirms, using the number from
				// the caller's object.
				mSellerAnswerData.remove(answer.no);
				callback.onSuccess();
			}

			@Override
			public void onError(final Object... params) {
				callback.onError();
			}
		});
	}

	/**
	 * 자주 쓰는 답변 편집을 요청함
	 * 
	 * @param answer
	 *            자주 쓰는 답변 데이터.
	 * @param callback
	 */
	public void answerModify(final FavoriteAnswer answer, final SellerAnswerCallback callback) {
		new API().seller().answerModify(answer.no, answer.content, new API.ResponseHandler() {
			@Override
			public void onSuccess(final Object... params) {
				if (params.length > 0) {
					if (params[0] instanceof FavoriteAnswer) {
						final FavoriteAnswer favoriteAnswer = (FavoriteAnswer) params[0];
						// Stores the server's returned object, replacing the cached entry with the
						// same number.
						mSellerAnswerData.put(favoriteAnswer.no, favoriteAnswer);
						callback.onSuccess(favoriteAnswer);
					} else {
						callback.onError();
					}
				} else {
					callback.onError();
				}
			}

			@Override
			public void onError(final Object... params) {
				callback.onError();
			}
		});
	}

	
	/**
	 * 자주 쓰는 답변 ArrayList 를 리턴
	 * 
	 * @return 자주 쓰는 답변 ArrayList 데이터
	 */
	public ArrayList<FavoriteAnswer> getAnswerList() {
		// A new list in descending number order; changing the list leaves the map alone, but its
		// elements are the cached objects themselves.
		return new ArrayList<FavoriteAnswer>(mSellerAnswerData.values());
	}

	private static volatile SellerAnswerManager mInstance;
	private Context mContext;
	/**
	 * The reversed comparator puts the highest number first, so keys 3, 7 and 5 iterate as 7, 5,
	 * 3.
	 */
	private Map<Integer, FavoriteAnswer> mSellerAnswerData = new TreeMap<Integer, FavoriteAnswer>(Collections.reverseOrder());
}
