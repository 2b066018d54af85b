/*
 * Draws thin divider lines and margin bands over a FrameLayout row of a grid. Callers set flags
 * with showLine, showSideLine, setPadding and setTopBottomMargin. Both onDraw and dispatchDraw
 * read those fields and paint the same shapes: a bottom line just above the bottom margin, a
 * one-line border down each side inset by padding, and background bands across the top and bottom
 * margins. initColor makes the three paints on the first draw pass and they are reused after that.
 */
package com.skplanet.renvadex.global.gird;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.pui.PuiFrameLayout;

import skt.tmall.mobile.util.Trace;

public class GridViewRow extends FrameLayout {

    /**
     * Horizontal inset in pixels for the bottom and side lines; the margin bands ignore it and
     * span the full width.
     */
    int padding = 0;

    boolean bottomLine = true;

    /**
     * When set, this wins over bottomLine, and the bottom line is painted in the darker gray
     * instead of the light one.
     */
    boolean lastBottomLine = false;

    boolean isPui = false;

    boolean sideLine = true;

    /**
     * Margin values go through PuiFrameLayout.getPx before drawing, and only values above zero
     * paint a band.
     */
    int topMargin = 0, bottomMargin = 0;

    Rect thisRect = null;

    Paint paint_lightgray = null;

    Paint paint_darkgray = null;

    Paint paint_bg = null;

    public GridViewRow(Context context) {
        super(context);
    }

    public GridViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLine(boolean value, boolean value2, boolean isPui) {
        this.isPui = isPui;

        bottomLine = value;
        lastBottomLine = value2;
    }

    /**
     * Clears lastBottomLine and isPui, so after the three-argument overload this call drops the
     * darker line and shows a light one only when value is true.
     */
    public void showLine(boolean value) {
        bottomLine = value;
        this.lastBottomLine = false;
        this.isPui = false;
    }

    public void showSideLine(boolean value) {
        sideLine = value;
    }

    /**
     * Only stores the inset used for drawing; it does not change the view's layout padding, so
     * children keep their positions.
     */
    public void setPadding(int value) {
        padding = value;
    }

    public void setTopBottomMargin(int top, int bottom) {
        topMargin = top;
        bottomMargin = bottom;
    }

    /**
     * Each paint is created once and kept, so later draw passes allocate nothing new.
     */
    private void initColor() {
        if (paint_lightgray == null) {
            paint_lightgray = new Paint();
            paint_lightgray.setColor(Color.parseColor("#f4f4f4"));
        }

        if (paint_darkgray == null) {
            paint_darkgray = new Paint();
            paint_darkgray.setColor(Color.parseColor("#d1d1d6"));
        }

        if (paint_bg == null) {
            paint_bg = new Paint();
            paint_bg.setColor(Color.parseColor("#e3e3e8"));
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            initColor();

            // The bottom line sits directly above the bottom margin band: for a height of 100 and
            // getPx(bottomMargin) of 10, posy is 90 and the line fills from 90 minus dp1 up to 90.
            int posy = getHeight() - PuiFrameLayout.getPx(bottomMargin);

            if (lastBottomLine) {
                canvas.drawRect(0 + padding, posy - Mobile11stApplication.dp1, getWidth() - padding, posy,
                        paint_darkgray);
            } else if (bottomLine) {
                canvas.drawRect(0 + padding, posy - Mobile11stApplication.dp1, getWidth() - padding, posy,
                        paint_lightgray);
            }

            // Side lines are drawn before the margin bands, so the bands paint over them inside
            // the top and bottom margins.
            if (sideLine) {
                canvas.drawRect(0 + padding, 0, Mobile11stApplication.dp1 + padding, getHeight(), paint_lightgray);
                canvas.drawRect(getWidth() - Mobile11stApplication.dp1 - padding, 0, getWidth() - padding,
                        getHeight(), paint_lightgray);
            }

            if (topMargin > 0) {
                canvas.drawRect(0, 0, getWidth(), PuiFrameLayout.getPx(topMargin), paint_bg);
            }

            if (bottomMargin > 0) {
                canvas.drawRect(0, getHeight() - PuiFrameLayout.getPx(bottomMargin), getWidth(), getHeight(),
                        paint_bg);
            }

        } catch (Exception e) {
            // Any exception is logged and the rest of this pass is skipped rather than breaking
            // the view's drawing.
            Trace.e(e);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Running the same drawing after super.dispatchDraw puts the lines above the child views,
        // which would otherwise cover what the onDraw pass painted.
        super.dispatchDraw(canvas);

        try {
            initColor();

            int posy = getHeight() - PuiFrameLayout.getPx(bottomMargin);

            if (lastBottomLine) {
                canvas.drawRect(0 + padding, posy - Mobile11stApplication.dp1, getWidth() - padding, posy,
                        paint_darkgray);
            } else if (bottomLine) {
                canvas.drawRect(0 + padding, posy - Mobile11stApplication.dp1, getWidth() - padding, posy,
                        paint_lightgray);
            }

            if (sideLine) {
                canvas.drawRect(0 + padding, 0, Mobile11stApplication.dp1 + padding, getHeight(), paint_lightgray);
                canvas.drawRect(getWidth() - Mobile11stApplication.dp1 - padding, 0, getWidth() - padding,
                        getHeight(), paint_lightgray);
            }

            if (topMargin > 0) {
                canvas.drawRect(0, 0, getWidth(), PuiFrameLayout.getPx(topMargin), paint_bg);
            }

            if (bottomMargin > 0) {
                canvas.drawRect(0, getHeight() - PuiFrameLayout.getPx(bottomMargin), getWidth(), getHeight(),
                        paint_bg);
            }

        } catch (Exception e) {
            Trace.e(e);
        }

    }

}
