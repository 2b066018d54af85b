package skt.tmall.mobile.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.preferences.Defines;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.util.Trace;

public class BaseWebViewClient extends EasyLoginWebClient {

	private final String TAG = "11st-BaseWebViewClient";
	/**
	 * Lower-case file extensions that mark a URL as video; canVideoPlay reads it, and only init
	 * fills it.
	 */
	private Set<String> mVideoExtendsions;

	private Activity mActivity;
	
	public BaseWebViewClient(Activity activity) {
		// init runs before mActivity is set, so an overriding init must not use mActivity.
		init();
		mActivity = activity;
	}

	/**
	 * A subclass can override this to change which extensions are sent to the video player.
	 */
	protected void init() {
		mVideoExtendsions = new HashSet<String>();

		mVideoExtendsions.add("mp4");
		mVideoExtendsions.add("m3u8");
		mVideoExtendsions.add("3gp");
		mVideoExtendsions.add("ts");
		mVideoExtendsions.add("webm");
		mVideoExtendsions.add("mkv");
	}

	/**
	 * Logs each cookie for the URL on its own line, split at ';', and logs at error level instead
	 * when the URL has no cookies.
	 */
	public void printCookieInfo(String str, String url) {
		StringBuilder sb = new StringBuilder(str + "\n ");

		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		if (cookie != null) {
			String[] cookies = cookie.split(";");
			for (String temp : cookies) {
				sb.append(temp + "\n");
			}
			Trace.v(TAG, sb.toString());
		} else {
			Trace.e(TAG, sb.toString() + "Not exist cookie.");
		}
	}

	/**
	 * Returning true means this class has handled the URL and the WebView will not load it; every
	 * branch that starts another app or handler ends in true.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Trace.d(TAG, "shouldOverrideUrlLoading url: " + url);

		Context context = view.getContext();
		// The prefix check also matches https URLs.
		if (url.startsWith("http")) { // http
										// url면 먼저 동영상으로 판단한다.
			if (canVideoPlay(url)) {
				startVideoPlayer(context, url);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		} else if (url.startsWith("app")) { // hybrid app
			// Any URL starting with "app" goes here, not only one exact scheme name.
			HBSchemeManager.getInstance().openHybridScheme(view, url,
					mActivity);
		} else if (url.startsWith("javascript")) {
			return super.shouldOverrideUrlLoading(view, url);
		} else if (url.startsWith("tel:")) {
			telephone(context, url);
		} else {
			// http, app, javascript, tel 외엔 모두 intent 로 취급한다.
			Intent intent = null;
			try {
				intent = Intent.parseUri(url, 0);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component and selector and adding BROWSABLE limits the launch to
				// activities that accept browser links, rather than any component the page names.
				intent.setComponent(null);
				intent.setSelector(null);
				context.startActivity(intent);
			} catch (URISyntaxException e) {
				Trace.e(TAG, e);
				return false;
			} catch (ActivityNotFoundException e) {
				Trace.e(TAG, e);
				if (intent != null && url.startsWith("intent://")) {
					String appPackageName = intent.getPackage();
					try {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ appPackageName)));
					} catch (ActivityNotFoundException ex) {
						// Google Play app is not installed, using the browser
						// to
						// open Play Store
						Trace.e(TAG, ex);
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}
					// The link counts as handled once a store page has been opened, so the WebView
					// does not try to load the intent URL.
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 영상 Url 인지 판단한다.
	 * 
	 * @param url
	 * @return
	 */
	public boolean canVideoPlay(String url) {
		boolean ret = false;
		// 마지막 '.' 뒤의 확장자만 비교한다.
		String path = Uri.parse(url).getPath();
		if (path == null) {
			path = "";
		}
		String fileExtension = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		if (mVideoExtendsions.contains(fileExtension)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Opens the URI with ACTION_VIEW; if no app can handle it, the error is only logged.
	 */
	public void startActivity(Context context, String uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(uri)));
		} catch (ActivityNotFoundException e) {
			Trace.e(TAG, "Fail to start activity. uri: " + uri, e);
		}
	}

	/**
	 * call a phone In the WebView
	 * 
	 * @param context
	 * @param uri
	 */
	public void telephone(Context context, String uri) {
		// PHONE_TYPE_NONE means a device with no phone radio, such as a Wi-Fi-only tablet, so the
		// user gets a toast instead of a dialer.
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			Toast.makeText(context, R.string.call_unavailable, Toast.LENGTH_SHORT).show();
		}
		else {
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intnetCall = new Intent(Intent.ACTION_DIAL);
				intnetCall.setData(Uri.parse(uri));
				context.startActivity(intnetCall);
			} catch (ActivityNotFoundException e) {
				Trace.e(TAG, e);
				Toast.makeText(context, R.string.call_unavailable, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 동영상 URL일 경우 플레이어로 전환한다.
	 * 
	 * @param context
	 * @param uri
	 */
	public void startVideoPlayer(Context context, String uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(uri), "video/*");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Trace.e(TAG, "Fail to play video. uri: " + uri, e);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Cookie dumps happen only when Defines.TEST_MODE is set.
		super.onPageStarted(view, url, favicon);
		Trace.d(TAG, "onPageStarted url: " + url);

		if(Defines.TEST_MODE){
			printCookieInfo("onPageStarted cookies", url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Trace.d(TAG, "onPageFinished url: " + url);

		if(Defines.TEST_MODE){
			printCookieInfo("onPageFinished cookies", url);
		}
		// Writes the cookies set while loading this page to persistent storage, so the session
		// survives a restart.
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Trace.e(TAG, "onReceivedError errorCode: " + errorCode
				+ " description: " + description + " failingUrl: "
				+ failingUrl);

		Context context = view.getContext();
		// Chooses the toast by connectivity: a network message when offline, otherwise a
		// server-error message.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.error_server,
					Toast.LENGTH_SHORT).show(); // 장애 발생시
		}
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		Trace.e(TAG, "onTooManyRedirects cancelMsg: " + cancelMsg
				+ " continueMsg: " + continueMsg);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Leaves the decision on the SSL error to the parent class and only adds a log line.
		super.onReceivedSslError(view, handler, error);
		Trace.e(TAG, "onReceivedSslError error: " + error);
	}
	
	

	@Override
	public void onFormResubmission(final WebView view, final Message dontResend,
	        final Message resend)
		// android.webkit.WebViewClient.onFormResubmission 의 기본 동작(재전송 취소) 대신
		// 항상 폼을 재전송한다.
	{
		resend.sendToTarget();
	}


}
