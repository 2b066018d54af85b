/*
 * Runs the settings screen of a hybrid shopping app: the login area, language, currency and
 * country labels read from cookies, push and notification entries, deleting recent searches and
 * the cache, the support page and dialer, the licence dialog and the version label. Login state is
 * fetched in the background by AsyncTaskSelectLoginInfo and rendered through updateUI, which keeps
 * the first data seen in mInitialLoginInfoData and the latest in mLoginInfoData. onDestroy
 * compares those two to reload the current browser or send it home, and finish turns changes into
 * result codes 2324 or 2323. Logout runs by loading a URL in the embedded WebView, whose client
 * re-queries login info when the page reports a login change.
 */
package com.skplanet.renvadex.global.setting;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvadex.easylogin.EasyLoginWebClient;
import com.google.android.gcm.GCMRegistrar;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.baidu.BaiduRegister;
import com.skplanet.renvadex.global.cell.CellPopupDialog;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.subfragment.product.WebViewDialog;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.NetworkException;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.network.RequestException;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.push.PushAPIUtil;
import skt.tmall.mobile.push.domain.LoginInfoData;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class SettingActivity extends HBBaseActivity {
	
	/**
	 * Used only to run login and logout pages; its client starts login-info refreshes, and
	 * onDestroy releases it.
	 */
	private WebView mWebView;
	private TextView mTvUserID, mTvAutoLogin;
	private Button mBtnLogin;
	private ViewGroup mVGAutoLogin;
	/**
	 * Set once, by the first non-null data updateUI receives, and never overwritten; onDestroy and
	 * the user-id check in updateUI compare against it.
	 */
	private LoginInfoData mInitialLoginInfoData; // 처음 받은 loginInfo 데이터 
	/**
	 * Latest login data; null until the first successful query. isLogin, processLogin and
	 * processLogout all depend on it.
	 */
	private LoginInfoData mLoginInfoData;
	private AsyncTaskSelectLoginInfo mTaskSelectLoginInfo;
	/**
	 * Becomes true when the user id changes from the initial one and is never reset; finish reads
	 * it to return 2323.
	 */
	boolean loginStateChanged = false;
	private ViewGroup mProgressLayout; 	
	/**
	 * Set while a cache-clearing thread runs, so a second confirmation during that time starts no
	 * new thread; the worker clears it when done.
	 */
	private boolean mDelCacheFlag = false;
	private CheckBox setting_location_checkbox;
	/**
	 * Written from the background thread in requestPointPlusInfo and later passed to updateUI.
	 */
	private JSONObject pointPlusSetJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		// Clears the login tracking so the first login query of this instance becomes the
		// baseline.
		mTaskSelectLoginInfo = null;
		mInitialLoginInfoData = null;
		mLoginInfoData = null;
		loginStateChanged = false;
		
		// Must run before the requests below, because changeRunningStatus needs mProgressLayout
		// and updateUI needs the looked-up views.
		initLayout();
		
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bnd = intent.getExtras();
			if(bnd!=null){
				// A "push" extra equal to "notification" opens notification settings at once with
				// request code 25.
				movePushSetting(bnd.getString("push"));
			}
		}
		
		// Both requests run in parallel and each shows the shared progress overlay; the overlay is
		// hidden when either one reaches its completion path.
		requestSelectLoginInfo();
		requestPointPlusInfo();
		
		GATracker.sendScreenView("설정>기본");
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Keeps the global-setting flag across recreate(), which onActivityResult calls for
	    // request 26, so the rebuilt instance still returns 2324 from finish.
	    savedInstanceState.putBoolean(STATE_CHANGED, isChangedGlobalSetting);
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    isChangedGlobalSetting = savedInstanceState.getBoolean(STATE_CHANGED, false);
	}
	/**
	 * Sends a "select" request to the pointplus_set URL on a plain thread and parses the response
	 * into pointPlusSetJson. It then hides progress and re-runs updateUI on the UI thread. Any
	 * failure is only logged.
	 */
	public void requestPointPlusInfo() {
		changeRunningStatus(true);
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = RequestUtil.createDefaultParams(SettingActivity.this.getApplicationContext());
					params.put("mode", "select");
					String url = Defines.getURL("pointplus_set");
					String responseString = RequestUtil.request(SettingActivity.this.getApplicationContext(), url, params,  "UTF-8", true);
					pointPlusSetJson = new JSONObject(responseString);
					SettingActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								changeRunningStatus(false);
								// Passes the current mLoginInfoData; if that is still null, the
								// login views stay as they are and the bio-auth row is hidden.
								updateUI(mLoginInfoData,null);
							} catch (Exception e) {
								Trace.e("11st-SettingActivity", e);
							} 
						}
					});
				} catch (Exception e) {
					Trace.e("11st-SettingActivity", e);
				}
			}
		});
		th.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Cookie syncing runs only while the screen is in front, paired with stopSync in onPause,
		// so session cookies set by the WebView are persisted.
		CookieSyncManager.getInstance().startSync();
		// Points Auth at this activity whenever it returns to the foreground.
		Auth.activity = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		HBComponentManager hbcManager = HBComponentManager.getInstance();
		
		// Acts only when both snapshots exist. Going from logged in to logged out sends the
		// current browser home. Any other change of the login flag, or a different non-null user
		// id, reloads the browser page. For example, initial user "A" and final user "B", both
		// logged in, gives a reload.
		if ( mInitialLoginInfoData != null && mLoginInfoData != null ) {
			if ( mInitialLoginInfoData.isLogin() && !mLoginInfoData.isLogin() ) {
				hbcManager.getCurrentBrowser();
				
				hbcManager.goHome();
			} else {
				String userId = mLoginInfoData.getUserId();
				if ( ( mInitialLoginInfoData.isLogin() != mLoginInfoData.isLogin() )
						|| ( userId != null && !userId.equals(mInitialLoginInfoData.getUserId()) ) ) {
					HBBrowser browser = hbcManager.getCurrentBrowser();
					if ( browser != null ) {
						browser.reload();
					}
				}
			}
		}
		
		// The WebView is released after the comparison above, which needs only the data objects.
		RecycleUtil.destroyWebView(mWebView);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is ignored. Request 25 refreshes login info only on result 200. Request 26
		// with RESULT_OK marks the global setting as changed and recreates the screen. Any other
		// code, such as 0 from the login button, refreshes both login and point info.
		super.onActivityResult(requestCode, resultCode, data);
		
		// 25:푸시설정
		if ( requestCode != 1 ) {
				if(requestCode ==25)
				{
					if(resultCode ==200)
					{
						requestSelectLoginInfo();
					}
				}else if(requestCode ==26){	// 환경설정
					
					if(resultCode ==RESULT_OK){
						isChangedGlobalSetting = true;
						// Recreating re-runs initLayout, so the language, currency and country
						// labels read from cookies show the new choices.
						this.recreate();
					}
					
				}else
				{
					requestSelectLoginInfo();
					requestPointPlusInfo();
				}
				
			// Closes the screen after any RESULT_OK except request 26. For example, a login
			// returning RESULT_OK for code 0 starts the refreshes and then finishes, leaving
			// onDestroy to reload the main browser.
			if ( resultCode == RESULT_OK && requestCode != 26) {
				finish();
			}
		}
	}
	
	/**
	 * Every call creates a new task and overwrites the field; earlier tasks are not cancelled, so
	 * their results can still reach updateUI.
	 */
	public void requestSelectLoginInfo() {
		changeRunningStatus(true);
		mTaskSelectLoginInfo = new AsyncTaskSelectLoginInfo();
		mTaskSelectLoginInfo.execute();
	}
	
	public boolean isLogin(){
		return mLoginInfoData!=null && mLoginInfoData.isLogin();
	}
	
	public boolean isBioAuthEnabled() {
		// Only the exact flag "Y" counts as enabled; null or any other value is off.
		return mLoginInfoData!=null && "Y".equals(mLoginInfoData.getBioAuthFlag());
	}
	
	/**
	 * Dereferences mLoginInfoData without a check. Its one caller, the bio-auth click listener, is
	 * attached only after updateUI has seen non-null data.
	 */
	public String getBioAuthFlagUrl() {
		return mLoginInfoData.getBioAuthFlagUrl();
	}
	
	/**
	 * Renders the login area, records the baseline, shows or hides the bio-auth row, notifies
	 * Auth, flags a user change and hides the push and location rows. With null data, the login
	 * views and both data fields stay unchanged, and the rest runs on the previous mLoginInfoData.
	 */
	public void updateUI(LoginInfoData loginInfoData,JSONObject pointPlusJson){
		
		LoginInfoData data = loginInfoData;
		
		if ( data != null ) {

			// The first non-null data becomes the baseline that later calls compare against.
			if (mInitialLoginInfoData == null) {
				mInitialLoginInfoData = data;
			}
			
			mLoginInfoData = data;
			
			// 로그인 영역의 데이터 표시
			if(data.isLogin()){
				mTvUserID.setText(mLoginInfoData.getUserId());
				mTvUserID.setTextColor(Color.parseColor("#5676da"));
				mBtnLogin.setText(R.string.btn_logout);
				if(mLoginInfoData.isAutoLogin()){
					mTvAutoLogin.setText(R.string.global_label_setting_auto_login_on);
					mTvAutoLogin.setTextColor(0xfff43142);
				}else{
					mTvAutoLogin.setText(R.string.global_label_setting_auto_login_off);
					mTvAutoLogin.setTextColor(0xff111111);
				}
				// Appends a Korean "is the state" suffix to the label text so screen readers
				// announce it as a status.
				mTvAutoLogin.setContentDescription(mTvAutoLogin.getText()+"상태입니다");
			}else{
				mTvUserID.setText(getString(R.string.global_msg_require_login));
				mTvUserID.setTextColor(Color.parseColor("#111111"));
				mBtnLogin.setText(R.string.btn_login);
				mTvAutoLogin.setText(R.string.global_label_setting_auto_login_off);
				mTvAutoLogin.setTextColor(0xff111111);
			}

		}

		
		// 생체 인증 처리
		if(mLoginInfoData!=null&&StringUtils.isNotEmpty(mLoginInfoData.getBioAuthFlag())) {
			try {
				findViewById(R.id.fido_enable_layout).setVisibility(View.VISIBLE);
				final CheckBox fidoEnableCheck = (CheckBox)findViewById(R.id.setting_fido_checkbox);
				boolean isFidoEnabled = isBioAuthEnabled();
				// Stores the server's current state in shared preferences on every render. The
				// click listener below overwrites it with the checkbox state after the user taps.
				UtilSharedPreferences.putBoolean(Intro.instance, "SPF_BOOLEAN_FIDO_ENABLED", isFidoEnabled);
				fidoEnableCheck.setChecked(isFidoEnabled);
				
				// Replaces the listener on each updateUI call, so only one stays attached.
				fidoEnableCheck.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);

						// Uses the server-provided toggle URL, or a fixed fallback when it is
						// empty. The response body is ignored and only errors are logged. The
						// local preference below is written whether or not the request succeeds.
						String url = getBioAuthFlagUrl();
						if (StringUtils.isEmpty(url)) {
							url = "http://global.m.mall.example/MW/Login/bioAuthFlagOnOff.tmall";
						}

						StringRequestWithCookie request = new StringRequestWithCookie(
								Intro.instance, url,
								"UTF-8",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
									}

								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										Trace.e("11st-SettingActivity", error.toString());
									}

								});

						VolleyInstance.getInstance().getRequestQueue().add(request);

						try {
							boolean fidoEnabled = fidoEnableCheck.isChecked();
							UtilSharedPreferences.putBoolean(Intro.instance, "SPF_BOOLEAN_FIDO_ENABLED", fidoEnabled);
						} catch (Exception e) {
							Trace.e(e);
						}

					}
				});
			} catch (Exception e) {
				Trace.e(e);
			}
		} else {
			findViewById(R.id.fido_enable_layout).setVisibility(View.GONE);
		}
		// Runs on every call, including when the data is null.
		Auth.getInstance().loginStatusChanged();
		
		// Set only when the baseline has a non-null user id that differs from the new one. For
		// example, baseline "A" and new "B" sets it, and a later "A" does not clear it.
		if(data!=null&&mInitialLoginInfoData!=null){
			if(mInitialLoginInfoData.getUserId()!=null&&!mInitialLoginInfoData.getUserId().equals(data.getUserId())){
				loginStateChanged = true;
			}
		}
		
		// Both branches hide the push and location rows; the logged-in branch also checks the
		// location box.
		if (Auth.getInstance().isLogin()) {
			findViewById(R.id.push_receive_native).setVisibility(View.GONE);
			findViewById(R.id.location_layout).setVisibility(View.GONE);
			setting_location_checkbox.setChecked(true);
			updateLocationCheckBox();

		} else {
			findViewById(R.id.push_receive_native).setVisibility(View.GONE);
			findViewById(R.id.location_layout).setVisibility(View.GONE);
			
		}
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		
		mWebView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = mWebView.getSettings();
		
		UserAgentManager.getInstance().setUserAgentForApp(mWebView);

		settings.setJavaScriptEnabled(true);
		settings.setPluginState(PluginState.ON);
		settings.setLoadsImagesAutomatically(true);
		settings.setRenderPriority(RenderPriority.HIGH);
		
  		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		settings.setAllowFileAccess(true);

        // html5 storage setting
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Builds the path from the package name, under the app's own data directory.
        settings.setDatabasePath("/data/data/"  + mWebView.getContext().getPackageName() + "/database");
        
        WebViewSettingManager.getInstance().removeZoomControls(mWebView);
        
        mWebView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public boolean onConsoleMessage(ConsoleMessage cm) {
        		Trace.v("11st-SettingActivity", cm.message() + " -- From line "
        		                     + cm.lineNumber() + " of "
        		                     + cm.sourceId() );
        		// Returning true marks the console message as handled after logging.
        		return true;
        	}
        	
        });
        
        mWebView.setWebViewClient(new EasyLoginWebClient(){
            // Splits the cookie header on ";" and logs one cookie per line; it is only called when
            // TEST_MODE is on.
            public void printCookieInfo(String title, String url) {
                StringBuilder sb = new StringBuilder(title + "\n ");
                String cookieString = CookieManager.getInstance().getCookie(url);
                if(cookieString != null) {
                    String[] cookies;
                    cookies = cookieString.split(";");
                    for (String aCookie : cookies){
                        sb.append(aCookie + "\n");
                    }
                    Trace.v("11st-SettingActivity", sb.toString());
                } else {
                    Trace.e("11st-SettingActivity", sb.toString() + "Not exist cookie.");
                }
            }
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		
        		Trace.d("11st-SettingActivity", "shouldOverrideUrlLoading: " + url);
        		
        		boolean isOverriden;
                if (url.startsWith("app://")) {
               		if ("app://user/appLogin".equals(url) || "app://user/appLogout".equals(url)) {
                       requestSelectLoginInfo();
                       try {
   						// Intro.instance is a static reference; a failure here is logged so the
   						// login refresh above still proceeds.
   						Intro.instance.updateGnbCartCount();
   					} catch (Exception e) {
   						Trace.e(e);
   					}
                   } else {
                       HBSchemeManager.getInstance().openHybridScheme(view, url, SettingActivity.this);
                   }
               		isOverriden = true;
                } else {
                	isOverriden = super.shouldOverrideUrlLoading(view, url);
                }
                
                return isOverriden;
                
        	}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				Trace.d("11st-SettingActivity", "onPageStarted: " + url);
                if (Defines.TEST_MODE){
                    printCookieInfo("onPageStarted cookies", url);
                }
                
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				Trace.d("11st-SettingActivity", "onPageFinished: " + url);

                if (Defines.TEST_MODE){
                    printCookieInfo("onPageFinished cookies", url);
                }
                
				// Flushes cookies before the refresh so the native login query sees the session
				// the page just set.
				CookieSyncManager.getInstance().sync();
				// 웹뷰에서 전환이 끝난 후 로그인 정보를 로딩한다. 
				if ( url.contains("loginInfo") ) {
					requestSelectLoginInfo();
				}
				
			}
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Always resends form data, with no confirmation prompt.
				resend.sendToTarget();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				Trace.e("11st-SettingActivity", "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
				
				Context context = view.getContext();
				
	    		// Shows a toast only when the device has no network; other load errors are just
	    		// logged.
	    		if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.message_need_to_check_network, Toast.LENGTH_SHORT).show();
	    		}
				
			}
			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
				Trace.e("11st-SettingActivity", "onTooManyRedirects cancelMsg: " + cancelMsg + " continueMsg: " + continueMsg);
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// The decision on the SSL error is left to the inherited implementation; this
				// override only adds logging.
				super.onReceivedSslError(view, handler, error);

				Trace.e("11st-SettingActivity", "onReceivedSslError error: " + error);
				
			}
        });
        
	}
	
	private void initLayout(){
		
		// The WebView must exist before any login or logout flow can load a URL into it.
		initWebView();
		
		mProgressLayout = (ViewGroup) findViewById(R.id.progress_layout);
		
		TextView tv = (TextView) findViewById(R.id.base_tv_title);
		tv.setText(R.string.page_title_setting);
		
		// 뒤로 버튼
		View btnLeftNaviBarBack = findViewById(R.id.base_btn_close);
		btnLeftNaviBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				onBackPressed();
			}
		});
		
		// 로그인 ID 표시
		mTvUserID = (TextView) findViewById(R.id.setting_login_id);
		
		// 로그인 버튼
		mBtnLogin = (Button) findViewById(R.id.setting_btn_login);
		mBtnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				if ( isLogin() ) {  // 로그아웃
					AlertUtil alert = new AlertUtil(SettingActivity.this, R.string.global_msg_setting_need_logout);
					alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							processLogout();
						}
					});
					alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show(SettingActivity.this);
				}
				else {  // 로그인
					processLogin();
				}
			}
		});
		
		// 자동 로그인
		mVGAutoLogin = (ViewGroup)findViewById(R.id.setting_btn_autologin);
		mTvAutoLogin = (TextView)findViewById(R.id.setting_txt_login_auto);
		
		/////////////////////////////////////////////////////////////////
		// 기본설정	
		// 푸시 설정
		findViewById(R.id.push_receive_setting_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				Intent intent = new Intent(SettingActivity.this, PushDeviceActivity.class);
				startActivity(intent);
			}
		});
		
		// 권한 설정
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			findViewById(R.id.right_permission_layout).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.right_permission_layout).setVisibility(View.GONE);
			findViewById(R.id.right_permission_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					Intent intent = new Intent(SettingActivity.this, PermissionSettingActivity.class);
					startActivity(intent);
				}
			});
		}
		
		// 언어 
		String language = URLDecoder.decode(Auth.getInstance().getMTCookieValue("SEL_LANGNM", "English"));
		
		// 통화
		String currency = Auth.getInstance().getMTCookieValue("SEL_CURRNM", "USD");
		String currencyMark = URLDecoder.decode(Auth.getInstance().getMTCookieValue("SEL_CURRMARK", "$"));
		
		// 국가
		String country = URLDecoder.decode(Auth.getInstance().getMTCookieValue("SEL_DELNM", "USA"));
		
		TextView tvSetting1 = (TextView)findViewById(R.id.setting_1_content_tv);
		tvSetting1.setText(language);
		findViewById(R.id.setting_1_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				Intent intent = new Intent(SettingActivity.this, GlobalSettingActivity.class);
				// The three buttons open the same activity with actions 1001, 1002 and 1003, all
				// under request code 26, so a RESULT_OK recreates this screen.
				intent.putExtra("REQUEST_ACTION", 1001);
				startActivityForResult(intent, 26);
			}
		});

		TextView tvSetting2 = (TextView)findViewById(R.id.setting_2_content_tv);
		tvSetting2.setText(currency + " " + currencyMark);
		findViewById(R.id.setting_2_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				Intent intent = new Intent(SettingActivity.this, GlobalSettingActivity.class);
				intent.putExtra("REQUEST_ACTION", 1002);
				startActivityForResult(intent, 26);
			}
		});
		
		TextView tvSetting3 = (TextView)findViewById(R.id.setting_3_content_tv);
		tvSetting3.setText(country);
		findViewById(R.id.setting_3_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				Intent intent = new Intent(SettingActivity.this, GlobalSettingActivity.class);
				intent.putExtra("REQUEST_ACTION", 1003);
				startActivityForResult(intent, 26);
			}
		});
		
		// 알림
		findViewById(R.id.setting_4_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				Intent intent = new Intent(SettingActivity.this, PushSettingActivity.class);
				// Code 25 lets onActivityResult refresh login info when the notification screen
				// returns 200.
				startActivityForResult(intent,25);
			}
		});
		
		// 최근 검색어 삭제
		findViewById(R.id.theme_ripplebg_recentsearch_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				AlertUtil alert = new AlertUtil(SettingActivity.this, R.string.setting_label_delete_recentsearch);
				alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SearchManager.getInstance().removeAllTypeOfRecentSearch(SettingActivity.this);
					}
				});
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setCancelable(true);
				alert.show(SettingActivity.this);
			}
		});
		
		// 캐시 삭제
		findViewById(R.id.theme_ripplebg_cache_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				AlertUtil alert = new AlertUtil(SettingActivity.this, getString(R.string.button_cache_delete), getString(R.string.global_label_clear_cache));
				alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A confirmation while a clear is already running is ignored.
						if(!mDelCacheFlag){
							mDelCacheFlag = true;
							new Thread(new Runnable(){
								public void run(){
									try{
										// Passing null makes clearApplicationCache start at the
										// app cache directory.
										clearApplicationCache(null);
										mDelCacheFlag = false;
									}catch(Exception e){
										Trace.e("11st-SettingActivity", e);
									}
								}
							}).start();
						}
					}
				});
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setCancelable(true);
				alert.show(SettingActivity.this);
			}
		});
		
		// 고객센터
		findViewById(R.id.theme_ripplebg_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				
				Handler handler = new Handler();
				// The load is posted 300 ms ahead and this screen finishes at once, so the main
				// browser opens the support page after this activity closes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String url = Defines.getURL("customerMain");
							HBComponentManager.getInstance().loadUrl(url);
						} catch (Exception e) {
							Trace.e("11st-SettingActivity", e);
						}
					}
				},300);
				finish();
				
			}
		});
		
		// 전화하기
		findViewById(R.id.theme_ripplebg_call2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				int phoneType = telephonyManager.getPhoneType();
				// Devices without telephony get a toast. Others see a confirmation, then a dial
				// intent that opens the dialer without placing the call; a missing dialer falls
				// back to the same toast.
				if(phoneType==TelephonyManager.PHONE_TYPE_NONE) {
					Toast.makeText(SettingActivity.this, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
				} else {
					AlertUtil alert = new AlertUtil(SettingActivity.this, "11번가 고객센터로 전화 연결하시겠습니까?");
					alert.setPositiveButton("전화 연결", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intnetCall = new Intent("android.intent.action.DIAL");
								intnetCall.setData(Uri.parse("tel:1500–0000"));
								startActivity(intnetCall);
							} catch (ActivityNotFoundException anfe) {
								Trace.e(anfe);
								Toast.makeText(SettingActivity.this, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
							}
						}
					});
					alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setCancelable(true);
					alert.show(SettingActivity.this);
				}
				
			}
		});

		// 버젼 관리
		TextView txtCurrentVersion = (TextView) findViewById(R.id.current_version_btn);
		
		try {
			// Formats the version name into the label resource; on failure it logs, and the label
			// is still made visible below.
			txtCurrentVersion.setText(String.format(getString(R.string.setting_global_fmt_txtver), HBConfigManager.getInstance().getVersionName(this)));
		} catch (RuntimeException re) {
			Trace.e("11st-SettingActivity", "Fail to set update infomation." + re.toString(), re);
		} catch (Exception e) {
			Trace.e("11st-SettingActivity", "Fail to set update infomation." + e.toString(), e);
		}
		
		txtCurrentVersion.setVisibility(View.VISIBLE);
		
		// 오픈소스 라이센스
		findViewById(R.id.license_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				showDialogLicense();
			}
		});
		
		setting_location_checkbox = (CheckBox)findViewById(R.id.setting_location_checkbox);
		if (Auth.getInstance().isLogin()) {
			updateLocationCheckBox();
		}
		setting_location_checkbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					// Reads the new checked state and sends it as Y or N to the term-agreement
					// endpoint with agreement code 17. The response is ignored and errors are
					// logged.
					boolean toBe = setting_location_checkbox.isChecked();
					String toBeOption = toBe ? "Y" : "N";
					
					String url = "http://global.m.mall.example/MW/lifecategory/setTermAgreeJson.tmall?agreeClfCd=17&agreeYn="+toBeOption;
					
					StringRequestWithCookie request = new StringRequestWithCookie(
							Intro.instance, url,  
							"UTF-8", 
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Trace.e("11st-SettingActivity", error.toString());
								}

							});
		    	
					VolleyInstance.getInstance().getRequestQueue().add(request);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		findViewById(R.id.location_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GAOnClickListener.onClick(view);
				
				try {
					
					// Prefers the preloaded "userLocationTerms" URL, falling back to the second
					// entry (index 1) of the footer link list. Any exception, such as a missing
					// footer, is caught and logged, and then no dialog opens.
					JSONObject jsonFooter = PreloadData.getInstance().getPreloadJson().optJSONObject("footer");
					final WebViewDialog d = new WebViewDialog(SettingActivity.this, true);
					 String locationTermsUrl = 	  	PreloadData
				       		.getInstance()
				       		.getUrl("userLocationTerms");
					 if(StringUtils.isEmpty(locationTermsUrl))
						 locationTermsUrl = jsonFooter.optJSONArray("linkItems").optJSONObject(1).optString("url");
					 
					// Both dialog buttons simply dismiss it.
					d.construct("이용약관", locationTermsUrl, new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							d.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							d.dismiss();
						}
					});
					d.show();
					
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
	}
	public void updateLocationCheckBox() {
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	
	/**
	 * data and errMsg are written in doInBackground and read in onPostExecute, which runs on the
	 * UI thread after the background work completes.
	 */
	public class AsyncTaskSelectLoginInfo extends AsyncTask<Void, Integer, Integer> {
		
		LoginInfoData data = null;
		String errMsg = "";
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			// 0 means the call returned; -1, -2 and -3 mark request, network and JSON failures.
			// onPostExecute maps each to its own toast.
			int resultCode = 0;
			
			try {
				JSONObject jo = PushAPIUtil.selectLoginInfo(SettingActivity.this, false, "1");
				
				data = new LoginInfoData(jo);
				
				// Error "-905" makes the task re-register the GCM and Baidu push keys and query
				// once more; the retried result replaces data whatever its error code.
				if ( "-905".equals(data.getErrCode()) ) {
					
					String gcmPushKey = GCMRegistrar.getRegistrationId(SettingActivity.this);
					String baiduPushKey = BaiduRegister.getRegistrationId(SettingActivity.this);
					
					// 푸시 키 갱신 후 다시 조회
					PushAPIUtil.updatePushKey(SettingActivity.this, gcmPushKey, baiduPushKey);
					
					JSONObject joRetry = PushAPIUtil.selectLoginInfo(SettingActivity.this, false, "1");
					data = new LoginInfoData(joRetry);
					
				}
				
			} catch (RequestException e)	{
				resultCode = -1;
				errMsg = e.getMessage();
				Trace.e("11st-SettingActivity", e.toString(), e);
			} catch (NetworkException e) {
				resultCode = -2;
				errMsg = e.getMessage();
				Trace.e("11st-SettingActivity", e.toString(), e);
			} catch (JSONException e) {
				resultCode = -3;
				errMsg = e.getMessage();
				Trace.e("11st-SettingActivity", e.toString(), e);
			} 
			
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer resultCode) {
			
			try {
				
				switch (resultCode) {
					
					case -3:
						
						Toast.makeText(SettingActivity.this, R.string.message_parse_ex, Toast.LENGTH_LONG).show();
						
						break;
					case -2:
						
						Toast.makeText(SettingActivity.this, R.string.message_need_to_check_network, Toast.LENGTH_LONG).show();
						
						break;
					case -1:
						
						Toast.makeText(SettingActivity.this, errMsg, Toast.LENGTH_LONG).show();
						
						break;
					default:
						
						// Only error code "0" updates the UI; any other code shows the server's
						// message.
						if(data!=null) {
							
							if ( "0".equals(data.getErrCode()) ) {
								
								updateUI(data, SettingActivity.this.pointPlusSetJson);
								
							} else {
								
								Toast.makeText(SettingActivity.this, data.getErrMsg(), Toast.LENGTH_LONG).show();
								
							}
							
						}
						
						break;
				}
				
			} catch (Exception e) {
				
				Trace.e("11st-SettingActivity", e);
				
			} finally {
				// The overlay is hidden on every path, including exceptions thrown by updateUI.
				changeRunningStatus(false);
			}
			
		}
		
	}
	
	/**
	 * One overlay is shared by every request, so any caller passing false hides it even if another
	 * request is still running.
	 */
	public void changeRunningStatus(boolean isRunning){
		if(isRunning)
			mProgressLayout.setVisibility(View.VISIBLE);
		else
			mProgressLayout.setVisibility(View.GONE);
	}
	
	public void processLogin(){
		processLogin(0);
	}
	
	/**
	 * Requires login data with a non-null login URL, yet the login activity is opened with the
	 * "login" URL from PreloadData. Its result returns under requestCode; the button uses 0, which
	 * onActivityResult treats as refresh and, on RESULT_OK, finish.
	 */
	public void processLogin(int requestCode){
		if ( mLoginInfoData == null ) {		    
			Toast.makeText(this, R.string.message_for_not_processLogin, Toast.LENGTH_LONG).show();
		} else {
			
			String loginUrl = mLoginInfoData.getLoginUrl();
			
			if ( loginUrl == null ) { // Login Url이 없으면 토스트만 띄우고 빠진다.
				Toast.makeText(this, R.string.message_for_not_processLogin, Toast.LENGTH_LONG).show();
			} else {
				
				Intent intent = new Intent(SettingActivity.this, AppLoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing login activity instance instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("URL", PreloadData
			       		.getInstance()
			       		.getUrl("login"));
				startActivityForResult(intent, requestCode);
			}
			
		}
	}
	
	/**
	 * Test mode rewrites the URL before loading; does nothing if the WebView was never set up.
	 */
	public void loadUrlWithWebView(String url) {
		if ( mWebView != null ) {
			String requestURL = url;
			if(Defines.TEST_MODE){
				requestURL = Defines.getTestModeURL(requestURL);
			}
			mWebView.loadUrl(requestURL);
			
		}
	}
	
	public void processLogout() {
		if ( mLoginInfoData != null ) {
			changeRunningStatus(true);
			try {
				String url = RequestUtil.getUrlwithDefaultParams(this, mLoginInfoData.getLogoutUrl());
				url +="&appLogout=Y";

                loadUrlWithWebView(url);
			} catch (Exception e) {
			    Trace.e("11st-SettingActivity", "Fail to processLogout. " + e.toString(), e);
				changeRunningStatus(false);
			}
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	@Override
	public void finish() {
		// A global-setting change (2324) takes precedence over a user change (2323); with neither,
		// no result is set here.
		if(isChangedGlobalSetting){
			setResult(2324);
		}else {
			if(loginStateChanged) {
				setResult(2323);
			}
		}
		super.finish();
	}
	private void movePushSetting(String action) {
		// Only the value "notification" opens the notification screen; null or other values do
		// nothing.
		if(action!=null&&action.equals("notification")){
			Intent intent = new Intent(SettingActivity.this, PushSettingActivity.class);
			startActivityForResult(intent,25);
		}
	}
	
	/**
	 * 오픈소스 라이센스 텍스트 읽어 다이얼로그로 보여주기
	 */
	private void showDialogLicense() {
		// Reads the licence asset in 1000-byte chunks, appending each as a string until read
		// returns no more bytes. The text is then shown in a popup whose close button dismisses
		// it. A read failure is logged and no dialog appears.
		StringBuilder openSourceLicense = new StringBuilder();
		try {
			// 오픈소스 라이센스 텍스트읽기
			InputStream is = getAssets().open("open_source_LICENSE.txt");
			byte[] buffer = new byte[1000];
			int read;
			while ((read = is.read(buffer)) > 0) {
				openSourceLicense.append(new String(buffer, 0, read));
			}
			String message = openSourceLicense.toString();
			
			final CellPopupDialog cellPopupDialog = new CellPopupDialog(this, R.layout.dialog_license);
			// 내용 텍스트 세팅
			TextView tvText = (TextView)cellPopupDialog.findViewById(R.id.license_txt);
			tvText.setText(message);
			
			TextView tvNaviBarTitle = (TextView) cellPopupDialog.findViewById(R.id.base_tv_title);
			tvNaviBarTitle.setText(getString(R.string.setting_label_license));
			View btnLeftNaviBarBack = cellPopupDialog.findViewById(R.id.base_btn_close);
			
			btnLeftNaviBarBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					cellPopupDialog.dismiss();
				}
			});
			
			cellPopupDialog.show();
		} catch (IOException e) {
			Trace.e("11st-SettingActivity", e);
		}
	}
	protected void clearApplicationCache(File dir){
		// Recurses into subdirectories and deletes only files, so directories stay in place though
		// emptied. For example, cache/a.txt and cache/img/b.png are removed while cache/img
		// remains. Each failed deletion is logged and the loop continues.
		File targetDir = dir;
	    if(targetDir==null)
	        targetDir = getCacheDir();

	    if(targetDir == null){
	        return;
	    }

	    File[] children = targetDir.listFiles();
	    try {
	    	for(int i = 0; i < children.length; i++){
	    		if(children[i].isDirectory())
	    			clearApplicationCache(children[i]);
	    		else
	    			if(!children[i].delete()){
	    				Trace.e("11st-SettingActivity", "Fail to delete file:" + children[i]);
	    			}
	    	}
	    } catch (Exception e) {
	    	Trace.e("11st-SettingActivity", "Fail to clearApplicationCache()" + e.getMessage(), e);
	    }
	    
	}


	/**
	 * Set by onActivityResult for request 26, restored from the saved bundle and read by finish.
	 */
	private boolean isChangedGlobalSetting = false;
	/**
	 * Bundle key under which the global-setting flag is saved across recreation.
	 */
	private static final String STATE_CHANGED = "STATE_CHANGED";
}
