/*
 * Keeps bitmaps in an LRU cache keyed by string, with the size limit counted in whatever unit the
 * subclass's sizeOf returns. containsKey counts a key only when its bitmap is present and not
 * recycled, and it removes recycled entries it finds. clear empties the cache, and also empties
 * the soft-reference map when Conf.HAS_HONEYCOMB is set.
 */
package com.skplanet.ec2sdk.view.gallery.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;

public class FileCache extends LruCache <String, Bitmap> {
    Context mContext;
    private ReusableBitmapSoftRef mReusableBitmapSoftRef;

    public FileCache(Context context, int maxSize) {
        super(maxSize);
        mContext = context;
        mReusableBitmapSoftRef = new ReusableBitmapSoftRef(30);
    }
    
    /**
     * LruCache.get also marks the entry as most recently used, so even a membership check changes
     * eviction order.
     */
    public boolean containsKey(String key) {
        if(!TextUtils.isEmpty(key)) {
            Bitmap bmp = this.get(key);
            if(bmp != null) {
                if(!bmp.isRecycled()) {
                    return true;
                } else {
                    this.remove(key);
                }
            }
        }
        return false;
    }

    public void clear() {
        evictAll();
        
        if(Conf.HAS_HONEYCOMB)
            try {
                mReusableBitmapSoftRef.clear();
            } catch (Exception e) {
            }
    }
}
