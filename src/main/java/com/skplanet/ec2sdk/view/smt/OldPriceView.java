/*
 * Draws a price line as two strings on a canvas: a first value split into a bold head and a
 * regular tail, then a smaller gray second value with a horizontal line drawn through it. parse
 * reads both strings and calls resizeControl, which measures each segment with its Paint and sets
 * this view's layout size to fit them. onSizeChanged records the final size, and onDraw then
 * places each segment using the measured widths. Drawing depends on parse having filled the
 * strings and rects first.
 */
package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

public class OldPriceView extends TextView {
    /**
     * Filled by onSizeChanged; onDraw uses mHeight to place the first baseline and the line's
     * height, and mWidth as the line's end.
     */
    int mWidth = 0;
    int mHeight = 0;

    Paint mFirstBoldValPaint;
    Paint mSecondValPaint;
    Paint mFirstValPaint;

    /**
     * Text bounds from resizeControl; onDraw reuses their widths as x offsets, so they must match
     * the strings being drawn.
     */
    Rect mFirstBoldValRect;
    Rect mSecondValRect;
    Rect mFirstValRect;

    /**
     * Start of the R.string.tp_price text inside mFirstBoldVal, or -1 when absent; text before it
     * is bold and the rest regular.
     */
    int mBoldIndex = -1;

    /**
     * mMargin is the gap before the second value; mMarginRight only adds width at the end and is
     * not used for placement.
     */
    int mMargin;
    int mMarginRight;

    int mFirstMargin;

    String mFirstBoldVal;
    String mSecondVal;


    public OldPriceView(Context context){
        this(context,null);
    }

    public OldPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initMargin();
        initControl();
    }

    /**
     * Margins are given in dp and converted to pixels once, so they scale with screen density.
     */
    private void initMargin(){
        mFirstMargin = (int)DisplayUtils.dipToPixels(getContext(),0);
        mMargin = (int)DisplayUtils.dipToPixels(getContext(),6);
        mMarginRight = (int)DisplayUtils.dipToPixels(getContext(),2);
    }

    /**
     * Reads "a-val" and "b-val" and resizes; any exception, such as a missing key, is swallowed,
     * and the view keeps its previous values and size.
     */
    public void parse(JsonObject unitData){
        try{
            mFirstBoldVal = unitData.getString("a-val");
            mSecondVal = unitData.getString("b-val");

            resizeControl();
        }catch(Exception e){
        }
    }

    private void initControl(){
        mFirstBoldValPaint = new Paint();
        mSecondValPaint = new Paint();
        mFirstValPaint = new Paint();

        mFirstBoldValRect = new Rect(0,0,0,0);
        mSecondValRect = new Rect(0,0,0,0);
        mFirstValRect = new Rect(0,0,0,0);


        mFirstValPaint.setColor(DisplayUtils.getColor(getContext(),R.color.tp_text_color_default));
        mFirstValPaint.setTextSize(DisplayUtils.dipToPixels(getContext(), 14));
        mFirstValPaint.setAntiAlias(true);

        mFirstBoldValPaint.setColor(DisplayUtils.getColor(getContext(),R.color.tp_text_color_default));
        mFirstBoldValPaint.setTypeface(Typeface.create("",Typeface.BOLD));
        mFirstBoldValPaint.setTextSize(DisplayUtils.dipToPixels(getContext(), 14));
        mFirstBoldValPaint.setAntiAlias(true);


        mSecondValPaint.setColor(DisplayUtils.getColor(getContext(), R.color.textcolor_gray));
        mSecondValPaint.setTextSize(DisplayUtils.dipToPixels(getContext(), 11));
        mSecondValPaint.setAntiAlias(true);
    }

    /**
     * Splits the first value at mBoldIndex and measures the bold part and the regular part
     * separately, since they use different paints.
     */
    private void resizeControl(){
        mBoldIndex = mFirstBoldVal.indexOf(StringUtils.getResourceString(R.string.tp_price));

        if( mBoldIndex == -1){
            mFirstBoldValPaint.getTextBounds(mFirstBoldVal,0,mFirstBoldVal.length(), mFirstBoldValRect);
        }else{
            mFirstBoldValPaint.getTextBounds(mFirstBoldVal, 0, mBoldIndex, mFirstBoldValRect);
            mFirstValPaint.getTextBounds(mFirstBoldVal, mBoldIndex, mFirstBoldVal.length(), mFirstValRect);
        }

        // The second rect is measured only for a non-empty value; otherwise it keeps its earlier
        // bounds, which start as all zero.
        if(!TextUtils.isEmpty(mSecondVal))
            mSecondValPaint.getTextBounds(mSecondVal, 0, mSecondVal.length(), mSecondValRect);

        // Height is only the bold part's bounds height; width adds every segment plus both
        // margins, e.g. 0 + 80 + 20 + 50 + 12 + 4 = 166 px when 6 dp and 2 dp come to 12 and 4 px.
        int h  = mFirstBoldValRect.height();
        int w  = mFirstMargin + mFirstBoldValRect.width() + mFirstValRect.width() + mSecondValRect.width()  + mMargin + mMarginRight;

        // The view sizes itself with LinearLayout params and a fixed 4 dp top margin, so it
        // expects a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
        params.topMargin = (int)DisplayUtils.dipToPixels(getContext(), 4);

        this.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth  = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFirstBoldVal == null)
            return;


        // Both parts of the first value share a baseline 3 px above the bottom; the regular tail
        // starts right after the bold head's measured width.
        if( mBoldIndex < 0)
            canvas.drawText(mFirstBoldVal,mFirstMargin,mHeight - 3,mFirstBoldValPaint);
        else{
            canvas.drawText(mFirstBoldVal.substring(0, mBoldIndex),mFirstMargin,mHeight - 3,mFirstBoldValPaint);
            canvas.drawText(mFirstBoldVal.substring(mBoldIndex, mFirstBoldVal.length()),mFirstMargin + mFirstBoldValRect.width(), mHeight - 3, mFirstValPaint);
        }

        if(!TextUtils.isEmpty(mSecondVal)) {
            // The second value's baseline is its own bounds height, aligning its glyphs to the top
            // of the view.
            canvas.drawText(mSecondVal, mFirstMargin + mFirstBoldValRect.width() + mFirstValRect.width() + mMargin, mSecondValRect.height(), mSecondValPaint);
            // The line runs at half height from where the second value starts to the right edge,
            // drawn with the bold paint's color.
            canvas.drawLine(mFirstMargin + mFirstBoldValRect.width() + mFirstValRect.width() + mMargin, mHeight/2 , mWidth , mHeight/2,mFirstBoldValPaint);
        }

    }
}
