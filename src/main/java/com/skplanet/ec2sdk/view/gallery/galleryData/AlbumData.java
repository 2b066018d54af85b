/*
 * Static store of gallery data. makeGalleryData asks MediaManager to fill the folder list from the
 * content resolver, then merges each folder's items into one list sorted by GalleryItem.compareTo.
 * It then publishes that list as mSelectedItemList, which the getters read. Calling init or
 * clearAlbumData during loading sets mIsLoading to false, and the load stops at its next check
 * without publishing. The getters return null, zero or an empty list while nothing is published.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

import com.skplanet.ec2sdk.Conf;

import java.util.Collections;

public class AlbumData {

    private static GalleryFolderList mAlbumList = new GalleryFolderList();
    static GalleryItemList mItemList = new GalleryItemList();


    private static boolean mIsLoading = false;

    /**
     * The fresh lists are created first, so the clear that follows empties the new lists and
     * leaves the old objects untouched.
     */
    public static void init() {
        mIsLoading = false;
        if (mAlbumList != null)
            mAlbumList = new GalleryFolderList();
        if (mItemList != null)
            mItemList = new GalleryItemList();
        clearAlbumData();
    }

    /**
     * Empty the data of the value
     */
    public static void clearAlbumData() {
        // Resetting the flag here is what makes a makeGalleryData still running return early at
        // its next check.
        mIsLoading = false;
        if (mAlbumList != null)
            mAlbumList.clear();
        if (mItemList != null)
            mItemList.clear();
        synchronized (AlbumData.class) {
            mSelectedItemList = null;
        }
    }

    /**
     * Read gallery data
     */
    public static void makeGalleryData(GalleryType galleyType) {
        mIsLoading = true;
        if (galleyType == GalleryType.Photo || galleyType == GalleryType.All) {
            MediaManager.getFolderList(Conf.getMainContext().getContentResolver(), mAlbumList);
            // A false flag here means init or clearAlbumData ran during the folder query, so the
            // method returns before merging anything.
            if (!mIsLoading)
                return;
        }

        // Each pass sorts what has been merged so far before it appends the next folder; the sort
        // after the loop then orders the whole list.
        for (GalleryFolder each : mAlbumList) {
            if (mIsLoading) {
                Collections.sort(mItemList);
                mItemList.addAll(each.getGalleryItemList());
            } else {
                return;
            }
        }
        mItemList.setIsConnected(true);
        Collections.sort(mItemList);
        // The same list object is published that later appends and clears would modify.
        mSelectedItemList = mItemList;
        mIsLoading = false; // Closed the loading
    }

    /**
     * Items currently shown in the gallery
     */
    static GalleryItemList mSelectedItemList = null;

    public static int getGalleryItemCount() {
        synchronized (AlbumData.class) {
            if (mSelectedItemList != null)
                return mSelectedItemList.size();

            return 0;
        }
    }

    /**
     * An index outside 0 to size-1, or no published list, gives null instead of an exception.
     */
    public static GalleryItem getGalleryItem(int location) {
        if (mSelectedItemList != null && location >= 0 && location < mSelectedItemList.size()) {
            return mSelectedItemList.get(location);
        } else {
            return null;
        }
    }

    /**
     * Null entries are skipped rather than counted.
     */
    public static int getSelectedGalleryItemCount() {
        int selectedItemCount = 0;
        if (mSelectedItemList != null) {
            int gallerySize = mSelectedItemList.size();
            for (int location = 0; location < gallerySize; location++) {
                GalleryItem item = mSelectedItemList.get(location);
                if (item == null)
                    continue;
                if (item.isChecked()) {
                    selectedItemCount++;
                }
            }
        }
        return selectedItemCount;
    }

    /**
     * Returns a new list of the checked items in display order. If the scan throws, the stack
     * trace is printed and the items gathered so far are returned.
     */
    public static GalleryItemList getSelectedGalleryItemList() {
        GalleryItemList list = new GalleryItemList();
        if (mSelectedItemList != null) {
            try {
                for (int i = 0; i < mSelectedItemList.size(); i++) {
                    GalleryItem item = mSelectedItemList.get(i);
                    if (item.isChecked())
                        list.add(item);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public enum GalleryType {
        Photo, All
    }
}
