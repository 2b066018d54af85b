/*
 * Builds translate animations that slide a view in from the right, in from the bottom, or out to
 * the bottom. Offsets are fractions of the parent's size. Each call returns a new 200 ms animation
 * with an accelerating interpolator.
 */
package com.renvadex.review.photo;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PhotoReviewCustomAnimation
{
	public static Animation inFromRightAnimation()
	{

		// X starts one parent width to the right (+1.0) and ends at 0, with no vertical movement,
		// so the view ends where it was laid out.
		Animation inFromRight = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
																			);
		inFromRight.setDuration(200);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation inFromBottomAnimation()
	{

		Animation inFromBottom = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,   0.0f
																			);
		inFromBottom.setDuration(200);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	public static Animation outToBottomAnimation()
	{

		// Y moves from 0 to +1.0 parent height, so the view ends one full parent height below its
		// laid-out position.
		Animation outFromBottom = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f
																			);
		outFromBottom.setDuration(200);
		outFromBottom.setInterpolator(new AccelerateInterpolator());
		return outFromBottom;
	}
}
