/*
 * Builds a full-screen, untitled dialog from the test_detail_editor_dialog layout. The Builder
 * only collects a title and the labels and listeners for two buttons. createEditor then inflates
 * the layout, fills in the title and configures both buttons. A button whose text was never set is
 * hidden; one with text but no listener stays visible with no click handler set here. Each handled
 * click is first reported to GAOnClickListener and then forwarded to the caller's listener.
 */
package com.skplanet.renvadex.global.test;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

public class TestDialog extends Dialog {

	public TestDialog(Context context) {
		super(context, R.style.Dialog_fullscreen);
		// Android requires the no-title feature to be requested before any content is added, which
		// happens later in createEditor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public static class Builder {
		private Context context;

		private String title;
		
		private String okText;
		private DialogInterface.OnClickListener okClickListener;
		private String cancelText;
		private DialogInterface.OnClickListener cancelClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setPositiveButton(String okText, DialogInterface.OnClickListener listener) {
			this.okText = okText;
			this.okClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String cancelText, DialogInterface.OnClickListener listener) {
			this.cancelText = cancelText;
			this.cancelClickListener = listener;
			return this;
		}
		
		/**
		 * Returns the dialog without calling show(), so the caller decides when to display it.
		 */
		public TestDialog createEditor() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TestDialog dialog = new TestDialog(context);
			View layout = inflater.inflate(R.layout.test_detail_editor_dialog, null);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			TextView tvTitle = (TextView)layout.findViewById(R.id.tvDialogTitle);
			tvTitle.setText(title);
			
			Button btnOK = (Button)layout.findViewById(R.id.btnOK);
			if (okText != null) {
				btnOK.setText(okText);
				if (okClickListener != null) {
					btnOK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							GAOnClickListener.onClick(v);
							
							// The listener receives the dialog and BUTTON_POSITIVE; nothing here
							// dismisses the dialog, so the listener must do that if it wants it
							// closed.
							okClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				btnOK.setVisibility(View.GONE);
			}
			
			Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
			if (cancelText != null) {
				btnCancel.setText(cancelText);
				if (cancelClickListener != null) {
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							GAOnClickListener.onClick(v);
							
							// As with the OK button, the dialog stays open unless the listener
							// dismisses it.
							cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				btnCancel.setVisibility(View.GONE);
			}
			
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
