/*
 * Keeps a synchronized map from string keys to soft references to bitmaps, which lets the garbage
 * collector reclaim those bitmaps under memory pressure. The constructor stores a count in mMax,
 * and clear empties the map.
 */
package com.skplanet.ec2sdk.view.gallery.file;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReusableBitmapSoftRef {
    private int mMax = 0;
    private Map<String, SoftReference<Bitmap>> mMap;
    
    public ReusableBitmapSoftRef(int stackCount) {
        mMax = stackCount;
        mMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }
    
    
    public void clear() {
        mMap.clear();
    }

}
