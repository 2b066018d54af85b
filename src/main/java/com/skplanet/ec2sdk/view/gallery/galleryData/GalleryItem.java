/*
 * A serializable record of one media item: id, paths, names, MIME type, time, size, optional
 * dimensions and UUID, plus a checked flag. The four constructors differ only in whether
 * width/height and UUID are set; when they are not, those fields keep 0 and null. compareTo
 * supplies the order that AlbumData passes to Collections.sort.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

import java.io.Serializable;

public class GalleryItem implements Serializable, Comparable<GalleryItem> {

    private long mId;
    private String mRootPath;
    private String mFileName;
    private String mMimeType;
    private long mTime;
    private boolean mIsChecked;
    private int mMediaType;
    private long mFileLength;
    private String mFileNameOriginal;

    private String mThumbId = "";
    private int mWidth = 0;
    private int mHeight = 0;
    private DataMessage mDataMessage;
    /**
     * Selection number, with -1 meaning none; setChecked(false) resets it to -1.
     */
    private int mSelNum = -1;
    private boolean mIsServerFileDelivery = false;
    private int mOrientation;
    /**
     * Order values of 0 or less make compareTo skip the order tier.
     */
    private long mOrder = 0;
    private boolean mIsEdited = false;
    private String mUUID = null;

    public GalleryItem() {

    }

    /**
     * Every constructor starts the item unchecked.
     */
    public GalleryItem(long id, String rootPath, String filename, String originalFileName, String mimeType, long time,
                       int mediaType, long filelength) {
        this.mId = id;
        this.mRootPath = rootPath;
        this.mFileName = filename;
        this.mMimeType = mimeType;
        this.mTime = time;
        this.mIsChecked = false;
        this.mMediaType = mediaType;
        this.mFileLength = filelength;
        this.mFileNameOriginal = originalFileName;
    }

    public GalleryItem(long id, String rootPath, String filename, String originalFileName, String mimeType, long time,
                       int mediaType, long filelength, int width, int height) {
        this.mId = id;
        this.mRootPath = rootPath;
        this.mFileName = filename;
        this.mMimeType = mimeType;
        this.mTime = time;
        this.mIsChecked = false;
        this.mMediaType = mediaType;
        this.mFileLength = filelength;
        this.mFileNameOriginal = originalFileName;
        this.mWidth = width;
        this.mHeight = height;
    }

    public GalleryItem(long id, String rootPath, String filename, String originalFileName, String mimeType, long time,
                       int mediaType, long filelength, String uuid) {
        this.mId = id;
        this.mRootPath = rootPath;
        this.mFileName = filename;
        this.mMimeType = mimeType;
        this.mTime = time;
        this.mIsChecked = false;
        this.mMediaType = mediaType;
        this.mFileLength = filelength;
        this.mFileNameOriginal = originalFileName;
        this.mUUID = uuid;
    }

    public GalleryItem(long id, String rootPath, String filename, String originalFileName, String mimeType, long time,
                       int mediaType, long filelength, String uuid, int width, int height) {
        this.mId = id;
        this.mRootPath = rootPath;
        this.mFileName = filename;
        this.mMimeType = mimeType;
        this.mTime = time;
        this.mIsChecked = false;
        this.mMediaType = mediaType;
        this.mFileLength = filelength;
        this.mFileNameOriginal = originalFileName;
        this.mWidth = width;
        this.mHeight = height;
        this.mUUID = uuid;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getUuid() {
        return mUUID;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public long getId() {
        return mId;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Checking leaves mSelNum as it is; only unchecking clears it.
     */
    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
        if (!isChecked) {
            mSelNum = -1;
        }
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getTime() {
        return mTime;
    }

    public long getFileLength() {
        return mFileLength;
    }

    public void setThumbId(String thumbId) {
        mThumbId = thumbId;
    }

    public String getOriginalFileName() {
        return mFileNameOriginal;
    }

    private String mSrcPath;

    public void setSrcPath(String path) {
        mSrcPath = path;
    }

    public String getSrcPath() {
        return mSrcPath;
    }


    /**
     * The first tier applies only when both orders are positive and sorts them ascending: this=2
     * against another=5 returns -1, so 2 comes first. Otherwise, when both items have a
     * DataMessage, they sort by its date descending. Otherwise they sort by time descending:
     * this=100 against another=200 returns 1, so the item with time 200 comes first. An item with
     * a positive order compared with one whose order is 0 falls through to the later tiers.
     */
    @Override
    public int compareTo(GalleryItem another) {
        if (another.mOrder > 0 && this.mOrder > 0) {
            return (another.mOrder < this.mOrder) ? 1 : (another.mOrder == this.mOrder) ? 0 : -1;
        } else if (this.mDataMessage != null && another.mDataMessage != null) {
            return (another.mDataMessage.getDate() > this.mDataMessage.getDate()) ? 1
                    : (another.mDataMessage.getDate() == this.mDataMessage.getDate()) ? 0 : -1;
        }
        return (another.getTime() > this.getTime()) ? 1 : (another.getTime() == this.getTime()) ? 0 : -1;
    }
}
