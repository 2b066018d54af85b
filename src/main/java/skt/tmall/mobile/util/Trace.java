/*
 * Wraps android.util.Log so that nothing is written unless the static isDebug flag is true. Every
 * call is also dropped when its message is null, and the Throwable variants also drop throwables
 * whose getMessage() is null. printDeviceInfo collects display size, orientation, density and
 * screen-size class and logs them through d, so it is silent too unless isDebug is set.
 */
package skt.tmall.mobile.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.skplanet.renvadex.global.preferences.Defines;

public class Trace {
	/**
	 * Shared switch read by every logging method; it starts false, so output appears only after
	 * some caller sets it to true.
	 */
	public static boolean isDebug = false;
	
	/**
	 * Accepts an exception and does nothing with it.
	 */
	public static void nothing(Exception e){}
	
	/**
	 * Logs under the fixed tag "Trace" with an empty message, and only when the throwable carries
	 * a message.
	 */
	public static void e(Throwable tr) {
		if(isDebug && tr != null && tr.getMessage() != null) {
			Log.e("Trace", "", tr);
		}
	}
	/**
	 * Needs msg, tr and tr's message all non-null before anything is logged.
	 */
	public static void e(String TAG, String msg, Throwable tr) {
		if(isDebug && msg != null && tr != null && tr.getMessage() != null) {
			Log.e(TAG, msg, tr);
		}
	}
	public static void e(String TAG, String msg) {
		if(isDebug && msg != null) {
			Log.e(TAG, msg);
		}
    }
	/**
	 * Like the one-argument form, but logs under the caller's tag.
	 */
	public static void e(String TAG, Exception e) {
		if(isDebug && e != null && e.getMessage() != null) {
			Log.e(TAG, "", e);
		}
    }
    /**
     * w, i, d and v share one pattern: each logs at its own priority when isDebug is on and msg is
     * not null.
     */
    public static void w(String TAG, String msg) {
		if(isDebug && msg != null) {
			Log.w(TAG, msg);
		}
    }
    public static void i(String TAG, String msg) {
		if(isDebug && msg != null) {
			Log.i(TAG, msg);
		}
    }
    public static void d(String TAG, String msg) {
		if(isDebug && msg != null) {
			Log.d(TAG, msg);
		}
    }
    public static void v(String TAG, String msg) {
    	if(isDebug && msg != null) {
    		Log.v(TAG, msg);
		}
    }
    
    
    //////////////////////////////////////////////////////////////
    // Device Info
    //////////////////////////////////////////////////////////////
    
    public static void printDeviceInfo(String TAG, Context context) {
    	// config is used for the screen-size switch, while the orientation test below reads the
    	// configuration again.
    	final Configuration config = context.getResources().getConfiguration();
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    	//Display Class 를 통해 해상도 알아오기
    	Display display = windowManager.getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	// getMetrics fills dm in place, so widthPixels and heightPixels give the display size in
    	// pixels for the current orientation.
    	display.getMetrics(dm);

    	//가로 해상도
    	int width = dm.widthPixels;
    	//세로 해상도
    	int height = dm.heightPixels;
    	boolean landscape = false;
    	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		landscape = true;
    	}

    	// This line logs under the tag "Trace" rather than the caller's TAG.
    	Trace.d("Trace", "application domain: " + Defines.getDomain());
    	Trace.d(TAG, "Model:"+ Build.MODEL.toString() + " SDK Version:" + Build.VERSION.SDK_INT);
    	Trace.d(TAG, "orientation:" + ((landscape == true) ? "landscape" : "potrait"));
    	Trace.d(TAG, "width:" + width + " height:" + height);
    	Trace.d(TAG, "density:" + dm.density +" dpi:" + dm.densityDpi + " xDpi:" + dm.xdpi + " yDpi:" + dm.ydpi);

        // screenLayout packs several fields into one int; masking keeps only the size class. Any
        // size not listed, such as undefined, logs nothing because there is no default case.
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	            Trace.d(TAG, "screen layout:xlarge >> tablet !!");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        	Trace.d(TAG, "screen layout:large");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	        	Trace.d(TAG, "screen layout:normal");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	        	Trace.d(TAG, "screen layout:small");
	            break;
	    }
    }
}
