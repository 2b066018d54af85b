/*
 * Plays a favorite-button effect inside a parent layout. A helper view found by id anim_action is
 * placed over the favorite button, grows while fading in, then snaps back to its start size and
 * position and turns invisible as the "on" button fades out. The constructor measures screen
 * positions of the button and the parent, so it must run after layout. move then starts the 800 ms
 * decelerating animation on the parent.
 */
package com.skplanet.renvadex.global.global.anim;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.R;

public class SubToolBarLikeAnimation extends Animation {

    int left, top, width, height;

    View btnFavorate, btnFavoriteOn, animAction;

    ViewGroup parent;

    public static Animation move(ViewGroup parent) {
        Animation ani = new SubToolBarLikeAnimation(parent);
        ani.setDuration(800);
        ani.setInterpolator(new DecelerateInterpolator());
        parent.startAnimation(ani);
        return ani;
    }

    public SubToolBarLikeAnimation(ViewGroup parent) {
        this.parent = parent;

        parent.clearAnimation();

        btnFavorate = parent.findViewById(R.id.btn_favorate);
        btnFavoriteOn = parent.findViewById(R.id.btn_favorate_on);
        // The "on" button starts hidden at full opacity; the first frame shows it and the last
        // phase fades it.
        btnFavoriteOn.setVisibility(View.GONE);
        btnFavoriteOn.setAlpha(1f);

        int[] xy1 = new int[2];
        btnFavorate.getLocationOnScreen(xy1);
        int w1x = xy1[0];
        int w1y = xy1[1];

        int[] xy2 = new int[2];
        parent.getLocationOnScreen(xy2);
        // w2x takes index 1, the parent's screen y, so top becomes the button's y relative to the
        // parent, while left stays the button's screen x with no parent offset.
        int w2x = xy2[1];

        left = w1x;
        top = w1y - w2x;

        animAction = parent.findViewById(R.id.anim_action);

        int sizePX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                parent.getResources().getDisplayMetrics());

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animAction.getLayoutParams();
        width = sizePX;
        height = sizePX;
        lp.setMargins(left, top, 0, 0);
        animAction.setAlpha(0);
        animAction.requestLayout();

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animAction.getLayoutParams();
        float leftxInterpolation = 0.8f;

        if (interpolatedTime < 0.01f) {
            btnFavoriteOn.setVisibility(View.VISIBLE);

            lp.width = width;
            lp.height = height;
            animAction.requestLayout();

        } else if (interpolatedTime <= leftxInterpolation) {
            // Up to 0.8 the box grows from zero to twice its base size. With a 64 px base, at 0.4
            // the factor is 1 and addW is 64; at 0.8 addW is 128 and left2 moves left by 32, which
            // keeps the box centered on the button.
            int addW = (int) (width * (2 * interpolatedTime / leftxInterpolation));
            int addH = (int) (height * (2 * interpolatedTime / leftxInterpolation));
            int left2 = left - (addW - width) / 2;
            int top2 = top - (addW - width) / 2;

            lp.width = addW;
            lp.height = addH;
            lp.setMargins(left2, top2, 0, 0);
            animAction.requestLayout();
            animAction.setAlpha(0.2f * interpolatedTime / leftxInterpolation);

        } else {
            // Over the last 0.2 the alpha falls by 5 per unit of time, so 0.9 gives 0.5 and 1.0
            // gives about 0.
            btnFavoriteOn.setAlpha(1f - ((interpolatedTime - leftxInterpolation) * 5f));

            lp.width = width;
            lp.height = height;
            lp.setMargins(left, top, 0, 0);
            animAction.requestLayout();
            animAction.setAlpha(0);

        }

    }

}
