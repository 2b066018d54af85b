/*
 * Shows a single-choice list dialog with one row per entry of values, marking the row at
 * selectedIndex as selected. Tapping a row dismisses the dialog and reports that row's index
 * through SelectorDialogCallback.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import skt.tmall.mobile.util.Trace;

public class SelectorDialog extends Dialog {
	SelectorDialogCallback callback;

	public interface SelectorDialogCallback {
		public void onSelect(int index);
	}

	public SelectorDialog(Context context, String title, String[] values, int selectedIndex, SelectorDialogCallback callback) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_selector);
		
		setCancelable(true);

		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					try {
						dismiss();
					} catch(Exception e) {
						Trace.e(e);
					}
				}
			});

		((TextView)findViewById(R.id.title)).setText(title);

		this.callback = callback;
		
		LinearLayout sorting_popup_item_container = (LinearLayout)findViewById(R.id.sorting_popup_item_container);
		// An empty values array leaves the list empty. A selectedIndex outside 0 to
		// values.length-1 marks no row as selected.
		for(int i = 0; i < values.length; i ++) {
			View selectorViewItem = LayoutInflater.from(getContext()).inflate(R.layout.keyword_selector_item, null, true);
			sorting_popup_item_container.addView(selectorViewItem, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			
			
			TextView tv = (TextView)selectorViewItem.findViewById(R.id.keyword_selector_item);
			tv.setText(values[i]);

			
			
			// Only the first row hides its ageLineIcon view; every later row keeps it visible.
			if(i == 0) selectorViewItem.findViewById(R.id.ageLineIcon).setVisibility(View.GONE);
			if(selectedIndex == i) {
				selectorViewItem.setSelected(true);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sel_input_text, 0, 0, 0);
			}
			else {
				selectorViewItem.setSelected(false);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sel_input_text0, 0, 0, 0);
			}

			// Copied into a final local so each row's listener reports its own position, for
			// example 2 for the third row.
			final int index = i;			
			selectorViewItem.findViewById(R.id.areaPress).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						GAOnClickListener.onClick(view);
						try {
							// The dialog is dismissed before onSelect runs, so the callback runs
							// with the dialog already closing.
							dismiss();
							callback.onSelect(index);
						} catch(Exception e) {
							Trace.e(e);
						}
					}
				});
			
		}

		
	}
}
