/*
 * Base activity for the SDK's screens: when Conf reports user type "01" on Lollipop or later, it
 * tints the status bar with tp_status_bar_red. The version check guards the status-bar color call.
 */
package com.skplanet.ec2sdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.DisplayUtils;

public class TalkPlusActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Conf.getUserType().equals("01") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DisplayUtils.changeStatusBarColor(getWindow(), ResourcesCompat.getColor(getResources(), R.color.tp_status_bar_red, null));
		}
	}
}
