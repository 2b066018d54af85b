/*
 * General information dialog with an optional title, a main message, an optional sub-message and
 * one or two buttons whose labels come from the setters. The setters store values that onCreate
 * applies when the dialog is first shown, and onCreate then chooses the button layout from which
 * listeners are present. With both listeners, OK and cancel get their labels and handlers, the
 * divider shows, and non-default weights resize them. With only a positive listener, OK is shown
 * alone with its label. With no positive listener, OK is wired to onDismissClick and keeps the
 * layout's label, and the cancel view gets no handler.
 */
package com.renvadex.review.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvadex.review.Trace;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.global.photoreviewlibrary.R;

public class PhotoReviewInfoDialog extends AlertDialog {
	private DialogInterface.OnClickListener mOkClickListener;
    private DialogInterface.OnClickListener mCancelClickListener;
	private String 							mTitle;
	private String							mOk;
	private String							mCancel;
	/**
	 * Layout weights for the two buttons, applied only in the two-button case and only when either
	 * differs from 1.
	 */
	private int 							mOkBtnWeight = 1;
    private int 							mCancelBtnWeight = 1;
    private boolean 						bOkBtnBold = false;
    /**
     * Gravity for the main and sub-message views, applied in onCreate; CENTER_VERTICAL unless
     * changed.
     */
    private int                             mContentView1Gravity = Gravity.CENTER_VERTICAL;
    private int                             mContentView2Gravity = Gravity.CENTER_VERTICAL;

	private TextView                        mTitleView;
	private TextView                        mContentView1;
	private TextView    					mContentView2;
    private String                          mContext1;
    private String                          mContext2;
    private TouchEffectTextView             mCancelButton;
    private TouchEffectTextView             mOkButton;

    private PhotoReviewInfoDialog custom;


