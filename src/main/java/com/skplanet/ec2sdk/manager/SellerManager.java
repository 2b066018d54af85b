package com.skplanet.ec2sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 판매자 관련 데이터 관리 클래스
 * 
 */
public class SellerManager {

	/**
	 * 판매자 요청 결과를 콜백으로 전달 하기 위한 인터페이스
	 * 
	 */
	public interface SellerManagerCallback {
		void onResult(Object... params);
	}

	/**
	 * 요청에 대한 결과 값을 전달 하기 위한 콜백
	 * 
	 */
	public interface SellerRequestCallback {
		void onResult(boolean bSuccess);
	}

	/**
	 * 개별 판매자에 대한 콜백
	 * 
	 */
	public interface SellerCallback {
		void onResult(Seller seller);
	}

	public interface SellerListCallback {
		void onResult(ArrayList<Seller> sellerList);
	}

	/**
	 * Private 생성자
	 * 
	 * @param context
	 */
	private SellerManager(Context context) {
		mContext = context;
		init();
	}

	/**
	 * 인스턴스를 리턴함
	 * 
	 * @param context
	 *            문맥
	 * @return 판매자 관리 인스턴스
	 */
	public static SellerManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (SellerManager.class) {
				if (sInstance == null) {
					sInstance = new SellerManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * 문맥이 없는 인스턴스가 필요한 경우 호출하는 메소드
	 * 
	 * @return 판매자 관리 인스턴스
	 */
	public static SellerManager getInstance() {
		// Returns null before getInstance(Context) has run or after clear().
		return sInstance;
	}

	/**
	 * 메모리 데이터 해제용
	 */
	private void removeAll() {
		if (mSellerData != null) {
			mSellerData.clear();
		}
	}

	/**
	 * 인스턴스 정리용
	 */
	public static void clear() {
		if (getInstance() != null) {
			// The cache is emptied and the singleton dropped. The next getInstance(Context)
			// reloads from the DB.
			getInstance().removeAll();
			sInstance = null;
		}
	}

	/**
	 * 판매자 목록 데이터 요청
	 * 
	 * @param callback
	 *            결과값에 대한 콜백
	 */
	public void request(final SellerRequestCallback callback) {
		// 즐겨찾기 판매자 요청 결과와 관계없이 추천 판매자 목록을 이어서 요청함
		new API().seller().favoriteSellers(new API.ResponseHandler() {

			@Override
			public void onSuccess(final Object... params) {
				requestRecommendSeller(callback);
			}

			@Override
			public void onError(final Object... params) {
				requestRecommendSeller(callback);
			}
		});
	}

	/**
	 * 추천 판매자 목록을 서버에 요청 한다.
	 * 
	 * @param callback
	 *            요청 결과 콜백
	 */
	private void requestRecommendSeller(final SellerRequestCallback callback) {
		new API().seller().recommendSellers(new API.ResponseHandler() {

			@Override
			public void onSuccess(final Object... params) {
				// request() reports only this outcome. The favorites request before it never
				// affects the result.
				callback.onResult(true);
			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(false);
			}
		});
	}

	/**
	 * 즐겨찾기 판매자 데이터 요청
	 * 
	 * @param callback
	 *            결과값에 대한 콜백
	 */
	private void requestFavoriteSeller(final SellerRequestCallback callback) {
		new API().seller().favoriteSellers(new API.ResponseHandler() {

			@Override
			public void onSuccess(final Object... params) {
				callback.onResult(true);

			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(false);

			}
		});
	}

	/**
	 * 판매자 객체 관련 초기화
	 */
	private void init() {
		mSellerData = DBManager.getInstance(mContext).getSellerList();
	}

	/**
	 * 판매자 데이터를 DB 에 추가함.
	 * 
	 * @param data
	 *            판매자 정보 JSONArray 객체
	 * @param bFavorite
	 *            즐겨찾기 판매자 목록인지 추천판매자 목록인지 구분 하기 위한 값
	 */
	public void insert(JSONArray data, boolean bFavorite) {
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject sellerData = data.getJSONObject(i);
				// Every inserted seller becomes visible again. Favorite and recommend are set as
				// opposites.
				sellerData.put("display", "Y");
				sellerData.put("is_favorite", bFavorite ? "Y" : "N");
				sellerData.put("is_recommend", bFavorite ? "N" : "Y");
				
				Seller seller = DBManager.getInstance(mContext).insertSeller(sellerData, true);
				// This must run before the put below. It reads the existing entry so the last
				// profile-view time survives re-insertion, and is 0 for a new seller.
				seller.sellerProfileEnterTime = getSellerProfileEnterTime(seller.usn);
				mSellerData.put(seller.usn, seller);
			}
		} catch (JSONException e) {
			// A JSONException stops the loop. Sellers inserted before the bad element stay in the
			// DB and in memory.
			return;
		}
	}

