/*
 * Carries a date, read through getDate, that GalleryItem.compareTo can sort by.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

public class DataMessage {

    private static long mLastSendMessageTime = 0;

    public long getDate() {
        return mDate;
    }

    private long mDate;
}
