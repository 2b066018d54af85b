/*
 * Adds nothing to TextView but the two constructors, one for code and one for layout inflation.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The cells' text view. */
public class CTextView extends TextView {

	public CTextView(Context context) {
		super(context);
	}

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
