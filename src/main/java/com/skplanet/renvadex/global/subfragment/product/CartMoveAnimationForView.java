/*
 * An Animation that moves and shrinks a view inside a FrameLayout. On each frame it rewrites the
 * view's margins and size, blending from the values captured at construction toward a target
 * position and one eighth of the original size. move() builds the animation, gives it a 600 ms
 * duration and a decelerating interpolator, and starts it on the view.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class CartMoveAnimationForView extends Animation {
	View view;
	int startX;
	int startY;
	int startWidth;
	int startHeight;
	int toX;
	int toY;
	int toWidth;
	int toHeight;
	
	public static Animation move(View view, int toX, int toY) {
		Animation animation = new CartMoveAnimationForView(view, toX, toY);
		// This interpolator is replaced by the setInterpolator call below, so the motion uses
		// DecelerateInterpolator with factor 3.
		animation.setInterpolator(new AccelerateDecelerateInterpolator());		
		animation.setDuration(600);
		DecelerateInterpolator defaultInterpolator = new DecelerateInterpolator(3.0f);
		animation.setInterpolator(defaultInterpolator);

		view.startAnimation(animation);
		return animation;
	}
	
	public CartMoveAnimationForView(View v, int destX, int destY) {
		view = v;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		startX = params.leftMargin;
		startY = params.topMargin;
		startWidth = params.width;
		startHeight = params.height;
		// The size is cut by integer division; for example a 400×240 body ends at 50×30.
		toWidth = startWidth/8;
		toHeight = startHeight/8;
		toX = destX;
		toY = destY;
	}
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
    	// Each value is blended linearly at the interpolated fraction; for example startX 390 and
    	// toX 960 give a leftMargin of 675 at 0.5.
    	params.leftMargin  = (int)(startX+(toX-startX)*interpolatedTime);
    	params.topMargin  = (int)(startY+(toY-startY)*interpolatedTime);
    	params.width  = (int)(startWidth+(toWidth-startWidth)*interpolatedTime);
    	params.height  = (int)(startHeight+(toHeight-startHeight)*interpolatedTime);
		// Changing the LayoutParams fields has no visible effect until the view is laid out again.
		view.requestLayout();
    }
    
    @Override
    public boolean willChangeBounds() {
            return false;
    }
}
