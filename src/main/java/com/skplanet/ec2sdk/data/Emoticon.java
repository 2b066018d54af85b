/*
 * Represents an emoticon as a content key plus a drawable resource id, and turns it into a Bitmap
 * or Drawable through the shared bitmap cache that FileManager exposes, keyed by the content
 * string. getBitmap creates that cache if it is absent, decodes the resource on a miss, and stores
 * only non-null results. equals compares content strings alone.
 */
package com.skplanet.ec2sdk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.skplanet.ec2sdk.view.gallery.file.FileManager;

public class Emoticon {

    String prefix = "resize_";
    private String mContent = "";
    private int mResID = -1;

    @Override
    public boolean equals(Object o) {
        // Two emoticons count as equal when their content strings match; resource ids are ignored.
        Emoticon emoticon = (Emoticon) o;
        if (mContent == null)
            return false;
        return mContent.equals(emoticon.getContent());
    }

    /**
     * make a bitmap
     */
    private Bitmap createBitmap(Context context) {
        // Uses mResID, which stays -1 until setResID is called. The result can be null, and
        // getBitmap checks for that.
        return BitmapFactory.decodeResource(context.getResources(), mResID);
    }


    /**
     * get a Bitmap from Cache, creating and caching it if absent
     */
    public Bitmap getBitmap(Context context) {
        // The cache is created here on demand, so callers need not call FileManager.init first.
        if (FileManager.getBitmapCache() == null) {
            FileManager.init();
        }
        Bitmap bitmap;
        // On a miss the bitmap is decoded from resources. A null decode is not cached, so the next
        // call tries again.
        if (!FileManager.getBitmapCache().containsKey(mContent)) {
            bitmap = createBitmap(context);
            if (bitmap != null)
                FileManager.getBitmapCache().put(mContent, bitmap);
        } else {
            bitmap = FileManager.getBitmapCache().get(mContent);
        }

        return bitmap;
    }

    public Drawable getDrawable(Context context) {
        // Each call builds a new Drawable over the same cached Bitmap.
        return new BitmapDrawable(getBitmap(context));
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getResID() {
        return mResID;
    }

    public void setResID(int resID) {
        mResID = resID;
    }
}