	/**
	 * 메모리에 있는 판매자 정보 데이터중 쿠폰 변경 시간 중 가장 최신 데이터를 리턴함
	 * 
	 * @return 판매자 데이터 중 가장 최신 쿠폰이 변경된 시간
	 */
	public long getLatestCouponTime() {
		// Returns 0 when no seller is cached.
		long latestTime = 0;
		for (Map.Entry<String, Seller> entry : mSellerData.entrySet()) {
			if (entry.getValue().couponIssueTime > latestTime) {
				latestTime = entry.getValue().couponIssueTime;
			}
		}
		return latestTime;
	}

	private long getSellerProfileEnterTime(String usn) {
		Seller seller = mSellerData.get(usn);
		return (null == seller) ? 0 : seller.sellerProfileEnterTime;
	}

	/**
	 * 메모리에 개별적으로 판매자 데이터를 파싱해서 추가하고, DB 에도 데이터를 추가함.
	 * 
	 * @param data
	 *            판매자 정보 JSONObject 객체
	 * @return 판매자 정보 객체
	 */
	public Seller insert(JSONObject data) {
		Seller seller = new Seller();
		seller.parse(data);
		// A known seller keeps its local display, favorite and recommend flags instead of the
		// freshly parsed ones.
		if (mSellerData.containsKey(seller.usn)) {
			Seller tempSeller = mSellerData.get(seller.usn);
			seller.display = tempSeller.display;
			seller.isFavorite = tempSeller.isFavorite;
			seller.isRecommend = tempSeller.isRecommend;
		}
		DBManager.getInstance(mContext).insertSeller(data, false);
		// This must also run before the put, for the same reason as in insert(JSONArray, boolean).
		seller.sellerProfileEnterTime = getSellerProfileEnterTime(seller.usn);
		mSellerData.put(seller.usn, seller);
		return seller;
	}

	/**
	 * Display 가 N 이 아닌 판매자 데이터를 파라미터와 매칭된 데이터를 리턴함.
	 * 
	 * @param bFavorite
	 *            즐겨찾기 판매자 데이터 여부
	 * @return 파라미터와 매칭된 판매자 데이터
	 */
	public ArrayList<Seller> getSellerList(boolean bFavorite) {
		ArrayList<Seller> sellerList = new ArrayList<Seller>();
		if (mSellerData != null) {
			if (bFavorite) {
				for (Map.Entry<String, Seller> entry : mSellerData.entrySet()) {
					try {
						// A null display throws NullPointerException, and the empty catch turns
						// that into skipping the seller.
						if (!entry.getValue().display.equals("N")) {
							if (!TextUtils.isEmpty(entry.getValue().isFavorite)) {
								if (entry.getValue().isFavorite.equals("Y")) {
									sellerList.add(entry.getValue());
								}
							}
						}
					} catch (NullPointerException e) {
					}
				}
			} else {
				for (Map.Entry<String, Seller> entry : mSellerData.entrySet()) {
					try {
						if (!entry.getValue().display.equals("N")) {
							if (!TextUtils.isEmpty(entry.getValue().isRecommend)) {
								if (entry.getValue().isRecommend.equals("Y")) {
									sellerList.add(entry.getValue());
								}
							}
						}
					} catch (NullPointerException e) {
					}
				}
			}
			if (bFavorite) {
				DebugUtils.log(String.format("favotite seller count:%d", sellerList.size()));
			}
		}
		return sellerList;
	}
	
	/**
	 * 파라미터와 매칭되는 판매자 관련 정보 객체 리턴
	 * 
	 * @param usn
	 *            판매자 USN(Unique Seller Number)
	 * @return 판매자 정보 객체
	 */
	public Seller getSeller(String usn) {
		return mSellerData.get(usn);
	}

