/*
 * Builds the animations for popup browsers: a horizontal slide in from or out to the right edge,
 * and fades loaded from animation resources.
 */
package skt.tmall.mobile.popupbrowser;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

public class SPopupBrowserAnimation {
    public static Animation inFromRightAnimation() {
        Animation inFromRight = null;

        // Moves from one parent width to the right back to 0 over 600 ms; a DecelerateInterpolator
        // factor of 3 starts fast and settles slowly. Y stays at 0.
        inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(600);
        inFromRight.setInterpolator(new DecelerateInterpolator(3.0f));

        return inFromRight;
    }

    public static Animation outToRightAnimation() {
        Animation outToRight = null;

        // Mirror of the slide-in, from 0 to one parent width, with the same timing.
        outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(600);
        outToRight.setInterpolator(new DecelerateInterpolator(3.0f));

        return outToRight;
    }

    public static Animation showDialogAlphaAnimation() {
        // Loaded with Intro.instance as the context, so it must be set before either fade is
        // requested.
        return AnimationUtils.loadAnimation(Intro.instance, R.anim.alpha_show);
    }

    public static Animation hideDialogAlphaAnimation() {
        return AnimationUtils.loadAnimation(Intro.instance, R.anim.alpha_hide);
    }
}
