package com.skplanet.ec2sdk.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.List;

public class ShareModule {

	private Context context;

	public ShareModule(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when the activity was started, and also when no handler resolved, because reVal
	 * becomes !isExist, which is true on that branch. It returns false for a malformed URI or when
	 * starting throws ActivityNotFoundException; for example, an unparseable string gives false.
	 */
	public boolean startIntentScheme(String b_intentScheme) {
		boolean reVal = true;
		Intent intent = null;
		try {

			boolean isExist = false;
			intent = Intent.parseUri(b_intentScheme, Intent.URI_INTENT_SCHEME);
			// Adding BROWSABLE and clearing the component and selector limits the launch to
			// activities that accept browsable intents, rather than an explicit target named in
			// the URI.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			final PackageManager packMan = context.getPackageManager();
			List<ResolveInfo> resolveList = packMan.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			// A null list and an empty list both leave isExist false.
			if (resolveList == null) {
				isExist = false;
			} else if (resolveList.size() > 0) {
				isExist = true;
			}

			if (isExist) {
				// FLAG_ACTIVITY_NEW_TASK lets the launch work when the stored Context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				// Only "intent:" URIs carry a package name here; other schemes that resolve to
				// nothing show no toast.
				if (intent != null && b_intentScheme.startsWith("intent:")) {
					final String packageName = intent.getPackage();

					if ("com.kakao.talk".equalsIgnoreCase(packageName)) { // 카카오톡
						Toast.makeText(
								context,
								StringUtils.getResourceString(R.string.tp_not_install_kakaotalk),
								Toast.LENGTH_LONG).show();
					} else if ("jp.naver.line.android".equalsIgnoreCase(packageName)) { // 라인
						Toast.makeText(
								context,
								StringUtils.getResourceString(R.string.tp_not_install_line),
								Toast.LENGTH_LONG).show();
					}
				}
				reVal = !isExist;
			}

		} catch (URISyntaxException e) {
			reVal = false;
		} catch (ActivityNotFoundException e) {

			if (intent != null && b_intentScheme.startsWith("intent://")) { // Intent
																			// 파라미터
																			// 형식
				final String packageName = intent.getPackage();

				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e1) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ packageName)));
				}

				if ("com.kakao.talk"
						.equalsIgnoreCase(packageName)) { // 카카오톡
					Toast.makeText(
							context,
							StringUtils.getResourceString(R.string.tp_not_install_kakaotalk),
							Toast.LENGTH_LONG).show();
				} else if ("jp.naver.line.android"
						.equalsIgnoreCase(packageName)) { // 라인
					Toast.makeText(
							context,
							StringUtils.getResourceString(R.string.tp_not_install_line),
							Toast.LENGTH_LONG).show();
				}

			}
			// Set for every ActivityNotFoundException, whatever the scheme.
			reVal = false;
		}

		return reVal;
	}
}
