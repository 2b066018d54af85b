/*
 * An ImageView that carries a page position index and a social-photo flag. On devices older than
 * Ice Cream Sandwich it can skip one layout pass: setImageDrawable sets a flag when the new
 * drawable has the same intrinsic size as the old one. The next requestLayout call reads that flag
 * and then clears it. The position starts at -1 and is changed only through setPosition.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 이미지의 페이지상 포지션을 가지고 있기위한 커스텀 뷰
 */
public class PositionedImageView extends ImageView {
    private static final String TAG = PositionedImageView.class.getSimpleName();

    Context context;

    /**
     * Stays -1 until setPosition assigns a value, so callers can tell an unassigned view from
     * position 0.
     */
    int position = -1;

    boolean isSocialPhoto = false;

    float hRatio = 1.0f;
    boolean isSizeChanged = false;

    public PositionedImageView(Context context) {
        super(context);
        this.context = context;
    }

    public PositionedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PositionedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setSocialPhoto(boolean isSizeChangable) {
        this.isSocialPhoto = isSizeChangable;
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (this.isSocialPhoto) {
            getMeasuredWidth();
        }
    }

    /**
     * Written only by setImageDrawable on pre-ICS devices. The next requestLayout call clears it
     * whether or not the request was skipped, so at most one request is dropped per drawable swap.
     */
    private boolean mIgnoreNextRequestLayout = false;

    public void setImageDrawable(Drawable newDrawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // < ICS
            Drawable oldDrawable = getDrawable();
            // Sizes are compared only for a real swap between two distinct non-null drawables. In
            // every other case the flag keeps its current value.
            if (oldDrawable != null && newDrawable != null && oldDrawable != newDrawable) {
                final int oldDrawableWidth = oldDrawable.getIntrinsicWidth();
                final int oldDrawableHeight = oldDrawable.getIntrinsicHeight();
                final int newDrawableWidth = newDrawable.getIntrinsicWidth();
                final int newDrawableHeight = newDrawable.getIntrinsicHeight();
                // Same intrinsic size means the layout does not change, so the next request can be skipped
                mIgnoreNextRequestLayout = oldDrawableHeight == newDrawableHeight && oldDrawableWidth == newDrawableWidth;
            }
        }
        // The flag must already be set before this call, because it is meant to suppress a layout
        // request made while the superclass installs the drawable.
        super.setImageDrawable(newDrawable);
    }

    @Override
    public void requestLayout() {
        if (!mIgnoreNextRequestLayout) {
            super.requestLayout();
        }
        mIgnoreNextRequestLayout = false;
    }

}
