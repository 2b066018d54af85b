/*
 * Shows a full-screen, transparent, non-cancelable dialog that plays the grow-and-fade animation
 * on its like image as soon as it is shown, then dismisses itself after 1000 ms. That delay equals
 * the 1000 ms duration in LikeFadeAnimationForView.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;

import skt.tmall.mobile.util.Trace;

public class LikeAnimationDialog extends Dialog {

	public LikeAnimationDialog(Context context) {
		super(context, R.style.SmallPopup);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.like_animation_dialog);
		
		// Root size is the screen height minus the status bar, because the dialog has no title and
		// a transparent background.
		findViewById(R.id.root_view).getLayoutParams().width = FlexScreen.getInstance().getScreenWidth();
        findViewById(R.id.root_view).getLayoutParams().height = FlexScreen.getInstance().getScreenHeight() - FlexScreen.getInstance().getStatusBarHeight();
        
        View cartBody = findViewById(R.id.layer_background);
        
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) cartBody.getLayoutParams();
        // Centers layer_background from its fixed layout width and height; for example, a 1080 px
        // screen and a 300 px width give a leftMargin of 390.
        l.leftMargin = FlexScreen.getInstance().getScreenWidth()/2 - l.width/2;
        l.topMargin = FlexScreen.getInstance().getScreenHeight()/2 - l.height/2;

		// Back-press can't cancel the dialog; only the delayed dismiss closes it.
		this.setCancelable(false);
	}
	
	@Override
	public void show() {
		super.show();
		
		loadingFinished();
	}

	
	public void loadingFinished() {
		try {
			final View likeImgBig = findViewById(R.id.like_img_big);
			
			LikeFadeAnimationForView.move(likeImgBig);
			
			// The dismiss is posted on the animated view so it runs on the UI thread after the
			// animation's 1000 ms; failures, such as a window already gone, are only logged.
			likeImgBig.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						LikeAnimationDialog.this.dismiss();
					} catch (Exception e) {
						Trace.e(e);
					}
				}}, 1000);
			
		} catch (Exception e) {
			Trace.e(e);
		}
	}

}
