/*
 * Pairs one folder's item list with its path and name; GalleryFolderList indexes and searches
 * folders by that name.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

public class GalleryFolder {
    private GalleryItemList mGalleryItemList;
    private String mFolderName;
    private String mPath;

    public GalleryFolder(GalleryItemList galleryItemList, String path, String folder) {
        mGalleryItemList = galleryItemList;
        mPath = path;
        mFolderName = folder;
    }

    public GalleryItemList getGalleryItemList() {
        return mGalleryItemList;
    }

    public String getFolderName() {
        return mFolderName;
    }

    /**
     * Empties the shared list object and drops the reference, so getGalleryItemList returns null
     * afterwards; GalleryFolderList.clear calls this for each folder.
     */
    public void release() {
        if (mGalleryItemList != null) {
            mGalleryItemList.clear();
            mGalleryItemList = null;
        }
    }
}
