/*
 * Hosts a caller-supplied view in a full-screen, untitled dialog with a transparent background and
 * a left-right slide animation, and passes the back key on to that view when it implements
 * OnKeyCallback.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.skplanet.renvadex.global.R;

import skt.tmall.mobile.util.Trace;

public class CustomScheduleViewDialog extends Dialog {

	Context mContext;
	View mView;

	public interface OnDialogCallback {
		public void onSelected(Object item, boolean isPopUp);
		public void onClose();
	}
	
	@Override
	public void onBackPressed() {
		try {
			// The view is told first, and the dialog then closes through super even if that call
			// throws, since the exception is only logged.
			if(mView instanceof OnKeyCallback) {
				((OnKeyCallback)mView).onBackPressed();
			}
		} catch (Exception e) {
			Trace.e("CustomScheduleViewDialog", e);
		}
		super.onBackPressed();
	}
	
	public CustomScheduleViewDialog(Context context, View view) {
		super(context);
		mContext = context;
		mView = view;
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(view);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation_LeftRight;
		setCancelable(true);
	}
	
	public interface OnKeyCallback {
		public void onBackPressed();
	}
}
