/*
 * Shows short toasts from string resource ids with a context that init must set first.
 */
package com.renvadex.review.movie;

import android.content.Context;
import android.widget.Toast;

public class SimpleToast {
	
	private static Context ctx;
	
	public static void init(Context c) {
		ctx = c;
	}
	
	public static void show(int rid) {
		Toast.makeText(ctx, rid, Toast.LENGTH_SHORT).show();
	}
	
}
