/*
 * Pulses a view over 1000 ms while fading it out, then sets it GONE when the animation ends.
 * Unlike LikeFadeAnimationForView, it changes setScaleX/Y instead of layout params, so the view's
 * layout size never changes.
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

public class LikeFadeAnimationForView2 extends Animation {
    View v;
    int startX;
    int startY;
    int startWidth;
    int startHeight;

    public static Animation move(final View v) {
        Animation ani = new LikeFadeAnimationForView2(v);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(1000);
        DecelerateInterpolator ac = new DecelerateInterpolator(2.0f);
        ani.setInterpolator(ac);

        // Hiding the view at the end keeps it fully transparent and out of layout instead of
        // leaving it in place.
        ani.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
        
        v.startAnimation(ani);
        return ani;
    }

    public LikeFadeAnimationForView2(View v) {
        this.v = v;

        // The cast requires FrameLayout.LayoutParams, or construction throws ClassCastException.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();
        startX = l.leftMargin;
        startY = l.topMargin;
        startWidth = l.width;
        startHeight = l.height;
    }

    @TargetApi(11)
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A triangle wave that is 0 at both ends and peaks at 0.5 mid-way; times 0.6 it peaks at
        // 0.3. For example, t 0.25 gives 0.15, so scale is 1.15.
        float scale2 = 0.5f - Math.abs(0.5f - interpolatedTime);
        scale2 *= 0.6f;
        
        float scale = 1.00f + scale2;
        
        float alpha = 1.00f - (1.00f * interpolatedTime);

        // Below API 11 nothing visibly changes until the view goes GONE at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setScaleX(scale);
            v.setScaleY(scale);
            
            v.setAlpha(alpha);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
