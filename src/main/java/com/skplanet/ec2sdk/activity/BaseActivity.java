/*
 * Base activity that the module's screens extend. On creation it chooses the API server set from a
 * browser cookie, then initializes shared configuration and the singleton managers with the
 * application context. It also records when the activity has resumed, and it shuts down Picasso
 * when memory runs low.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.squareup.picasso.Picasso;

/**
 * 이 어플리케이션에서 사용하는 Activity의 기본 Activity
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Reset to false in onCreate and set to true in onResume.
	 */
	protected boolean isResumed = false;

	protected void onHandleMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		isResumed = false;
		
		// The domain is chosen first, so Conf already holds the selected URLs when the managers
		// below are initialized.
		initApiDomain();
		// Context init
		Conf.setMainContext(getApplicationContext());

		// Handler init;
		Conf.setApplicationHandler(getApplicationContext());

		DBManager.getInstance(getApplicationContext());
		EventManager.init(getApplicationContext());
		SessionManager.init(getApplicationContext());
		SellerManager.getInstance(getApplicationContext());
		
		AccountManager.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugUtils.log("BaseActivity:onCreate:outState!");
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DebugUtils.log("onLowMemory");

		try {
			// Picasso throws UnsupportedOperationException when shutdown is called on its default
			// singleton instance. The exception is ignored so the activity keeps running.
			Picasso.with(getApplicationContext()).shutdown();	
		}
		catch(UnsupportedOperationException e) {
		}
	}

	// TZONE 쿠키 값에 따라 검증/스테이지 서버로 전환
	protected boolean initApiDomain() {
		// CookieSyncManager has to be created before CookieManager is used on older Android
		// versions.
		CookieSyncManager.createInstance(this);

		String rootCookieStr = CookieManager.getInstance().getCookie("http://global.m.shop.example");
		// With no cookie for that host the default URLs stay and updateToken is skipped.
		if(rootCookieStr == null)
			return true;
		
		// Only the first cookie item that contains TZONE is used. For "a=1; TZONE=verify" the
		// verify branch runs and the loop stops. Any other TZONE value switches to the stage
		// servers.
		String[] arrRootCookies =rootCookieStr.split(";" );
		for (int i = 0; i < arrRootCookies.length; i++) {
			String strItem = arrRootCookies[i].trim();
			if(strItem.contains("TZONE") == false) continue;
			
			if(strItem.contains("verify")  == true) {
				Conf.URLSCHEME = "https";
				Conf.API_URL   = Conf.URLSCHEME+"://verify-toc-a.shop.example";
			}
			else {
				Conf.setStageState(true);
				setStage();
			}
			break;
		}
		// Runs whenever a cookie string exists, even when no TZONE item was found.
		Conf.updateToken();

		return true;
	}
	
	/**
	 * API_FILEDOMAIN and API_URL are set before the download URLs that append paths to them.
	 * Reordering these lines would build those URLs from the previous values.
	 */
	private void setStage() {
		Conf.URLSCHEME = "http";
		Conf.API_PROFILEDOMAIN	 = String.format("http://%s", "image.shop.example");
		Conf.API_FILEDOMAIN	     = String.format("https://%s", "image.shop.example");
		Conf.API_DOMAIN	         = String.format("172.21.41.55");
		Conf.BUDDY_DOMAIN        = String.format("172.21.41.55");
		Conf.API_URL			 = String.format("%s://%s", Conf.URLSCHEME, Conf.API_DOMAIN);
		Conf.BUDDY_URL			 = String.format("%s://%s", Conf.URLSCHEME, Conf.API_DOMAIN+":8080");
		Conf.RELAY_URL			 = String.format("%s://%s:2001/%s", Conf.URLSCHEME, Conf.API_DOMAIN, "renvadex");
		Conf.PROFILE_IMG_DOWNLOAD_URL	 	 = Conf.API_FILEDOMAIN + "/11toc/perm/";
		Conf.PROFILE_THUMB_DOWNLOAD_URL 	 = Conf.API_FILEDOMAIN + "/ex_t/R/150x150/1/85/0/0/src/11toc/perm/";
		Conf.BUDDY_PROFILE_IMG_DOWNLOAD_URL	 = Conf.API_URL        + "/11toc/profile/";
		Conf.BUDDY_PROFILE_THUMB_DOWNLOAD_URL = Conf.API_URL        + "/ex_t/R/150x150/1/85/0/0/src/11toc/profile/";
		Conf.MESSAGE_IMG_DOWNLOAD_URL	 = Conf.API_FILEDOMAIN + "/11toc/trans/";
		Conf.MESSAGE_THUMB_DOWNLOAD_URL = Conf.API_FILEDOMAIN + "/ex_t/R/500x500/1/85/0/0/src/11toc/trans/";
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}
}
