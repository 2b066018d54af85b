/*
 * Runs a search panel inside a FrameLayout. The panel inflates its own layout but drives the
 * search input that lives in the top navigation bar, which it finds through HBComponentManager.
 * Callers call construct, which runs initBase to inflate views, build the suggestion list and
 * attach input listeners, then finishedRequest to build a one-page pager. Typing schedules a
 * suggestion request after a 200 ms pause, and the response fills the list plus a header with
 * category and vertical-gate areas. Submitting a keyword goes through searchKeyword and
 * closeSearchBoard to SearchManager. mMode is read on every event and picks the suggestion
 * endpoint and the keyboard and last-search behaviour.
 */
package com.skplanet.renvadex.global.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

/**
 * 검색보드 화면 컨트롤
 */
public class SearchBoardControl extends FrameLayout {
	/**
	 * Set in initBase and null before construct; async callbacks check that it exists and is not
	 * finishing before touching the UI.
	 */
	private FragmentActivity activity = null;
	/**
	 * Not part of this layout: it is the shared top-bar input, so listeners attached here stay on
	 * a view that outlives this panel until destroy detaches them.
	 */
	private CustomEditText editText = null;
	/**
	 * Created lazily by showLastSearchFragment, once per control.
	 */
	SearchLastFragment2 searchLastFragment;
	private String searchEditTextHint = "";
	/**
	 * Compared against "mart", "brand11", "tour", "lifeplus" and "ticket"; setMode stores "1" when
	 * it is given null or an empty string.
	 */
	private String mMode = "1";
	private boolean mCacheWebview = false;
	private String mWebviewUrl = null;

	private String mTicketWebViewUrl = null;

	/**
	 * Every constructor overwrites this, so it always holds the most recently created control,
	 * whether or not that control is still attached.
	 */
	static SearchBoardControl instance = null;
	static HBBrowser hbbrowser = null;

	//추천검색어 화면 controller
	private ListView lvRecommendWord;
	private SearchRecommendAdapter searchRecommendAdapter;

