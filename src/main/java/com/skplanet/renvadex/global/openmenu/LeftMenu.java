/*
 * Builds a side-menu panel from an inflated layout, sends its header and bottom-menu buttons to
 * one shared click listener, and embeds a web view whose loading events show or hide a full-size
 * loading overlay. update() makes the panes visible and calls requestStart(), which fetches a
 * side-menu JSON; its login area drives the login button, the user name and the grade badge, and a
 * logged-in response starts a second request for order and coupon badge counts. onCreateView must
 * run before update(), any click or either indicator call, because they all read mContentView. The
 * member-name click handler reads resultJson, which only a successful side-menu response fills. A
 * coach overlay is added on the first creation and is removed by its cancel button.
 */
package com.skplanet.renvadex.global.openmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.R;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.SettingActivity;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.view.LeftWebView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class LeftMenu extends FrameLayout implements View.OnClickListener {
	
	final String TAG = "LeftMenu";
    private View mContentView = null;
    private View mSelectedCategoryView = null;
    private ViewGroup mCategoryGroupItemsView = null;
    private View mMenuLayerView = null;
    private Activity mActivity = null;
    private LeftWebView mWebView;
    
    public static String LINK = "link";
    public static String CATEGORY_AREA = "categoryArea";
    public static String LABEL = "label";
    public static String MENU = "menu";
    public static String TEXT = "text";
    public static String ITEMS = "items";

    public LeftMenu(Context context) {
		super(context);
	}
	
	public LeftMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LeftMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * The layout is inflated without being attached to container, so the caller must add the
	 * returned view. The button listeners, the web view and the coach mark all hang off this
	 * inflated tree rather than off the FrameLayout itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GATracker.sendScreenView("사이드메뉴");
        mContentView = inflater.inflate(R.layout.view_left_menu, container, false);

        mMenuLayerView = mContentView.findViewById(R.id.sidemenu_content_layer);
        
        mContentView.findViewById(R.id.left_menu_btn_search).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_btn_close).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_btn_app_setting).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_btn_login).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_img_patch).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_img_patch_inimage).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_tv_username).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_bottom_menu_my_order).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_bottom_menu_delivery_search).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_bottom_menu_my_coupon).setOnClickListener(onClick);
        mContentView.findViewById(R.id.left_menu_bottom_menu_favorite).setOnClickListener(onClick);

        ViewGroup webViewContainer = (ViewGroup) mContentView.findViewById(R.id.sidemenu_webview_layout);
        // The web view is created with Intro.instance as its context, not with this view's own
        // context. Its loading callbacks add and remove the overlay inside the same container it
        // is placed in.
        mWebView = new LeftWebView(Intro.instance);
        mWebView.setLoadingListener(new LeftWebView.LoadingListener() {
			@Override
			public void onStartLoading() {
				showIndicatorForWebView();
			}
			@Override
			public void onStopLoading() {
				hideIndicatorForWebView();
			}
		});

        webViewContainer.addView(mWebView);
        
        // The preference is absent or false until showCoachMark writes true. Because that write
        // happens as soon as the overlay is shown, the coach mark appears only once, whether or
        // not the user dismisses it.
        if(UtilSharedPreferences.getBoolean(Intro.instance, "BOOLEAN_COACH_MARK_LEFT_MENU", false) == false){
        	showCoachMark();
        }
        
        return mContentView;
	}

	@Override  
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastTouchUpTime = System.currentTimeMillis();
		}
		return super.onInterceptTouchEvent(ev); 
	}

    protected void update() {
    	mContentView.findViewById(R.id.normal).setVisibility(View.VISIBLE);
    	mContentView.findViewById(R.id.sidemenu_webview_layout).setVisibility(View.VISIBLE);
		
		requestStart();
    }
    
    protected void requestStart() {

		String url = PreloadData.getInstance().getUrl("leftSideMenu");
		// The error listener does nothing, so a failed request leaves the login area as it was.
		// updateData runs only with a successful response body.
		StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url, "UTF-8", response -> updateData(response), error -> {});
		VolleyInstance.getInstance().getRequestQueue().add(request);
		
		// The web view loads in parallel with the JSON request, and its loading listener toggles
		// the overlay on its own.
		mWebView.loadLeftUrl();
	}
	
	private void setBadgeCount() {
		String url = PreloadData.getInstance().getUrl("getOrderAndCouponCount");
		StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url, "UTF-8", response -> {
			TextView orderTrackingCountView = ((TextView)mContentView.findViewById(R.id.left_menu_bottom_menu_delivery_tracking_count));
			TextView myCouponCountView = ((TextView)mContentView.findViewById(R.id.left_menu_bottom_menu_my_coupon_count));
			try {
				if(StringUtils.isNotEmpty(response)) {
					JSONObject result = new JSONObject(response);
					// Both badges are hidden before the code is checked. A non-200 code or empty
					// count fields therefore leave them hidden, while an empty response skips this
					// block and leaves them untouched.
					orderTrackingCountView.setVisibility(View.GONE);
					myCouponCountView.setVisibility(View.GONE);
					// optString turns a numeric code into text as well, so both 200 and "200" in
					// the JSON pass this test.
					if("200".equals(result.optString("code"))) {
						String orderCount = result.optString("orderCount");
						String couponCount = result.optString("couponCount");
						
						if (StringUtils.isNotEmpty(orderCount)) {
							orderTrackingCountView.setText(orderCount);
							orderTrackingCountView.setVisibility(View.VISIBLE);
						}
						if (StringUtils.isNotEmpty(couponCount)) {
							myCouponCountView.setText(couponCount);
							myCouponCountView.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch(Exception e) {
				// Any exception here, including a malformed JSON body, hides both badges.
				if (orderTrackingCountView != null && myCouponCountView != null) {
					orderTrackingCountView.setVisibility(View.GONE);
					myCouponCountView.setVisibility(View.GONE);
				}
			}
		}, error -> {});
		VolleyInstance.getInstance().getRequestQueue().add(request);
	}
	
    /**
     * The parsed response is kept after this method returns because the membership-name click
     * handler reads loginArea.link from it later.
     */
    JSONObject resultJson;
	private void updateData(String result) {
		try {
			resultJson = new JSONObject(result);

			JSONObject loginArea = resultJson.optJSONObject("loginArea");
			
			TextView loginBtn = (TextView)mContentView.findViewById(R.id.left_menu_btn_login);
			if (Build.VERSION.SDK_INT <= 11) {
				loginBtn.setBackgroundColor(Color.RED);
			}
			ImageView vipPatch = (ImageView)mContentView.findViewById(R.id.left_menu_img_patch);
			NetworkImageView vipPatchImage = (NetworkImageView)mContentView.findViewById(R.id.left_menu_img_patch_inimage);
			TextView name = (TextView)mContentView.findViewById(R.id.left_menu_tv_username);
			
			// Only the exact value "Y" counts as logged in. A missing loginArea or any other value
			// falls through to the logged-out layout.
			if(loginArea != null && "Y".equals(loginArea.optString("loginYN"))) {
				loginBtn.setVisibility(View.GONE);

				vipPatch.setVisibility(View.VISIBLE);
				name.setVisibility(View.VISIBLE);
				name.setText(loginArea.optString("userName"));

				// a server-provided grade image takes precedence over the built-in grade tags
				if(resultJson.has("gradeImgUrl")) {
					vipPatchImage.setImageUrl(resultJson.optString("gradeImgUrl"), VolleyInstance.getInstance().getImageLoader());
					vipPatch.setVisibility(View.GONE);
					vipPatchImage.setVisibility(View.VISIBLE);
				} else {
					// An unrecognised grade such as "GOLD" matches no branch and keeps whatever
					// background the patch already had. It is still shown, with the description
					// "GOLD등급". VVIP and FAMILY map to the same drawable.
					String grade = resultJson.optString("gradeArea");

					if ("BEST".equals(grade)) {
						vipPatch.setBackgroundResource(R.drawable.my11st_tag_topseller);
					} else if ("TOP".equals(grade)) {
						vipPatch.setBackgroundResource(R.drawable.my11st_tag_top);
					} else if ("NEW".equals(grade)) {
						vipPatch.setBackgroundResource(R.drawable.my11st_tag_new);
					} else if ("VIP".equals(grade)) {
						vipPatch.setBackgroundResource(R.drawable.tag);
					} else if ("VVIP".equals(grade)) {
						vipPatch.setBackgroundResource(R.drawable.my11st_tag_vvip_nor);
					} else if ("FAMILY".equals(grade)) {
						vipPatch.setBackgroundResource(R.drawable.my11st_tag_vvip_nor);
					}
					vipPatch.setContentDescription(grade + "등급");
					vipPatch.setVisibility(View.VISIBLE);
					vipPatchImage.setVisibility(View.GONE);
				}
				// Badge counts are requested only in the logged-in branch.
				setBadgeCount();
			} else {
				loginBtn.setVisibility(View.VISIBLE);
				vipPatch.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				vipPatchImage.setVisibility(View.GONE);
				loginBtn.requestFocus();
			}
		} catch (NumberFormatException e) {
			Trace.e(TAG, e);
		} catch (Exception e) {
			Trace.e(TAG, e);
			requestFailed();
		}
	}

	View connectingView;
	boolean showingIndicator;
	/**
	 * The overlay is built once and reused on later calls. Its six frames of 300 ms each loop
	 * every 1.8 s. The parent check keeps repeated start events from adding the same view twice,
	 * because addView throws for a child that already has a parent.
	 */
	private void showIndicatorForWebView() {
		showingIndicator = true;
		if (connectingView == null) {
			connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.inc_loading_indicator,
					null);
			// An opaque white background hides the web view completely while loading.
			connectingView.setBackgroundColor(0xFFFFFFFF);

			ImageView loadingIcon    = (ImageView) connectingView.findViewById(R.id.iv_loading_indicator);
			AnimationDrawable animation = new AnimationDrawable();

			animation.addFrame(getResources().getDrawable(R.drawable.loading_01), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_02), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_03), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_04), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_05), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_06), 300);
			animation.setOneShot(false);

			loadingIcon.setImageDrawable(animation);
			animation.start();
		}
		if(connectingView.getParent() == null) {
			((ViewGroup) mContentView.findViewById(R.id.sidemenu_webview_layout)).addView(connectingView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	private void hideIndicatorForWebView() {
		showingIndicator = false;
		// The null and parent checks make this a no-op when it is called before any show, or twice
		// in a row.
		if (connectingView != null && connectingView.getParent() != null) {
			((ViewGroup) connectingView.getParent()).removeView(connectingView);
		}
	}
    
	private void requestFailed() {
		mContentView.findViewById(R.id.left_menu_btn_search).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(final View v) {
		GAOnClickListener.onClick(v);

		Object tag = v.getTag();
		if (tag != null && tag instanceof MenuInfo) {

			if (((MenuInfo) tag).link != null) {
				String url = ((MenuInfo) tag).link;
				if (url != null && url.length() > 0) {
					HBComponentManager.getInstance().loadUrl(url);
				}
				OpenMenuManager.getInstance().hideLeftMenu();
			}
		}
	}

	/**
	 * Tag object that carries the target URL for a menu item view handled by LeftMenu.onClick.
	 */
	public class MenuInfo {
		public String link;
	}

	/**
	 * Shared listener for the header and bottom-menu buttons wired in onCreateView. Each case
	 * either acts and returns, or sets url and needLogin for the dispatch step after the switch.
	 * Any exception, such as a missing loginArea, is caught and logged.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			try {
				GAOnClickListener.onClick(v);

				String url = null;
				boolean needLogin = false;
				switch (v.getId()) {
					case R.id.left_menu_btn_search:
						GAOnClickListener.onClick(v);
						break;
					case R.id.left_menu_btn_close:
						GAOnClickListener.onClick(v, new Log20("click.top.close"));
						OpenMenuManager.getInstance().hideLeftMenu();
						break;
					// Returns before the dispatch step. The settings screen is started with
					// request code 4323.
					case R.id.left_menu_btn_app_setting:
						OpenMenuManager.getInstance().hideLeftMenu();
						Intent intent = new Intent(Intro.instance, SettingActivity.class);
						Intro.instance.startActivityForResult(intent, 4323);
						return;
					case R.id.left_menu_btn_login:
						GAOnClickListener.onClick(v, new Log20("click.top.login"));
						OpenMenuManager.getInstance().hideLeftMenu();

						// The login screen starts 200 ms after the menu is told to hide. CLEAR_TOP
						// with SINGLE_TOP reuses an existing login activity on the task, and
						// request code 79 identifies its result.
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								String url = PreloadData.getInstance().getUrl("login");
								Intent i = new Intent(Intro.instance, AppLoginActivity.class);
								i.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.putExtra("URL", url);
								Intro.instance.startActivityForResult(i, 79);
							}
						}, 200);

						return;
					case R.id.left_menu_img_patch_inimage:
					case R.id.left_menu_img_patch:
					case R.id.left_menu_tv_username:
						GAOnClickListener.onClick(v, new Log20("click.top.membership_name"));
						// These views are visible only in the logged-in layout, which is shown
						// only after resultJson has been parsed.
						url = resultJson.optJSONObject("loginArea").optString("link");
						OpenMenuManager.getInstance().hideLeftMenu();
						break;
					case R.id.left_menu_bottom_menu_my_order:
						url = PreloadData.getInstance().getUrl("my11st");
						// The four bottom-menu entries set needLogin, so their pages open only
						// through the login check below.
						needLogin = true;
						break;
					case R.id.left_menu_bottom_menu_delivery_search:
						url = PreloadData.getInstance().getUrl("delivery");
						needLogin = true;
						break;
					case R.id.left_menu_bottom_menu_my_coupon:
						url = PreloadData.getInstance().getUrl("couponList");
						needLogin = true;
						break;
					case R.id.left_menu_bottom_menu_favorite:
						url = PreloadData.getInstance().getUrl("interest");
						needLogin = true;
						break;
				}

				// Search and close leave url null, so nothing is loaded for them. A gated URL is
				// captured in finalUrl and loaded from the callback, whatever success reports.
				if(url != null) {
					if(!needLogin) {
						HBComponentManager.getInstance().loadUrl(url);
					} else {
						final String finalUrl = url;
						Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
							@Override
							public void onLogin(boolean success) {
							HBComponentManager.getInstance().loadUrl(finalUrl);
							OpenMenuManager.getInstance().hideLeftMenu();
							}
						});
					}
					// The menu is hidden right away in both branches. For gated entries the
					// callback hides it a second time after loading.
					OpenMenuManager.getInstance().hideLeftMenu();
				}
			} catch (Exception e) {
				Trace.e(TAG, e);
			}
		}
	};
	
    String sideMenuResponse;
    String menuUrl;
    boolean dontIntercept;
    /**
     * Stays -1 until the first ACTION_UP reaches onInterceptTouchEvent.
     */
    public static long lastTouchUpTime = -1;
	boolean thisIsClickByUser;
	/**
	 * The overlay is added to mContentView cast to ViewGroup, so the inflated root must be a
	 * ViewGroup. The image depends on LanguageConfigChanger.isEnglish(): English uses the eng
	 * drawable, anything else the kor one.
	 */
	private void showCoachMark(){
		coachView = LayoutInflater.from(Intro.instance).inflate(R.layout.coach_left_menu, null);
		((ViewGroup)mContentView).addView(coachView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		UtilSharedPreferences.putBoolean(Intro.instance, "BOOLEAN_COACH_MARK_LEFT_MENU", true);

		View btnCancel = coachView.findViewById(R.id.coach_left_menu_cancel);
		ImageView iv = (ImageView) coachView.findViewById(R.id.img_coach_left_menu);

		if(btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCoachMark();
				}
			});
		}
		if(iv != null) {
			if(LanguageConfigChanger.isEnglish()) {
				iv.setImageResource(R.drawable.global_coach_left_menu_eng);
			} else {
				iv.setImageResource(R.drawable.global_coach_left_menu_kor);
			}
		}
	}

	View coachView;
	/**
	 * Clearing coachView afterwards makes further calls no-ops.
	 */
	private void hideCoachMark(){
		if(coachView != null && coachView.getParent() != null) {
			((ViewGroup) coachView.getParent()).removeView(coachView);
		}
		coachView = null;
	}
}
