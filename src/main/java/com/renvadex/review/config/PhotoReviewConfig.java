/*
 * Static path and domain settings for photo review. A Context given once through init chooses
 * app-private cache folders; without it, the external storage root is used.
 */
package com.renvadex.review.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoReviewConfig {

	/**
	 * Stays null until init is called, and every path method checks it.
	 */
	static Context context;

    public static void init(Context pContext) {
        context = pContext;
    }

	public static Object getDomain(){
		return "m.shop.example";
	}
	
    public static String getCacheDir(){
        // Without init, falls back to the external storage root.
        if(context == null){
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    	File dir = context.getExternalCacheDir();
    	// getExternalCacheDir returns null when external storage is unavailable, so the internal
    	// cache is used instead.
    	if(dir == null){
    		dir = context.getCacheDir();
    	}
    	return dir.getAbsolutePath();
    }
    public static String getPictureDir(){

    	String whatDir = "";
    	String tempSD = "";
    	File file = null;

    	// The DCIM branch runs only if the constant is null. Both branches create the folder if
    	// needed and return it with a trailing "/".
    	if(Environment.DIRECTORY_PICTURES != null ) {
    		whatDir = Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_PICTURES ).toString();
    		file = new File( whatDir );
    		if( !file.exists() ){
    			file.mkdirs();
    		}

    		tempSD = whatDir + "/";
    	} else {
    		whatDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM ).toString();
    		file = new File( whatDir );
    		if( !file.exists() ){
    			file.mkdirs();
    		}

    		tempSD = whatDir + "/";
    	}

        return tempSD;
    }

	public static String getSharedPhotoReviewDir() {
		// Uses the internal cache directory rather than the external one, unlike getCacheDir.
		return context==null ? Environment.getExternalStorageDirectory().getAbsolutePath():context.getCacheDir().getAbsolutePath() ;
	}
}
