/*
 * Animates a view's height by rewriting its layout height on every animation frame, moving from
 * the height the view has at the first frame to a target height. start builds, configures and
 * launches the animation. resize writes a height into the layout params and requests layout; each
 * frame uses it, and callers also use it for instant changes.
 */
package com.skplanet.renvadex.global.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DrawerResizeAnimation extends Animation {
    int toHeight = -1;
    int startHeight = -1;
    View view;

    public static Animation start(View view, int toHeight, AnimationListener listener, long duration) {
        Animation ani = new DrawerResizeAnimation(view, toHeight);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(duration);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

        return ani;
    }

    public static void resize(View view, int height) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = height;
        view.requestLayout();
    }

    public DrawerResizeAnimation(View view, int toHeight) {
        this.view = view;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The start height is read on the first frame rather than in the constructor, so it
        // matches the view's height when the animation actually runs; -1 means not read yet.
        if( startHeight == -1 ) {
            startHeight = view.getHeight();
        }

        // Linear blend by interpolated time, e.g. start 200, target 500, time 0.5 gives 350.
        int to = (int) (startHeight + (toHeight - startHeight) * interpolatedTime);
        resize(view, to);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
