/*
 * onCreate sets up process-wide services in a fixed order and fills static fields that other code
 * reads: crash reporting, an optional debug cookie handler, a Volley cache sized from the memory
 * class, the cached advertising id, device id and user agent, the density bucket and pixel sizes
 * of common dp values, and version numbers. Steps inside try blocks only log their failures, so
 * startup goes on. initApplicationOnlyFor11st later starts a thread that fetches a fresh
 * advertising id, saves it for the next launch and rebuilds the user agent. The timing helpers log
 * elapsed milliseconds between steps.
 */
package com.skplanet.renvadex.global;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.global.util.Md5;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.test.TestManager;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class Mobile11stApplication extends Application {
    public static boolean isTablet = false;

    /**
     * startTime stays 0 until the first timestamp call, which sets it and lastTime to the current
     * time, so the first log shows about 0ms for both.
     */
    private static long startTime = 0;
    private static long lastTime = System.currentTimeMillis();
    /**
     * Logs the time since the last printTimeStamp and since the first call without moving
     * lastTime. Example: printTimeStamp at 100ms, this at 130ms, then printTimeStamp at 150ms: the
     * last call logs 50ms, not 20ms.
     */
    public static void printTimeStampWithout(String tag) {
        if(startTime==0) {
            lastTime = startTime = System.currentTimeMillis();
        }

        long stamp = System.currentTimeMillis();
        Trace.i(Mobile11stApplication.class.getSimpleName(), "TIME_CHECK" + tag + " " + (stamp - lastTime) + "ms \t\t" + (stamp - startTime) + "ms");
    }
    /**
     * Same log as above, then advances lastTime so that each call reports the gap since the
     * previous printTimeStamp.
     */
    public static void printTimeStamp(String tag) {
        if(startTime==0) {
            lastTime = startTime = System.currentTimeMillis();
        }

        long stamp = System.currentTimeMillis();
        Trace.i(Mobile11stApplication.class.getSimpleName(), "TIME_CHECK" + tag + " " + (stamp - lastTime) + "ms \t\t" + (stamp - startTime) + "ms");
        lastTime = stamp;
    }

	public static void CrashLoggerFootPrintIfInited(String txt) {
	}

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        printTimeStamp("Application.onCreate start");
        super.onCreate();

        Auth.getInstance().init(this, this);

        printTimeStampWithout("Crashlytics start");

		Context context = getApplicationContext();
		try {
			// Crashlytics is registered with Fabric before the version and flag values are set on
			// it. Any exception here, including a missing package, is logged and startup
			// continues.
			Fabric.with(context, new Crashlytics());

			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			String CRASHLYTICS_VERSION_KEY = "VERSION";
			String CRASHLYTICS_VERSION_VALUE = pInfo.versionName + ".201806211714";
			Crashlytics.setString(CRASHLYTICS_VERSION_KEY, CRASHLYTICS_VERSION_VALUE);

			String CRASHLYTICS_PP_KEY = "PP_ON";
			boolean CRASHLYTICS_PP_VALUE = false;
			Crashlytics.setBool(CRASHLYTICS_PP_KEY, CRASHLYTICS_PP_VALUE);
		} catch (Exception e) {
			Trace.e(Mobile11stApplication.class.getSimpleName(), e);
		}
        printTimeStampWithout("Crashlytics end");

        // Only in debug trace builds on API 9 or later, a default java.net CookieHandler that
        // accepts all cookies is installed for the whole process.
        if (Build.VERSION.SDK_INT>=9 && Trace.isDebug) {
            WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(coreCookieManager);
        }
        printTimeStamp("Volley init start");

        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE) ;
        int memclass = am.getMemoryClass();
        // The cache is half the app's memory class in bytes; a memory class of 256 gives 1024 *
        // 1024 * 256 / 2 = 134217728 bytes.
        int cacheSize = 1024 * 1024 * memclass /2;
        VolleyInstance.initialize(getApplicationContext(), cacheSize);
        printTimeStamp("Volley init end");

        try {
            // Reads the advertising id saved by getIdThread on an earlier run, so adid and adidmd5
            // have values before the background fetch finishes. On a first launch they default to
            // an empty id and false.
            adid = UtilSharedPreferences.getString(this, "STRING_ADID", "");
            adidIsLimitAdTrackingEnabled = UtilSharedPreferences.getBoolean(this, "STRING_ADID_LIMIT", false);
            adidmd5 = Md5.md5(adid);
        } catch (Exception e) {
            Trace.e(Mobile11stApplication.class.getSimpleName(), e);
        }

        printTimeStamp("generateUserAgentForApp start");
        try {
            // If getDeviceId throws, deviceId stays null and no user agent is generated here,
            // because both calls share one try block.
            deviceId = DeviceIdUtilRenvadex.getDeviceId(this);
            UserAgentManager.getInstance().generateUserAgentForApp(this);
        } catch (Exception e) {
            Trace.e(Mobile11stApplication.class.getSimpleName(), e);
        }
        printTimeStamp("generateUserAgentForApp end");

        TestManager.getInstance().getDomain(this, null);

        Defines.TEST_MODE = false;
        if(Defines.TEST_MODE)
            Trace.printDeviceInfo(Mobile11stApplication.class.getSimpleName(), this);

		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

		// 기기 DPI 를 올려서 가장 가까운 상위 버킷으로 맞춘다
		dpi = metrics.densityDpi;;
		// Rounds the density up to the next bucket: 160 becomes 240/"hdpi" and 420 becomes
		// 480/"xxhdpi". Above 640 no branch runs, so dpi keeps the raw density and dpiString keeps
		// its earlier value, which is "xhdpi" on a fresh process.
		if (dpi <= 240) {		//HDPI
			dpi = 240;
			dpiString = "hdpi";
		} else if (dpi <= 320){	//XHDPI
			dpi = 320;
			dpiString = "xhdpi";
		} else if (dpi <= 480) {//XXHDPI
			dpi = 480;
			dpiString = "xxhdpi";
		} else if (dpi <= 640) {//XXXHDPI
			dpi = 640;
			dpiString = "xxxhdpi";
		}

        // Each dpN holds N dp in pixels, truncated to int. At density 2.625, 1dp is 2.625 and is
        // stored as 2, and 3dp is 7.875 and is stored as 7.
        dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        dp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        dp3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        dp6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        dp12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        dp16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        dp19 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
        dp36 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        dp44 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        dp48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        dp52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        dp60 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        dp72 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        dp88 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, getResources().getDisplayMetrics());
        dp96 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        dp140 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());

        try {
            Log20Tracker.init(this);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            originVersion = pInfo.versionCode;
            // Version codes of 10000 or more drop their last two digits: 123456 gives a version of
            // 1234, while 9999 stays 9999. Log20Tracker.init is in the same try block, so if it
            // throws, the version fields keep their defaults.
            if(originVersion/10000>0)
                version = originVersion/100;
            else
                version = originVersion;

            versionName = pInfo.versionName;
        }catch (Exception e){
            Trace.e(Mobile11stApplication.class.getSimpleName(), e);
        }

        try {
            GATracker.init(getApplicationContext());
        }catch (Exception e){
            Trace.e(Mobile11stApplication.class.getSimpleName(), e);
        }

		//쿠키에 저장된 언어 설정으로 앱 locale 갱신
		try {
			// The locale update reads the base context's resources, so it is skipped when there is
			// no base context; failures are only logged.
			if (getBaseContext() != null) {
				LanguageConfigChanger.updateAppLocaleByCookie(getBaseContext().getResources());
			}

		} catch (Exception e) {
			Trace.e(e);
		}

        // API performance sending is switched on only when getAB returns exactly 1 for this
        // context and the argument 10.
        shouldSendApiPerformance = DeviceIdUtilRenvadex.getAB(this, 10) == 1;

        printTimeStamp("Application.onCreate end");
    }

    boolean isInitApplicationOnlyFor11st = false;
    /**
     * Starts the background work at most once per Application instance. The flag is set right
     * after the thread starts, so later calls do nothing. The thread fetches the advertising id
     * first and then loads the recent searches.
     */
    public void initApplicationOnlyFor11st(){
        if(isInitApplicationOnlyFor11st == false){
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getIdThread();
                    SearchManager.getInstance().loadAllTypeOfRecentSearch(Mobile11stApplication.this.getApplicationContext()); // 최근 검색어 불러오기
                }
            });
            initThread.setName("initThread");
            initThread.start();

            isInitApplicationOnlyFor11st = true;
        }
    }



    /**
     * Called from the init thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and must
     * not run on the main thread. Below API 9 the id becomes empty. The id and limit flag are
     * saved under the same keys that onCreate reads. The user agent is then reset and generated
     * again after these fields change. Exceptions are only logged.
     */
    public void getIdThread(){
        try {
            if(Build.VERSION.SDK_INT > 8){
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
                adid = adInfo.getId();
                adidIsLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            }else{
                adid = "";
            }
            adidmd5 = Md5.md5(adid);
            UtilSharedPreferences.putString(this, "STRING_ADID", adid);
            UtilSharedPreferences.putBoolean(this, "STRING_ADID_LIMIT", adidIsLimitAdTrackingEnabled);

            UserAgentManager.getInstance().resetUserAgent();
            UserAgentManager.getInstance().generateUserAgentForApp(this);
        } catch (Exception e) {
            Trace.e(Mobile11stApplication.class.getSimpleName(), "getIdThread", e);
        }
    }

	/**
	 * Converts dp to pixels and memoises the result in the shared static map. The first call for a
	 * dip value computes it from the given context's display metrics. Later calls return the
	 * stored value whatever context is passed. Example: at density 3.0, getDpToPx(ctx, 14) stores
	 * and returns 42.
	 */
	public static int getDpToPx(Context context, int dip) {
		int pixel =0;
		if(getDpToPxMap.get(dip)==null){
			pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
			getDpToPxMap.put(dip,pixel);
		}
		pixel = getDpToPxMap.get(dip);

		return pixel;
	}

    public static int dp1;
    public static int dp2;
    public static int dp3;
    public static int dp4;
    public static int dp5;
    public static int dp6;
    public static int dp8;
    public static int dp10;
    public static int dp12;
    public static int dp16;
    public static int dp19;
    public static int dp36;
    public static int dp44;
    public static int dp48;
    public static int dp52;
    public static int dp60;
    public static int dp72;
    public static int dp88;
    public static int dp96;
    public static int dp140;

    public static int originVersion;
    public static int version;
    public static String versionName;
    public static String xsite;
    public static String baiduPushKey;
    public static String gcmPushKey;
    public static int	dpi	= 320;// 480 = xxhdpi, 320 = xhdpi, 240 = hdpi ...
    public static String	dpiString	= "xhdpi";// 480 = xxhdpi, 320 = xhdpi, 240 = hdpi ...

    public static boolean shouldSendApiPerformance = false;

    public static String deviceId = null;

    public static int webViewVersion =0;

    /**
     * onCreate fills these from preferences and getIdThread refreshes them; adidmd5 always holds
     * the Md5 of the adid value set alongside it.
     */
    public static String adid= "";
    public static boolean adidIsLimitAdTrackingEnabled = false;
    public static String adidmd5= "";

    public static boolean shouldResetWasForeground = true;
    public static boolean wasForeground = false;

    // DP 값을 PX 값으로 변환한 결과 캐시
    static Map<Integer, Integer> getDpToPxMap = new HashMap<Integer, Integer>();
}
