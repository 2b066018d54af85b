/*
 * An ImageView whose setImageBitmap shows the given bitmap, with rounded corners, as the view's
 * background.
 */
package com.renvadex.review.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvadex.review.Trace;
import com.renvadex.review.util.PhotoReviewUtils;

public class PhotoReviewRoundImageView extends ImageView{


	public PhotoReviewRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoReviewRoundImageView(Context context){
		super(context);
	}

	public PhotoReviewRoundImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * The bitmap passes through PhotoReviewUtils.createRoundedCornerBitmap with 3 as its second
	 * argument. super.setImageBitmap is not called, so the foreground image stays unchanged, and
	 * failures are only logged.
	 */
	@Override
	public void setImageBitmap(Bitmap bm){
		try{
			Bitmap bmpRounded = PhotoReviewUtils.createRoundedCornerBitmap(bm, 3);
			this.setBackgroundDrawable(new BitmapDrawable(bmpRounded));
		}catch(Exception e){
			Trace.e("PhotoReviewRoundImageView", e);
		}
	}
}