    public PhotoReviewInfoDialog(Context context) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom = this;
        } catch (Exception e) {
            Trace.e("PhotoReviewInfoDialog", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog; // 윈도우 애니메이션
            getWindow().getAttributes().dimAmount = 0.5f;

            setContentView(R.layout.photoreview_info_dialog);

            mTitleView = (TextView) findViewById(R.id.title);
            mContentView1 = (TextView) findViewById(R.id.text1);
            mContentView2 = (TextView) findViewById(R.id.text2);

            mCancelButton = (TouchEffectTextView) findViewById(R.id.cancel);
            mOkButton = (TouchEffectTextView) findViewById(R.id.ok);

            // A null or empty title hides both the title view and its divider.
            if (mTitle == null || "".equals(mTitle)) {
                mTitleView.setVisibility(View.GONE);
                findViewById(R.id.title_divider).setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
                findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
                mTitleView.setText(mTitle);
                mTitleView.setContentDescription(mTitle);
            }

            // The main message is set even when null, which leaves the view empty rather than
            // hidden.
            mContentView1.setText(mContext1);
            mContentView1.setContentDescription(mContext1);
            mContentView1.setGravity(mContentView1Gravity);
            if (mContext2 == null || "".equals(mContext2)) {
                mContentView2.setVisibility(View.GONE);
            } else {
                mContentView2.setVisibility(View.VISIBLE);
                mContentView2.setText(mContext2);
                mContentView2.setContentDescription(mContext2);
                mContentView2.setGravity(mContentView2Gravity);
            }

            // OK
            View.OnClickListener onOkclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mOkClickListener is read when the button is clicked, so in the no-listener
                    // branch below it already holds onDismissClick.
                    mOkClickListener.onClick(custom, DialogInterface.BUTTON_POSITIVE);
                    PhotoReviewInfoDialog.this.dismiss();
                }
            };

            // Cancel
            View.OnClickListener onCancelclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelClickListener.onClick(custom, DialogInterface.BUTTON_NEGATIVE);
                    PhotoReviewInfoDialog.this.dismiss();
                }
            };

            // True when at least one listener is missing; only when both are present does the
            // dialog get the two-button row.
            if (mOkClickListener == null || mCancelClickListener == null)
            {
                // Positive listener only: a single OK button with its label, with the cancel view
                // and the button divider hidden.
                if (mOkClickListener != null) {
                    mOkButton.setText(mOk);
                    mOkButton.setContentDescription(mOk);
                    mOkButton.setOnClickListener(onOkclick);
                    mCancelButton.setVisibility(View.GONE);
                    findViewById(R.id.btn_divider).setVisibility(View.GONE);
                } else {
                    // No listener set: OK simply closes the dialog
                    mOkClickListener = onDismissClick;
                    // mOk is not applied here, so OK keeps its layout label; clicking dismisses
                    // through onDismissClick and then through onOkclick's own dismiss.
                    mOkButton.setOnClickListener(onOkclick);
                }
            }
            else
            {
                mOkButton.setOnClickListener(onOkclick);
                mOkButton.setText(mOk);
                mOkButton.setContentDescription(mOk);
                mCancelButton.setText(mCancel);
                mCancelButton.setContentDescription(mCancel);
                mCancelButton.setOnClickListener(onCancelclick);
                mCancelButton.setVisibility(View.VISIBLE);

                findViewById(R.id.btn_divider).setVisibility(View.VISIBLE);

                // Weights are rewritten only when either differs from 1; for example, 2 and 1 give
                // OK twice the cancel button's share of the row's free space.
                if (mOkBtnWeight != 1 || mCancelBtnWeight != 1)
                {
                    // The cast assumes both buttons sit in a LinearLayout; a ClassCastException
                    // would be caught and logged below.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mOkButton.getLayoutParams();
                    param.weight = mOkBtnWeight;
                    mOkButton.setLayoutParams(param);

                    param = (LinearLayout.LayoutParams) mCancelButton.getLayoutParams();
                    param.weight = mCancelBtnWeight;
                    mCancelButton.setLayoutParams(param);
                }
            }

            // Applied after either branch, so bold works with one or two buttons.
            if (bOkBtnBold == true)
            {
                mOkButton.setTypeface( null, Typeface.BOLD);
            }
        } catch (Exception e) {
            Trace.e("PhotoReviewInfoDialog", e);
        }
    }

    /**
     * The label is read once in onCreate, but the listener is read at click time.
     */
    public void setPositiveButton(String ok, DialogInterface.OnClickListener listener) {
        try {
            mOk = ok;
            mOkClickListener = listener;
        } catch (Exception e) {
            Trace.e("PhotoReviewInfoDialog", e);
        }
    }

    public void setNegativeButton(String cancel, DialogInterface.OnClickListener listener) {
        try {
            mCancel = cancel;
            mCancelClickListener = listener;
        } catch (Exception e) {
            Trace.e("PhotoReviewInfoDialog", e);
        }
    }

    /**
     * Overloads the platform setTitle(CharSequence) for String arguments and only stores the title
     * for onCreate; null or empty hides the title area.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String text) {
        mContext1 = text;
    }

    public void setSubMessage(String text) {
        mContext2 = text;
    }

    public void setOkButtonBold(boolean flag) {
        bOkBtnBold = flag;
    }

    /**
     * Works directly on the button view, which exists only after onCreate. If called earlier, or
     * with a string Color.parseColor rejects, the exception is caught and logged and the color
     * stays unchanged.
     */
    public void setOkButtonColor(String colorString) {
        try {
            mOkButton.setTextColor(Color.parseColor(colorString));
        } catch (Exception e) {
            Trace.e("PhotoReviewInfoDialog", e);
        }
    }

    /**
     * Plain dismiss listener that onCreate installs as the OK action when no positive listener was
     * given.
     */
    DialogInterface.OnClickListener onDismissClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PhotoReviewInfoDialog.this.dismiss();
        }
    };
}
