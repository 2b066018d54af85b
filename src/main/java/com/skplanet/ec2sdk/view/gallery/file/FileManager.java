/*
 * Holds one process-wide bitmap cache, which init builds using the context from
 * Conf.getMainContext(). init must run before getBitmapCache or clearAllFileCache. Until then
 * getBitmapCache returns null, and clearAllFileCache catches and prints the resulting exception.
 */
package com.skplanet.ec2sdk.view.gallery.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.skplanet.ec2sdk.Conf;

public class FileManager {
    private static FileCache bitmapCache;
    public static Bitmap defaultImageCache = null;

    private static float CACHE_RARIO = 0.06f;

    private static final byte[] DECODE_TEMP_STORAGE = new byte[16 * 1024];

    static Context mContext;

    public static void init() {

        mContext = Conf.getMainContext();
        
        // The limit is in bytes to match sizeOf: a heap maximum of 268,435,456 bytes times 0.06
        // gives 16,106,127 bytes.
        bitmapCache = new FileCache(mContext,setMemCacheSizePresent(CACHE_RARIO)) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // RGB_565 bitmaps use 2 bytes per pixel, everything else is counted as 4
                int perPixel = 4;
                if (bitmap != null && bitmap.getConfig() != null 
                        && bitmap.getConfig().name() != null 
                        && bitmap.getConfig().name().equals(Bitmap.Config.RGB_565.name()))
                    perPixel = 2;
                // A 1000x800 bitmap counts 3,200,000 bytes in ARGB_8888 and 1,600,000 in RGB_565.
                return bitmap.getWidth() * bitmap.getHeight() * perPixel;
            }
        };
    }


    /**
     * The long heap size times a float gives a float, and Math.round(float) returns it as an int.
     */
    private static int setMemCacheSizePresent(float present) {
        // Cache size as a fraction of the maximum heap size
        return Math.round(Runtime.getRuntime().maxMemory() * present);
    }

    public static FileCache getBitmapCache() {
        return bitmapCache;
    }

    public static void clearAllFileCache() {
        try {
            bitmapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
