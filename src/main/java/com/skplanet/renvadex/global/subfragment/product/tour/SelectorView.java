/*
 * A dropdown-style text field. setData supplies parallel keys and display values, and tapping
 * opens a SelectorDialog over those values with the current index marked. The chosen index comes
 * back through setSelect, which shows the value and notifies an optional SelectorViewCallback.
 * Index -1 means nothing is selected and shows unselectedText.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.SelectorDialog;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;

import skt.tmall.mobile.util.Trace;

public class SelectorView extends TouchEffectTextView {

	public SelectorView(Context context) {
		super(context);
		init(context);
	}

	public SelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	String[] keys;
	String[] values;
	String unselectedText;
	int selectedIndex;
	
	String selecteTitle;
	
	public void init(Context context) {
		
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_arrow, 0);
		setBackgroundResource(R.drawable.bg_select_default);
		
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The dialog reads the fields at click time, so it reflects the latest setData
					// and selection.
					SelectorDialog d = new SelectorDialog(Intro.instance, selecteTitle, values, selectedIndex, new SelectorDialog.SelectorDialogCallback() {
						@Override
						public void onSelect(int index) {
							try {
								setSelect(index);
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					});
					d.show();
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
	}
	
	/**
	 * Index -1 shows the placeholder without a callback; any other index must be valid for values
	 * and triggers onUpdateSelect.
	 */
	public void setSelect(int index) {
		selectedIndex = index;
		if(index == -1) {
			setText(unselectedText);
		} else {
			setText(values[index]);
			if(selectorViewCallback != null) selectorViewCallback.onUpdateSelect(this);
		}
	}
	
	/**
	 * Keys are used only here, to find the first key equal to selectedKey; with no match the index
	 * stays -1 and the placeholder remains. Unlike setSelect, this never calls the callback.
	 */
	public void setData(String[] keys, String[] values, String selectedKey, String unselectedText, String selectTitle) {
		this.keys = keys;
		this.values = values;
		this.unselectedText = unselectedText;
		this.selecteTitle = selectTitle;
		setText(unselectedText);
		selectedIndex = -1;
		for(int i=0;i<keys.length;i++) {
			if(keys[i].equals(selectedKey)) {
				selectedIndex = i;
				setText(values[selectedIndex]);
				break;
			}
		}
	}
	
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	SelectorViewCallback selectorViewCallback;
	public void setSelectorViewCallback(SelectorViewCallback selectorViewCallback) {
		this.selectorViewCallback = selectorViewCallback;
	}
	public interface SelectorViewCallback {
		public void onUpdateSelect(SelectorView selectorView);
	}
}
