package com.skplanet.ec2sdk.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emoticon in chat text: its drawable, of the given size, stands on the text's line and keeps the line as high
 * as the text's font makes it.
 */
public class TalkPlusDrawableSpan extends ImageSpan {
    private final int mSize;
    private final Paint.FontMetricsInt mFontMetrics;

    public TalkPlusDrawableSpan(Drawable drawable, int verticalAlignment, int size, Paint.FontMetricsInt fontMetrics) {
        super(drawable, verticalAlignment);
        mSize = size;
        mFontMetrics = fontMetrics;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null && mFontMetrics != null) {
            fm.ascent = mFontMetrics.ascent;
            fm.descent = mFontMetrics.descent;
            fm.top = mFontMetrics.top;
            fm.bottom = mFontMetrics.bottom;
        }
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        int transY = bottom - (bottom - top + mSize) / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
