/*
 * Reports soft keyboard visibility during measurement. It compares the height offered by the
 * parent with the display height minus the top of the visible frame. A shortfall over 128 pixels
 * counts as open. The listener, if set, is called on every measure pass, so it can receive the
 * same value many times.
 */
package com.skplanet.payment.elevenpay.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout{

    public LinearLayoutThatDetectsSoftKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OnSoftKeyboardListener listener;


    public interface OnSoftKeyboardListener {
        public void onKeyboardVisibilityChanged(boolean isOpened);
    }

    public void setListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // Any context that is not an Activity instance fails this cast with a ClassCastException.
        final Activity activity = (Activity)getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Example: screen 1920, top 72, proposed 1848 gives diff 0, which reports closed. A
        // proposed 1000 gives 848, over 128, which reports open.
        int diff = (screenHeight - statusBarHeight) - proposedheight;
        if (listener != null) {
        	listener.onKeyboardVisibilityChanged(diff>128);
        }
        // The listener runs before the normal measurement, which is left unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
