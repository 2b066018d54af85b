package skt.tmall.mobile.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;

import skt.tmall.mobile.util.Trace;

/**
 * Caches app version, version name and device ID behind a lazily created instance.
 */
public class HBConfigManager {

	private static HBConfigManager instance = null;
	
	private HBConfigManager() {
	}
	
	public static HBConfigManager getInstance() {
		if (instance == null)
			instance = new HBConfigManager();
		return instance;
	}
	
	/** 앱 버전 값 */ 
	private int mVersionCode = 0;
	
	/**
	 * 버전 값을 반환한다.
	 * @param context context
	 * @return int
	 */
	public int getVersionCode(final Context context) {
		// The static version is read on every call, and the context is not used. On failure the
		// last stored value is returned, which is 0 before any success.
		try {
			mVersionCode = Mobile11stApplication.version;
		} catch (final Exception e) {
			Trace.e("Mall-HBConfigManager", "Fail to getVersionCode."+e.toString(), e);
		}
		return mVersionCode;
	}
	
	/**
	 * Package info 에서 버전 이름을 가져온다. 
	 */
	private String mVersionName = null;
	
	/**
	 * Package info 에서 버전 이름을 반환한다.
	 * @param context context
	 * @return String
	 */
	public String getVersionName(final Context context) {
		// The package manager is queried on every call. If the package is not found, the previous
		// name is returned, or null if none was ever read.
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersionName = packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Trace.e("Mall-HBConfigManager", "Fail to getVersionName."+e.toString(), e);
		}
		return mVersionName;
	}
	
	/**
	 * 디바이스 아이디
	 */
	private String mDeviceID = null;
	
	/**
	 * 디바이스 아이디를 취득한다.
	 * @param context
	 * @return 디바이스 아이디
	 */
	public String getDeviceID(final Context context) {
		// A null result is not cached, so the lookup runs again on the next call.
		if (mDeviceID == null) {	// 1회 취득 후 메모리에 저장한다.
			mDeviceID = DeviceIdUtilRenvadex.getDeviceId(context);
		}
		return mDeviceID;
	}
	
	public void saveConfigrations(final Context context) {
		SearchManager.getInstance().saveAllTypeOfRecentSearch(context);
	}
	
	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	public void setResourceUpdateTime(final Context context, final long time) {
	    final SharedPreferences.Editor edit = context.getSharedPreferences("RENVADEX_SETTING", Context.MODE_PRIVATE).edit();
	    edit.putLong("SETTING_RESOURCE_UPDATE_TIME", time);
	    edit.commit();
	}
}
