/*
 * Shows a price string in a TextView, turning digit-only text into a formatted price whose last
 * character gets its own color and size. parse sets that color and size from JSON and should run
 * before setText, since setText reads them when it builds the spans. onDraw retries the draw later
 * if the text layout overflows the stack.
 */
package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.DisplayUtils;

public class PriceView extends TextView {

    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    /**
     * Style for the final character of a formatted price; 0 until parse runs.
     */
    int unitSize = 0;
    int unitColor = 0;

    public PriceView(Context context){
        this(context,null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Falls back to "#333333" and 12 when the keys are missing; a color string Color.parseColor
     * cannot read throws, is only printed, and leaves the fields unchanged.
     */
    public void parse(JsonObject unitData){
        try{
            String colorString = unitData.getString("unit_color","#333333");
            unitColor = Color.parseColor(colorString);
            unitSize = unitData.toInt("unit_size",12);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A StackOverflowError during drawing is caught; on API 17 and up the view asks to redraw
        // again after 100 ms instead of crashing.
        try {
            super.onDraw(canvas);
        }catch(StackOverflowError e){
            if(Build.VERSION.SDK_INT > 16)
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                },100);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty text and the literal "undefined" both clear the view.
        if(TextUtils.isEmpty(text))
            super.setText("",type);
        else{

            String s = text.toString();
            if(s.equals("undefined"))
                super.setText("",type);
            else{
                // Only pure digit strings are formatted, e.g. "15000" goes through
                // R.string.tp_price_format1 as an int; digits beyond the int range make parseInt
                // throw NumberFormatException.
                Boolean isDigitsOnly = TextUtils.isDigitsOnly(s);
                if( isDigitsOnly )
                    s = String.format(getContext().getString(R.string.tp_price_format1),Integer.parseInt(s));

                // On API 16 and below the string is set plainly, without spans.
                if( Build.VERSION.SDK_INT <= 16){
                    super.setText(s,type);
                } else {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
                    if (isDigitsOnly) {
                        // Both spans cover just the last character of the formatted string, from
                        // s.length() - 1 to s.length(); the size is unitSize in dp.
                        stringBuilder.setSpan(new ForegroundColorSpan(unitColor), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new AbsoluteSizeSpan((int) DisplayUtils.dipToPixels(getContext(), unitSize)), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    super.setText(stringBuilder, type);
                }

            }
        }
    }
}
