/*
 * Slides a panel in or out by animating its right and top FrameLayout margins, while fading a
 * separate background view between clear and half-opaque black. The static move helper builds the
 * animation, gives it a 300 ms decelerating curve and starts it on the panel. The constructor
 * reads the current margins as start values, so the panel must already have
 * FrameLayout.LayoutParams.
 */
package com.skplanet.renvadex.global.global.anim;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;

public class MoveAnimationForTabOrder extends Animation {

    int startX, startY, toX, toY;

    View view, bg;
    boolean isOpen = false;

    public static Animation move(View anchor, View anchorbg, boolean isOpen) {
        Animation ani = new MoveAnimationForTabOrder(anchor, anchorbg, isOpen);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setDuration(300);
        anchor.startAnimation(ani);
        return ani;
    }

    public MoveAnimationForTabOrder(View anchor, View anchorbg, boolean isOpen) {
        this.view = anchor;
        this.bg = anchorbg;

        this.isOpen = isOpen;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) anchor.getLayoutParams();
        this.startX = lp.rightMargin;
        this.startY = lp.topMargin;

        toX = 0;
        if (isOpen) {
            // Opening targets a spot dp140 below Intro.instance.getGnbY(); closing sends the top
            // edge one full screen height above zero, so the panel ends off screen.
            toY = Intro.instance.getGnbY() + Mobile11stApplication.dp140;
        } else {
            toY = -FlexScreen.getInstance().getScreenHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

        lp.rightMargin = (int) (startX + (toX - startX) * interpolatedTime);
        lp.topMargin = (int) (startY + (toY - startY) * interpolatedTime);

        // background dims up to half opacity black
        float alpha = isOpen ? interpolatedTime : 1 - interpolatedTime;
        // Alpha rises when opening and falls when closing; at interpolatedTime 0.5 it gives
        // 0.5*0.5*255 = 63.75, cast to 63, hex 3f, color #3f000000, and it never exceeds 7f.
        String hex_value = Integer.toHexString((int) (0.5f * alpha * 255f));
        // Values below 16 give a single hex digit, so the leading zero keeps the string at the
        // eight digits an ARGB color needs.
        if (hex_value.length() == 1)
            hex_value = "0" + hex_value;
        int color = Color.parseColor("#" + hex_value + "000000");
        bg.setBackgroundColor(color);

        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
