/*
 * Animates a view's FrameLayout height from its current layout-param height to a target over 600
 * ms, with strong deceleration and an optional listener.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class ProductImgMoveForView extends Animation {
    View v;
    int startY;
    int toY;

    public static Animation move(View v, int toY, AnimationListener listener) {
        Animation ani = new ProductImgMoveForView(v, toY);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(600);
        if(listener != null) {
            ani.setAnimationListener(listener);
        }

        // Replaces the interpolator set above, so DecelerateInterpolator(3) alone shapes the
        // motion.
        DecelerateInterpolator ac = new DecelerateInterpolator(3.0f);
        ani.setInterpolator(ac);

        v.startAnimation(ani);
        return ani;
    }

    public ProductImgMoveForView(View v, int toHeight) {
        this.v = v;

        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();
        // The start is the layout-param height, so it must be an explicit pixel value, not
        // MATCH_PARENT or WRAP_CONTENT.
        startY = l.height;
        toY = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();
        // For example, 300 to 900 at t 0.5 gives a height of 600.
        l.height = (int) (startY + ((toY - startY) * interpolatedTime));

        v.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
