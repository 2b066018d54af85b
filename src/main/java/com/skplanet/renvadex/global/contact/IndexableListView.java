package com.skplanet.renvadex.global.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list whose adapter's sections (SectionIndexer) its fast scroll shows. */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
