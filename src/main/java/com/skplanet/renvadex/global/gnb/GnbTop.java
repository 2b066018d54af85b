package com.skplanet.renvadex.global.gnb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.ads.AdsSearchManager;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.global.util.Md5;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.search.SearchBoardControl;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.search.SearchType;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.imagesearch.ImageSearchCameraActivity;
import com.skplanet.renvadex.global.subfragment.imagesearch.ImageSearchUtils;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;
import com.skplanet.renvadex.global.test.TestManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.util.UserHabitUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class GnbTop extends FrameLayout{
	private static boolean isEn = true;

	private static int[] GNB_TOP_COLOR_COMP = new int[] {
		R.id.gnb_new_top_menu,
		R.id.gnb_new_top_search,
		R.id.gnb_new_top_cart,
		R.id.gnb_new_top_search,
		R.id.gnb_new_top_back
	};

	Activity activity;
	View gnb_new_top_back;
	View gnb_new_top_cart;
	View gnb_new_bottom_icon;
	View gnb_new_bottom_search;
	View gnb_new_bottom_search_all;
	View gnb_new_bottom_searchinput;
	View gnb_new_frame;
	View gnb_new_frame_gra;
	View gnb_new_top_logo;
	View gnb_new_top_menu;
	View gnb_new_top_my;
	View gnb_new_top_partition;
	View gnb_new_top_search;
	View gnb_new_bottom_camera;
	TextView gnb_new_bottom_searchinput_text;
	EditText gnb_new_bottom_searchinput_edittext;
	ImageView gnb_new_top_title;

	String mallTitleText;

	/**
	 * Ad-search JSON from the last showAdSearch call, or null. The search listeners read it to
	 * choose between following an ad link and running a plain keyword search.
	 */
	private JSONObject mAdSearchData = null;

	//  mart : 마트,  life : 라이프, brand11:브랜드, fashion:패션
	private String mMode = "1";
	private String mCategoryNo = null;

	/**
	 * Every constructor casts the context to Activity and then runs init. A non-Activity context,
	 * or any exception during init, is only logged, which leaves the bar empty or only partly
	 * wired. The bar must therefore be created from an Activity.
	 */
	public GnbTop(Context context) {
		super(context);
		try {
			activity = (Activity) context;
			init(activity);
		}catch(Exception e) {
			Trace.e(e);
		}
	}

	public GnbTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			activity = (Activity) context;
			init(activity);
		}catch(Exception e) {
			Trace.e(e);
		}
	}

	public GnbTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			activity = (Activity) context;
			init(activity);
		}catch(Exception e) {
			Trace.e(e);
		}
	}


	protected void init(Activity activity) {

		Trace.d("GnbTop", "initLayout with activity: " + activity);

		final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated with no parent, so its root's XML layout params are not applied.
		// addView supplies match-parent width and wrap-content height explicitly.
		View layout = layoutInflater.inflate(R.layout.gnb_top_new_v3, null);
		addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		gnb_new_top_back = findViewById(R.id.gnb_new_top_back);

		gnb_new_top_menu = findViewById(R.id.gnb_new_top_menu);
		gnb_new_top_partition = findViewById(R.id.gnb_new_top_partition);

		gnb_new_top_logo = findViewById(R.id.gnb_new_top_logo);
		gnb_new_top_my = findViewById(R.id.gnb_new_top_my);
		gnb_new_top_search = findViewById(R.id.gnb_new_top_search);
		gnb_new_top_cart = findViewById(R.id.gnb_new_top_cart);

		gnb_new_bottom_searchinput = findViewById(R.id.gnb_new_bottom_searchinput);
		gnb_new_bottom_icon = findViewById(R.id.gnb_new_bottom_icon);
		
		gnb_new_bottom_camera = findViewById(R.id.gnb_new_bottom_camera);
		
		gnb_new_bottom_search = findViewById(R.id.gnb_new_bottom_search);
		gnb_new_bottom_search_all = findViewById(R.id.gnb_new_bottom_search_all);
		gnb_new_top_title = (ImageView)findViewById(R.id.gnb_new_top_title);

		gnb_new_bottom_searchinput_text = (TextView) findViewById(R.id.gnb_new_bottom_searchinput_text);

		gnb_new_bottom_searchinput_edittext = (EditText) findViewById(R.id.gnb_new_bottom_searchinput_edittext);

		// On API 11 and above, the top search and back buttons are hidden by zero scale and zero
		// alpha rather than by visibility. Older versions use GONE instead, and also hide the
		// camera button.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_my.setScaleX(1.0f);
			gnb_new_top_my.setScaleY(1.0f);

			gnb_new_top_search.setScaleX(0.0f);
			gnb_new_top_search.setScaleY(0.0f);

			gnb_new_top_back.setAlpha(0.0f);
		}else{
			gnb_new_top_my.setVisibility(VISIBLE);
			gnb_new_top_search.setVisibility(GONE);

			gnb_new_bottom_camera.setVisibility(GONE);
			gnb_new_top_back.setVisibility(GONE);
		}
		// Whatever the API level, My ends visible and top search GONE. The margins set next place
		// cart one dp52 from the right edge and put both My and search one slot further left, so
		// they share a position. For example, with width 1080 and dp52 of 156, cart sits at 924
		// and My/search at 768.
		gnb_new_top_my.setVisibility(VISIBLE);
		gnb_new_top_search.setVisibility(GONE);

		((LayoutParams)gnb_new_top_cart.getLayoutParams()).leftMargin = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.dp52;

		((LayoutParams)gnb_new_top_search.getLayoutParams()).leftMargin = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.dp52*2;
		((LayoutParams)gnb_new_top_my.getLayoutParams()).leftMargin = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.dp52*2;

		// Both the top search button and the hint text view open search mode through
		// searchInputClickListener.
		gnb_new_top_search.setOnClickListener(searchInputClickListener);
        gnb_new_top_search.setContentDescription("검색을 시작합니다.");

		gnb_new_top_my.setOnClickListener(myClickListener);
        gnb_new_top_my.setContentDescription("My 메뉴로 이동합니다");

		UserHabitUtil.getInstance().setSecretView(this);

		// Shared by the search and search-all buttons. It submits the edit-text keyword to the
		// active search board.
		OnClickListener searchResultClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				GAOnClickListener.onClick(view, new Log20("click.searchbox.input", 0, gnb_new_bottom_searchinput_text.getText().toString()));

				try{
					String keyword = gnb_new_bottom_searchinput_edittext.getText().toString();
					// Empty or whitespace-only input shows an alert on Intro.instance instead of
					// searching; the alert's OK button only closes it.
					if("".equals(keyword.trim()) ){
						AlertUtil alert = new AlertUtil(Intro.instance, R.string.gnb_search_please);
						alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alert.show(Intro.instance);

					}else{
						// The search button closes the board with the keyword alone; the
						// search-all button also passes "1".
						if(view.getId() == R.id.gnb_new_bottom_search){
							SearchBoardControl.getActiveInstance().closeSearchBoard(keyword);
						}
						else{
							SearchBoardControl.getActiveInstance().closeSearchBoard(keyword, "1");
						}
					}
				}catch(Exception e){
					Trace.e(e);
				}
			}
		};

		gnb_new_bottom_search.setOnClickListener(searchResultClickListener);

		gnb_new_bottom_search.setContentDescription("검색을 시작합니다.");
		gnb_new_bottom_search_all.setOnClickListener(searchResultClickListener);
		gnb_new_bottom_search_all.setContentDescription("검색을 시작합니다.");
		gnb_new_bottom_searchinput_text.setOnClickListener(searchInputClickListener);

		// The logo uses a touch listener rather than a click listener because it times the press,
		// telling a home tap apart from a developer-mode long press.
		gnb_new_top_logo.setOnTouchListener(homeTouchListener);
		gnb_new_top_logo.setContentDescription("홈으로 이동합니다.");
		gnb_new_top_menu.setOnClickListener(menuClickListener);
		gnb_new_top_menu.setContentDescription("사이드 메뉴를 실행합니다.");
		gnb_new_top_back.setOnClickListener(backClickListener);
        gnb_new_top_back.setContentDescription("이전 화면으로 이동합니다.");
		gnb_new_top_cart.setOnClickListener(cartClickListener);
        gnb_new_top_cart.setContentDescription("장바구니로 이동합니다.");
		gnb_new_top_title.setOnClickListener(titleClickListener);
        gnb_new_top_title.setContentDescription("홈으로 이동합니다.");
		gnb_new_bottom_icon.setOnClickListener(searchClickListener);
        gnb_new_bottom_icon.setContentDescription("검색을 시작합니다.");
		gnb_new_bottom_camera.setOnClickListener(imageSearchClickListener);

		// The frame and gradient views are the two layers that toColorSpectrum fades against each
		// other.
		gnb_new_frame = findViewById(R.id.gnb_new_frame);
		gnb_new_frame_gra = findViewById(R.id.gnb_new_frame_gra);
		gnb_new_top_partition = findViewById(R.id.gnb_new_top_partition);

		// Delete button: clears the typed keyword, or opens search mode in the current mode when
		// the search fragment is not open.
		findViewById(R.id.gnb_new_bottom_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GAOnClickListener.onClick(view);
				try{
					HBComponentManager.NativeStackItem stack = HBComponentManager.getInstance().getCurrentNativeViewItem();
					// When the current native screen is a SearchFragment, the text is cleared
					// first. The check below then either clears it again (search already open) or
					// starts search mode.
					if(stack != null) {
						if(stack.fragment instanceof SearchFragment)
							gnb_new_bottom_searchinput_edittext.setText("");
					}

					if(SearchManager.getInstance().isSearchFragmentOpen())
						gnb_new_bottom_searchinput_edittext.setText("");
					else
						SearchManager.getInstance().startSearchMode(getContext(), getMode());
				}catch(Exception e){
					Trace.e(e);
				}
			}
		});
	}

	public String getInputText() {
		return gnb_new_bottom_searchinput_edittext.getText().toString();
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setNextFocus(View view) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (view == null) {
			}
		}
	}

	public JSONObject getmAdSearchData() {
		return mAdSearchData;
	}

	/**
	 * Shows either plain text or ad "bubble" keywords in the search box, then remembers the ad
	 * data. The hint view and the edit text can end up with different strings.
	 */
	public void showAdSearch(String text, JSONObject adSearchData) {
		try {
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics() );

			// Falls back to the plain text when the data is null or its bubble array is missing or
			// empty.
			if(adSearchData == null || adSearchData.has("bubble")== false || adSearchData.optJSONArray("bubble") == null  || adSearchData.optJSONArray("bubble").length() <= 0)
				gnb_new_bottom_searchinput_text.setText(text);
			else {
				JSONArray bubbleList = adSearchData.optJSONArray("bubble");
				JSONArray bubbleUrlList = adSearchData.optJSONArray("bubbleUrl");
				String r = "";
				// Bubble entries are joined with single spaces. Only the first entry goes to the
				// hint view, while the full joined string goes to the edit text. For example,
				// ["a","b"] gives the hint "a" and the edit text "a b".
				for(int i=0;i<bubbleList.length();i++) {
					if(i>0) r += " ";
					r += bubbleList.optString(i);
					if(i == 0) gnb_new_bottom_searchinput_text.setText(r);
				}
				gnb_new_bottom_searchinput_edittext.setText(r);
			}
			// Stored even when null, so a call without ad data also drops any earlier ad data.
			mAdSearchData = adSearchData;
		}catch(Exception e) {
			Trace.e("GnbTop", e);
		}
	}

	/**
	 * Sets the camera and delete buttons for the current input. The listed GNB modes count as
	 * vertical searches, and for them an empty box leaves the camera's visibility as it was.
	 */
	public void updateEditText(){
		boolean isVerticalSearch = false;
		if("nowDlv".equals(SearchManager.getInstance().getGnbMode()))
			isVerticalSearch = true;
		else if("mart".equals(SearchManager.getInstance().getGnbMode()))
			isVerticalSearch = true;
		else if("tour".equals(SearchManager.getInstance().getGnbMode()))
			isVerticalSearch = true;
		else if("brand11".equals(SearchManager.getInstance().getGnbMode()))
			isVerticalSearch = true;
		else if("lifeplus".equals(SearchManager.getInstance().getGnbMode()))
			isVerticalSearch = true;
		else if("ticket".equals(SearchManager.getInstance().getGnbMode()))
			isVerticalSearch = true;

		// Empty input hides delete, and hides the camera too outside vertical modes. Any text
		// hides the camera and shows delete.
		if("".equals(gnb_new_bottom_searchinput_edittext.getText().toString().trim())) {
			if(!isVerticalSearch) findViewById(R.id.gnb_new_bottom_camera).setVisibility(View.GONE);
			findViewById(R.id.gnb_new_bottom_del).setVisibility(View.GONE);
		} else {
			findViewById(R.id.gnb_new_bottom_camera).setVisibility(View.GONE);
			findViewById(R.id.gnb_new_bottom_del).setVisibility(View.VISIBLE);
		}
	}

	public void setEditText(String text) {
		gnb_new_bottom_searchinput_edittext.setText(text);
	}

	public void clearAdSearch() {
		gnb_new_bottom_searchinput_text.setText("");
		mAdSearchData = null;
	}

	/**
	 * Hides the whole bar for URLs that PreloadData marks as exceptional and shows it otherwise.
	 * It then asks Intro to refresh the GNB, if Intro exists.
	 */
	public void updateUIForExceptinalUI(final String url){
		if(PreloadData.getInstance().isExceptionalUrl(url)){
			setVisibility(GONE);
		}else{
			setVisibility(VISIBLE);
		}

		if(Intro.instance != null)
			Intro.instance.updateGnb();
	}

	/**
	 * 홈 짧게 클릭시 페이지 리플레쉬 안됨
	 */
	long longClickTime = -1;

	/**
	 * Home tap versus developer long press. A press released before longClickTime goes home
	 * without reload. A press held that long lets longClickRunnable run goDevMode.
	 */
	private View.OnTouchListener homeTouchListener = new View.OnTouchListener() {
		long touchStartTime = 0;
		long lastHomeClickTime = -1;

		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;

			// While the logo is nearly transparent (alpha below 0.1, as toColorSpectrum can set
			// it), touches are ignored and passed on.
			if(Build.VERSION.SDK_INT >= 11 && v.getAlpha() < 0.1f) {
				result = false;
			}else{
				// A value of -1 means the delay is not yet resolved. It becomes 2000 ms on a test
				// phone (flag value 2) or in debug builds, and 10000 ms otherwise, and is resolved
				// on the first touch after each reset.
				if(longClickTime == -1)
					if(UtilSharedPreferences.getInt(getContext(), "INT_IS_TEST_PHONE", 0) == 2 || Trace.isDebug)
						longClickTime = 2 * 1000;
					else
						longClickTime = 10 * 1000;

				// Press starts the timer for the developer-mode runnable and shows the pressed
				// state.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					touchStartTime = System.currentTimeMillis();

					v.postDelayed(longClickRunnable, longClickTime);
					v.setPressed(true);
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setPressed(false);
					long touchEndTime = System.currentTimeMillis();

					// Release or cancel before the delay counts as a tap. The pending runnable is
					// removed so developer mode does not open.
					if(touchEndTime - touchStartTime < longClickTime) {
						// Home taps are throttled to one per 2000 ms. For example, taps at 0 and
						// 1500 ms give one home action, while a third tap at 2500 ms gives
						// another.
						if(lastHomeClickTime == -1 || System.currentTimeMillis() - 2000 > lastHomeClickTime) {
							HBComponentManager.getInstance().goHomeWithOutReload();
							lastHomeClickTime = System.currentTimeMillis();
							GATracker.sendEvent("MA_GNB", "쇼핑몰 로고");
							Log20Tracker.sendEvent("click.gnb.11st_logo", "쇼핑몰 로고");
						}
						v.removeCallbacks(longClickRunnable);
						result = false;
					}else{
						// When the press lasted past the delay, the runnable has already fired.
						// Resetting to -1 makes the next touch recompute the delay, picking up a
						// test-phone flag that goDevMode may have saved.
						longClickTime = -1;
					}
				}
			}
			return result;
		}
	};

	/**
	 *  개발자 모드 실행
	 */
	Runnable longClickRunnable = new Runnable() {
		@Override
		public void run() {
			goDevMode();
		}
	};

	/**
	 * 개발자 모드 진입
	 *   테스트폰이거나 디버그 상태면 바로 TestActivity 를 실행하고,
	 *   아니면 비밀번호 입력 팝업을 띄워 맞는 값이면 테스트폰으로 저장한 뒤 TestActivity 를 실행
	 */
	public void goDevMode() {

		// Any exception while building or showing the dialogs is logged and ignored.
		try {
				if(!(UtilSharedPreferences.getInt(getContext(), "INT_IS_TEST_PHONE", 0) == 2 || Trace.isDebug))
				{

					// The version name is shown in the dialog title; it stays empty if the package
					// lookup fails.
					String version = "";
					try {
						PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
						version = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						Trace.e(e);
					}

					final EditText editText = new EditText(getContext());
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setPositiveButton(getContext().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The entered text is hashed with Md5.md5forMab and compared
								// against two stored values.
								String passwordText = Md5.md5forMab(editText.getText().toString());
								if("DEV_MODE_PASSWORD_HASH_1".equals(passwordText) || "DEV_MODE_PASSWORD_HASH_2".equals(passwordText)){
									TestManager.getInstance().startTestActivity(getContext());
									// Saving the flag as 2 makes later calls skip the password.
									// Setting longClickTime to 2000 shortens the long press needed
									// on the next touch.
									UtilSharedPreferences.putInt(getContext(), "INT_IS_TEST_PHONE", 2);
									longClickTime = 2000;

									dialog.dismiss();
								}else{
									dialog.dismiss();
									// On a wrong password, a second dialog offers to open a
									// password-lookup page through an ACTION_VIEW intent, or to
									// close.
									AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
									builder.setPositiveButton("패스워드확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												Uri url = Uri.parse("http://appdev.shop.example:8888/common/developerModePassword");
												intent.setData(url);
												getContext().startActivity(intent);
												dialog.dismiss();
												
											}catch(Exception e) {
												Trace.e(e);
											}
										}
									});
									builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												dialog.dismiss();
											} catch (Exception e) {
												Trace.e("GnbTop", e);
											}
										}
									});
									AlertDialog mDialog = builder.create();
									mDialog.setTitle("개발자모드 패스워드 확인");
									mDialog.setMessage("비밀번호를 틀렸습니다. 사내 와이파이망에 접속 후 비밀번호를 확인해 주세요.");
									// Touching outside does not dismiss either dialog; only its
									// buttons do.
									mDialog.setCanceledOnTouchOutside(false);
									mDialog.show();
								}

							} catch (Exception e) {
								Trace.e("GnbTop", e);
							}
						}
					});

					builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								Trace.e("GnbTop", e);
							}
						}
					});

					AlertDialog mDialog = builder.create();

					// The title is the version name followed by a fixed suffix.
					mDialog.setTitle(version+".201806211714");

					mDialog.setView(editText);
					mDialog.setCanceledOnTouchOutside(false);

					mDialog.show();
				} else {
					// Test phones and debug builds go straight to the test activity.
					TestManager.getInstance().startTestActivity(getContext());
				}
		} catch (Exception e) {
			Trace.e("GnbTop", e);
		}
	}

	/**
	 * 장바구니 화면 이동
	 */
	private View.OnClickListener cartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view){
			try {
				GAOnClickListener.onClick(view ,new Log20("click.gnb.cart"));

				// Logged-in users load the cart URL directly.
				if(Auth.getInstance().isLogin()) {
					HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("cart"));
				}else {
					String url = PreloadData.getInstance().getUrl("login");
					Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("URL", url);

					// The cart URL is handed to Intro through setNextUrl before the login screen
					// is started for result with request code 79, the same code the My button
					// uses.
					Intro.instance.setNextUrl(PreloadData.getInstance().getUrl("cart"));
					Intro.instance.startActivityForResult(intent, 79);
				}
			}catch (Exception e){
				Trace.e(e);
			}
		}
	};

	/**
	 * MY 화면 이동
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v ,new Log20("click.gnb.my"));
			try {
				if(Auth.getInstance().isLogin()) {
					String url = PreloadData.getInstance().getUrl("my11st");
					// If the My URL is missing or empty, a logged-in tap only records the click.
					if(StringUtils.isNotEmpty(url)) {
						HBComponentManager.getInstance().loadUrl(url);
					}
				} else {
					String url = PreloadData.getInstance().getUrl("login");
					Intent intent = new Intent(Intro.instance, AppLoginActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("URL", url);

					Intro.instance.setNextUrl(PreloadData.getInstance().getUrl("my11st"));
					Intro.instance.startActivityForResult(intent, 79);
				}

			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	// 뒤로가기
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			try {
				HBSchemeManager.getInstance().openHybridScheme(v, "app://history/back", Intro.instance);
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				//open left menu
				GAOnClickListener.onClick(v, new Log20("click.gnb.sidemenu"));
				OpenMenuManager.getInstance().openLeftMenu(activity);
			}catch(Exception e){
				Trace.e(e);
			}
		}
	};

	/**
	 * Switches the right menu to its web mode before opening it.
	 */
	private View.OnClickListener menuRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			OpenMenuManager.getInstance().setRightMenuMode(OpenMenuManager.RIGHT_WEB_MENU);
			OpenMenuManager.getInstance().openRightMenu(activity);
		}
	};

	private View.OnClickListener menuRightOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			GAOnClickListener.onClick(view);

			try{
				String url;
				// Finds the page URL in this order: the current native fragment's curUrl; if there
				// is no browser, the start URL of the main fragment at Intro's current pager
				// index; otherwise the current browser's URL.
				HBComponentManager.NativeStackItem item  = HBComponentManager.getInstance().getCurrentNativeViewItem();
				if(item != null) {
					url = HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getStatus().curUrl;
				} else if(HBComponentManager.getInstance().getCurrentBrowser() == null) {
					url = MainNativeFragment.getMainFragment(Intro.instance.getCurrentPagerItemIndex()).getStartUrl();
				} else {
					url = HBComponentManager.getInstance().getCurrentBrowser().getUrl();
				}
				Uri uri = Uri.parse(url);

				String sellerNo = uri.getQueryParameter("sellerNo");
				// URLs starting with any of six listed table-host prefixes (http or https, plus
				// dev hosts) use the seller number "REGDIV" instead of the query value.
				if(url.startsWith("https://table.m.shop.example") || url.startsWith("http://table.m.shop.example")
						|| url.startsWith("https://dev-table.m.shop.example") || url.startsWith("http://dev-table.m.shop.example")
						|| url.startsWith("https://dev2-table.m.shop.example") || url.startsWith("http://dev2-table.m.shop.example"))
					sellerNo = "REGDIV";

				// A null seller number becomes an empty seller_no value.
				String turl = "http://global.m.shop.example/MW/lifecategory/common/searchRervOrdSetl.tmall?seller_no="
						+ (sellerNo != null ? sellerNo : "");

				HBComponentManager.getInstance().loadUrl(turl);
			}catch(Exception e){
				Trace.e("GnbTop",e);
			}
		}
	};

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// The title does nothing in the default mode "1" or in "searchResult". Every other
				// mode loads that mall's main page.
				if (!"1".equals(mMode) && !"searchResult".equals(mMode)){
					GAOnClickListener.onClick(view);
					if("life".equalsIgnoreCase(mMode)) {
						HBComponentManager.getInstance().loadUrl("http://global.m.shop.example/MW/lifecategory/lifeMain.tmall?mallType=life");
					}else if("lifeplus".equalsIgnoreCase(mMode)){
						String url = PreloadData.getInstance().getUrl("lifeplus");
						if(StringUtils.isEmpty(url)) {
							url = "http://global.m.shop.example/MW/lifeplus/lifePlusMain.tmall?mallType=lifeplus";
						}
						HBComponentManager.getInstance().loadUrl(url);
					}else if("delivery".equalsIgnoreCase(mMode)){
						HBComponentManager.getInstance().loadUrl("http://global.m.shop.example/MW/lifecategory/deliveryMain.tmall?mallType=delivery");
					}else if("tour".equalsIgnoreCase(mMode)){
						HBSchemeManager.getInstance().openHybridScheme(view, "app://gotourmain/" +
								URLEncoder.encode("http://tour.m.shop.example/MW/api/app/shop/tour/main/getNewMainJSON.tmall", "utf-8"), activity);
					}else if("brand11".equalsIgnoreCase(mMode)){
						HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("brand11"));
					}else if("department".equalsIgnoreCase(mMode)){
						try {
							String strUrl = PreloadData.getInstance().getUrl("departmentMainApiUrlV2");
							if(strUrl != null && strUrl.length() > 0) {
								if(strUrl.contains("app://departmentStore")) strUrl += "/nopush";
								HBComponentManager.getInstance().loadUrl(strUrl);
							}
						}catch(Exception e) {
							Trace.e("GnbTop", e);
						}
					}else if("fashion".equalsIgnoreCase(mMode)){
						HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("fashion"));
					}else if("nowDlv".equalsIgnoreCase(mMode)){
						HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("nowDlv"));
					}else if("ticket".equalsIgnoreCase(mMode)){
						String ticketMainPageUrl = PreloadData.getInstance().getUrl("ticketMainPageUrl");
						if(StringUtils.isEmpty(ticketMainPageUrl))
							ticketMainPageUrl = "http://ticket.m.shop.example";
						HBComponentManager.getInstance().loadUrl(ticketMainPageUrl);
					}else {
						// Any other mode, including "mart" and unrecognized values, loads the mart
						// URL.
						HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("mart"));
					}
				}

			}catch (Exception e){
				Trace.e("GnbTop", e);
			}
		}
	};

	private View.OnClickListener searchInputClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.gnb_new_top_search) {
				GAOnClickListener.onClick(view, new Log20("click.gnb.search"));
			} else {
				GAOnClickListener.onClick(view, new Log20("click.searchbox.open"));
			}
			try {
				
				// The keyword normally comes from the edit text. On a SearchFragment screen it
				// comes from the hint text view instead.
				String keyword = gnb_new_bottom_searchinput_edittext.getText().toString().trim();
				
				if(HBComponentManager.getInstance().getCurrentNativeViewItem()!=null && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof SearchFragment){
					keyword = gnb_new_bottom_searchinput_text.getText().toString().trim();
				}
				
				// The keyword is prefilled only when it is non-empty, the mode is not ticket, and
				// AdsSearchManager does not treat it as the current ad keyword. Otherwise search
				// mode opens empty.
				if (keyword.length() > 0 && !"ticket".equalsIgnoreCase(mMode) && !AdsSearchManager.getInstance().isKeywordAdvertising(keyword, mAdSearchData)) {
					SearchManager.getInstance().startSearchMode(view.getContext(), keyword, mMode);
				} else {
					SearchManager.getInstance().startSearchMode(view.getContext(), mMode);
				}

			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	/**
	 * Opens search mode in the current mode with no keyword.
	 */
	private View.OnClickListener goSearchInputClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			GAOnClickListener.onClick(view, new Log20("gnb.click.search"));
			try {
				SearchManager.getInstance().startSearchMode(view.getContext(), getMode());
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			GAOnClickListener.onClick(view, new Log20("click.searchbox.adlink", 0, gnb_new_bottom_searchinput_text.getText().toString()));

			// Uses the hint text, which can hold an ad bubble from showAdSearch, not the edit
			// text.
			String curInputValue = gnb_new_bottom_searchinput_text.getText().toString().trim();

			GATracker.getInstance().sendClickEvent("MA_GNB", "검색창광고", curInputValue);

			if(curInputValue.length() > 0) {
				String curPageKeyword = getCurPageSearchKeyword();
				
				// If the hint text matches the current page's searchKeyword, search mode opens
				// prefilled with it instead of following an ad.
				if(curPageKeyword!=null && curInputValue.equals(curPageKeyword.trim())){
					SearchManager.getInstance().startSearchMode(view.getContext(), curPageKeyword, mMode);
				}
				else if(mAdSearchData != null) {
					// With ad data present, a non-empty "link" is loaded, a click log is sent and
					// the via-URL stamp is saved. Without a link, the text is searched as a plain
					// keyword.
					String strLink = mAdSearchData.optString("link");

					if(strLink != null && strLink.length() > 0) {
						HBComponentManager.getInstance().loadUrl(strLink);
						AdsSearchManager.getInstance().requestClickLog(getContext(), mAdSearchData);

						// 유입 url 저장
						GATracker.getInstance().saveViaUrlStamp("GNB", "키워드광고", strLink);
					} else {
						SearchManager.getInstance().searchKeyword(getContext(), SearchType.TEXT, curInputValue);
					}
				} else {
					SearchManager.getInstance().searchKeyword(getContext(), SearchType.TEXT, curInputValue);
				}
			} else {
				// Empty input opens search mode. For lifeplus, an extra true argument is passed.
				if("lifeplus".equalsIgnoreCase(mMode))
					SearchManager.getInstance().startSearchMode(view.getContext(), mMode, true);
				else
					SearchManager.getInstance().startSearchMode(view.getContext(), mMode);
			}
		}
		
		// Returns the searchKeyword of the current page, or "". Because the caller's input is
		// non-empty, "" never matches it. The browser URL's query parameter is tried first, and
		// both of its branches decode as UTF-8.
		private String getCurPageSearchKeyword(){
			String curPageKeyword = "";
			try {
				HBBrowser curBrowser = HBComponentManager.getInstance().getCurrentBrowser();
				
				// Returns early only when the browser URL has a non-empty searchKeyword; otherwise
				// it falls through to the native fragment.
				if(curBrowser!=null &&
						curBrowser.getCurrentURL()!=null 
						&& "".equals(curBrowser.getCurrentURL())==false){
						
						Uri curPageUri = Uri.parse(curBrowser.getCurrentURL());
						if(curPageUri!=null
								&& curPageUri.getQueryParameter("searchKeyword")!=null
								&& "".equals(curPageUri.getQueryParameter("searchKeyword"))==false){
							
							if("lifeplus".equals(mMode)){
								curPageKeyword = URLDecoder.decode(curPageUri.getQueryParameter("searchKeyword"), "UTF-8");
							}
							else{
								curPageKeyword = URLDecoder.decode(curPageUri.getQueryParameter("searchKeyword"), "utf-8");
							}
						return curPageKeyword;
					}
				}
				
				// With no current native item this dereference throws. The exception is logged and
				// "" is returned.
				String url = HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getStatus().curUrl;
				if(url!=null
						&& "".equals(url)==false){
					
					curPageKeyword = URLDecoder.decode(HBBrowser.getParam(url, "searchKeyword"), "utf-8");
				}
			}
			catch (Exception e) {
				Trace.e("GnbTop", e);
			}
			return curPageKeyword;
		}
	};

	private View.OnClickListener imageSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			GAOnClickListener.onClick(view);
			try {
				// Image search needs API 14 or above, the server switch from PreloadData turned
				// on, and camera hardware. Each missing condition shows its own alert.
				if(Build.VERSION.SDK_INT >= 14) {
					if (PreloadData.getInstance().isImageSearchSwitchOn()) {
						if (ImageSearchUtils.supportedCameraHardware(getContext())) {
							Intent intent = new Intent(Intro.instance, ImageSearchCameraActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Started on Intro.instance for result with request code 223.
							Intro.instance.startActivityForResult(intent, 223);
						} else {
							AlertUtil alert = new AlertUtil(getContext(), "카메라가 지원되지 않는 디바이스입니다.");
							alert.show(Intro.instance);
						}
					} else {
						AlertUtil alert = new AlertUtil(getContext(), "현재 점검으로 인해 잠시 사용할 수 없습니다.");
						alert.show(Intro.instance);
					}
				} else {
					AlertUtil alert = new AlertUtil(getContext(), "현재 버전에서 지원하지 않는 기능입니다.");
					alert.show(Intro.instance);
				}
			}catch(Exception e) {
				Trace.e("GnbTop", e);
			}
		}
	};

	/***********************************************************************************************
	 * 색 없는 GNB 처리를 위한 기능들
	 **********************************************************************************************/

	float currentColorRate = 1.0f;
	boolean animationGnbTopSearchShow = false;

	public String getMode() {
		return mMode;
	}

	/**
	 * Stores the mode, title and category number, then picks the title image. Mart, brand11 and
	 * nowDlv also clear the ad-search text and data.
	 */
	public void setMode(final String mode, String mallTitle, String categoryNo) {
		String oldMode = mMode;
		mMode = mode;
		mCategoryNo = categoryNo;
		mallTitleText = mallTitle;

		if("mart".equalsIgnoreCase(mode)) {
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo11mart);
			clearAdSearch();
		} else if("brand11".equalsIgnoreCase(mode)) {
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo11brand);
			clearAdSearch();
		} else if("tour".equalsIgnoreCase(mode)) {
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo_tour);
		} else if("nowDlv".equalsIgnoreCase(mode)) {
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo11now);
			clearAdSearch();
		} else if("searchResult".equalsIgnoreCase(mode)) {
			gnb_new_top_title.setImageResource(R.drawable.search_icon_on_top);
		} else if("life".equalsIgnoreCase(mode)){
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo_life);
		} else if("lifeplus".equalsIgnoreCase(mode)){
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo_life);
		} else if("ticket".equals(mode)) {
			gnb_new_top_title.setImageResource(R.drawable.gnb_logo_ticket);
		}else if("category".equals(mode)){
			gnb_new_top_title.setImageResource(R.drawable.search_icon_on_top);
		}else{
			gnb_new_top_title.setImageResource(R.drawable.search_icon_on_top);
		}
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
	}

	@Override
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);
	}

	/**
	 * Stays 1.0 until the first toColorSpectrum call, then holds the last comp passed in.
	 */
	public float getCurrentColorRate() {
		return currentColorRate;
	}

	public void toColorSpectrum(float comp) {
		toColorSpectrum(comp, false);
	}

	/**
	 * comp runs from 0 (transparent) to 1 (fully coloured). Each channel is interpolated linearly
	 * and truncated. For example, comp 0.5 gives the frame ARGB (127,122,24,33) and the status bar
	 * (146,104,21,28).
	 */
	public void toColorSpectrum(float comp, boolean isLifeControl) {

		currentColorRate = comp;

		// gnb_new_frame 투명도 변환
		final int fa = (int)(0 + (0xFF - 0) * comp);
		final int fr = (int)(0 + (0xF4 - 0) * comp);
		final int fg = (int)(0 + (0x31 - 0) * comp);
		final int fb = (int)(0 + (0x42 - 0) * comp);
		final int gnbFrameColor = Color.argb(fa, fr, fg, fb);
		gnb_new_frame.setBackgroundColor(gnbFrameColor);

		// At comp 0 the status bar keeps alpha 0x26 with black channels, so it is never fully
		// clear.
		final int sa = (int)(0x26 + (0xFF - 0x26) * comp);
		final int sr = (int)(0 + (0xD0 - 0) * comp);
		final int sg = (int)(0 + (0x2A - 0) * comp);
		final int sb = (int)(0 + (0x38 - 0) * comp);
		final int gnbFrameStatusBaraColor = Color.argb(sa, sr, sg, sb);

		// The gradient layer fades opposite to the frame, fully visible at comp 0 and hidden at
		// comp 1.
		if(Build.VERSION.SDK_INT >= 11) {
			gnb_new_frame_gra.setAlpha(1-comp);
		}

		// The logo and title fade with comp only when isLifeControl is set. Below 0.1 alpha, the
		// logo also stops handling touches.
		if(Build.VERSION.SDK_INT >= 11 && isLifeControl) {
			gnb_new_top_logo.setAlpha(comp);
			gnb_new_top_title.setAlpha(comp);
		}

		// The status bar colour is applied only on API 21 and above, through Intro.instance's
		// window.
		if(Build.VERSION.SDK_INT >= 21) {
			Intro.instance.getWindow().setStatusBarColor(gnbFrameStatusBaraColor);
		}
	}

	/**
	 * Moves the seven top-row views to the same top margin y, in pixels, and requests a layout for
	 * each. Their layout params must be FrameLayout params or the cast throws.
	 */
	public void setFirstPartY(int y) {
		View v = findViewById(R.id.gnb_new_top_menu);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();

		v = findViewById(R.id.gnb_new_top_logo);
		p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();

		v = findViewById(R.id.gnb_new_top_my);
		p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();
		
		v = findViewById(R.id.gnb_new_top_search);
		p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();
		
		v = findViewById(R.id.gnb_new_top_cart);
		p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();
		
		v = findViewById(R.id.gnb_new_top_partition);
		p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();
		
		v = findViewById(R.id.gnb_new_top_title);
		p = (FrameLayout.LayoutParams)v.getLayoutParams();
		p.topMargin = y;
		v.requestLayout();
	}

	public void setMagazineTitle(String strTitle) {
	}

	public void setCartCount(final String cartCount) {
		setCartCount(cartCount, true);
	}

	/**
	 * 장바구니 개수 표시
	 */
	public void setCartCount(final String cartCount, boolean isRefreshNowDlv ) {
		// Shows no number when the count is 0, is not numeric, or is above 99. The number is shown
		// only from 1 to 99, each case with its own background.
		final TextView cartcount = (TextView) findViewById(R.id.cartcount);

		int cartCountInt = 0;
		// Text that NumberUtil rejects is treated as 0.
		if(NumberUtil.isNumber(cartCount)) {
			cartCountInt = Integer.parseInt(cartCount);
		}

		String updateCount = "";
		// For example, "5" shows "5" on nav_cart_bg, "120" shows an empty badge on the 99-plus
		// background, and "abc" shows the no-count background.
		if(cartCountInt == 0) {
			cartcount.setBackgroundResource(R.drawable.nav_img_cart_no);
		}else if(cartCountInt > 99){
			cartcount.setBackgroundResource(R.drawable.nav_cart_99plus_bg);
		}else{
			cartcount.setBackgroundResource(R.drawable.nav_cart_bg);
			updateCount = cartCount;
		}

		try {
			// The font is loaded from assets on every call. If loading fails, the error is logged
			// and the current typeface is kept.
			Typeface tp = Typeface.createFromAsset(getContext().getAssets(), "11StreetGothic.ttf");
			cartcount.setTypeface(tp, Typeface.BOLD);
		}catch (Exception e) {
			Trace.e(e);
		}
		cartcount.setText(updateCount);
	}
}
