/*
 * Turns an install referrer broadcast into a deep link. When the referrer extra starts with
 * gelevenst, it opens that value as a URI in a view activity and marks the tracker as just
 * installed. Any failure is only logged.
 */
package com.skplanet.renvadex.global.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.skplanet.renvadex.global.tracker.GATracker;

import java.net.URLDecoder;

import skt.tmall.mobile.util.Trace;

public class InstallReferrer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Bundle extras = intent.getExtras();
			String referrer = extras.getString("referrer");

			if (referrer.startsWith("gelevenst"))
			{
				// Only the percent-encoded form is decoded, so an already decoded referrer passes
				// through unchanged.
				if (referrer.contains("gelevenst%3A%2F"))
					referrer = URLDecoder.decode(referrer, "utf-8");
				Trace.i("InstallReferrer", referrer);
				final String url = referrer;
				if(url != null) {
						final Intent cIntent = new Intent(Intent.ACTION_VIEW);
						// A receiver context has no activity task, so NEW_TASK is needed for
						// startActivity.
						cIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						cIntent.addCategory(Intent.CATEGORY_DEFAULT);
						cIntent.addCategory(Intent.CATEGORY_BROWSABLE);

						cIntent.setData(Uri.parse(url));
						context.startActivity(cIntent);
						GATracker.setJustInstalled(true);
				}
			}
		}
		catch (Exception ex)
		{
			
			Trace.e("InstallReferrer", ex);
		}

	}
}
