/*
 * Moves a view inside a FrameLayout by animating its left and top margins from their current
 * values to the given targets, over 300 ms with an accelerate-decelerate curve, and asks for a new
 * layout on each frame.
 */
package com.skplanet.renvadex.global.global.anim;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class MoveAnimationForViewLeftMargin extends Animation {

    int startX, startY, toX, toY;

    View view;

    public static Animation move(View anchor, int toX, int toY) {
        Animation ani = new MoveAnimationForViewLeftMargin(anchor, toX, toY);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(300);
        anchor.startAnimation(ani);
        return ani;
    }

    public MoveAnimationForViewLeftMargin(View anchor, int toX, int toY) {
        this.view = anchor;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) anchor.getLayoutParams();
        this.startX = lp.leftMargin;
        this.startY = lp.topMargin;

        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

        // Linear blend of start and target: with startX 0, toX 200 and interpolatedTime 0.25 the
        // margin is 50, and the int cast drops any fraction.
        lp.leftMargin = (int) (startX + (toX - startX) * interpolatedTime);
        lp.topMargin = (int) (startY + (toY - startY) * interpolatedTime);
        view.requestLayout();
    }

    /**
     * Returns false because the motion comes from layout changes; the transformation matrix is
     * left untouched.
     */
    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
