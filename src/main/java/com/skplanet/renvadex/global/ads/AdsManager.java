/*
 * Decides whether a server-supplied ad should be shown and launches it, remembering shown ids so
 * each ad appears once until it expires. checkInAppPopupAds runs InAppPopupAdsTask, which fetches
 * the "inAppPop" JSON off the main thread and hands it to show when errCode is "0". show then
 * passes it through isNewAndOnTime and picks AdsFrontActivity for dispType "03" or
 * AdsOneDayPopupActivity for "04". mCheckedIds is loaded lazily from AdsCheckedDataOrdered.txt,
 * with expired entries dropped, and mark adds to it and saves it after a successful launch. Each
 * new task resets it to null so that it is reloaded. No ad is launched while AppLoginActivity is
 * on screen.
 */
package com.skplanet.renvadex.global.ads;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.util.FileUtil;
import skt.tmall.mobile.util.ImageDownloader;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class AdsManager {
	/**
	 * expiredTime strings must match this pattern. A value that fails to parse is dropped from the
	 * stored map by loadCheckedIds, but counted as still valid by isNewAndOnTime.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static AdsManager instance = null;
	/**
	 * Shown ads keyed by id, kept in insertion order by the LinkedHashMap; null means not loaded
	 * yet.
	 */
	private Map<String, AdsCheckData> mCheckedIds = null;

	private AdsManager() {

	}

	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	public void checkInAppPopupAds(final Context context) {
		Trace.e("11st-AdsManager",	"Start check In-App popup Ads.");
		InAppPopupAdsTask task = new InAppPopupAdsTask(context);
		task.execute();
	}
	
	class InAppPopupAdsTask  extends AsyncTask<Void, Integer, String>{
        private final WeakReference<Context> contextReference;
		public InAppPopupAdsTask(final Context context) {
			if (context != null) {
				contextReference = new WeakReference<Context>(context);
			} else {
				contextReference = null;
			}
			// Clearing the cache makes the next isNewAndOnTime or mark reload the file, which
			// drops entries that have expired since the last load.
			mCheckedIds = null;
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonString = null;
			// Without a context nothing is requested and null is returned, so onPostExecute does
			// nothing.
			if (contextReference != null) {
				// The context is held weakly so the task does not keep it alive; if it has been
				// collected, null is passed on to the request.
				Context context = contextReference.get();
				String url = Defines.getURL("inAppPop");
				try {
					Map<String, String> requestParams = RequestUtil.createDefaultParams(context);
					String charset = "UTF-8";
					jsonString = RequestUtil.requestWithCookies(context, url, requestParams, charset);
					return jsonString;
				} catch (final Exception e) {
					Trace.e("11st-AdsManager", e);
				}
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject adsJson = new JSONObject(result);
					String errCode = adsJson.optString("errCode");
					// optString returns "" for a missing errCode, so any code other than "0", or
					// none at all, skips showing.
					if ("0".equals(errCode) && contextReference != null) {
					    Context context = contextReference.get();						
						AdsManager.this.show(context, result);
					}
				}
			} catch (Exception e) {
				Trace.e("11st-AdsManager", "Fail to show ads. jsonString: " + result, e);
			}
		}
	}

	public boolean show(final Context context, final String jsonString) {
		boolean success = false;
		
		// A null or empty string returns false without parsing.
		if (jsonString == null || jsonString.length() == 0) {
			Trace.e("11st-AdsManager", "JSON string is empty.");			
		} else {
			try {
				JSONObject jo = new JSONObject(jsonString);
				success = show(context, jo);
			} catch (JSONException e) {
				Trace.e("11st-AdsManager", "Fail to show." + e.toString() + " json: " + jsonString, e);
			}
		}
		return success;		
	}
	
	/**
	 * applogin activity 가 떠 있는 경우 true, background 에 있을 시는 false.
	 */
	public boolean isOnScreenAppLoginActivity(final Context context){
		// applogin activity 가 떠 있는 경우에는 광고를 보여주지 않는다.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) yields the front task. If its top activity's class name contains
		// AppLoginActivity's simple name, the answer is true; otherwise it falls back to
		// AppLoginActivity.isOnScreen().
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String topactivityname = cn.getClassName();
		return topactivityname.contains(AppLoginActivity.class.getSimpleName())	? true : AppLoginActivity.isOnScreen();
	}

	public boolean show(final Context context, final JSONObject jo) {
		boolean success = false;
		try {
			String adsId = null;
			Trace.d("11st-AdsManager", "show Ads. json: " + jo);
			if (jo == null || jo.length() == 0) {
				Trace.e("11st-AdsManager", "JSON is empty.");
			} else {
				// optString gives "" for missing fields, so an ad without an id fails
				// isNewAndOnTime and returns false.
				adsId = jo.optString("id");
				String dispType = jo.optString("dispType");
				String expiredTime = jo.optString("expiredTime");				
				
				if (isNewAndOnTime(context, adsId, expiredTime)) {
					// Only dispType "03" (full screen) and "04" (one-day popup) launch anything;
					// any other value is logged and returns false.
					if ("03".equals(dispType)) {
						String linkUrl = jo.optString("linkUrl");
						success = showFront(context, adsId, expiredTime, linkUrl);
					} else if ("04".equals(dispType)) {
						String imageUrl = jo.optString("bannerImg");
						String linkUrl = jo.optString("linkUrl");
						success = showOneDayPopup(context, adsId, expiredTime, imageUrl, linkUrl);
					} else {
						Trace.e("11st-AdsManager", "Invalid dispType: " + dispType);
					}
				} else {
					Trace.e("11st-AdsManager", "Pass old & expired ads id: " + adsId + " expiredTime: " + expiredTime);
				}
			}
		} catch (Exception e) {
			Trace.e("11st-AdsManager", "Fail to show." + e.toString(), e);
		}
		return success;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, AdsCheckData> loadCheckedIds(final Context context) {
		Map<String, AdsCheckData> checkedAdsDatas = null;
        // The file holds the map from earlier mark calls. A missing file or an object that is not
        // a LinkedHashMap leaves the result null, and it is replaced by an empty map in finally.
        Object obj = FileUtil.readFileToObject(context,	"AdsCheckedDataOrdered.txt");
        try {
	        if (obj != null && LinkedHashMap.class.isAssignableFrom(obj.getClass())) {
	        	checkedAdsDatas = LinkedHashMap.class.cast(obj);
	        	// The keys are copied to an array first, so entries can be removed from the map
	        	// while looping without breaking iteration.
	        	String[] arrKeys = checkedAdsDatas.keySet().toArray(new String[checkedAdsDatas.size()]);
	        	if (arrKeys != null ) {
	        		Date dateCurrent = new Date();
	        		int len = arrKeys.length;
	        		Trace.e("11st-AdsManager", "[AdsManager]===========================================");
	        		for (int i=0; i<len; i++) {
		        		String key = arrKeys[i];
		        		AdsCheckData adsCheckData = checkedAdsDatas.get(key);
		        		String expiredTime = adsCheckData.getExpiredTime();
		        		Trace.e("11st-AdsManager", "[AdsManager]i=" + i + ", key=" + key + ", expiredTime" + expiredTime);
		        		try {
		        			// An entry whose expiredTime is before now is removed, and so is one
		        			// whose expiredTime cannot be parsed.
		        			Date dateExpired = mDateFormat.parse(expiredTime);
		        			if (dateExpired.before(dateCurrent)) {
		        				checkedAdsDatas.remove(key);
		        				Trace.w("11st-AdsManager", "Removed expired Ads data. adsId: " + key + " expired time: " + expiredTime);
		        			}
		        		} catch (ParseException e) {
		        			Trace.e("11st-AdsManager", "Fail to parse expiredTime from checked ads.", e);
		        			checkedAdsDatas.remove(key);
		        		}        			
	        		}
	        	}
	        }
	    } catch (ClassCastException e) {
	    	Trace.e("11st-AdsManager", "Fail to loadCheckedIds.", e);
	    } finally {
		    // The result is never null: when nothing usable was assigned, a new empty map is
		    // returned.
		    if (checkedAdsDatas == null) {
		    	checkedAdsDatas = new LinkedHashMap<String, AdsCheckData>();		    	
		    }
	    }		
		return checkedAdsDatas;				
	}

	/**
	 * Returns false for an empty id and true whenever INT_FORCE_SHOW_FRONT_POPUP is 1. Otherwise
	 * it returns false if the id is already marked or the expiry is not after now, and true if the
	 * expiry is unparsable. Example: id "A", not marked, expiring an hour from now gives true;
	 * after mark stores "A", the same call gives false until a reload finds it expired.
	 */
	public boolean isNewAndOnTime(final Context context, final String adsId, final String expiredTime) {
		boolean result = true;
		
		if (adsId == null || adsId.length() == 0) {
			result = false;
		} else {		
			int forceShow = UtilSharedPreferences.getInt(context, "INT_FORCE_SHOW_FRONT_POPUP", 0);
			if (forceShow != 1) {
			    if (mCheckedIds == null) {
			    	mCheckedIds = AdsManager.this.loadCheckedIds(context);
			    }
				
				if (mCheckedIds.containsKey(adsId)) {
					result = false;
				} else {
					Date dateCurrent = new Date();
					try {
						Date dateExpired = mDateFormat.parse(expiredTime);
						if (dateExpired.after(dateCurrent)) {
							result = true;
						} else {
							result = false;
							Trace.e("11st-AdsManager", "New Ads is expired. adsId: " + adsId + " expired time: " + expiredTime);
						}
					} catch (ParseException e) {
						result = true;
						Trace.e("11st-AdsManager", "Fail to parse expiredTime from new ads.", e);
					}
				}
			}
		}
		return result;
	}

	
	public void mark(final Context context, final String adsId, final String expiredTime) {
	    if (mCheckedIds == null) {
	    	mCheckedIds = loadCheckedIds(context);
	    }

	    AdsCheckData adsCheckData = new AdsCheckData();
	    adsCheckData.setAdsId(adsId);
	    adsCheckData.setExpiredTime(expiredTime);
	    // Putting an existing id keeps its original place in the LinkedHashMap order, so
	    // re-marking does not make it newer.
	    mCheckedIds.put(adsId, adsCheckData);
	    try {
		    String[] arrKeys = mCheckedIds.keySet().toArray(new String[mCheckedIds.size()]);
	    	// Only the 20 newest entries are kept. Example: with 23 keys the loop runs i = 3, 2, 1
	    	// and removes arrKeys[2], [1] and [0], the three oldest.
	    	if (arrKeys.length > 20) {
	    		for (int i=arrKeys.length-20; i>0; i--) {
	    			String key = arrKeys[i-1];
	    			mCheckedIds.remove(key);
	    		}
	    	}
	    } catch (Exception e) {
	    	Trace.e("11st-AdsManager", e);
	    }
		// The map is written on every mark, even if trimming threw.
		FileUtil.writeObjectToFile(context,	mCheckedIds, "AdsCheckedDataOrdered.txt");
	    try {
	    	// remove old file
	    	FileUtil.deleteFile(context, "AdsCheckedData.txt");
	    } catch(Exception e) {
	    	Trace.e("11st-AdsManager", e);
	    }
	    
	}

	public boolean showFront(final Context context, final String adsId, final String expiredTime, final String linkUrl) {
		boolean shown = false;

		// Nothing is launched while the login screen is up. Because mark runs only after
		// startActivity succeeds, a failed launch does not use up the ad.
		if(isOnScreenAppLoginActivity(context)== false) {
		try {
			Intent intent = new Intent(context, AdsFrontActivity.class);
			intent.putExtra("URL", linkUrl);
			intent.putExtra("ADS_ID", adsId);
			context.startActivity(intent);
			mark(context, adsId, expiredTime);
			shown = true;
		} catch (Exception e) {
			Trace.e("11st-AdsManager", "Fail to start AdsFrontActivity.", e);
		}
	}
        return shown;
	}

	public boolean showOneDayPopup(final Context context, final String adsId, final String expiredTime, final String bannerUrl, final String linkUrl) {
		boolean shown = false;

		// Returns true once the delayed launch is scheduled, before it is known whether the popup
		// actually opens; the internal result is discarded.
		if (context != null && bannerUrl != null) {
			ImageDownloader imageDownloader = PushManager.getInstance().getImageDownloader();
			// The banner download is requested first, and the popup, which downloads the same URL
			// into its view, is launched 100 ms later.
			imageDownloader.download(bannerUrl);
			// Handler() binds to the calling thread's Looper, so this must run on a thread that
			// has one, such as the main thread where onPostExecute runs.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					showOneDayPopupInternal(context, adsId, expiredTime, bannerUrl, linkUrl);
				}
			};
			handler.postDelayed(runnable, 100);
			shown = true;
		}
		return shown;
	}

	private boolean showOneDayPopupInternal(final Context context, final String adsId, final String expiredTime, final String bannerUrl, final String linkUrl) {
		boolean shown = false;
			// The login-screen check happens at launch time, after the delay, not when the popup
			// was scheduled.
			if (isOnScreenAppLoginActivity(context) == false) {
				Intent intent = new Intent(context,AdsOneDayPopupActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a popup already at the top instead of stacking
				// a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("URL", linkUrl);
				intent.putExtra("BANNER_URL", bannerUrl);
				intent.putExtra("ADS_ID", adsId);
				try {
					context.startActivity(intent);
					mark(context, adsId, expiredTime);
					shown = true;
				} catch (Exception e) {
					Trace.e("11st-AdsManager", e);
				}
		}
		return shown;
	}

}
