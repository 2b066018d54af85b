/*
 * Builds a screen name for whatever is on top and hands it, with that screen's list view, to
 * setScreeen. sendCurrentScreen picks the top screen in a fixed order: first a native stack item,
 * then a web view, and otherwise the current main fragment. Every entry point returns at once
 * below Ice Cream Sandwich. sendCurrentScreen and setScreeen also do nothing until start has run.
 */
package com.skplanet.renvadex.global.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.net.URLEncoder;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class UserHabitUtil {
	private static UserHabitUtil instance = null;
	boolean started = false;

	/**
	 * Creates the shared instance on the first call; sendCurrentScreen also passes its results
	 * through this instance.
	 */
	public static UserHabitUtil getInstance(){
		if(instance == null){
			instance = new UserHabitUtil();
		}
		return instance;
	}

	public void start(Activity activity){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

		}else {
			return;
		}

		// started is set only on Ice Cream Sandwich or later, so on older devices every later call
		// stays a no-op.
		started = true;
	}

	public void setSecretView(View v){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

		}else {
			return;
		}

		if(started == false){
			return;
		}
	}

	public void sendCurrentScreen(){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

		}else {
			return;
		}

		if(started == false){
			return;
		}

		try {
			HBComponentManager.NativeStackItem cn = HBComponentManager.getInstance().getCurrentNativeViewItem();
			WebView cw = HBComponentManager.getInstance().getCurrentWebView();

			if(cn != null){ // 네이티브 프래그먼트가 top 이면
				String url = GATracker.removeAutoParameter(cn.fragment.getStatus().curUrl);
				// Adds the A/B test name as abTestUserHabit, using & or ? depending on whether the
				// URL already has a query. It is skipped when the name is empty, equals "No Test",
				// or the URL already carries that parameter.
				if(StringUtils.isNotEmpty(cn.fragment.getStatus().abTest) && !"No Test".equals(cn.fragment.getStatus().abTest) && url.indexOf("abTestUserHabit") == -1){
					if(url.lastIndexOf("?") >= 0){
						url += "&abTestUserHabit="+URLEncoder.encode(cn.fragment.getStatus().abTest, "utf-8");
					}else{
						url += "?abTestUserHabit="+URLEncoder.encode(cn.fragment.getStatus().abTest, "utf-8");
					}
				}
				String habitScreenName = "app://"+cn.command+"/"+URLEncoder.encode(url, "utf-8");
				getInstance().setScreeen(habitScreenName, cn.fragment.getListView());

			}else if(cw != null){ // 웹화면이면
				String habitScreenName = "webview";
				getInstance().setScreeen(habitScreenName, null);

			}else { // 메인 프래그 먼트가 top 이면
				// The cast needs the current main fragment to be a MainNativeFragment; a failed
				// cast or a null fragment is caught and logged below.
				MainNativeFragment currentMain = (MainNativeFragment) Intro.instance.getCurrentMainFragment();
				getInstance().setScreeen(currentMain.getCurrentAppScheme(), currentMain.getRefreshingListView());
			}
		}catch(Exception e){
			Trace.e(e);
		}
	}

	public void setScreeen(String screen, ListView scrollView){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

		}else {
			return;
		}

		if(started == false){
			return;
		}

		// Search, product and image-search screens are dropped here and go no further.
		if(screen.startsWith("app://gosearch") || screen.startsWith("app://goproduct") || screen.startsWith("app://goimagesearch")){
			return;
		}

		if(screen.startsWith("app://departmentStore")){

		}
	}
}
