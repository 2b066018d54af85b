/*
 * Completion notice showing a main message, an optional sub-message, an OK button and, when a
 * negative listener is given, a cancel button. The setters only store values. onCreate, run when
 * the dialog is first shown, copies the texts into the layout and attaches handlers only for
 * listeners that are already set. Each attached handler passes this dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to its listener, then dismisses the dialog.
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

public class PhotoReviewCompleteDialog extends AlertDialog {
    /**
     * Null by default; onCreate checks each one to decide whether its button gets a click handler.
     */
    private DialogInterface.OnClickListener mOkClickListener = null;
    private DialogInterface.OnClickListener mCancelClickListener = null;

    private TextView                        mContentView1;
    private TextView                        mContentView2;
    private String                          mContext1;
    private String                          mContext2;

    private PhotoReviewCompleteDialog custom;

    public PhotoReviewCompleteDialog(Context context) {
        super(context);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom = this;
        } catch (Exception e) {
            Trace.e("PhotoReviewCompleteDialog", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog; // 윈도우 애니메이션
            getWindow().getAttributes().dimAmount = 0.5f;

            setContentView(R.layout.photoreview_complete_dialog);

            mContentView1 = (TextView) findViewById(R.id.text1);
            mContentView2 = (TextView) findViewById(R.id.text2);
            // A null or empty main message leaves text1 with whatever text its layout gives it,
            // rather than hiding it as happens to text2.
            if (!(mContext1 == null || "".equals(mContext1))) {
                mContentView1.setText(mContext1);
                mContentView1.setContentDescription(mContext1);
            }

            if (mContext2 == null || "".equals(mContext2)) {
                mContentView2.setVisibility(View.GONE);
            } else {
                mContentView2.setText(mContext2);
                mContentView2.setContentDescription(mContext2);
            }

            // Checked once in onCreate, so a positive listener set after the first show is never
            // wired to the OK view.
            if (mOkClickListener != null) {
                // OK
                View.OnClickListener onOkclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOkClickListener.onClick(custom, DialogInterface.BUTTON_POSITIVE);
                        PhotoReviewCompleteDialog.this.dismiss();
                    }
                };
                findViewById(R.id.ok).setOnClickListener(onOkclick);
            }

            // The cancel view and its divider are only switched to VISIBLE here; without a
            // negative listener they keep the visibility the layout declares.
            if (mCancelClickListener != null) {
                // Cancel
                View.OnClickListener onCancelclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCancelClickListener.onClick(custom, DialogInterface.BUTTON_NEGATIVE);
                        PhotoReviewCompleteDialog.this.dismiss();
                    }
                };
                findViewById(R.id.cancel).setOnClickListener(onCancelclick);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel_divide).setVisibility(View.VISIBLE);
            }
        }catch(Exception e) {
            Trace.e("PhotoReviewCompleteDialog", e);
        }
    }

    /**
     * Must be called before the first show, because onCreate decides then whether the OK view gets
     * a handler.
     */
    public void setPositiveButton(DialogInterface.OnClickListener listener){
        mOkClickListener = listener;
    }


    public void setNegativeButton(DialogInterface.OnClickListener listener){
        mCancelClickListener = listener;
    }

    /**
     * Overloads the platform setMessage(CharSequence); a String argument resolves to this one,
     * which only stores the text for onCreate.
     */
    public void setMessage(String text) {
        mContext1 = text;
    }

    public void setSubMessage(String text) {
        mContext2 = text;
    }

    /**
     * Listener that ignores which button was pressed and only dismisses this dialog.
     */
    DialogInterface.OnClickListener onDismissClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PhotoReviewCompleteDialog.this.dismiss();
        }
    };
}
