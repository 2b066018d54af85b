/*
 * Draws three centred text lines from a JSON string over a coupon background: a 28dp white middle
 * line, a 14dp black line above it and a 12dp white line below it. parse stores the strings and
 * measures their bounds, and onDraw places each line using those bounds.
 */
package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponView extends View {

    private Paint topPaint = new Paint();
    private Paint middlePaint = new Paint();
    private Paint bottomPaint = new Paint();

    private Rect topTextBound = new Rect();
    private Rect middleTextBound = new Rect();
    private Rect bottomTextBound = new Rect();

    private String top,middle,bottom;

    public CouponView(Context context) {
        this(context, null);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background is set once the view has a size and again on every later size change.
        setBackgroundResource(R.drawable.tp_chat_new_coupon);
    }

    private void initPaint() {

        topPaint.setColor(DisplayUtils.getColor(getContext(), R.color.tp_black));
        topPaint.setAntiAlias(true);
        int testSizeTop = (int)DisplayUtils.dipToPixels(getContext(), 14);
        topPaint.setTextSize(testSizeTop);

        middlePaint.setColor(DisplayUtils.getColor(getContext(), R.color.tp_white));
        middlePaint.setAntiAlias(true);
        int testSizeMiddle = (int)DisplayUtils.dipToPixels(getContext(), 28);
        middlePaint.setTextSize(testSizeMiddle);

        bottomPaint.setColor(DisplayUtils.getColor(getContext(), R.color.tp_white));
        bottomPaint.setAntiAlias(true);
        int testSizeBottom = (int)DisplayUtils.dipToPixels(getContext(), 12);
        bottomPaint.setTextSize(testSizeBottom);
    }

    /**
     * Expects an object with string keys top, middle and bottom. A missing key throws
     * JSONException, which is caught and printed. In that case the bounds are not recomputed, and
     * any keys read before the failing one keep their new values.
     */
    public void parse(String value) {
        try {
            JSONObject object = new JSONObject(value);
            top = object.getString("top");
            middle = object.getString("middle");
            bottom = object.getString("bottom");
            calTextBounds();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The measured bounds feed onDraw's centring. All three strings must be set, or length()
     * throws.
     */
    private void calTextBounds() {
        middlePaint.getTextBounds(middle, 0, middle.length(), middleTextBound);
        topPaint.getTextBounds(top, 0, top.length(), topTextBound);
        bottomPaint.getTextBounds(bottom, 0, bottom.length(), bottomTextBound);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0 ;
        int y = 0;
        if (!TextUtils.isEmpty(middle)) {
            // middle is centred horizontally. Its baseline is placed so its text box is vertically
            // centred, then raised 5 px. Example: a view height of 100 and a text height of 30
            // give y = 35 + 30 = 65, so the text is drawn at 60.
            x = (getWidth() - middleTextBound.width()) / 2;
            y = (getHeight() - middleTextBound.height()) / 2 + middleTextBound.height();
            canvas.drawText(middle, x, y - 5, middlePaint);
        }
        // top is drawn the middle text's height plus 4dp above y, and bottom 4dp plus its own
        // height below y. Both depend on y, which stays 0 when middle is empty.
        if (!TextUtils.isEmpty(top)) {
            canvas.drawText(top, (getWidth() - topTextBound.width()) / 2, y - middleTextBound.height() - DisplayUtils.dipToPixels(getContext(), 4), topPaint);
        }
        if (!TextUtils.isEmpty(bottom)) {
            canvas.drawText(bottom, (getWidth() - bottomTextBound.width()) / 2, y + DisplayUtils.dipToPixels(getContext(), 4) + bottomTextBound.height(), bottomPaint);
        }
    }
}
