/*
 * Full-screen ad screen that loads the intent's "URL" in a WebView and routes every link tapped
 * inside the page. Links starting with http go to the video player when canVideoPlay accepts them,
 * and otherwise to Intro, which also closes this screen. App-scheme links go to HBSchemeManager
 * and then close the screen. Javascript links are left to the base client, tel links dial, and
 * anything else starts an external activity. Exposure, close and each intercepted link are
 * reported to GATracker with the "ADS_ID" extra. Cookie sync runs only between onResume and
 * onPause, and the WebView is torn down in onDestroy.
 */
package com.skplanet.renvadex.global.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.GATracker;

import skt.tmall.mobile.browser.BaseWebCromeClient;
import skt.tmall.mobile.browser.BaseWebViewClient;
import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.Trace;

public class AdsFrontActivity extends HBBaseActivity {
    private final String TAG = "11st-" + AdsFrontActivity.class.getSimpleName();
    
    ProgressBar mProgressBar;
    WebView mWebView;
    private String mAdsID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing or empty URL closes the screen before any layout is set, so no WebView is
        // created in that case.
        final String url = getIntent().getStringExtra("URL");
        if (url == null || url.length() == 0) {
        	Trace.e(TAG, "Empty url.");
        	finish();
        } else {
	        // The ad id must be read before initLayout, because initLayout sends the exposure
	        // event with it.
	        mAdsID = getIntent().getStringExtra("ADS_ID");
	        setContentView(R.layout.hb_activity_ads_full_popup);
	        overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
	
	        initLayout();

	        String loadUrl = url;
	        // In test mode the URL is rewritten by Defines.getTestModeURL before it is loaded.
	        if (Defines.TEST_MODE) {
	        	loadUrl = Defines.getTestModeURL(url);
	        }
	        mWebView.loadUrl(loadUrl);
        }
    }
    
	@Override
	public void onBackPressed() {
		// 뒤로가기 허용
		if(mWebView.canGoBack()){
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close path goes through finish, including the close button, back and link routing,
		// so each one plays the slide-out exit that mirrors the slide-in set in onCreate.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);
	}

	private void initLayout() {
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.getInstance().sendClickEvent("전면광고닫기", mAdsID);
                finish();
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The bar starts hidden and is handed to BaseWebCromeClient below.
        mProgressBar.setVisibility(View.GONE);

    	mWebView = (WebView) findViewById(R.id.webview);
		WebViewSettingManager.getInstance().setWebSettings(mWebView);
		mWebView.setWebChromeClient(new BaseWebCromeClient(mWebView, mProgressBar));
    	// The settings are applied before the clients are attached, and this client routes every
    	// link the page tries to open.
    	mWebView.setWebViewClient(new AdsFrontWebViewClient(this));
    	// The exposure event is sent once for each onCreate that gets past the URL check.
    	GATracker.getInstance().sendClickEvent("전면광고노출", mAdsID);
	}
    
	class AdsFrontWebViewClient extends BaseWebViewClient {
		
		public AdsFrontWebViewClient(Activity activity) {
			super(activity);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {		
			Context context = webview.getContext();
			// The click event is sent for every intercepted URL before routing, javascript ones
			// included.
			GATracker.getInstance().sendClickEvent("전면광고클릭", mAdsID);
			
			// The prefix checks run in order, so "https" links also fall into this first branch.
			if(url.startsWith("http")){
				if (canVideoPlay(url)) {
	                startVideoPlayer(context, url);
				} else {
					moveDetailPage(url);
				}
				// The via stamp is recorded for every http link, whether it went to the video
				// player or to the detail page.
				GATracker.getInstance().saveViaUrlStamp("팝업광고", "전면팝업", url);
			} else if(url.startsWith("app")) {
				HBSchemeManager.getInstance().openHybridScheme(webview, url, AdsFrontActivity.this);
				finish();
			} else if (url.startsWith("javascript")) {
				// Javascript URLs are the only case that returns the base client's answer; every
				// other branch returns true, so the WebView never loads them itself.
				return super.shouldOverrideUrlLoading(webview, url);
			} else if (url.startsWith("tel:")) {
				telephone(context, url);
			} else {
				startActivity(context, url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView webview, final String url) {
			super.onPageFinished(webview, url);
		}
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
		// The start here is paired with the stop in onPause, so cookies are synced only while the
		// screen is in the foreground.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtil.destroyWebView(mWebView);
	}
	
	public void moveDetailPage(String url) {
		// CLEAR_TOP with SINGLE_TOP brings an existing Intro forward and clears the activities
		// above it, rather than stacking a new one. Intro receives start_option "ads" and the
		// target URL, and this screen then closes.
		Intent intent = new Intent(this, Intro.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("start_option", "ads");
		intent.putExtra("URL", url);
		startActivity(intent);
		finish();		
	}
}
