/*
 * Draws one tab of the reorder grid: a frame holding an inset background view and a centred text
 * view. A mode number and the selected state set its look. TabOrderView positions it by
 * FrameLayout margins, which getMarginX, getMarginY and setMarginXY read and write, and moves it
 * to a slot through moveTo.
 */
package com.skplanet.renvadex.global.subfragment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.anim.MoveAnimationForViewLeftMargin;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;

public class TabOrderViewItem extends FrameLayout {
    TouchEffectTextView tv = null;
    View insideBg = null;

    /**
     * 0 normal, 1 being dragged, 2 waiting to be dragged, 3 fixed, 4 still while another tab is
     * dragged. Only the mode methods set it.
     */
    int mode = 0;

    public TabOrderViewItem(Context context) {
        super(context);
        init(context);
    }

    public TabOrderViewItem(Context context, AttributeSet attrset) {
        super(context, attrset);
        init(context);
    }

    public void init(Context context) {
        tv = new TouchEffectTextView(context);
        insideBg = new View(context);
        addView(insideBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP|Gravity.LEFT));
        ((FrameLayout.LayoutParams) insideBg.getLayoutParams()).setMargins(Mobile11stApplication.dp8, Mobile11stApplication.dp8, Mobile11stApplication.dp8, Mobile11stApplication.dp8);

        addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setGravity(Gravity.CENTER);
        // Semi-transparent fill behind the whole cell, beneath the inset background.
        setBackgroundColor(Color.parseColor("#50ffffff"));
        modeNormal();
    }

    public void setText(String text) {
        tv.setText(text);

    }

    /**
     * Applies the selected style first, then lets the mode override it. Modes 1 and 2 replace both
     * color and typeface. Modes 3 and 4 replace only the color, so a selected tab in mode 3 keeps
     * its bold face in gray. Mode 0 leaves the selection style as it is.
     */
    private void updatTextState() {
        if(isSelected()) {
            tv.setTextColor(Color.parseColor("#f43142"));
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTextColor(Color.parseColor("#111111"));
            tv.setTypeface(Typeface.DEFAULT);
        }

        if(mode == 1) {
            tv.setTextColor(Color.parseColor("#f43142"));
            tv.setTypeface(null, Typeface.BOLD);
        } else if (mode == 2) {
            tv.setTextColor(Color.parseColor("#111111"));
            tv.setTypeface(Typeface.DEFAULT);
        } else if (mode == 3) {
            tv.setTextColor(Color.parseColor("#cccccc"));
        } else if (mode == 4) {
            tv.setTextColor(Color.parseColor("#cccccc"));
        }
    }
    public void modeNormal() {
        mode = 0;
        insideBg.setBackgroundDrawable(null);
        updatTextState();
    }

    public void modeMoving() {
        mode = 1;
        insideBg.setBackgroundResource(R.drawable.white_10_pressed);
        updatTextState();
    }
    public void modeWaitMoving() {
        mode = 2;
        insideBg.setBackgroundResource(R.drawable.white_10_normal);
        updatTextState();
    }
    public void modeIamNotMoving() {
        mode = 4;
        insideBg.setBackgroundResource(R.drawable.white_10_normal);
        updatTextState();
    }
    public void modeCantMoving() {
        mode = 3;
        // When the tab is selected, updatTextState sets bold again after this reset.
        tv.setTypeface(Typeface.DEFAULT);
        insideBg.setBackgroundDrawable(null);
        updatTextState();
    }
    /**
     * Overridden so that any change in selection refreshes the text style.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updatTextState();
    }

    /**
     * These cast the layout params to FrameLayout.LayoutParams, so the item must be a child of a
     * FrameLayout.
     */
    public int getMarginX() {
        return ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin;
    }
    public int getMarginY() {
        return ((FrameLayout.LayoutParams)getLayoutParams()).topMargin;
    }
    public void setMarginXY(int x, int y) {
        ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin = x;
        ((FrameLayout.LayoutParams)getLayoutParams()).topMargin = y;
        // Needed because changing the margin fields alone does not trigger a new layout pass.
        requestLayout();
    }
    /**
     * Passes the target margins to MoveAnimationForViewLeftMargin instead of setting them
     * directly.
     */
    public void moveTo(int x, int y) {
        MoveAnimationForViewLeftMargin.move(this, x, y);
    }
}