	// 입력 후 일정 시간 뒤에 추천검색어를 요청
	private Handler mRecommendDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any exception is logged, so a failed refresh cannot break the message loop.
				if (msg != null && msg.what == RECOMMEND_DELAY_HANDLER_SET_KEYWORD && msg.obj instanceof String) {
					refreshRecommendView((String) msg.obj);
				}
			} catch (Exception e) {
				Trace.e(LOG_TAG, e);
			}
		}
	};

	/**
	 * A row click runs a search with the trimmed keyword and ignores blank ones. An arrow click
	 * only copies the keyword into the input, which fires the text watcher and so loads
	 * suggestions for that keyword.
	 */
	private SearchRecommendAdapter.ItemClickListener recommendItemClickListener = new SearchRecommendAdapter.ItemClickListener() {
		@Override
		public void onItemClicked(String keyword) {
			String trimmedKeyword = keyword.trim();
			if (trimmedKeyword.length() > 0) {
				searchKeyword(null, trimmedKeyword);
			}
		}

		@Override
		public void onArrowClicked(String keyword) {
			setSearchText(keyword);
		}
	};

	public SearchBoardControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		instance = this;
	}

	public SearchBoardControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
	}

	public SearchBoardControl(Context context) {
		super(context);
		instance = this;
	}

	/**
	 * Returns the last control created; it can be null before any control exists.
	 */
	public static SearchBoardControl getActiveInstance(){
		return instance;
	}

	/**
	 * Must run before any other instance method, because layout, editText and the suggestion list
	 * are first assigned in initBase. If a keyword is given, the cursor is placed after it.
	 */
	public void construct(FragmentActivity pActivity, String searchKeyword) {
		initBase(pActivity, searchKeyword);

		if(StringUtils.isNotEmpty(searchKeyword))
			editText.setSelection(searchKeyword.length());

		finishedRequest();

	}
	/**
	 * Does nothing when the control has no parent yet. Otherwise it hides the result area and
	 * rebuilds the pager with a fresh adapter. Failures are logged, not thrown.
	 */
	public void finishedRequest(){
		try{

			if (getParent() != null) {

				findViewById(R.id.layer_result_area).setVisibility(View.GONE);
				initViewPagerPart();
			}
		}
		catch (Exception e){

			Trace.e(LOG_TAG, e);
		}
	}

	public static HBBrowser getHBBrowser(){
		return hbbrowser;
	}

	View layout;

	/**
	 * The layout is inflated without a root and then added with -1,-1 (MATCH_PARENT) params.
	 * editText must be found before initSearchArea attaches listeners to it. The closing setMode
	 * call keeps the current mode but resets the web-view cache flag to false and the URL to null.
	 */
	protected void initBase(FragmentActivity pActivity, String searchKeyword) {
		activity = pActivity;
		LayoutInflater i = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = i.inflate(R.layout.search_board_layout, null);
		addView(layout, new LayoutParams(-1, -1));

    	editText = (CustomEditText)HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_bottom_searchinput_edittext);

    	// Starting state: result area visible, tabs hidden, pager visible; finishedRequest later
    	// hides the result area.
    	layout.findViewById(R.id.layer_result_area).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.tabs).setVisibility(View.GONE);
		layout.findViewById(R.id.pager).setVisibility(View.VISIBLE);

		lvRecommendWord = (ListView)layout.findViewById(R.id.recommend_word_list);
		searchRecommendAdapter = new SearchRecommendAdapter(pActivity);
		vRecommendListHeader = LayoutInflater.from(activity).inflate(R.layout.srp_hamburger_header_list_item_recommend_vertical_area, null);
		// The header is added before setAdapter, because older ListView versions reject header
		// views added after an adapter is set.
		lvRecommendWord.addHeaderView(vRecommendListHeader);
		lvRecommendWord.setAdapter(searchRecommendAdapter);
		searchRecommendAdapter.setItemClickListener(recommendItemClickListener);

		initLayoutRecommendView();

    	initSearchArea(pActivity, searchKeyword);

    	setMode(mMode, false, null);
	}

	public SearchPagerSlidingTabStrip getTabs(){
		return tabs;
	}

	SearchPagerSlidingTabStrip tabs;
	View searchBtnSwipeLeft, searchBtnSwipeRight;

	/**
	 * Builds a fresh one-page pager and tab strip each time it is called. The arrow buttons are
	 * hidden. Their listeners move the page by one, and ViewPager clamps an out-of-range index, so
	 * with a single page they stay on page 0.
	 */
	public void initViewPagerPart(){

		final ViewPager pager = (ViewPager) layout.findViewById(R.id.pager);

		int startPagePosition = 0;

		pager.setOffscreenPageLimit(1);
		final SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(activity.getSupportFragmentManager(), 1);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(startPagePosition, false);

		tabs = (SearchPagerSlidingTabStrip) layout.findViewById(R.id.tabs);
		tabs.setTabCount(1);
		tabs.setPreviousPosition(startPagePosition);
		tabs.setRealViewPagerCount(1);
		tabs.setSearchBoardControl(this);

		tabs.setRisingCount(0);
		tabs.setViewPager(pager);

		layout.findViewById(R.id.pager_scroll_mode).setVisibility(View.GONE);

		tabs.setTextColor(Color.argb(255, 149, 150, 152));
		tabs.setTabBgColor(Color.parseColor("#e2e3e7"));
		tabs.setTabBgSelectedColor(Color.parseColor("#8f95af"));
		tabs.setTabLineColor(Color.parseColor("#d4d5d9"));
		tabs.setTabLineSelectedColor(Color.parseColor("#878ba6"));

		searchBtnSwipeLeft = layout.findViewById(R.id.searchBtnSwipeLeft);
		searchBtnSwipeRight = layout.findViewById(R.id.searchBtnSwipeRight);
		hideLeftRightArrow();
		searchBtnSwipeLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v, new Log20("click.tab.left"));
				pager.setCurrentItem(pager.getCurrentItem()-1);
			}
		});
		searchBtnSwipeRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v, new Log20("click.tab.right"));
				pager.setCurrentItem(pager.getCurrentItem()+1);
			}
		});

	}

	/**
	 * Assumes construct has run, since layout is dereferenced. The pending debounce is cancelled
	 * and the handler set to null so afterTextChanged stops scheduling. Listeners are removed from
	 * the shared input because it outlives this panel. Clearing the adapter is posted so it runs
	 * after the current message.
	 */
	public void destroy(){
		if (mRecommendDelayHandler != null) {
			mRecommendDelayHandler.removeMessages(RECOMMEND_DELAY_HANDLER_SET_KEYWORD);
		}
		mRecommendDelayHandler = null;
		if(editText != null){
			editText.setOnFocusChangeListener(null);
			editText.setOnEditorActionListener(null);
			editText.removeTextChangedListener(textWatcher);
			editText.setOnTouchListener(null);
		}
		final ViewPager vp = (ViewPager) layout.findViewById(R.id.pager);
		vp.post(new Runnable() {
			@Override
			public void run() {
				try{
					vp.setAdapter(null);
				}catch (Exception e){Trace.e(e);}
			}
		});
	}

	/**
	 * Kept as a field so destroy can remove this exact instance.
	 */
	TextWatcher textWatcher;

    protected void initSearchArea(Activity pActivity, String searchKeyword) {

        // 키보드 검색 버튼 처리
    	editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
		// Only the IME search action is consumed: it logs the click and then searches. Any other
		// action returns false and falls through to default handling.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					GAOnClickListener.onClick(v, new Log20("click.searchbox.input", 0, editText.getText().toString()));

					searchKeyword(v, editText.getText().toString());
					return true;
				}
				return false;
			}
		});

    	// Clearing focus on back-before-IME triggers the focus listener, which hides the cursor
    	// and, in tour mode, closes the keyboard.
    	editText.setListener(new CustomEditText.CustomEditTextListener() {

			@Override
			public void onBackKeyPreIme(CustomEditText editText) {
	        	Trace.v(LOG_TAG, "onBackKeyPreIme");
	        	editText.clearFocus();
			}
		});

    	// 포커스 변경 처리
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			// The keyboard opens only on the first focus gain seen by this listener. In ticket
			// mode the flag is forced true before the check on every callback, so focus never
			// opens the keyboard there.
			boolean firstOnce = false;

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// ticket은 처음에 키보드가 나오지 않게 조정
				if(mMode.equalsIgnoreCase("ticket")) {
					firstOnce = true;	// 처음 포커스는 무시함 (키보드 안나오게)
				}

				// Losing focus hides the cursor; in tour mode it also closes the keyboard, which
				// hides the last-search container.
				if(!hasFocus) {
					// 입력창 커서 숨김
					editText.setCursorVisible(false);

					if (mMode.equalsIgnoreCase("tour"))
						closeKeyboard(view);
				}
				else {
					// 입력창 커서 보임
					editText.setCursorVisible(true);

					// 키보드 보이게함
					if(!firstOnce) {
						firstOnce = true;
						openKeyboard(view);
					}
				}
			}
		});

    	textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Empty input, or any input in lifeplus mode, hides the suggestion list and
				// schedules nothing. The trimmed keyword is always passed to GATracker, including
				// when it is empty.
				if(editText != null) {
					String keyword = editText.getText().toString().trim();

					((GnbTop)HBComponentManager.getInstance().getGnbTop()).updateEditText();

					if("".equals(keyword)) {
						lvRecommendWord.setVisibility(View.GONE);
					}else if("lifeplus".equals(mMode)){ // lifeplus 모드에서는 추천검색어 미사용
						lvRecommendWord.setVisibility(View.GONE);
					}
					else {
						try{

							if (mRecommendDelayHandler!=null){

								if (mRecommendDelayHandler.hasMessages(RECOMMEND_DELAY_HANDLER_SET_KEYWORD)){

									mRecommendDelayHandler.removeMessages(RECOMMEND_DELAY_HANDLER_SET_KEYWORD);
								}

								Message msg = mRecommendDelayHandler.obtainMessage(RECOMMEND_DELAY_HANDLER_SET_KEYWORD, keyword);

								msg.what = RECOMMEND_DELAY_HANDLER_SET_KEYWORD;
								msg.obj = keyword;
								// The 200 ms delay is the debounce window; only the last message
								// posted within it reaches refreshRecommendView.
								mRecommendDelayHandler.sendMessageDelayed(msg, 200);
							}
						}
						catch (Exception e){
							Trace.e(LOG_TAG, e);
							// If scheduling throws, suggestions are requested at once, without the
							// delay.
							refreshRecommendView(keyword);
						}
					}
					GATracker.setCurrentEditingKeyword(keyword);
				}
			}
		};
    	editText.addTextChangedListener(textWatcher);

        // setText runs after the watcher is attached, so a pre-filled keyword triggers a
        // suggestion request straight away.
        if(searchKeyword != null && !"".equals(searchKeyword)) {
            editText.setText(searchKeyword);
        }

		// On touch release the input gets focus, which runs the focus listener, and tour mode
		// shows recent searches. Returning false lets the input still handle the touch, for
		// example to place the cursor.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					Trace.v(LOG_TAG, "onTouch ACTION_UP");
					if(!editText.isFocused()) {
						editText.requestFocus();
					}
					if ("tour".equals(mMode)) {
						showLastSearchFragment();
					}
				}
				return false;
			}
		});
    }

	/**
	 * The fragment is committed through Intro.instance's fragment manager, not through activity's.
	 * The commit is asynchronous. Later calls only make the container visible.
	 */
	public void showLastSearchFragment() {
		if (searchLastFragment == null) {

			searchLastFragment = SearchLastFragment2.newInstance(String.valueOf(0), 0);
			FragmentTransaction ft = Intro.instance.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.last_search_container, searchLastFragment);
			ft.commit();
		}
		findViewById(R.id.last_search_container).setVisibility(View.VISIBLE);

	}

	public void hideLastSearchFragment() {
		findViewById(R.id.last_search_container).setVisibility(View.GONE);

	}

    /**
     * setText fires the text watcher and so refreshes suggestions; the cursor then moves to the
     * end and the input takes focus.
     */
    public void setSearchText(String searchStr) {
    	if(editText != null) {
    		editText.setText(searchStr);
    		editText.setSelection(editText.getText().length());
    		editText.requestFocus();
    	}
    }

    /**
     * In tour mode focus is not requested, so the keyboard and recent searches do not appear by
     * themselves.
     */
    public void requestFocusTo(){

    	if(!mMode.equalsIgnoreCase("tour")) {
	    	if (editText != null && !editText.isFocused()) {
	    		 editText.requestFocus();
	    	}
    	}
    }

    /**
     * Uses the current mode; the method is synchronized, as its two-argument form is.
     */
    public synchronized void closeSearchBoard(String searchKeyword) {
    	closeSearchBoard(searchKeyword, mMode);
    }

	/**
	 * Focus is cleared and the keyboard hidden before the search starts. searchType is never null
	 * here, so the guard depends only on searchKeyword. SearchType.valueOf throws
	 * IllegalArgumentException unless the string it receives matches a constant name. Search mode
	 * is finished and the top bar updated whether or not a search ran.
	 */
	public synchronized void closeSearchBoard(String searchKeyword, String pMode) {
		Trace.d(LOG_TAG, "closeSearchBoard");

		editText.clearFocus();  //edittext focus 제거 키보드숨김
    	closeKeyboard(editText);

        String searchType = SearchType.TEXT.getValue();
        String searchValue = searchKeyword;

        if( searchType != null && searchValue != null) {
        	//사용자가 입력한 검색어를 GA Tracking에 기록
			GATracker.addUserTypingKeyword(searchKeyword);

			SearchType type = SearchType.valueOf(searchType);

			SearchManager.getInstance().searchKeyword(activity, type, searchValue, pMode);
        }
        SearchManager.getInstance().finishSearchMode();

		((GnbTop)HBComponentManager.getInstance().getGnbTop()).showAdSearch(searchKeyword, null);
		if(HBComponentManager.getInstance().getCurrentWebView() != null) {
			HBComponentManager.getInstance().hideGnb();
		}
	}

	private static final String LOG_TAG = "11st-SearchBoardControl";

	private void initLayoutRecommendView() {
	}

	private View vRecommendListHeader;

	/**
	 * Message code shared by the debounce handler and the text watcher.
	 */
	private static final int RECOMMEND_DELAY_HANDLER_SET_KEYWORD = 0;
    /**
     * Returns early when the activity is gone or the keyword is blank. The URL comes from the
     * mode; ticket mode prefers a preloaded URL and falls back to Defines. The keyword replaces a
     * {{key}} placeholder or is appended as getAutoCompleteKey. It is encoded twice except in
     * ticket mode: "a b" becomes "a+b" after one pass and "a%2Bb" after two. Encoded output
     * contains no $ or backslash, so replaceAll uses it literally.
     */
    public void refreshRecommendView(final String _keyword){

		if (activity == null || activity.isFinishing()){

			Trace.e(LOG_TAG, "Cancel refresh recommend view. activity: " + activity);
			return;
		}

    	if (_keyword != null && _keyword.trim().length() > 0) {

			Trace.v(LOG_TAG, "recommend valid keyword: " + _keyword);
			try{
				String url = null;
				if (mMode.equalsIgnoreCase("mart")) {
					url = Defines.getURLWithCommonParameter("URL_AUTO_COMPLETE_MART", getContext());
				} else if (mMode.equalsIgnoreCase("brand11")) {
					url = Defines.getURLWithCommonParameter("URL_AUTO_COMPLETE_BRAND11", getContext());
				} else if (mMode.equalsIgnoreCase("tour")) {
					url = Defines.getURLWithCommonParameter("URL_AUTO_COMPLETE_TOUR", getContext());
				} else if (mMode.equalsIgnoreCase("lifeplus")) {
					url = Defines.getURLWithCommonParameter("URL_AUTO_COMPLETE_LIFEPLUS", getContext());
				} else if (mMode.equalsIgnoreCase("ticket")) {
					url = PreloadData.getInstance().getUrl("ticketAutoCompleteKeywordUrl");
					if (StringUtils.isEmpty(url)){
						url = Defines.getURLWithCommonParameter("URL_AUTO_COMPLETE_TICKET", getContext());
					}
				} else {
					url = Defines.getURLWithCommonParameter("URL_AUTO_COMPLETE", getContext());
				}

				if( url.contains("{{key}}") ) {
					if ("ticket".equalsIgnoreCase(mMode)) {
						url = url.replaceAll("\\{\\{key\\}\\}", URLEncoder.encode(_keyword, "utf-8"));
					}else{
						url = url.replaceAll("\\{\\{key\\}\\}", URLEncoder.encode(URLEncoder.encode(_keyword, "utf-8"), "utf-8"));
					}
				}
				else {
					url += "&getAutoCompleteKey=" + URLEncoder.encode(URLEncoder.encode(_keyword, "utf-8"), "utf-8");
				}

				// 2000 ms initial timeout with Volley's default retry count and backoff
				// multiplier.
				StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url, "utf-8",
						new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If the input has been cleared while the request was in flight, the
						// response is dropped. Otherwise the list is shown and built with the
						// current input text rather than _keyword. Errors only log, so the list
						// keeps its last content.
						try {
							boolean bRefreshViewEnable = false;
							if (editText != null) {
								String keyword = editText.getText().toString().trim();
								if ("".equals(keyword))
									bRefreshViewEnable = false;
								else
									bRefreshViewEnable = true;
							} else {
								bRefreshViewEnable = true;
							}

							if (bRefreshViewEnable) {
								lvRecommendWord.setVisibility(View.VISIBLE);

								makeRecommendKeywordView(getKeyword(), response);
							}
						}catch(Exception e){
							Trace.e(LOG_TAG, e);
						}
					}
				},
				new Response.ErrorListener()

				{
					@Override
					public void onErrorResponse (VolleyError error){
					Trace.e(LOG_TAG, error);
				}
				}

				);
				VolleyInstance.getInstance().getRequestQueue().add(request);
			}catch(Exception e){
				Trace.e(e);
			}

    	}else {
			Trace.v(LOG_TAG, "recommend invalid  keyword: " + _keyword);
		}
	}

	/**
	 * Ticket responses are a bare JSON array, wrapped here as AKCResult together with gnbMode;
	 * other modes return an object. After the adapter and both header areas are updated, the
	 * divider is visible unless both areas are hidden.
	 */
	private void makeRecommendKeywordView(final String inputKeyword, String response){

		if (activity == null || activity.isFinishing()){

			Trace.e(LOG_TAG, "Cancel update recommend keywords. activity: " + activity);
			return;
		}

		try {
			JSONObject jsonObject;
			if ("ticket".equalsIgnoreCase(mMode)) {
				jsonObject = new JSONObject();
				jsonObject.put("AKCResult", new JSONArray(response));
				jsonObject.put("gnbMode", mMode);

			}else{
				jsonObject = new JSONObject(response);
			}

			if (searchRecommendAdapter != null) {
				searchRecommendAdapter.setInputKeyword(inputKeyword);
				searchRecommendAdapter.setData(jsonObject);
				setRecommendCategory(inputKeyword, jsonObject);
				setVerticalGate(inputKeyword, jsonObject);

				// vertical/category area가 모두 gone이면 divider gone, 아니면 divider visible
				if(vRecommendListHeader.findViewById(R.id.layout_vertical_categories).getVisibility() == View.GONE
						&& vRecommendListHeader.findViewById(R.id.layout_vertical_gate).getVisibility() == View.GONE)
					vRecommendListHeader.findViewById(R.id.layout_divider).setVisibility(View.GONE);
				else
					vRecommendListHeader.findViewById(R.id.layout_divider).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e){

			Trace.e(e);
		}
	}

	/**
	 * Hidden first, then shown only when VerticalGateInfo has a non-empty keyword. optString
	 * returns "" for missing keys, so the checks also cover absent fields.
	 */
	private void setVerticalGate(String keyword, JSONObject jsonObject){

		View vGateView = vRecommendListHeader.findViewById(R.id.layout_vertical_gate);
		JSONObject vGateObj = jsonObject.optJSONObject("VerticalGateInfo");
		vGateView.setVisibility(View.GONE);
		if(vGateObj != null) {
			String verticalStr = vGateObj.optString("vertical");
			String keywordStr = vGateObj.optString("keyword");
			String urlStr = vGateObj.optString("url");
			if(!"".equals(keywordStr)) {
				TextView keywordTextView = (TextView) vGateView.findViewById(R.id.search_keyword);
				keywordTextView.setText(keywordStr);
				TextView verticalTextView = (TextView) vGateView.findViewById(R.id.vertical_recommend_vertical);
				if(!"".equals(verticalStr)) {
					verticalTextView.setText(verticalStr);
					verticalTextView.setVisibility(View.VISIBLE);
				}
				else
					verticalTextView.setVisibility(View.GONE);

				if(!"".equals(urlStr)) {
					// The JSON is kept in the tag and read back on click, so the listener always
					// uses the data bound to this view.
					vGateView.setTag(vGateObj);

					vGateView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							JSONObject vGateInfo = (JSONObject) view.getTag();
							GAOnClickListener.onClick(view, new Log20("click.layer.vertical", 0, editText.getText().toString()));
							AccessLogger.getInstance().sendUrlLog(view.getContext(), vGateInfo.optString("logUrl"));
							HBComponentManager.getInstance().loadUrl(vGateInfo.optString("url"));
							SearchBoardControl.this.closeKeyboard(view);
							SearchManager.getInstance().finishSearchMode();
						}
					});
				}
				else {
					// Clears the listener from an earlier response so a gate without a URL does
					// not open a stale link.
					vGateView.setTag(null);
					vGateView.setOnClickListener(null);
				}
				vGateView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Indexed by metaNo starting at 1: metaNo 1 picks the first icon and 8 the last. Zero, values
	 * above 8 and non-numeric values get no icon.
	 */
	private final int[] recommendCategoryList_ = {
			R.drawable.srp_hamburger_category_icon_man,
			R.drawable.srp_hamburger_category_icon_woman,
			R.drawable.srp_hamburger_category_icon_digit,
			R.drawable.srp_hamburger_category_icon_baby,
			R.drawable.srp_hamburger_category_icon_sports,
			R.drawable.srp_hamburger_category_icon_furniture,
			R.drawable.srp_hamburger_category_icon_food,
			R.drawable.srp_hamburger_category_icon_life};

	/**
	 * The category area is hidden when the JSON is null or CTGRList is missing or empty. Otherwise
	 * one text view is added for each non-null object entry.
	 */
	private void setRecommendCategory(String inputKeyword, JSONObject jsonObject){

		if (jsonObject==null){

			vRecommendListHeader.findViewById(R.id.layout_vertical_categories).setVisibility(View.GONE);

		}else {

			JSONArray CTGRList = jsonObject.optJSONArray("CTGRList");

			if (CTGRList!=null){

				if (CTGRList.length() < 1){

					vRecommendListHeader.findViewById(R.id.layout_vertical_categories).setVisibility(View.GONE);

				}else {

					vRecommendListHeader.findViewById(R.id.layout_vertical_categories).setVisibility(View.VISIBLE);
					TextView tvTitle = (TextView)vRecommendListHeader.findViewById(R.id.txt_vertical_title);
					tvTitle.setText(inputKeyword + " 추천카테고리");

					LinearLayout llCategoryRoot = (LinearLayout)vRecommendListHeader.findViewById(R.id.layout_vertical_categories_list_root);
					if (llCategoryRoot.getChildCount()>0){
						// Removes the items left from the previous response before new ones are
						// added.
						llCategoryRoot.removeAllViews();
					}
					for (int i=0; i<CTGRList.length(); i++){
						JSONObject itemData = CTGRList.optJSONObject(i);
						if (itemData!=null){

							TextView tvCategoryItem = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.srp_hamburger_header_list_item_category_text_area, llCategoryRoot, false);
							tvCategoryItem.setText(itemData.optString("ctgrNm"));
							tvCategoryItem.setTag(itemData);
							try{
								// A missing metaNo gives "", which parseInt rejects; the caught
								// exception leaves the item without an icon.
								int metaNo = Integer.parseInt(itemData.optString("metaNo"));
								if (metaNo > 0 && metaNo <= recommendCategoryList_.length){
									tvCategoryItem.setCompoundDrawablesWithIntrinsicBounds(recommendCategoryList_[metaNo-1], 0, 0, 0);
								}

							}catch(NumberFormatException nfe){}

							// Logs the category number and name, sends the log URL, opens the
							// category URL with loadUri, then closes the keyboard and leaves
							// search mode.
							tvCategoryItem.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{

										JSONObject ctgrItemData = (JSONObject)v.getTag();
										GAOnClickListener.onClick(v, new Log20("click.layer.category", 0, editText.getText().toString(),
												1, ctgrItemData.optString("ctgrNO"),
												2, "CATEGORY",
												3, ctgrItemData.optString("ctgrNm")));
										String url = ctgrItemData.optString("url");
										AccessLogger.getInstance().sendUrlLog(v.getContext(), ctgrItemData.optString("logUrl"));
										HBComponentManager.getInstance().loadUri(url);
										SearchBoardControl.this.closeKeyboard(v);
										SearchManager.getInstance().finishSearchMode();

									}catch(Exception e){
										Trace.e(e);
									}
								}
							});

							llCategoryRoot.addView(tvCategoryItem);
						}
					}
				}

			}else {

				vRecommendListHeader.findViewById(R.id.layout_vertical_categories).setVisibility(View.GONE);
			}
		}
	}

    /**
     * The keyword is trimmed first, so "  " counts as empty. A non-empty keyword closes the board
     * and searches. A null or blank one shows an alert, but only while the activity is alive.
     */
    protected void searchKeyword(View view, String searchKeyword) {
    	Trace.d(LOG_TAG, "search keyword: " + searchKeyword + " view: " + view);

    	if(searchKeyword != null){
    		searchKeyword = searchKeyword.trim();
        }
    	if(searchKeyword != null && searchKeyword.length() > 0) {
    		closeSearchBoard(searchKeyword);
    	}
    	else if (activity != null && !activity.isFinishing()) {
    		// 검색어가 없으면 알림
			AlertUtil alertUtil = new AlertUtil(activity, R.string.search_no_keyword);
			alertUtil.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertUtil.show(activity);
    	}
    }

	public JSONObject getSearchDataPopular(){
		return null;
	}

	public JSONObject getSearchDataRising() {
		return null;
	}

    /**
     * Always reports one page with a fixed title. getItem returns SearchLastFragment with position
     * % realCount, which is always 0 when realCount is 1; a realCount of 0 would throw
     * ArithmeticException there. Exceptions from destroyItem are logged and swallowed.
     */
    public class SearchPagerAdapter extends FragmentStatePagerAdapter {

		int realCount;

		public SearchPagerAdapter(FragmentManager fm, int realCount) {
	        super(fm);
	        this.realCount = realCount;
	    }

		@Override
	    public CharSequence getPageTitle(int position) {
	    	String[] arrPagerTitle = {"최근검색어"};
	        return arrPagerTitle[0];
	    }

		@Override
	    public int getCount() {
	        return 1;
	    }

		@Override
	    public Fragment getItem(int position) {
		 int realPosition = position % realCount;

	        return SearchLastFragment.newInstance(String.valueOf(position), realPosition);
	    }


	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	try{
	    		super.destroyItem(container, position, object);
	        }catch(Exception e){
	        	Trace.e(LOG_TAG, e);
	        }
	    }
	}


    /**
     * A null view falls back to the input field. The keyboard is hidden using that view's window
     * token, and tour mode hides recent searches even when no view was available.
     */
    public void closeKeyboard(View view) {

    	if(view == null) {
    		view = editText;
    	}
    	if(view != null) {
			Context context = view.getContext();
    		if(context != null) {
    			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    		}
    	}

    	if("tour".equals(mMode)) {
    		hideLastSearchFragment();
    	}
    }

    /**
     * The view only supplies a Context; showSoftInput always targets the shared input field and
     * reports through a new receiver.
     */
    public void openKeyboard(View view) {
		if(view != null) {
			Context context = view.getContext();
			if(context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT, getInputResultReceiver(view));
			}
		}

		if("tour".equals(mMode)) {
			showLastSearchFragment();
		}
    }

    public SoftInputResultReceiver getInputResultReceiver(View v){

    	return new SoftInputResultReceiver();
	}

    /**
     * Bound to the input field's handler, so results are posted to its thread. The result code is
     * only logged.
     */
    public class SoftInputResultReceiver extends ResultReceiver{

		/**
		 * 입력창의 handler 스레드에서 키보드 표시 결과를 받는다.
 		 */
		public SoftInputResultReceiver() {
			super(editText.getHandler());
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			Trace.e(LOG_TAG, "keyborad onReceiveResult resultCode:" + resultCode);
			super.onReceiveResult(resultCode, resultData);
			switch (resultCode){

				default:
					break;
			}
		}
	}

    /**
     * Requires initViewPagerPart to have assigned both buttons; before that they are null.
     */
    public void hideLeftRightArrow() {
		searchBtnSwipeLeft.setVisibility(View.GONE);
		searchBtnSwipeRight.setVisibility(View.GONE);

	}

    /**
     * Returns the raw, untrimmed input text.
     */
    public String getKeyword(){
    	return editText.getText().toString();
    }

	/**
	 * Null or empty maps to "1". Listeners read mMode on every event, so a new mode applies from
	 * the next event without rewiring anything.
	 */
	public void setMode(String mode, boolean cacheWebview, String webviewUrl) {
		if(mode == null || "".equalsIgnoreCase(mode)) {
			mMode = "1";
		}
		else {
			mMode = mode;
		}
		mCacheWebview = cacheWebview;
		mWebviewUrl = webviewUrl;
	}

	public String getMode () {
		return mMode;
	}

}
