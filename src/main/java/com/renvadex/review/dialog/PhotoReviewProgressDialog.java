/*
 * Progress dialog with a bar, a count label, a list of step names and an optional cancel button.
 * Unlike the other dialogs, it builds its layout in the constructor, so construct and
 * updateProgres can be called right after construction, before show. construct replaces the step
 * rows from a PhotoReviewProgressData, and updateProgres moves the bar and sets the count text.
 */
package com.renvadex.review.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvadex.review.Trace;
import com.global.photoreviewlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoReviewProgressDialog extends Dialog {

    /**
     * Rows added by construct, kept so the next call can remove exactly those and leave the
     * layout's own children in place.
     */
    List<TextView> progressNameTextView = new ArrayList<TextView>();

    PhotoReviewProgressData data;

    public PhotoReviewProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.photoreview_progress_dialog);

            // Without a cancel listener the button is hidden; back-key cancelling still follows
            // the cancelable argument.
            if (cancelListener == null)
                findViewById(R.id.btn_cancel).setVisibility(View.GONE);

            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() dismisses the dialog and calls the OnCancelListener given to the
                    // constructor.
                    PhotoReviewProgressDialog.this.cancel();
                }
            });
        }catch(Exception e) {
            Trace.e("PhotoReviewProgressDialog", e);
        }
    }

    public void construct(PhotoReviewProgressData data) {
        try {
            LinearLayout textContainer = (LinearLayout) findViewById(R.id.textContainer);
            // Removing the previous rows first keeps repeated construct calls from stacking
            // labels.
            for (TextView oldTextView : progressNameTextView)
                textContainer.removeView(oldTextView);
            progressNameTextView.clear();

            this.data = data;

            for (int i = 0; i < data.progressName.size(); i++) {
                TextView textView = new TextView(this.getContext());
                textView.setText(data.progressName.get(i));
                textView.setContentDescription(data.progressName.get(i));
                textView.setTextColor(Color.parseColor("#000000"));
                // Only the first name is bold; for {"Upload", "Save"} the Upload row is bold and
                // Save is plain.
                if (i == 0)
                    textView.setTypeface(null, Typeface.BOLD);
                textView.setMaxLines(2);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                textContainer.addView(textView, params);
                progressNameTextView.add(textView);
            }
        } catch (Exception e) {
            Trace.e("PhotoReviewProgressDialog", e);
        }
    }

    public void updateProgres(int currentProgress, String totalCountStr) {

        try {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
            // The value is measured against the bar's max as set by the layout.
            progressBar.setProgress(currentProgress);

            TextView progressTextView = (TextView) findViewById(R.id.progressTextCount);
            // Shown as given; the caller formats the count.
            progressTextView.setText(totalCountStr);
        } catch (Exception e) {
            Trace.e("PhotoReviewProgressDialog", e);
        }
    }
}
