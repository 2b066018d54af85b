/*
 * A transparent, full-screen dialog that cycles a loading bar inside a centred body view. In full
 * mode it then shows a check mark and flies the body toward the cart button in the top bar. show()
 * calls loading(), which posts loadingRunnable on the body view; that runnable reposts itself
 * every 100 ms for as long as the dialog is showing. In full mode, loadingFinished runs after 1000
 * ms: it stops the loop, plays a heart animation, and after 800 ms moves the body to the cart
 * button. A further 1000 ms later it dismisses the dialog and refreshes the cart count.
 * setFullAnimation must be called before show, because loading reads the flag only once.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CartAnimationDialog extends Dialog {
	private boolean isFullAnimation = false;
	public CartAnimationDialog(Context context) {
		super(context, R.style.SmallPopup);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.cart_animation);
		View root = findViewById(R.id.root);
		// The root is sized to the screen height minus the status bar, so that it fills the window
		// area below the status bar.
		root.getLayoutParams().width = FlexScreen.getInstance().getScreenWidth();
		root.getLayoutParams().height = FlexScreen.getInstance().getScreenHeight()-FlexScreen.getInstance().getStatusBarHeight();
		View v = findViewById(R.id.body);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		// The body is centred through its margins, which assumes the layout gives it a pixel width
		// and height; for example a screen width of 1080 and a body width of 300 give leftMargin
		// 390.
		params.leftMargin = FlexScreen.getInstance().getScreenWidth()/2 - params.width/2;
		params.topMargin = FlexScreen.getInstance().getScreenHeight()/2 - params.height/2;
        // When the dialog is cancelled, isShowing becomes false and loadingRunnable stops
        // reposting itself.
        setCancelable(true);
        isFullAnimation = false;
	}
	
	public void setFullAnimation(boolean isFull) {
		isFullAnimation = isFull;
	}
	
	@Override
	public void show() {
		super.show();
		loading();
	}
	
	/**
	 * Step counter for the bar position; it is never reset, so it keeps counting across later
	 * shows of the same dialog.
	 */
	int index = 0;
	public void loading() {
		try {
			View v = findViewById(R.id.body);
			// In full mode the bar starts after 100 ms and the finish sequence runs at 1000 ms;
			// otherwise the bar starts after 300 ms and cycles until the dialog is dismissed.
			if(isFullAnimation) {
				v.postDelayed(loadingRunnable, 100);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							loadingFinished();
						}catch(Exception e) {
							Trace.e(e);
						}
					}
				}, 1000);
			} else {
				v.postDelayed(loadingRunnable, 300);
			}
		}catch(Exception e) {
			Trace.e(e);
		}
	}
	
	// 다이얼로그가 보이는 동안 로딩바 위치를 100ms마다 순환시킨다
	Runnable loadingRunnable = new Runnable() {
		public void run() {
			try {
				if(isShowing()) {
					View loadingbar = findViewById(R.id.loadingbar);
					FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) loadingbar.getLayoutParams();
					// index%8 gives eight positions spaced four units of Mobile11stApplication.dp1
					// apart; for example index 9 maps to step 1 and index 15 to step 7, the lowest
					// position.
					l.topMargin = Mobile11stApplication.dp1*4*(index++%8);
					loadingbar.requestLayout();
					
					View v = findViewById(R.id.body);
					v.postDelayed(this, 100);
				}
			}catch(Exception e) {
				Trace.e(e);
			}
		}
	};
	
	public void loadingFinished() {
		try {
					ImageView check = ((ImageView)findViewById(R.id.check));
					check.setImageResource(R.drawable.dp_check_blue_thin);
					findViewById(R.id.loadingbar).setVisibility(View.GONE);
					
					final View cartBody = findViewById(R.id.body);
					// Stopping the loop keeps the hidden bar from being re-laid out while the body
					// moves.
					cartBody.removeCallbacks(loadingRunnable);
					HeartAnimationForView.move(cartBody);
					cartBody.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								int[] xy = new int [2];
								// The target is the cart button's window position, shifted right
								// by 3/5 of its width and raised by the status bar height to match
								// this dialog's coordinates; for example a button at x 900 with
								// width 100 gives a target x of 960.
								View cartBtn = HBComponentManager.getInstance().getGnbTop().findViewById(R.id.rightButtonCart);
								cartBtn.getLocationInWindow(xy);
								CartMoveAnimationForView.move(cartBody, xy[0]+cartBtn.getWidth()*3/5, xy[1]-FlexScreen.getInstance().getStatusBarHeight());
								cartBody.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											cartBody.postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														HeartAnimationForView.move(cartBody);
														cartBody.postDelayed(new Runnable() {
															@Override
															public void run() {
																dismiss();
															}
														}, 300);
													} catch(Exception e) {
														Trace.e(e);
														CartAnimationDialog.this.dismiss();
													}
												}
											}, 300);
											// Dismissal and the cart count refresh happen 1000 ms
											// after the move begins.
											CartAnimationDialog.this.dismiss();
											Intro.instance.updateGnbCartCount();
										}catch(Exception e) {
											Trace.e(e);
										}
									}
								}, 1000);
							}catch(Exception e) {
								Trace.e(e);
							}
						}
					}, 800);
					
				
		}catch(Exception e) {
			Trace.e(e);
		}
	}
}
