/*
 * Plays a 150 ms pulse on a view inside a FrameLayout by rewriting its layout params each frame,
 * growing it to 1.25 times its size and back while moving its margins so it stays centred. move
 * builds and starts the animation, and the constructor captures the starting geometry.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class HeartAnimationForView extends Animation{
    
    View v;
    int startX, startY;
    int startWidth, startHeight;
    
    public static Animation move(View view){
        Animation ani = new HeartAnimationForView(view);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(150);
        view.startAnimation(ani);
        return ani;
    }
    
    /**
     * If a pulse on the view is still running, its recorded geometry is reused, so rapid taps
     * don't start from an enlarged size.
     */
    public HeartAnimationForView(View v){
        this.v = v;
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)v.getLayoutParams();
        startX = l.leftMargin; startY = l.topMargin;
        startWidth = l.width; startHeight = l.height;
        Animation prev = v.getAnimation();
        if (prev instanceof HeartAnimationForView && !prev.hasEnded()) {
            HeartAnimationForView p = (HeartAnimationForView)prev;
            startX = p.startX; startY = p.startY;
            startWidth = p.startWidth; startHeight = p.startHeight;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Scale goes from 1 to 1.25 at the midpoint and back to 1; at the peak a 100-pixel-wide
        // view is 125 wide, its left margin 12.5 smaller before truncation.
        float scale = 1f + 0.5f*(0.5f-Math.abs(interpolatedTime-0.5f));
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)v.getLayoutParams();
        l.leftMargin = (int)(startX - (startWidth*scale-startWidth)/2);
        l.topMargin = (int)(startY - (startHeight*scale-startHeight)/2);
        l.width = (int)(startWidth*scale);
        l.height = (int)(startHeight*scale);
        v.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

}
