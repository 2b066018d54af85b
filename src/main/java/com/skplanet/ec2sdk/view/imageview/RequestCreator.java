/*
 * A fluent builder: load(url), then optionally placeholder() and fit(), then into(view). into
 * applies the fit flag, shows the cached file straight away when it exists, and otherwise resets
 * the view, shows the placeholder and registers a download with the manager.
 */
package com.skplanet.ec2sdk.view.imageview;

import java.io.File;

public class RequestCreator {

    private ImageManager mImageManager;
    private String mUrl;
    private int mPlaceHolderId = -1;
    private Boolean mFit = false;

    TalkPlusImageView mTarget;


    public RequestCreator(ImageManager imageManager, String url) {
        mImageManager = imageManager;
        mUrl = url;
    }

    public RequestCreator placeholder(int resId) {
        mPlaceHolderId = resId;
        return this;
    }

    public RequestCreator fit() {
        mFit = true;
        return this;
    }

    public void into(TalkPlusImageView imageView) {

        mTarget = imageView;
        mTarget.fit(mFit);

        String filePath = ImageManager.getFilePath(mUrl);

        File file = new File(filePath);

        // The cache hit skips init(). setAnimatedDrawable then reloads only if the path differs
        // from the one the view already holds.
        if (file.exists()) {
            mTarget.setAnimatedDrawable(filePath);
        } else {
            mTarget.init();
            mTarget.setImageResource(mPlaceHolderId);
            request();
        }

    }

    private void request() {

        if (mImageManager != null) {
            Request request = new Request(mImageManager, mUrl);
            mImageManager.insertRequest(mTarget, request);
        }

    }


}
