/*
 * Draws a custom alert layout on top of AlertDialog. The setters only store titles, messages,
 * button labels, listeners, gravities and weights in fields, and onCreate reads them to fill the
 * views, hide unused rows and wire the buttons. Setters therefore have to run before the dialog is
 * first shown. A button click reports to GAOnClickListener, calls the stored DialogInterface
 * listener with this dialog, then dismisses it.
 */
package skt.tmall.mobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

public class CustomDialog extends AlertDialog {

	private TouchEffectTextView mOkButton;
	private TouchEffectTextView mCancelButton;
	private TextView mTitleView;
	private TextView mContentView1;
	private TextView mContentView2;
	private DialogInterface.OnClickListener mOkClickListener;
	private DialogInterface.OnClickListener mCancelClickListener;

	private String mTitle;
	private String mOk, mCancel;
	private String mContext1, mContext2;
	private int mOkBtnWeight = 1;
	private int mCancelBtnWeight = 1;
	private boolean bOkBtnBold = false;
	/**
	 * Points at this dialog so the anonymous view listeners can pass it to the DialogInterface
	 * listeners.
	 */
	private CustomDialog custom;
	private int mContentView1Gravity = Gravity.CENTER;
	private int mContentView2Gravity = Gravity.CENTER;

	public CustomDialog(Context context) {
		super(context);
		// Must run before setContentView in onCreate. It removes the default title bar, so the
		// layout's own title row is the only one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		custom = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		// Dims what is behind the dialog to half strength.
		getWindow().getAttributes().dimAmount = 0.5f;

		setContentView(R.layout.custom_dialog);

		mTitleView = (TextView) findViewById(R.id.title);
		mContentView1 = (TextView) findViewById(R.id.text1);
		mContentView2 = (TextView) findViewById(R.id.text2);
		mCancelButton = (TouchEffectTextView) findViewById(R.id.btnCancel);
		mOkButton = (TouchEffectTextView) findViewById(R.id.btnOK);

		// A null or empty title hides both the title view and its divider.
		if (mTitle == null || "".equals(mTitle)) {
			mTitleView.setVisibility(View.GONE);
			findViewById(com.skplanet.ec2sdk.R.id.title_divider).setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			findViewById(com.skplanet.ec2sdk.R.id.title_divider).setVisibility(View.VISIBLE);
			mTitleView.setText(mTitle);
		}

		mContentView1.setText(mContext1);
		mContentView1.setGravity(mContentView1Gravity);

		// The sub-message row is shown only when its text is non-empty, using its own gravity.
		if (mContext2 == null || "".equals(mContext2)) {
			mContentView2.setVisibility(View.GONE);
		} else {
			mContentView2.setVisibility(View.VISIBLE);
			mContentView2.setText(mContext2);
			mContentView2.setGravity(mContentView2Gravity);
		}

		View.OnClickListener onOkclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				
				// mOkClickListener is non-null whenever this runs, because the branches below wire
				// this only when it is set or after replacing it with onDismissClick. The cancel
				// handler is wired only when both listeners are set.
				mOkClickListener.onClick(custom, DialogInterface.BUTTON_POSITIVE);
				dismiss();
			}
		};

		View.OnClickListener onCancelclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				
				mCancelClickListener.onClick(custom, DialogInterface.BUTTON_NEGATIVE);
				dismiss();
			}
		};

		// With both listeners set, two buttons and a divider are shown. Weights are rewritten only
		// if either differs from 1. For example, setButtonWeight(0, 2) stores cancel 1 and OK 2,
		// so both layout params are updated.
		if (mOkClickListener != null && mCancelClickListener != null) {
			mOkButton.setOnClickListener(onOkclick);
			mOkButton.setText(mOk);

			mCancelButton.setText(mCancel);
			mCancelButton.setOnClickListener(onCancelclick);
			mCancelButton.setVisibility(View.VISIBLE);

			findViewById(com.skplanet.ec2sdk.R.id.btn_divider).setVisibility(View.VISIBLE);
			if (mOkBtnWeight != 1 || mCancelBtnWeight != 1) {
				LinearLayout.LayoutParams okParam = (LinearLayout.LayoutParams) mOkButton.getLayoutParams();
				okParam.weight = mOkBtnWeight;
				mOkButton.setLayoutParams(okParam);

				LinearLayout.LayoutParams cancelParam = (LinearLayout.LayoutParams) mCancelButton.getLayoutParams();
				cancelParam.weight = mCancelBtnWeight;
				mCancelButton.setLayoutParams(cancelParam);
			}
		} else if (mOkClickListener != null) {
			mOkButton.setText(mOk);
			mOkButton.setOnClickListener(onOkclick);

			mCancelButton.setVisibility(View.GONE);
			findViewById(com.skplanet.ec2sdk.R.id.btn_divider).setVisibility(View.GONE);
		} else {
			// OK버튼 클릭시 창만 제거되도록...
			mOkClickListener = onDismissClick;
			// With no listeners, or only a cancel listener, OK gets onDismissClick. mOk is not
			// applied here, so the OK button keeps the layout's label, and the cancel button's
			// visibility stays as the layout sets it.
			mOkButton.setOnClickListener(onOkclick);
		}

		if (bOkBtnBold) {
			mOkButton.setTypeface(null, Typeface.BOLD);
		}
	}

	// 클릭시 화면 제거하기위한 이벤트
	DialogInterface.OnClickListener onDismissClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismiss();

		}
	};

	public void setNegativeButton(int cancel, DialogInterface.OnClickListener l) {
		// The label is resolved now; the listener is attached to the button only in onCreate.
		mCancel = getContext().getResources().getString(cancel);
		mCancelClickListener = l;
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		mOk = getContext().getResources().getString(textId);
		mOkClickListener = listener;
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mOk = text;
		mOkClickListener = listener;
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mCancel = text;
		mCancelClickListener = listener;
	}

	@Override
	public void setTitle(int textId) {
		// Overrides Dialog.setTitle to store the text for the custom title view instead of setting
		// the window title.
		mTitle = getContext().getResources().getString(textId);
	}

	public void setTitle(String text) {
		mTitle = text;
	}

	public void setMessage(int textId) {
		mContext1 = getContext().getResources().getString(textId);
	}
	
	public void setMessage(String text) {
		mContext1 = text;
	}

	public void setMessageGravity(int gravity) {
		mContentView1Gravity = gravity;
	}

	public void setSubMessage(int textId) {
		mContext2 = getContext().getResources().getString(textId);
	}

	public void setSubMessage(String text) {
		mContext2 = text;
	}

	public void setSubMessageGravity(int gravity) {
		mContentView2Gravity = gravity;
	}

	/**
	 * Non-positive weights fall back to 1, so (-1, 3) gives cancel 1 and OK 3.
	 */
	public void setButtonWeight(int cancelBtnWeight, int okBtnWeight) {
		if (cancelBtnWeight > 0) {
			mCancelBtnWeight = cancelBtnWeight;
		} else {
			mCancelBtnWeight = 1;
		}

		if (okBtnWeight > 0) {
			mOkBtnWeight = okBtnWeight;
		} else {
			mOkBtnWeight = 1;
		}
	}
	
	public void setOkButtonBold(boolean isBold) {
		// onCreate applies this as a bold typeface on the OK button.
		bOkBtnBold = isBold;
	}
}