	/**
	 * 판매자 정보 요청, 요청 결과와 관계없이 로컬 데이터로 데이터를 전달함.
	 * 
	 * @param usn
	 *            판매자 USN
	 * @param bProdList
	 *            상품 목록을 가져 올 것인지 여부
	 * @param display
	 *            요청 시작 값
	 * @param dateLimit
	 *            요청 개수
	 * @param callback
	 *            응답에 대한 콜백 함수
	 */
	public void info(final String usn, String bProdList, Long display, Long dateLimit, final SellerCallback callback) {
		if (!TextUtils.isEmpty(usn)) {
			new API().seller().info(usn, bProdList, display, dateLimit, new API.ResponseHandler() {

				@Override
				public void onSuccess(final Object... params) {
					// Both branches return the in-memory seller, which is null if the usn was
					// never cached. An empty usn sends no request and never calls the callback.
					callback.onResult(mSellerData.get(usn));
				}

				@Override
				public void onError(final Object... params) {
					callback.onResult(mSellerData.get(usn));
				}

			});
		}
	}

	/**
	 * 검색어를 기반으로 판매자 검색을 요청함
	 * 
	 * @param keyword
	 *            검색어
	 * @param callback
	 *            결과에 대한 콜백
	 */
	public void search(final String keyword, final SellerListCallback callback) {
		new API().seller().search(keyword, new API.ResponseHandler() {
			@Override
			public void onSuccess(final Object... params) {
				ArrayList<Seller> sellerList = new ArrayList<Seller>();
				// Search results are not stored in the cache. A JSONException yields an empty
				// list, not a partial one.
				JSONArray data = (JSONArray) params[0];

				try {
					for (int i = 0; i < data.length(); i++) {
						JSONObject sellerData = data.getJSONObject(i);
						final Seller seller = new Seller();
						seller.parse(sellerData);
						sellerList.add(seller);
					}
					callback.onResult(sellerList);
				} catch (JSONException e) {
					callback.onResult(new ArrayList<Seller>());
				}
			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(new ArrayList<Seller>());
			}

		});
	}

	/**
	 * 전달된 판매자 정보를 즐겨찾기 목록에 추가함
	 * 
	 * @param usn
	 *            판매자 USN
	 * @param mallId
	 *            사용되지 않음
	 * @param check
	 *            서버에 함께 전달되는 값
	 * @param bList
	 *            전체 목록을 요청 할 것인지 여부
	 * @param callback
	 *            요청 결과에 대한 결과값 콜백
	 */
	public void addFavorite(final String usn, String mallId, String check, final boolean bList, final SellerRequestCallback callback) {
		new API().seller().favoriteAdd(usn, check, new API.ResponseHandler() {
			@Override
			public void onSuccess(final Object... params) {
				Seller seller = mSellerData.get(usn);
				if (seller != null) {
					// A favorite is no longer a recommendation in memory. When bList is true, the
					// result comes from re-fetching favorites instead.
					seller.isFavorite = "Y";
					seller.isRecommend = "N";
					DBManager.getInstance().updateSellerFavorite(seller.usn, "Y");
				}
				if (!bList) {
					callback.onResult(true);
				} else {
					requestFavoriteSeller(callback);
				}
			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(false);
			}
		});
	}

	/**
	 * 판매자 즐겨찾기 해제를 서버에 요청함
	 * 
	 * @param usn
	 *            판매자 USN
	 * @param mallId
	 *            사용되지 않음
	 * @param bList
	 *            전체 목록을 요청 할 것인지 여부
	 * @param callback
	 *            요청 결과에 대한 콜백
	 */
	public void removeFavorite(final String usn, String mallId, final boolean bList, final SellerRequestCallback callback) {
		new API().seller().favoriteRemove(usn, new API.ResponseHandler() {

			@Override
			public void onSuccess(final Object... params) {
				Seller seller = mSellerData.get(usn);
				if (seller != null) {
					// isRecommend is left unchanged here. When bList is true, the result comes
					// from re-fetching recommended sellers.
					seller.isFavorite = "N";
					if (params.length > 0) {

						seller.pushFlag = (String) params[0];
					}
					DBManager.getInstance().updateSellerFavorite(seller.usn, "N");
					DebugUtils.log(String.format("favorite state: %s", mSellerData.get(usn).isFavorite));
				}
				if (!bList) {
					callback.onResult(true);
				} else {
					requestRecommendSeller(callback);
				}
			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(false);
			}
		});
	}

	/**
	 * 파라미터와 매칭되는 판매자 정보 객체의 즐겨찾기 여부를 리턴함
	 * 
	 * @param usn
	 *            판매자 USN
	 * @return 즐겨찾기 여부 리턴
	 */
	public boolean isFavoriteSeller(String usn) {
		Seller seller = mSellerData.get(usn);
		// Returns false for an unknown usn or an empty flag.
		return (seller != null && !TextUtils.isEmpty(seller.isFavorite)) ? "Y".equals(seller.isFavorite) : false;
	}

