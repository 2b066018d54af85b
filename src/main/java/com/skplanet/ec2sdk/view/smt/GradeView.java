/*
 * Draws five star bitmaps chosen from a numeric grade, followed by a text label, in a row 18dp
 * tall. parse reads the grade and label from JSON. onMeasure sizes the row from the star width and
 * the label's bounds, and onDraw draws the stars and then the label to their right.
 */
package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;

/**
 * 평점 (★ ★ ★) (문구)를 출력하는 View
 */
public class GradeView extends View {

    private static final int sNumStars = 5;
    /**
     * Size of one star, taken from the full-star bitmap and used for all three bitmaps.
     */
    private int mDrawableWidth, mDrawableHeight;

    private Bitmap mEmptyStar;
    private Bitmap mHalfStar;
    private Bitmap mFullStar;
    private String mText = "";

    private int mTextLeftMargin = 0;
    private int mHeight = 0;
    private double mGrade = 0.; // 별 갯수
    private TextPaint mTextPaint = new TextPaint();

    // AT_MOST이면 별과 문구 너비만큼 측정
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside AT_MOST the width follows the parent's spec, but the height is always forced to
        // exactly mHeight (18dp).
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            Rect rect = getTextRect(mText, mText.length());

            // 별은 고정 5개 사용
            int width = mDrawableWidth * sNumStars + rect.width() + rect.left + mTextLeftMargin;

            setMeasuredDimension(width, mHeight);
        } else {

            int heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightSpec);
        }
    }

    public GradeView(Context context) {
        this(context, null);
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mHeight = ViewUtil.dp2px(context, 18);
        mTextLeftMargin = ViewUtil.dp2px(context, 4);

        mFullStar = BitmapFactory.decodeResource(getResources(), R.drawable.img_star1);
        mHalfStar = BitmapFactory.decodeResource(getResources(), R.drawable.img_star3);
        mEmptyStar = BitmapFactory.decodeResource(getResources(), R.drawable.img_star2);

        mDrawableHeight = mFullStar.getHeight();
        mDrawableWidth = mFullStar.getWidth();

        mTextPaint.setColor(DisplayUtils.getColor(getContext(), R.color.textcolor_gray));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(ViewUtil.dp2px(13));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Reads 'val' as a decimal grade, defaulting to 0.0 when absent, and 'txt' as the label.
     * Returns false if either read or the number parse throws. A grade parsed before such a
     * failure is kept.
     */
    public boolean parse(JsonObject jsonObject) {
        boolean isParse = true;
        try {
            String val = jsonObject.getString("val", "0.0");
            mGrade = Double.parseDouble(val);
            mText = jsonObject.getString("txt");
        } catch (Exception ex) {
            isParse = false;
            ex.printStackTrace();
        }
        return isParse;
    }

    /**
     * Picks the bitmap for a star index from how much of the grade lies beyond that index. A
     * remainder of 1 or more gives a full star. A smaller fraction gives an empty star below 0.3,
     * a half star below 0.7, and a full star otherwise. Example for grade 3.5: indices 0–2 are
     * full, index 3 (0.5) is half and index 4 is empty. Grade 3.2 shows index 3 empty, and grade
     * 3.8 shows it full.
     */
    private Bitmap getBitmapAt(int index) {

        Bitmap bitmap;

        if(index >= mGrade) {
            bitmap = mEmptyStar;

        } else if (index < mGrade) {

            float testByGrade = (float)(mGrade - index);

            if (testByGrade < 1.0f) {

                if (testByGrade < 0.3) {
                    bitmap = mEmptyStar;
                } else if (testByGrade < 0.7) {
                    bitmap = mHalfStar;
                } else {
                    bitmap = mFullStar;
                }
            } else {
                bitmap = mFullStar;
            }
        } else {
            bitmap = mFullStar;
        }
        return bitmap;
    }

    public Rect getTextRect(String text, int length) {
        Rect rect = new Rect();
        mTextPaint.getTextBounds(text, 0, length, rect);
        return rect;
    }

    /**
     * Draws the stars from x = 0, each vertically centred in mHeight, and returns the x just past
     * the last star, where the label starts.
     */
    public int drawGrade(Canvas canvas) {
        int left = 0;
        int top = (mHeight - mDrawableHeight) / 2;
        Bitmap bitmap;
        for (int i = 0; i < sNumStars; i++) {
            bitmap = getBitmapAt(i);
            canvas.drawBitmap(bitmap, left, top, null);
            left += mDrawableWidth;
        }
        return left;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int textLeft = drawGrade(canvas);

        if (!TextUtils.isEmpty(mText)) {
            // Centres the label vertically using the bounds of its first character. The baseline
            // works out to (mHeight - h) / 2 - rect.top, which puts that glyph's top edge at
            // (mHeight - h) / 2.
            Rect textRect = getTextRect(mText, 1);
            int textTop = (mHeight - textRect.height()) / 2 + textRect.height() - textRect.bottom;
            canvas.drawText(mText, textLeft + mTextLeftMargin, textTop, mTextPaint);
        }
    }
}
