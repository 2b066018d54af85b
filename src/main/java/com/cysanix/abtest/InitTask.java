package com.cysanix.abtest;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

// Loads the stored scheme in the background and reports the result to the callback.
class InitTask extends AsyncTask<Context, Void, Void> {
	Plab plab;
	Map attributes;
	Plab.OnInitComplete onInitComplete;
	
	@Override
	protected Void doInBackground(Context... params) {
		boolean result = plab.initInternal(params[0], attributes);
		
		// Both callbacks run on the background thread, so UI work must be posted to the main
		// thread.
		if (onInitComplete != null) {
			if (result) {
				onInitComplete.onFinish(plab);
			} else {
				onInitComplete.onError();
			}
		}
		
		return null;
	}
	
}
