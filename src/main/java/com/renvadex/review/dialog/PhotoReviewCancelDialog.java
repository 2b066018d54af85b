/*
 * Confirmation dialog that asks whether to finish editing or finish writing, with an optional
 * sub-message and OK and cancel buttons. Callers set the mode flag, the sub-message and the
 * listeners through the setters. onCreate, which the platform runs when the dialog is first shown,
 * copies the flag and sub-message into the layout and wires both buttons. Each button passes this
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to its listener, then dismisses the dialog.
 */
package com.renvadex.review.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvadex.review.Trace;
import com.global.photoreviewlibrary.R;

public class PhotoReviewCancelDialog extends AlertDialog {
    private DialogInterface.OnClickListener mOkClickListener;
    private DialogInterface.OnClickListener mCancelClickListener;
    private boolean                         mModifyFlag = false;

    private TextView                        mContentView;
    private String                          mContextText;

    /**
     * Holds this dialog so the click handlers can hand it to the caller's listener as the
     * DialogInterface argument; assigned in the constructor.
     */
    private PhotoReviewCancelDialog custom;

    public PhotoReviewCancelDialog(Context context) {
        super(context);

        try {
            // Window features must be requested before content is set, so this runs in the
            // constructor, ahead of setContentView in onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom = this;
        } catch (Exception e) {
            Trace.e("PhotoReviewCancelDialog", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog; // 윈도우 애니메이션
            // Dims the content behind the dialog to half strength.
            getWindow().getAttributes().dimAmount = 0.5f;

            setContentView(R.layout.photoreview_cancel_dialog);

            mContentView = (TextView) findViewById(R.id.cancel_text);

            TextView title = (TextView) findViewById(R.id.text1);
            // True selects the finish-editing prompt and false, the default, the finish-writing
            // prompt; the content description repeats the text for screen readers.
            if( mModifyFlag == true ) {
                title.setText("수정을 끝내겠습니까?");
                title.setContentDescription("수정을 끝내겠습니까?");
            }
            else {
                title.setText("작성을 끝내겠습니까?");
                title.setContentDescription("작성을 끝내겠습니까?");
            }

            // A null or empty sub-message hides the view with GONE, so it takes no space.
            if (mContextText == null || "".equals(mContextText)) {
                mContentView.setVisibility(View.GONE);
            }
            else {
                mContentView.setText(mContextText);
                mContentView.setContentDescription(mContextText);
            }

            // OK
            View.OnClickListener onOkclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so the listener runs before the
                    // dismiss that follows and sees the dialog still showing.
                    mOkClickListener.onClick(custom, DialogInterface.BUTTON_POSITIVE);
                    PhotoReviewCancelDialog.this.dismiss();
                }
            };
            findViewById(R.id.ok).setOnClickListener(onOkclick);

            // Close
            View.OnClickListener onCancelclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelClickListener.onClick(custom, DialogInterface.BUTTON_NEGATIVE);
                    PhotoReviewCancelDialog.this.dismiss();
                }
            };
            findViewById(R.id.cancel).setOnClickListener(onCancelclick);
        } catch (Exception e) {
            Trace.e("PhotoReviewCancelDialog", e);
        }
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        mOkClickListener = listener;
    }


    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        mCancelClickListener = listener;
    }

    /**
     * Read only in onCreate, so it must be set before the first show to change the title.
     */
    public void setModifyCancel(boolean flag) {
        mModifyFlag = flag;
    }

    /**
     * Also read only in onCreate; null or empty hides the sub-message line.
     */
    public void setSubMessage(String text) {
        mContextText = text;
    }

    DialogInterface.OnClickListener onDismissClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PhotoReviewCancelDialog.this.dismiss();
        }
    };
}
