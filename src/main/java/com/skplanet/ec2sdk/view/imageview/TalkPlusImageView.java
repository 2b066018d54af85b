/*
 * An ImageView that plays an animated image file with android.graphics.Movie. setAnimatedDrawable
 * reads and decodes the file on a new thread, stores the loop duration and total play time, then
 * triggers a redraw and relayout. onDraw picks the frame from elapsed time modulo the duration and
 * keeps invalidating while within the total play time, or without end. Until a movie is set, plain
 * ImageView drawing shows the placeholder. fit() makes onMeasure derive the height from the width
 * by the movie's aspect ratio.
 */
package com.skplanet.ec2sdk.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TalkPlusImageView extends ImageView {


    /**
     * Means loop forever, both as the playTime argument and as the stored mTotalPlayTime.
     */
    private final int INFINITE = -1;



    String mImagePath;

    Movie mMovie;

    private long mStart;

    /**
     * Length of one loop in milliseconds. It is 0 after init() or when decoding fails.
     */
    long mDuration = -1;
    /**
     * mDuration times the requested loop count, or INFINITE.
     */
    long mTotalPlayTime;


    public TalkPlusImageView(Context context) {
        this(context, null);
    }

    private Boolean mFit = false;


    public TalkPlusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // Forces software rendering for this view from API 11 on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (null == mMovie) {

            super.onDraw(canvas);
        } else if (mDuration > 0) {
            long now = System.currentTimeMillis();

            // The modulo wraps elapsed time into one loop. Example: duration 800 ms and 2000 ms
            // elapsed give 2000 % 800 = 400, so the frame at 400 ms is drawn.
            int currentPlayTime = (int) ((now - mStart) % mDuration);


            drawGifFrame(canvas, currentPlayTime);

            // Stops the redraw loop once elapsed time passes the total, leaving the last drawn
            // frame. Example: 800 ms times 2 loops gives 1600, so no invalidate follows at 1700
            // ms.
            if (ifNeedInvalidate(now - mStart)) {
                this.invalidate();
            }

        } else {
            // A zero duration draws the first frame once and schedules no further redraws.
            drawGifFrame(canvas, 0);
        }

    }

    private void drawGifFrame(Canvas canvas, int playTime) {
        canvas.save();

        mMovie.setTime(playTime);

        // Width and height are scaled separately, so the aspect ratio holds only if the view was
        // sized to match, as fit() does.
        canvas.scale((float) this.getWidth() / (float) mMovie.width(), (float) this.getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0f, 0f);
        canvas.restore();
    }

    private boolean ifNeedInvalidate(long currentPlayTime) {
        return (mTotalPlayTime == INFINITE) || (currentPlayTime <= mTotalPlayTime);
    }

    /**
     * The empty path lets the next setAnimatedDrawable with any non-empty path reload. The null
     * movie returns drawing to the placeholder.
     */
    public void init() {
        mMovie = null;
        mStart = 0;
        mImagePath = "";
        mTotalPlayTime = 0;
        mDuration = 0;
    }

    public boolean setAnimatedDrawable(final String path, final int playTime) {


        if (path == null) {
            return false;
        }

        // The same path as the current one skips reloading. The old movie is cleared here, on the
        // UI thread that draws it; decoding runs on a new thread, and postInvalidate hands drawing
        // back to the UI thread.
        if (!path.equals(mImagePath)) {
            init();
            mImagePath = path;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    File file = new File(path);


                    try {
                        FileInputStream fis = new FileInputStream(file);
                        byte[] gifData = streamToBytes(fis);

                        if (gifData != null) {
                            mMovie = Movie.decodeByteArray(gifData, 0, gifData.length);
                            mDuration = mMovie != null ? mMovie.duration() : 0;
                            // Example: duration 800 ms and playTime 3 give 2400 ms.
                            mTotalPlayTime = (playTime == INFINITE) ? INFINITE : mDuration * playTime;
                            // Set after decoding so playback starts at frame 0 on the first draw.
                            mStart = System.currentTimeMillis();
                            postInvalidate();
                            // Measured again on the UI thread, so fit() sizes the height to the movie.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    requestLayout();
                                }
                            });
                        }

                    } catch (FileNotFoundException e) {
                        // Only a missing file lands here. Read errors or running out of memory
                        // make streamToBytes return null, which leaves the placeholder in place.
                        e.printStackTrace();
                    }

                }
            };

            thread.start();
        }


        return true;
    }

    private byte[] streamToBytes(InputStream is) {

        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Uses >= 0, so a zero-length read keeps looping instead of ending.
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
        return os.toByteArray();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFit && mMovie != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            double bitmapWidth = mMovie.width();
            double bitmapHeight = mMovie.height();
            // Example: width 300 and a 150x100 movie give scale 2 and height 200.
            double scale = width / bitmapWidth;
            int newHeight = (int) Math.floor(bitmapHeight * scale);
            setMeasuredDimension(width, newHeight);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Takes effect on the next measure. into() calls it before the image loads.
     */
    public void fit(Boolean bFit) {
        mFit = bFit;
    }

    /**
     * Plays the file in an endless loop; the returned flag is not used.
     */
    public void setAnimatedDrawable(String filePath) {
        if (setAnimatedDrawable(filePath, INFINITE)) {

        }
    }
}
