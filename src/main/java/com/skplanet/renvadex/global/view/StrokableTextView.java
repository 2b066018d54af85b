/*
 * Draws a TextView with a horizontal line through its vertical middle, in the same color as the
 * text. The constructor takes the XML textColor, defaulting to black, and a 1 dp stroke width.
 * setTextColor keeps the line color in step, and onDraw paints the line over the text.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class StrokableTextView  extends TextView {

    /**
     * A one-entry attribute list, so index 0 in the obtained TypedArray is textColor.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.textColor };

    Paint strokePaint = new Paint();

    public StrokableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

        strokePaint.setColor(a.getColor(0, Color.BLACK));
        a.recycle();

        // One dp is converted to pixels and truncated to int: at density 2.0 this gives 2 px, at
        // 1.5 it gives 1 px.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        strokePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn after the text, so it sits on top, spanning the full width at half the
        // height.
        canvas.drawLine(0, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, strokePaint);
    }
}
