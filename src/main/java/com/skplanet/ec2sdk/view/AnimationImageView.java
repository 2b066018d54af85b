/*
 * An ImageView that starts its AnimationDrawable background as soon as it is constructed.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 배경으로 설정된 AnimationDrawable을 생성 시점에 바로 시작하는 ImageView
 */
public class AnimationImageView extends ImageView {

	/**
	 * Field initializers run after the super constructor returns, so getBackground() here already
	 * sees a background applied from XML attributes. Any other background, or none, leaves this
	 * null and nothing starts.
	 */
	AnimationDrawable mAnimationDrawable = getBackground() instanceof AnimationDrawable ? (AnimationDrawable) getBackground() : null;
	public AnimationImageView(Context context) {
		super(context);
		if (mAnimationDrawable != null) mAnimationDrawable.start();
	}

	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mAnimationDrawable != null) mAnimationDrawable.start();
	}

	public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (mAnimationDrawable != null) mAnimationDrawable.start();
	}

}
