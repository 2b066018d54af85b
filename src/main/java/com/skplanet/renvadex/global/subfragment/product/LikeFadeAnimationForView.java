/*
 * Grows a view from 100% to 170% of its layout-param width and height while fading its alpha from
 * 1 to 0 over 1000 ms. Each frame rewrites the FrameLayout params and requests layout.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class LikeFadeAnimationForView extends Animation {
    View v;
    int startX;
    int startY;
    int startWidth;
    int startHeight;

    public static Animation move(View v) {
        Animation ani = new LikeFadeAnimationForView(v);
        // This interpolator is replaced a few lines down, so only DecelerateInterpolator(2) shapes
        // the motion.
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(1000);
        DecelerateInterpolator ac = new DecelerateInterpolator(2.0f);
        ani.setInterpolator(ac);

        v.startAnimation(ani);
        return ani;
    }

    public LikeFadeAnimationForView(View v) {
        this.v = v;

        // The view must use FrameLayout.LayoutParams with explicit pixel sizes, which serve as the
        // 100% base for scaling.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();
        startX = l.leftMargin;
        startY = l.topMargin;
        startWidth = l.width;
        startHeight = l.height;
    }

    @TargetApi(11)
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At interpolatedTime 0.5, scale is 1.35 and alpha 0.5, so a 200 px width becomes 270 px.
        float scale = 1.00f + (0.70f * interpolatedTime);
        float alpha = 1.00f - (1.00f * interpolatedTime);
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();

        // Below API 11 only the size changes, because View.setAlpha is missing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setAlpha(alpha);
        }

        l.width = (int) (startWidth * scale);
        l.height = (int) (startHeight * scale);

        v.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
