/*
 * Shows one image fitted to the page and zooms it with a pinch. init builds the image and progress
 * views and the scale detector, and must run before any other call. loadImage then fetches through
 * Picasso from a url, a local file, or the server's image url. Loading, setImageBitmap and each
 * scale step all end in fit(), which rebuilds the image matrix from the current zoom mScale.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.utils.HttpUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * One page of the photo viewer: the image fitted to the page, zoomed with two fingers, and a progress bar while it
 * loads. Images come from a url, a local file, or the chat server's image store by file name.
 */
public class PinchViewer extends FrameLayout {
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom on top of the fitted size, kept between 1 (fitted) and 4.
     */
    private float mScale = 1.0f;

    public PinchViewer(Context context) {
        super(context);
    }

    public PinchViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(PhotoViewerActivity activity) {
        mImageView = new ImageView(activity);
        // MATRIX lets fit() place and scale the image itself.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(activity);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running zoom by this step's factor and clamps it. At 3.5 with a
                // factor of 1.5 the result is 5.25, which becomes 4.
                mScale = Math.max(1.0f, Math.min(4.0f, mScale * detector.getScaleFactor()));
                fit();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScaleDetector != null) mScaleDetector.onTouchEvent(event);
        // Returning true claims the gesture from its first touch, so the detector keeps getting
        // the later moves.
        return true;
    }

    public void loadImage(String fileName, int width, int height) {
        displayProgressBar(true);
        Picasso picasso = Picasso.with(getContext());
        com.squareup.picasso.RequestCreator request;
        // Checked in this order: a url is loaded as given, then an existing file on disk, and
        // anything else is treated as a name in the server's image store.
        if (HttpUtils.isUrlType(fileName)) {
            request = picasso.load(fileName);
        } else if (new File(fileName).exists()) {
            request = picasso.load(new File(fileName));
        } else {
            request = picasso.load(Conf.getDownloadImageUrl(fileName));
        }
        request.into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                displayProgressBar(false);
                // A newly loaded image starts fitted, whatever the zoom of the previous one.
                mScale = 1.0f;
                fit();
            }

            @Override
            public void onError() {
                setDefaultImage();
            }
        });
    }

    public void setImageBitmap(String fileName, Bitmap bitmap, int type) {
        mImageView.setImageBitmap(bitmap);
        mScale = 1.0f;
        fit();
    }

    public void setDefaultImage() {
        displayProgressBar(false);
        // The placeholder shows at its own size in the centre. fit() switches back to MATRIX for
        // the next real image.
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mImageView.setImageResource(R.drawable.tp_border_default_profile);
    }

    public void displayProgressBar(boolean show) {
        if (mProgressBar != null) mProgressBar.setVisibility(show ? VISIBLE : GONE);
    }

    /** Fits the image to the page, times the zoom, centred. */
    private void fit() {
        // Returns when there is no image or before layout, when the width is still 0 and a matrix
        // would collapse the image.
        if (mImageView.getDrawable() == null || getWidth() == 0) return;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        RectF src = new RectF(0, 0, mImageView.getDrawable().getIntrinsicWidth(), mImageView.getDrawable().getIntrinsicHeight());
        Matrix matrix = new Matrix();
        // Scales uniformly so the whole image fits and is centred. A 1000x500 image on a 500x800
        // page scales by 0.5 to 500x250 and moves down 275.
        matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Applies the zoom around the page centre, so a zoom of 2 keeps the centre in place and
        // doubles the size.
        matrix.postScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
        mImageView.setImageMatrix(matrix);
    }

    public void onDestroy() {
        // Cancels a load still in flight, so its callback does not fire after the page is gone.
        Picasso.with(getContext()).cancelRequest(mImageView);
        mImageView.setImageDrawable(null);
    }
}