	/**
	 * 판매자 옵션 목록을 서버에 요청함
	 * 
	 * @param usn
	 *            판매자 USN
	 * @param callback
	 *            응답 콜백
	 */
	public void optionList(String usn, API.ResponseHandler callback) {
		new API().seller().optionList(usn, callback);
	}

	/**
	 * 전달된 키값과 매칭되는 값을 저장할 것을 서버에 요청함
	 * 
	 * @param opt_key
	 *            옵션 키
	 * @param opt_value
	 *            옵션 값
	 * @param callback
	 *            응답 콜백
	 */
	public void optionSave(String opt_key, String opt_value, API.ResponseHandler callback) {
		new API().seller().optionSave(opt_key, opt_value, callback);
	}

	/**
	 * 즐겨찾기, 추천 판매자 캐싱 데이터 삭제
	 */
	public void remove() {
		String fileName = null;
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				fileName = FAVORITE;
			} else {
				fileName = RECOMMEND;
			}
			String filePath = FileUtils.getCacheDir(mContext, fileName);
			// An empty path for the favorite file ends the loop, so the recommend file is then not
			// tried.
			if (TextUtils.isEmpty(filePath)) {
				break;
			}
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 파라미터와 매칭되는 판매자 데이터의 이름을 리턴함
	 * 
	 * @param usn
	 *            판매자 USN
	 * @return 판매자 이름
	 */
	public String name(String usn) {
		String name = null;
		Seller seller = mSellerData.get(usn);
		if (seller != null) {
			name = seller.name;
		}
		return name;
	}

	/**
	 * 판매자 프로필 이미지 주소를 리턴함.
	 * 
	 * @param usn
	 *            판매자 USN
	 * @return 판매자 프로필 이미지 주소
	 */
	public String profileUrl(String usn) {
		String result = null;
		if (mSellerData != null) {
			Seller seller = mSellerData.get(usn);
			if (seller != null) {
				result = seller.profileImage;
			}
		}
		return result;
	}

	/**
	 * 판매자 표시 여부 설정
	 * 
	 * @param usn
	 *            판매자 USN
	 * @param flag
	 *            표시 여부 (N 이면 목록에서 제외됨)
	 */
	public void updateDisplay(String usn, String flag) {
		Seller seller = mSellerData.get(usn);
		if (seller != null) {
			seller.display = flag;
			DBManager.getInstance().updateSellerDisplayFlag(usn, flag);
		}
	}

	/**
	 * 판매자 자동응답 서비스 제공 여부를 서버에 요청하고 리턴값을 콜백으로 전달함
	 * 
	 * @param callback
	 *            응답에 대한 콜백
	 */
	public void getSellerUse(final SellerManagerCallback callback) {
		new API().seller().getSellerUse(new API.ResponseHandler() {
			@Override
			public void onSuccess(final Object... params) {
				callback.onResult(params);
			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(params);
			}
		});
	}

	/**
	 * 자동응답 서비스 상태를 결정함
	 * 
	 * @param use
	 *            default 서비스 제공 여부
	 * @param agree
	 *            고객정보 수집 활용 동의 여부
	 * @param callback
	 *            응답에 대한 콜백
	 */
	public void setSellerUse(String use, String agree, final SellerRequestCallback callback) {
		new API().seller().setSellerUse(use, agree, new API.ResponseHandler() {

			@Override
			public void onSuccess(final Object... params) {
				callback.onResult(true);
			}

			@Override
			public void onError(final Object... params) {
				callback.onResult(false);
			}
		});
	}

	public void updateShowSellerProfileTime(String usn) {
		Seller seller = mSellerData.get(usn);
		if (seller != null) {
			// Marks the profile as seen up to the current coupon time, so later compares against
			// couponIssueTime can tell what is new.
			seller.sellerProfileEnterTime = seller.couponIssueTime;
			DBManager.getInstance().updateShowSellerProfileTime(usn, seller.sellerProfileEnterTime);
		}
	}

	private final String FAVORITE = "favorite";
	private final String RECOMMEND = "recommend";
	private static volatile SellerManager sInstance;
	private Context mContext;
	/**
	 * Keyed by usn and filled from the DB in init(). insert() and the favorite calls update it.
	 */
	private Map<String, Seller> mSellerData;

}
