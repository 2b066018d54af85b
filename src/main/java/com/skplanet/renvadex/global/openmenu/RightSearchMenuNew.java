/*
 * Builds the right-side filter panel for a search listing. It inflates a scrolling layout of
 * collapsible sections: category, brand, seller, price, benefit and in-result keyword, plus one
 * attribute or option section per entry in the metadata. It fills them from the static JSON object
 * mMetaData and turns every choice into a URL passed to updateCurrentFragment. setMetaData stores
 * that object and calls construct, which rebuilds every section; requestFilterUpdate can replace
 * it from its "searchMetaUrl", and requestFilterPartUpdate fetches one section's items when
 * selectTab opens a section whose list arrived empty. selectTab first closes every section and
 * then opens at most the one asked for. The nested SearchListAdapter draws the rows of each list
 * type and indexes the full brand list for fast scrolling.
 */
package com.skplanet.renvadex.global.openmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.contact.ChosungUtil;
import com.skplanet.renvadex.global.contact.IndexableListView;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLSpanNoUnderline;

public class RightSearchMenuNew extends FrameLayout {

	private static final String TAG = "RightSearchMenuNew";

	/**
	 * Context from the constructor; every StringRequestWithCookieWrite built here is given this
	 * context.
	 */
	Context mContext;
	
	/**
	 * Static handle returned by getInstance; only the one-argument constructor assigns it, so a
	 * panel built through the AttributeSet constructors leaves it unchanged.
	 */
	private static RightSearchMenuNew instance;
	/**
	 * Filter metadata shared by all instances because it is static; null until setMetaData or
	 * requestFilterUpdate stores an object, and most methods read it without a null check, so it
	 * must be set before construct, selectTab, checkTab or the search actions run.
	 */
	static JSONObject mMetaData = null;
	public static String lastReqeustUrl = null;

	/**
	 * These fields are assigned only in setPrice and setInKeyword, not in onCreateView, so the
	 * price and keyword buttons and the clear methods need those setters to have run first.
	 */
	EditText minEdit, maxEdit, searchEdit;
	ScrollView mScrollView;
	View mPriceContentView, mResearchContentView;
	/**
	 * EditText last touched in the price or keyword section; closeKeyboard hides the soft keyboard
	 * for this field's window and does nothing while it is null.
	 */
	EditText currentEdit;

	/**
	 * Remembers which section the user opened, as "tab4".."tab6" or as an attribute or option
	 * title; construct matches only the titles against the rebuilt attribute and option arrays to
	 * reopen the same dynamic section, and an empty value means nothing to restore.
	 */
	String selectedTabText = "";

	public RightSearchMenuNew(Context context) {
		super(context);
		mContext = context;
		onCreateView((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, null);
		// Registers this panel as the one getInstance returns; the later constructors do not do
		// this.
		instance = this;
	}

	/**
	 * Constructor used when the panel is inflated from XML; it builds the same view tree as the
	 * one-argument constructor.
	 */
	public RightSearchMenuNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		onCreateView((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, null);
	}

	public RightSearchMenuNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		onCreateView((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, null);
	}

	public static RightSearchMenuNew getInstance() {
		return instance;
	}

	/**
	 * Chooses which section setModeAndOpenSelect opens: 3 opens tab2, 4 opens tab3, 10 the first
	 * option section and 12 the first attribute section; any other value only opens the panel, and
	 * clicking an attribute header resets it to 2.
	 */
	int mode = 2; // 3:브랜드, 4:판매자, 10:옵션, 12:속성
	/**
	 * Extra instructions for the next brand-section opening; when its second element is "showall",
	 * selectTab also opens the full brand list and then sets this back to null so it fires once.
	 */
	String[] postAction = null;

	public void setMode(int mode) {
		this.mode = mode;
		// A plain mode change drops any pending post action so a later brand opening does not open
		// the full list.
		postAction = null;
	}

	/**
	 * Stores the mode and actions, then asks for a metadata refresh with forceRefresh true so the
	 * fetch happens even while the panel is closed. The callback opens the panel and the matching
	 * section only if the current screen is a search screen; requestFilterUpdate calls it after
	 * any parsed response or when no fetch is needed, but not after a network error, so in that
	 * case the panel is not opened.
	 */
	public void setModeAndOpenSelect(final Activity activity, final int mode, final String[] actions) {
		this.mode = mode;
		this.postAction = actions;

		requestFilterUpdate(new AsyncCallback() {

			@Override
			public void onComplete() {
				try {
					if (!HBComponentManager.getInstance().isCurrentSearchFragment()) {
						return;
					}
					OpenMenuManager.getInstance().openRightMenu(activity);
					if (mode == 3) {
						// skipAnim is true here, so the section opens and scrolls without the
						// morph animation.
						selectTab(R.id.tab2, 0, true);
					} else if (mode == 4) {
						selectTab(R.id.tab3, 0, true);
					} else if (mode == 10) {
						selectTab(R.id.detailtab, 0, true);
					} else if (mode == 12) {
						selectTab(R.id.attribute_tab, 0, true);
					}
				} catch (Exception e) {
					Trace.e(TAG, e);
				}
			}
		}, true);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Inflates the panel layout into this FrameLayout and wires the tab, confirm, close, reset and
	 * apply buttons; the container and savedInstanceState arguments are not read, and the returned
	 * view is the inflated root.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.right_menu_search, null);
		// The layout is inflated without a parent, which drops its root layout parameters, so
		// match-parent parameters are supplied here when it is attached.
		addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// tab click
		mRootView.findViewById(R.id.tab1).setOnClickListener(tabClick);
		mRootView.findViewById(R.id.tab2).setOnClickListener(tabClick);
		mRootView.findViewById(R.id.tab3).setOnClickListener(tabClick);
		mRootView.findViewById(R.id.tab4).setOnClickListener(tabClick);
		mRootView.findViewById(R.id.tab5).setOnClickListener(tabClick);
		mRootView.findViewById(R.id.tab6).setOnClickListener(tabClick);
		// The floating header shares tabClick; its id falls into the branch that closes every
		// section.
		mRootView.findViewById(R.id.floatTabLayout).setOnClickListener(tabClick);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);
		// Must run after the scroll view is found, since the listener reads tab positions from
		// this root view on every scroll change.
		initScrollView(mRootView, mScrollView);
		// Scroll targets for the touch listeners in setPrice and setInKeyword, which bring these
		// sections to the top of the scroll view.
		mPriceContentView = mRootView.findViewById(R.id.selectedInnerLayoutTab4);
		mResearchContentView = mRootView.findViewById(R.id.selectedInnerLayoutTab6);
		// listeners

		OnClickListener okClick = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// trace
				GAOnClickListener.onClick(v, new Log20("click.filter.confirm"));

				// Confirm button: applies only the section that is open (price or in-result
				// keyword); with any other section open nothing is searched. The panel is then
				// hidden and the three inputs cleared, and this clearing has to come after
				// doPriceSearch and doResearchKeyword because both read those fields.
				if (findViewById(R.id.tab4).isSelected()) {
					doPriceSearch();
				} else if (findViewById(R.id.tab6).isSelected()) {
					doResearchKeyword();
				}

				OpenMenuManager.getInstance().hideRightMenu();
				((TextView) findViewById(R.id.edit_price_min)).setText("");
				((TextView) findViewById(R.id.edit_price_max)).setText("");
				((TextView) findViewById(R.id.edit_rekey)).setText("");
			}
		};
		// Close button: hides the panel and clears the price and keyword inputs without applying
		// them.
		OnClickListener closeClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// trace
					GAOnClickListener.onClick(v);

					OpenMenuManager.getInstance().hideRightMenu();
					((TextView) findViewById(R.id.edit_price_min)).setText("");
					((TextView) findViewById(R.id.edit_price_max)).setText("");
					((TextView) findViewById(R.id.edit_rekey)).setText("");

				} catch (Exception e) {
					Trace.e(TAG, e);
				}
			}
		};

		findViewById(R.id.btnOK).setOnClickListener(okClick);
		findViewById(R.id.btnClose).setOnClickListener(closeClick);
		// Reset button: collapses every section, deselects the six fixed tabs, shows the spinner
		// and loads the metadata's "resetUrl" when it is present and not empty.
		findViewById(R.id.btnUpdate).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				GAOnClickListener.onClick(v, new Log20("click.filter.reset"));

				try {
					startLoading();

					findViewById(R.id.selectedInnerLayoutTab1).setVisibility(View.GONE);
					findViewById(R.id.selectedInnerLayoutTab2).setVisibility(View.GONE);
					findViewById(R.id.selectedInnerLayoutTab3).setVisibility(View.GONE);
					findViewById(R.id.selectedInnerLayoutTab4).setVisibility(View.GONE); // PRICE
					findViewById(R.id.selectedInnerLayoutTab5).setVisibility(View.GONE);
					findViewById(R.id.selectedInnerLayoutTab6).setVisibility(View.GONE); // INKEYWORD

					findViewById(R.id.tab1).setSelected(false);
					findViewById(R.id.tab2).setSelected(false);
					findViewById(R.id.tab3).setSelected(false);
					findViewById(R.id.tab4).setSelected(false);
					findViewById(R.id.tab5).setSelected(false);
					findViewById(R.id.tab6).setSelected(false);

					// With no metadata, or an empty "resetUrl", no URL is loaded and only the
					// collapsed sections and the spinner remain.
					if (mMetaData != null && !"".equals(mMetaData.optString("resetUrl", ""))) {
						String url = mMetaData.optString("resetUrl");
						updateCurrentFragment(url);
					}

				} catch (Exception e) {
					Trace.e(TAG, e);
				}
			}
		});
		// Price apply button inside the price section: logs the two typed values, then runs the
		// search; unlike the confirm button it leaves the panel open.
		mRootView.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// trace
				GAOnClickListener.onClick(v, new Log20("click.filter.price", 36, minEdit.getText().toString(), 37, maxEdit.getText().toString()));
				doPriceSearch();
			}
		});

		// Keyword apply button inside the keyword section: logs the typed keyword, then runs
		// doResearchKeyword with the panel left open.
		mRootView.findViewById(R.id.btn_re).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// trace
				GAOnClickListener.onClick(v, new Log20("click.filter.in_keyword", 38, searchEdit.getText().toString()));
				doResearchKeyword();
			}
		});
		return mRootView;
	}

	/**
	 * 스크롤뷰 스크롤 리스너
	 *
	 * @param scrollView
	 */
	private void initScrollView(final View rootView, final ScrollView scrollView) {

		// On each scroll change, finds the open section whose header has scrolled above the top
		// and copies its title into the floating header. The fixed tabs are checked first in order
		// tab1 to tab6, then the attribute groups, then the option groups, and the floating header
		// is hidden when none qualifies.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {

				// 현재 스크롤 위치
				int scrollY = scrollView.getScrollY();
				// 플로팅 탭
				View floatingView = rootView.findViewById(R.id.floatTabLayout);
				TextView floatingTextView = (TextView) floatingView.findViewById(R.id.floatTabTilte);

				// 선택된 탭이 스크롤로 지나갔으면 플로팅 탭에 제목을 표시한다
				if (rootView.findViewById(R.id.tab1).isSelected() && scrollY > ((View) rootView.findViewById(R.id.tab1).getParent()).getTop()) {
					floatingView.setVisibility(View.VISIBLE);
					TextView targetTextView = (TextView) rootView.findViewById(R.id.tab1).findViewById(R.id.tabTilte);
					floatingTextView.setText(targetTextView.getText());
				} else if (rootView.findViewById(R.id.tab2).isSelected() && scrollY > ((View) rootView.findViewById(R.id.tab2).getParent()).getTop()) {
					// Example: tab2 is open and its parent row starts at y 400; at scrollY 450 the
					// floating header shows tab2's title, and at scrollY 300 this branch fails
					// and, with no dynamic section open, the header is hidden.
					floatingView.setVisibility(View.VISIBLE);
					TextView targetTextView = (TextView) rootView.findViewById(R.id.tab2).findViewById(R.id.tabTilte2);
					floatingTextView.setText(targetTextView.getText());
				} else if (rootView.findViewById(R.id.tab3).isSelected() && scrollY > ((View) rootView.findViewById(R.id.tab3).getParent()).getTop()) {
					floatingView.setVisibility(View.VISIBLE);
					TextView targetTextView = (TextView) rootView.findViewById(R.id.tab3).findViewById(R.id.tabTilte3);
					floatingTextView.setText(targetTextView.getText());
				} else if (rootView.findViewById(R.id.tab4).isSelected() && scrollY > ((View) rootView.findViewById(R.id.tab4).getParent()).getTop()) {
					floatingView.setVisibility(View.VISIBLE);
					TextView targetTextView = (TextView) rootView.findViewById(R.id.tab4).findViewById(R.id.tabTilte4);
					floatingTextView.setText(targetTextView.getText());
				} else if (rootView.findViewById(R.id.tab5).isSelected() && scrollY > ((View) rootView.findViewById(R.id.tab5).getParent()).getTop()) {
					floatingView.setVisibility(View.VISIBLE);
					TextView targetTextView = (TextView) rootView.findViewById(R.id.tab5).findViewById(R.id.tabTilte5);
					floatingTextView.setText(targetTextView.getText());
				} else if (rootView.findViewById(R.id.tab6).isSelected() && scrollY > ((View) rootView.findViewById(R.id.tab6).getParent()).getTop()) {
					floatingView.setVisibility(View.VISIBLE);
					TextView targetTextView = (TextView) rootView.findViewById(R.id.tab6).findViewById(R.id.tabTilte6);
					floatingTextView.setText(targetTextView.getText());
				} else {

					// These flags record whether a dynamic header matched, so options are searched
					// only when no attribute matched and the floating header is hidden only when
					// neither did.
					boolean findAttrSelected = false;
					boolean findOptionSelected = false;

					// Each child of attributeLayout is one group built by construct, holding the
					// header and its hidden content.
					ViewGroup attrRootViewGroup = (ViewGroup) rootView.findViewById(R.id.attributeLayout);
					if (attrRootViewGroup != null) {
						for (int i = 0; i < attrRootViewGroup.getChildCount(); i++) {
							ViewGroup attrViewGroup = (ViewGroup) attrRootViewGroup.getChildAt(i);

							if (attrViewGroup.findViewById(R.id.attribute_tab).isSelected()) {
								// A child's top is relative to attributeLayout, so the container's
								// own top is added to compare it with the scroll position.
								if (scrollY > (attrRootViewGroup.getTop() + attrViewGroup.getTop())) {
									floatingView.setVisibility(View.VISIBLE);
									TextView targetTextView = (TextView) attrViewGroup.findViewById(R.id.attribute_tab).findViewById(R.id.attribute_tab_title);
									floatingTextView.setText(targetTextView.getText());
									findAttrSelected = true;
									break;
								}
							}
						}
					}

					ViewGroup optionGroup = (ViewGroup) rootView.findViewById(R.id.optionLayout);
					// Option groups are looked at only when no attribute header qualified, so an
					// open attribute section takes precedence.
					if (!findAttrSelected && optionGroup != null) {
						for (int i = 0; i < optionGroup.getChildCount(); i++) {
							View optionElemTitleView = optionGroup.getChildAt(i);

							if (optionElemTitleView.findViewById(R.id.detailtab).isSelected()) {
								// Same offset sum as for attributes: container top plus the
								// group's top inside optionLayout.
								if (scrollY > (optionGroup.getTop() + optionElemTitleView.getTop())) {
									floatingView.setVisibility(View.VISIBLE);
									TextView targetTextView = (TextView) optionElemTitleView.findViewById(R.id.detailtab).findViewById(R.id.detailtabTilte);
									floatingTextView.setText(targetTextView.getText());
									findOptionSelected = true;
									break;
								}
							}
						}
					}

					// No fixed or dynamic open section has scrolled past the top, so the floating
					// header is removed.
					if (!findAttrSelected && !findOptionSelected) {
						floatingView.setVisibility(View.GONE);
					}

				}
			}
		});

	}

	/**
	 * Builds a price-filtered URL from the metadata's price template and loads it. When both
	 * fields hold numbers and the minimum is larger, an alert is shown and nothing is loaded; for
	 * example 5000 and 3000 stop here, while 3000 and 5000 or an empty field skip the check.
	 */
	private void doPriceSearch() {

		try {
			// Alert : 입력된 최대값이 최소값보다 작다면

			if (minEdit.length() > 0 && maxEdit.length() > 0 && Long.parseLong(minEdit.getText().toString()) > Long.parseLong(maxEdit.getText().toString())) {
				// The alert is shown on Intro.instance, not on this view's context.
				AlertUtil alert = new AlertUtil(Intro.instance, "최소가격은 최대가격보다 작아야 합니다");
				alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show(Intro.instance);
				return;
			}

			// {{fromPrice}} {{toPrice}} 를 치환해야 함
			String standardUrl = URLDecoder.decode(mMetaData.optJSONObject("price").optString("standardUrl"), "utf-8").replace("app://gosearch/", "");
			if (standardUrl.contains("{{fromPrice}}")) {
				if (!"".equals(minEdit.getText().toString())) {
					// Commas are stripped from the typed value before it goes into the URL.
					standardUrl = standardUrl.replace("{{fromPrice}}", minEdit.getText().toString().replace(",", ""));
				} else {
					standardUrl = standardUrl.replace("{{fromPrice}}", "");
				}
			}
			if (standardUrl.contains("{{toPrice}}")) {
				if (!"".equals(maxEdit.getText().toString())) {
					standardUrl = standardUrl.replace("{{toPrice}}", maxEdit.getText().toString().replace(",", ""));
				} else {
					standardUrl = standardUrl.replace("{{toPrice}}", "");
				}
			}
			// The decoded path is encoded once as a whole and appended to the scheme and command,
			// so the scheme depends on the metadata's listing type.
			updateCurrentFragment(getCurrentAppSchemeAndCommand() + URLEncoder.encode(standardUrl, "utf-8"));
			closeKeyboard();

		} catch (Exception e) {
			Trace.e(e);
		}
	}

	/**
	 * Builds an in-result keyword URL from the "inKeyword" template in the same way as
	 * doPriceSearch and loads it; an empty field replaces the placeholder with an empty string.
	 */
	private void doResearchKeyword() {

		try {
			// {{inKeyword}} 를 치환해야 함
			String standardUrl = URLDecoder.decode(mMetaData.optJSONObject("inKeyword").optString("standardUrl"), "utf-8").replace("app://gosearch/", "");
			if (standardUrl.contains("{{inKeyword}}")) {
				if (!"".equals(searchEdit.getText().toString())) {
					// The keyword is encoded twice here and the whole path once more below.
					// Example: "a b" becomes "a+b", then "a%2Bb", and after the outer encoding of
					// the path the URL carries "a%252Bb".
					standardUrl = standardUrl.replace("{{inKeyword}}", URLEncoder.encode(URLEncoder.encode(searchEdit.getText().toString(), "utf-8"), "utf-8"));
				} else {
					standardUrl = standardUrl.replace("{{inKeyword}}", "");
				}
			}
			updateCurrentFragment(getCurrentAppSchemeAndCommand() + URLEncoder.encode(standardUrl, "utf-8"));
			closeKeyboard();

		} catch (Exception e) {
			Trace.e(e);
		}
	}

	public static String getCurrentAppSchemeAndCommand() {
		String r = "app://gosearch/";

		if (mMetaData != null) {
			if ("search".equals(mMetaData.optString("listingType"))) {
				r = "app://gosearch/";
			} else if ("department".equals(mMetaData.optString("listingType"))) {
				r = "app://departmentStore/";
			}
		}

		return r;
	}

	/**
	 * Shared click handler for all section headers. A click on an already selected header closes
	 * every section and sets the menu mode through OpenMenuManager; otherwise the header's id
	 * picks the section, selectedTabText is updated and selectTab opens it. Tracking and closing
	 * the keyboard follow in both cases.
	 */
	OnClickListener tabClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				String label = null;
				// The selected state is set by selectTab, so a second click on the open header
				// collapses it.
				if (v.isSelected()) {
					OpenMenuManager.getInstance().setRightMenuMode(OpenMenuManager.RIGHT_SEARCH_MENU);
					selectedTabText = "";
					selectTab(0, 0);
				} else {
					switch (v.getId()) {
						case R.id.tab1:
							// selectTab resets selectedTabText to "" when it opens tab1, tab2 or
							// tab3, so these values persist only if selectTab returns early to
							// fetch items; for tab4 to tab6 the value is assigned after the call
							// and stays.
							selectedTabText = "tab1";
							selectTab(R.id.tab1, 0);
							break;
						case R.id.tab2:
							selectedTabText = "tab2";
							selectTab(R.id.tab2, 0);
							break;
						case R.id.tab3:
							selectedTabText = "tab3";
							selectTab(R.id.tab3, 0);
							break;
						case R.id.tab4:
							selectTab(R.id.tab4, 0);
							selectedTabText = "tab4";
							break;
						case R.id.tab5: {
							selectTab(R.id.tab5, 0);
							selectedTabText = "tab5";
						}
						break;
						case R.id.tab6: {
							selectTab(R.id.tab6, 0);
							selectedTabText = "tab6";
						}
						break;
						case R.id.floatTabLayout: {
							selectedTabText = "";
							selectTab(0, 0);
						}
						break;

						// Option and attribute headers are created in construct with these ids, so
						// several views share each id and the position has to be found by
						// identity.
						case R.id.detailtab: {

							// The clicked header sits inside its group, which sits inside
							// optionLayout, so two steps up reaches the container whose children
							// are the groups.
							ViewGroup parent = (ViewGroup) v.getParent().getParent();
							int index = -1;
							for (int i = 0; i < parent.getChildCount(); i++) {
								View tabButton = parent.getChildAt(i).findViewById(R.id.detailtab);
								if (tabButton == v) {
									index = i;
									// Groups are added in the same order as the "options" array,
									// so the child position is also the array index used for the
									// title. If no child matches, index stays -1.
									label = mMetaData.optJSONArray("options").optJSONObject(i).optString("title");
									selectedTabText = mMetaData.optJSONArray("options").optJSONObject(i).optString("title");
									break;
								}
							}

							// The option position found above is passed on as realIndex.
							selectTab(R.id.detailtab, index);
						}
						break;
						case R.id.attribute_tab: {

							// Opening an attribute resets the mode to 2 and drops any pending post
							// action.
							setMode(2);

							ViewGroup parent = (ViewGroup) v.getParent().getParent();
							int index = -1;
							for (int i = 0; i < parent.getChildCount(); i++) {
								View tabButton = parent.getChildAt(i).findViewById(R.id.attribute_tab);
								if (tabButton == v) {
									index = i;
									label = mMetaData.optJSONArray("attribute").optJSONObject(i).optString("title");
									selectedTabText = mMetaData.optJSONArray("attribute").optJSONObject(i).optString("title");
									break;
								}
							}

							// The attribute position found above is passed on as realIndex.
							selectTab(R.id.attribute_tab, index);
						}
						break;
					}
				}
				// trace
				GAOnClickListener.onClick(v, label);

				// Hides the keyboard of the last touched input after any header click.
				closeKeyboard();
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	/**
	 * 카테고리를 구성한다
	 */
	public View setCategory(JSONObject json) {

		// A new container is returned on each call and construct places it in catelogContainer.
		LinearLayout categoryLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		categoryLayout.setLayoutParams(lp);
		categoryLayout.setOrientation(LinearLayout.VERTICAL);

		// With no metadata, the title shows zero categories and a single no-data row is added.
		if (json == null) {
			String categoryCount = "0";
			// 제목 설정
			SpannableString ssCategory = new SpannableString("전체" + " (" + categoryCount + "개 카테고리)");
			// The bold span covers only the count digits: the prefix before them is four
			// characters, so count "0" gives span [4, 5) and count "12" gives [4, 6).
			ssCategory.setSpan(new StyleSpan(Typeface.BOLD), "전체 (".length(), ("전체 (" + categoryCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) findViewById(R.id.catalogTabTitle)).setText(ssCategory);

			// 데이터 설정
			View categoryNoData = LayoutInflater.from(getContext()).inflate(R.layout.right_search_category_nodata_row, null);
			((TextView) categoryNoData.findViewById(R.id.noDataText)).setText("카테고리 결과값이 없습니다.");
			categoryLayout.addView(categoryNoData);

		} else {
			try {
				// A missing "category" object makes this line throw, and the catch at the end
				// leaves the container empty.
				JSONArray items = json.optJSONObject("category").optJSONArray("items");
				JSONArray hierarchy = json.optJSONObject("category").optJSONArray("hierarchy");
				// A missing hierarchy is treated as empty, so depth is 0 and the breadcrumb branch
				// draws an empty string.
				if (hierarchy == null) {
					hierarchy = new JSONArray();
				}

				View catItem;
				// depth starts as the hierarchy length and is reduced by one if the last level is
				// hidden as a leaf; item rows below test it to decide on their markers.
				int depth = hierarchy.length();
				findViewById(R.id.catelogTitleViewTitle).setVisibility(View.GONE);

				// A hierarchy of exactly one level named as the full set shows the count title;
				// any other hierarchy shows the clickable breadcrumb instead.
				if (depth == 1 && "전체".equals(hierarchy.optJSONObject(0).optString("name", ""))) {
					// 전체
					findViewById(R.id.catalog_title_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.category_hierarchy_layout).setVisibility(View.GONE);

					String categoryCount = "0";
					if (items != null){
						categoryCount = Integer.toString(items.length());
					}

					// 제목 설정
					SpannableString ssCategory = new SpannableString("전체" + " (" + categoryCount + "개 카테고리)");
					ssCategory.setSpan(new StyleSpan(Typeface.BOLD), "전체 (".length(), ("전체 (" + categoryCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					((TextView) findViewById(R.id.catalogTabTitle)).setText(ssCategory);
				} else {
					// 계층
					findViewById(R.id.catalog_title_layout).setVisibility(View.GONE);
					findViewById(R.id.category_hierarchy_layout).setVisibility(View.VISIBLE);

					// The start and end offsets of each name and each separator are collected
					// while the string is built, so the spans can be placed afterwards.
					List<Integer> textstart = new ArrayList<>();
					List<Integer> textend = new ArrayList<>();

					List<Integer> arrowstart = new ArrayList<>();
					List<Integer> arrowend = new ArrayList<>();

					String str = "";
					// Example with names "Fashion", "Shoes", "Sneakers": "Fa..." fills [0,5),
					// separator [5,8), "Sh..." [8,13), separator [13,16) and "Sneakers" [16,24);
					// only the last level keeps its full name.
					for (int i = 0; i < hierarchy.length(); i++) {
						if (i > 0) {
							arrowstart.add(str.length());
							str += " > ";
							arrowend.add(str.length());
						}
						textstart.add(str.length());

						JSONObject item = hierarchy.optJSONObject(i);
						// 마지막이 아닌 단계의 긴 이름은 2글자로 자르고 ...을 붙임
						if(i+1<hierarchy.length() && item.optString("name", "").length()>2) {
							// Names longer than two characters on levels other than the last are
							// cut to two characters plus three dots.
							str += (item.optString("name", "").substring(0,2)+"...");
						} else {
							str += item.optString("name", "");
						}
						textend.add(str.length());
					}

					// 먼저 만들고 Spannable 설정한다
					SpannableString ss = new SpannableString(str);

					// The hierarchy is walked a second time to apply the spans, using the same
					// index i for the offset lists filled above.
					for (int i = 0; i < hierarchy.length(); i++) {
						JSONObject item = hierarchy.optJSONObject(i);
						final String url = item.optString("url");
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View textView) {
								updateCurrentFragment(url);
								startLoading();
							}
						};

						// Each name loads its own level's URL when tapped; ClickableSpan receives
						// taps only because the TextView gets LinkMovementMethod below.
						ss.setSpan(clickableSpan, textstart.get(i), textend.get(i), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

						if (i > 0) {
							// Separators exist only from the second level on, so separator i-1 is
							// the one in front of name i.
							ss.setSpan(new ForegroundColorSpan(Color.parseColor("#AAAAAA")), arrowstart.get(i - 1), arrowend.get(i - 1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						ss.setSpan(new URLSpanNoUnderline(str), textstart.get(i), textend.get(i), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), textstart.get(i), textend.get(i), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					// White background over the whole breadcrumb, from offset 0 to its length.
					ss.setSpan(new BackgroundColorSpan(Color.parseColor("#ffffff")), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					((TextView) findViewById(R.id.categoryHierarchyText)).setText(ss);
					((TextView) findViewById(R.id.categoryHierarchyText)).setMovementMethod(LinkMovementMethod.getInstance());
				}

				// 전체카테고리
				boolean isAllCategory = false;
				// One row per hierarchy level, each loading that level's URL when tapped.
				for (int i = 0; i < hierarchy.length(); i++) {

					// The flag is set before the arrow test below and stays true for later rows,
					// shifting the first row that shows an arrow.
					if ("전체카테고리".equals(hierarchy.optJSONObject(i).optString("name", ""))) {
						isAllCategory = true;
					}
					catItem = LayoutInflater.from(getContext()).inflate(R.layout.right_search_category_hierarchy_row, null);
					TextView title = (TextView) catItem.findViewById(R.id.title);
					title.setText(hierarchy.optJSONObject(i).optString("name"));
					catItem.setTag(hierarchy.optJSONObject(i).optString("url"));
					catItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								String url = (String) v.getTag();
								updateCurrentFragment(url);
								startLoading();
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					});
					// Without the full-set level, rows from index 1 get an arrow; once that level
					// has been seen, only rows from index 2 do. Example: [full set, A, B] shows
					// the arrow only on B.
					if (i > (isAllCategory ? 1 : 0)) {
						catItem.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
					} else {
						catItem.findViewById(R.id.arrow).setVisibility(View.GONE);
					}

					// imageView2 shows on a level whose "dispCtgrLevel" is "3"; a missing value
					// defaults to "1" and hides it.
					if ("3".equals(hierarchy.optJSONObject(i).optString("dispCtgrLevel", "1"))) {
						catItem.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
					} else {
						catItem.findViewById(R.id.imageView2).setVisibility(View.GONE);
					}

					if ("전체카테고리".equals(hierarchy.optJSONObject(i).optString("name", ""))) {
						title.setTextColor(Color.parseColor("#666666"));
					} else {
						title.setTextColor(Color.parseColor("#6782dd"));
					}

					// The level marked "selectedYN" Y is drawn selected with its check mark.
					if ("Y".equalsIgnoreCase(hierarchy.optJSONObject(i).optString("selectedYN"))) {
						catItem.setSelected(true);
						catItem.findViewById(R.id.categorylist_row_check).setVisibility(View.VISIBLE);
					} else {
						catItem.setSelected(false);
						catItem.findViewById(R.id.categorylist_row_check).setVisibility(View.GONE);
					}

					// 마지막 아이템의 경우 잎사귀를 제거해야 함
					if (((i + 1) == depth) && "Y".equalsIgnoreCase(json.optJSONObject("category").optString("leafCtgrYN"))) {
						// When the category is a leaf, its last level row is hidden and depth
						// drops by one, which later hides the markers on item rows for a one-level
						// hierarchy.
						catItem.setVisibility(View.GONE);
						depth--;
					}

					categoryLayout.addView(catItem);
				}

				// items가 없거나 비어 있으면 안내 문구를 표시한다
				if (items == null || items.length() == 0) {
					// 데이터 설정
					View categoryNoData = LayoutInflater.from(getContext()).inflate(R.layout.right_search_category_nodata_row, null);
					((TextView) categoryNoData.findViewById(R.id.noDataText)).setText("카테고리 결과값이 없습니다.");
					// An empty or missing items list yields a single no-data row after the
					// hierarchy rows.
					categoryLayout.addView(categoryNoData);
				} else {
					// 나머지 아이템들
					for (int i = 0; i < items.length(); i++) {
						// One row per child category; a tap loads the row's URL, kept in the view
						// tag.
						catItem = LayoutInflater.from(getContext()).inflate(R.layout.right_search_category_hierarchy_row, null);
						TextView title = (TextView) catItem.findViewById(R.id.title);
						String strTitle = items.optJSONObject(i).optString("name", "");
						String strCount = CellCreator.commaInEvery3Digit(items.optJSONObject(i).optString("count"));
						SpannableString ss;
						// Recommended rows show the name alone with a fixed text size, its label
						// visible and no selected state; all other rows show the name followed by
						// the count.
						if ("Y".equals(items.optJSONObject(i).optString("recommendYN"))) {
							catItem.findViewById(R.id.category_recommended_label).setVisibility(View.VISIBLE);
							ss = new SpannableString(strTitle);
							ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, strTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.search_filter_alphabet_text_size)), 0, strTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							catItem.setSelected(false);
							catItem.findViewById(R.id.categorylist_row_check).setVisibility(View.GONE);
						} else {
							// The count part is two spaces, "(", the count and ")", so the span
							// end below equals the whole length. Example: name "Bags" and a
							// five-character count give a 13-character string with the count
							// styled over [4, 13).
							ss = new SpannableString(strTitle + "  (" + strCount + ")");
							if ("Y".equalsIgnoreCase(items.optJSONObject(i).optString("selectedYN"))) {
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6782dd")), 0, strTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6782dd")), strTitle.length(), strTitle.length() + 2 + strCount.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								ss.setSpan(new RelativeSizeSpan(0.8f), strTitle.length(), strTitle.length() + 2 + strCount.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								catItem.setSelected(true);
								catItem.findViewById(R.id.categorylist_row_check).setVisibility(View.VISIBLE);
							} else {
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, strTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), strTitle.length(), strTitle.length() + 2 + strCount.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								ss.setSpan(new RelativeSizeSpan(0.8f), strTitle.length(), strTitle.length() + 2 + strCount.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								catItem.setSelected(false);
								catItem.findViewById(R.id.categorylist_row_check).setVisibility(View.GONE);

							}
						}
						catItem.setTag(items.optJSONObject(i).optString("url"));
						title.setText(ss);
						// A final copy of the index for the click handler, which reads the code
						// and recommend flag of this row for tracking.
						final int findex = i;
						catItem.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String actionId = "click.filter.category";
								// Recommended rows report a different action id to tracking; the
								// load itself is the same.
								if ("Y".equals(items.optJSONObject(findex).optString("recommendYN"))) {
									actionId = "click.filter.category_rec";
								}
								GAOnClickListener.onClick(v, strTitle, new Log20(actionId, 1, items.optJSONObject(findex).optString("code"), 2, "CATEGORY", 3, strTitle));
								try {
									String url = (String) v.getTag();
									updateCurrentFragment(url);
									startLoading();
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
							}
						});

						//3권역
						if (depth > 0 && items.optJSONObject(i).optInt("dispCtgrLevel", 0) == 3) {
							// The marker for a third-level child appears only when depth is above
							// 0 and the child's "dispCtgrLevel" is 3.
							catItem.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
						} else {
							catItem.findViewById(R.id.imageView2).setVisibility(View.GONE);
						}
						//하위카테고리
						if (depth > 0 && items.optJSONObject(i).optInt("dispCtgrLevel", 0) >= 1) {
							// Children get an arrow when depth is above 0 and their level is at
							// least 1; a missing level defaults to 0 and hides it.
							catItem.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
						} else {
							catItem.findViewById(R.id.arrow).setVisibility(View.GONE);
						}

						// The last row's divider uses a darker colour than the others.
						if ((i == (items.length() - 1))) {

							//마지막 아이템 구분선 색상 처리
							catItem.findViewById(R.id.subCategory_row_line).setBackgroundColor(Color.parseColor("#dcdcdc"));
						} else {
							//나머지 구분선 색상 처리
							catItem.findViewById(R.id.subCategory_row_line).setBackgroundColor(Color.parseColor("#f4f4f4"));
						}

						categoryLayout.addView(catItem);
					}
				}
			} catch (Exception e) {
				Trace.e(TAG, e);
			}
		}
		return categoryLayout;
	}

	/**
	 * Renders the items of one attribute as rows in the group's attrContainer. A missing "items"
	 * array is added to the given JSON first, so the object passed in is changed.
	 */
	public void setAttribute(final JSONObject json, View view) {
		try {
			if (!json.has("items")) {
				json.put("items", new JSONArray());
			}
			final JSONArray items = json.optJSONArray("items");
			LinearLayout listView = ((LinearLayout) view.findViewById(R.id.attrContainer));
			listView.removeAllViews();

			// The adapter is used only as a row factory; every row is created now and added to a
			// LinearLayout, not scrolled by a ListView.
			SearchListAdapter sAdapter = new SearchListAdapter(R.layout.right_search_row_common);
			sAdapter.setData(items);
			// 개수만큼 뿌려주기
			for (int i = 0; i < sAdapter.getCount(); i++) {
				View convertView = sAdapter.getView(i, null, null);
				listView.addView(convertView);
				final int position = i;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Tracking has its own try block, so a failure there, such as a code
						// without "_" making index 1 fail, does not stop the toggle below.
						try {

							// trace
							GAOnClickListener.onClick(view, json.optString("title") + "_" + items.optJSONObject(position).optString("name"), new Log20("click.filter.attribute", 1, items.optJSONObject(position).optString("code").split("_")[1], 2, "ATTRIBUTE",
									3, items.optJSONObject(position).optString("name"), 4, json.optString("code"), 6, "ATTRIBUTE", 5, json.optString("title")));
						} catch (Exception e) {
							Trace.e(e);
						}
						try {
							int intCount = items.optJSONObject(position).optInt("count");
							// An unselected row with count 0 ignores taps; a selected row can
							// always be deselected, even at 0.
							if (intCount == 0 && !"Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								return;
							}
							// The flag in the JSON and the row's selected state flip together
							// before the row's URL is loaded.
							if ("Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								items.optJSONObject(position).put("selectedYN", "N");
								view.setSelected(false);
							} else {
								items.optJSONObject(position).put("selectedYN", "Y");
								view.setSelected(true);
							}

							updateCurrentFragment(items.optJSONObject(position).optString("url"));
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				});
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Same row rendering and toggle as setAttribute for one option section, using the option row
	 * layout and optionContainer, with plain click tracking.
	 */
	public void setOption(final JSONObject json, View view) {
		try {
			if (!json.has("items")) {
				json.put("items", new JSONArray());
			}
			final JSONArray items = json.optJSONArray("items");
			LinearLayout listView = ((LinearLayout) view.findViewById(R.id.optionContainer));
			listView.removeAllViews();

			// Rows use the option layout, whose count text and image ids differ from the attribute
			// rows.
			SearchListAdapter sAdapter = new SearchListAdapter(R.layout.right_search_row_option);
			sAdapter.setData(items);

			// 개수만큼 뿌려주기
			for (int i = 0; i < sAdapter.getCount(); i++) {
				View convertView = sAdapter.getView(i, null, null);
				listView.addView(convertView);
				final int position = i;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {

							// Plain tracking call, so a failure here also skips the toggle because
							// it shares the try block.
							GAOnClickListener.onClick(view);

							int intCount = items.optJSONObject(position).optInt("count");
							if (intCount == 0 && !"Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								return;
							}
							if ("Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								items.optJSONObject(position).put("selectedYN", "N");
								view.setSelected(false);
							} else {
								items.optJSONObject(position).put("selectedYN", "Y");
								view.setSelected(true);
							}
							updateCurrentFragment(items.optJSONObject(position).optString("url"));
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				});
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Fills the brand preview list and its no-data and "more" controls. The no-data view shows
	 * when every item's count is the string "0", including an empty list; its divider is shown
	 * only when there are no items at all.
	 */
	public void setBrand(JSONObject json) {

		try {
			if (!json.optJSONObject("brand").has("items")) {
				json.optJSONObject("brand").put("items", new JSONArray());
			}
			final JSONArray items = json.optJSONObject("brand").optJSONArray("items");
			LinearLayout listView = (LinearLayout) findViewById(R.id.ListView01);
			// Counts are compared as strings, so an item with a missing count counts as having
			// data.
			boolean nodata = true;
			for (int i = 0; i < items.length(); i++) {
				if (!"0".equals(items.optJSONObject(i).optString("count"))) {
					nodata = false;
					break;
				}
			}
			listView.removeAllViews();

			SearchListAdapter sAdapter = new SearchListAdapter(R.layout.right_search_row_brand);
			sAdapter.setData(items);
			if (nodata) {
				findViewById(R.id.noDataView).setVisibility(View.VISIBLE);
				// With items present but all zero, the no-data view still appears, but without its
				// divider.
				if (sAdapter.getCount() == 0) {
					findViewById(R.id.noDataView).findViewById(R.id.line).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.noDataView).findViewById(R.id.line).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.noDataView).setVisibility(View.GONE);
			}
			// Only the first "previewCount" rows, default 10, are drawn; with 25 brands and the
			// default, 10 rows appear and the "more" button is shown.
			int brandShowCount = json.optJSONObject("brand").optInt("previewCount", 10);
			if (sAdapter.getCount() > brandShowCount) {
				findViewById(R.id.tabAllGo).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tabAllGo).setVisibility(View.GONE);
			}
			// 개수만큼 뿌려주기
			for (int i = 0; i < sAdapter.getCount() && i < brandShowCount; i++) {
				// Rows are created from the adapter and added straight to the LinearLayout.
				View convertView = sAdapter.getView(i, null, null);
				listView.addView(convertView);
				final int position = i;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// trace
							GAOnClickListener.onClick(view, new Log20("click.filter.brand", 1, items.optJSONObject(position).optString("code"), 2, "BRAND", 3, items.optJSONObject(position).optString("name")));

							// The count is formatted through CellCreator and then has its commas
							// removed before parsing, since parseInt does not accept them.
							int intCount = Integer.parseInt(CellCreator.commaInEvery3Digit(items.optJSONObject(position).optString("count")).replace(",", ""));
							if (intCount == 0 && !"Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								return;
							}
							if ("Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								items.optJSONObject(position).put("selectedYN", "N");
								view.setSelected(false);
							} else {
								items.optJSONObject(position).put("selectedYN", "Y");
								view.setSelected(true);
							}
							updateCurrentFragment(items.optJSONObject(position).optString("url"));
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				});
			}

			// 더보기 버튼
			findViewById(R.id.tabAllGo).setOnClickListener(new OnClickListener() {
				// The "more" button opens the full list with the same metadata object, so toggles
				// made there change the same JSON items.
				@Override
				public void onClick(View v) {
					try {
						// trace
						GAOnClickListener.onClick(v, new Log20("click.filter.brand_more"));

						openBrandAll(json);
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * The full brand list counts as open while its layout is visible.
	 */
	public boolean isBrandOpened() {
		return findViewById(R.id.brandViewAllLayout).getVisibility() == View.VISIBLE;
	}

	public void closeBrand() {
		findViewById(R.id.brandViewAllLayout).setVisibility(View.GONE);
	}

	/**
	 * Shows the full brand list, sets the sort buttons and fills the list.
	 */
	public void openBrandAll(JSONObject json) {

		findViewById(R.id.brandViewAllLayout).setVisibility(View.VISIBLE);
		// Calling the toggle with true and then false ends in count order with fast scroll off and
		// the list at the top; setBrandAllData then loads the unsorted items because btnByOrder is
		// selected.
		toggleAlphabetOrder(true);
		toggleAlphabetOrder(false);
		setBrandAllData(json);
	}

	/**
	 * Binds the full brand list: a background tap closes it, the adapter is filled in the order of
	 * the selected sort button, and item taps and sort buttons are wired.
	 */
	public void setBrandAllData(final JSONObject json) {
		try {
			findViewById(R.id.brandViewAllBackground).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					closeBrand();
				}
			});

			if (!json.optJSONObject("brand").has("items")) {
				json.optJSONObject("brand").put("items", new JSONArray());
			}
			final TextView btnByAlphabet = (TextView) findViewById(R.id.btnByAlphabet);
			final TextView btnByOrder = (TextView) findViewById(R.id.btnByOrder);

			final JSONArray items = json.optJSONObject("brand").optJSONArray("items");
			// The alphabetical array is built once per call from the current items.
			final JSONArray items_alphabet = sortDataByAlpabet(items);

			final IndexableListView listView = (IndexableListView) findViewById(R.id.ListView02);
			// The adapter is created on first use and reused on later calls, so only its data
			// changes.
			if (listView.getAdapter() == null) {
				listView.setAdapter(new SearchListAdapter(R.layout.right_search_row_brand));
			}
			final SearchListAdapter adapter = (SearchListAdapter) listView.getAdapter();

			// The data follows whichever sort button is already selected.
			if (btnByOrder.isSelected()) {
				adapter.setData(items);
			} else {
				adapter.setData(items_alphabet);
			}
			// Section start positions are computed here from the data just set; SectionIndexer
			// lookups read that table.
			adapter.constructPositionForSection();
			adapter.notifyDataSetChanged();

			// A tap on an unselected zero-count row is ignored; otherwise the row's flag flips,
			// its URL loads and the adapter redraws it with the new colour.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
					try {
						JSONObject curItem = (JSONObject) adapter.getItem(position);

						GAOnClickListener.onClick(v);

						int intCount = Integer.parseInt(CellCreator.commaInEvery3Digit(curItem.optString("count")).replace(",", ""));
						if (intCount == 0 && !"Y".equals(curItem.optString("selectedYN"))) {
							return;
						}
						if ("Y".equals(curItem.optString("selectedYN"))) {
							curItem.put("selectedYN", "N");
						} else {
							curItem.put("selectedYN", "Y");
						}
						updateCurrentFragment(curItem.optString("url"));

						// The adapter is read back from the AdapterView to notify it of the
						// changed flag.
						SearchListAdapter adapter = (SearchListAdapter) adapterView.getAdapter();
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
			});
			// Sort buttons act only when not already selected, so a repeated tap does nothing.
			btnByAlphabet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Switching to alphabetical order swaps the adapter data to the sorted array.
					if (!v.isSelected()) {
						GAOnClickListener.onClick(v, new Log20("click.brand_all.sort", 32, GAOnClickListener.getLabelFrom(v)));

						toggleAlphabetOrder(true);
						adapter.setData(items_alphabet);
						adapter.notifyDataSetChanged();
					}
				}
			});
			// Switching back to count order restores the unsorted items array.
			btnByOrder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!v.isSelected()) {

						GAOnClickListener.onClick(v, new Log20("click.brand_all.sort", 32, GAOnClickListener.getLabelFrom(v)));

						toggleAlphabetOrder(false);
						adapter.setData(items);
						adapter.notifyDataSetChanged();
					}
				}
			});
			// The count-order button shows the metadata's "sortType" text, or a fixed default when
			// it is missing.
			btnByOrder.setText(json.optJSONObject("brand").optString("sortType", "상품많은순"));
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Marks one sort button as checked and the other unchecked, scrolls the full list to the top
	 * and enables the section fast scroller only for alphabetical order.
	 */
	public void toggleAlphabetOrder(boolean isAlphabetOrder) {
		IndexableListView listView = (IndexableListView) findViewById(R.id.ListView02);
		TextView btnByAlphabet = (TextView) findViewById(R.id.btnByAlphabet);
		TextView btnByOrder = (TextView) findViewById(R.id.btnByOrder);

		if (isAlphabetOrder) {
			btnByAlphabet.setSelected(true);
			btnByAlphabet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand_check_on, 0, 0, 0);
			btnByOrder.setSelected(false);
			btnByOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand_check_off, 0, 0, 0);
			listView.scrollTo(0, 0);
			// Fast scroll uses the adapter's SectionIndexer, whose sections fit only the
			// alphabetical order.
			listView.setFastScrollEnabled(true);
		} else {
			btnByAlphabet.setSelected(false);
			btnByAlphabet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand_check_off, 0, 0, 0);
			btnByOrder.setSelected(true);
			btnByOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand_check_on, 0, 0, 0);
			listView.scrollTo(0, 0);
			listView.setFastScrollEnabled(false);
		}
	}

	/**
	 * Returns a new array of the items sorted by name: names whose first character
	 * ChosungUtil.direct maps come first, then those starting with an ASCII letter, then
	 * everything else, and empty names last. Inside a group, names compare in upper case under the
	 * Korean locale.
	 */
	public JSONArray sortDataByAlpabet(JSONArray array) {
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < array.length(); i++) {
				jsonList.add(array.optJSONObject(i));
			}
			// Collections.sort is stable, so equal names keep their original relative order.
			Collections.sort(jsonList, new Comparator<JSONObject>() {

				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {

					String lName = lhs.optString("name");
					String rName = rhs.optString("name");
					// An empty left name sorts after any non-empty one, and two empty names are
					// equal.
					if ("".equals(lName)) {
						return "".equals(rName) ? 0 : 1;
					}
					// An empty right name sorts after a non-empty left one.
					if (lName == null || "".equals(rName)) {
						return -1;
					}

					boolean isLeftHangul, isLeftEnglish, isLeftSpecial;
					// A name counts as Hangul when ChosungUtil.direct gives a value for its first
					// character.
					isLeftHangul = (ChosungUtil.direct(lName.charAt(0)) != null);
					// The first character is an ASCII letter when removing [a-zA-Z] from it leaves
					// an empty string.
					isLeftEnglish = (ChosungUtil.direct(lName.charAt(0)) == null) && ("".equals(lName.substring(0, 1).replaceAll("[a-zA-Z]", "")));
					isLeftSpecial = (!isLeftHangul) && (!isLeftEnglish);

					boolean isRightHangul, isRightEnglish, isRightSpecial;
					isRightHangul = (ChosungUtil.direct(rName.charAt(0)) != null);
					isRightEnglish = (ChosungUtil.direct(rName.charAt(0)) == null) && ("".equals(rName.substring(0, 1).replaceAll("[a-zA-Z]", "")));
					isRightSpecial = (!isRightHangul) && (!isRightEnglish);

					// 한글 < 영문 < 특수문자 순
					if (isLeftHangul && isRightEnglish) {
						// Example: a Hangul-group name comes before "apple", "apple" before "Zoo"
						// by upper-case comparison, "Zoo" before "#1", and an empty name sorts
						// last.
						return -1; // left < right
					} else if (isLeftHangul && isRightSpecial) {
						return -1;
					} else if (isLeftEnglish && isRightHangul) {
						return 1;
					} else if (isLeftEnglish && isRightSpecial) {
						return -1;
					} else if (isLeftSpecial && isRightHangul) {
						return 1;
					} else if (isLeftSpecial && isRightEnglish) {
						return 1;
					} else {
						// Names in the same group compare by String.compareTo after upper-casing,
						// which orders by UTF-16 code units.
						Locale locale = Locale.KOREAN;
						return (lName.toUpperCase(locale).compareTo(rName.toUpperCase(locale)));
					}
				}
			});
		} catch (Exception e) {
			Trace.e(e);
		}
		// If sorting throws, the collected items are returned in their current order.
		return new JSONArray(jsonList);
	}

	/**
	 * Fills the seller list, showing every row with no preview limit, and sets the seller tab
	 * title; the no-data rules match setBrand.
	 */
	public void setPartners(final JSONObject json) {
		try {
			if (!json.optJSONObject("partner").has("items")) {
				json.optJSONObject("partner").put("items", new JSONArray());
			}
			final JSONArray items = json.optJSONObject("partner").optJSONArray("items");

			((TextView)findViewById(R.id.tabTilte3)).setText(json.optJSONObject("partner").optString("title"));

			// A missing "items" array is added to the seller object first, as in setBrand.
			LinearLayout listView = (LinearLayout) findViewById(R.id.llPartner);

			// The seller section counts as empty when every count is the string "0".
			boolean nodata = true;
			for (int i = 0; i < items.length(); i++) {
				if (!"0".equals(items.optJSONObject(i).optString("count"))) {
					nodata = false;
					break;
				}
			}
			listView.removeAllViews();
			SearchListAdapter sAdapter = new SearchListAdapter(R.layout.right_search_row_partners);
			sAdapter.setData(items);
			if (nodata) {
				findViewById(R.id.partnerNoDataView).setVisibility(View.VISIBLE);
				if (sAdapter.getCount() == 0) {
					findViewById(R.id.partnerNoDataView).findViewById(R.id.line).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.partnerNoDataView).findViewById(R.id.line).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.partnerNoDataView).setVisibility(View.GONE);
			}
			// 개수만큼 뿌려주기
			for (int i = 0; i < sAdapter.getCount(); i++) {
				// Each seller row toggles its flag and loads its URL, ignoring taps on unselected
				// zero-count rows.
				View convertView = sAdapter.getView(i, null, null);
				listView.addView(convertView);
				final int position = i;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// trace
							GAOnClickListener.onClick(view, new Log20("click.filter.partner", 1, items.optJSONObject(position).optString("code"), 2, "SELLER", 3, items.optJSONObject(position).optString("name")));

							int intCount = Integer.parseInt(CellCreator.commaInEvery3Digit(items.optJSONObject(position).optString("count")).replace(",", ""));
							if (intCount == 0 && !"Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								return;
							}
							if ("Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								items.optJSONObject(position).put("selectedYN", "N");
								view.setSelected(false);
							} else {
								items.optJSONObject(position).put("selectedYN", "Y");
								view.setSelected(true);
							}
							updateCurrentFragment(items.optJSONObject(position).optString("url"));
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				});
			}

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Fills the benefit list; unlike brand and seller, its no-data view depends only on the list
	 * being empty, not on the counts.
	 */
	public void setBenefits(final JSONObject json) {
		try {
			if (!json.optJSONObject("benefit").has("items")) {
				json.optJSONObject("benefit").put("items", new JSONArray());
			}
			final JSONArray items = json.optJSONObject("benefit").optJSONArray("items");

			LinearLayout listView = (LinearLayout) findViewById(R.id.llBenefit);
			// A list of only zero-count benefits still hides the no-data view.
			if (items.length() > 0) {
				findViewById(R.id.benefitNoDataView).setVisibility(View.GONE);
			} else {
				findViewById(R.id.benefitNoDataView).setVisibility(View.VISIBLE);
			}
			listView.removeAllViews();

			SearchListAdapter sAdapter = new SearchListAdapter(R.layout.right_search_row_benefits);
			sAdapter.setData(items);
			// 개수만큼 뿌려주기
			for (int i = 0; i < sAdapter.getCount(); i++) {
				View convertView = sAdapter.getView(i, null, null);
				listView.addView(convertView);
				final int position = i;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// trace
							GAOnClickListener.onClick(view, new Log20("click.filter.benefit", 32, items.optJSONObject(position).optString("name"), 2, "TEXT", 3, items.optJSONObject(position).optString("code")));

							int intCount = Integer.parseInt(CellCreator.commaInEvery3Digit(items.optJSONObject(position).optString("count")).replace(",", ""));
							if (intCount == 0 && !"Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								return;
							}
							if ("Y".equals(items.optJSONObject(position).optString("selectedYN"))) {
								items.optJSONObject(position).put("selectedYN", "N");
								view.setSelected(false);
							} else {
								items.optJSONObject(position).put("selectedYN", "Y");
								view.setSelected(true);
							}
							updateCurrentFragment(items.optJSONObject(position).optString("url"));
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				});
			}

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Binds the price inputs, clears them, attaches touch handling and pre-fills values from the
	 * metadata.
	 */
	public void setPrice(final JSONObject json) {
		try {
			final JSONObject info = json.optJSONObject("price");
			// This is where minEdit and maxEdit are first assigned, so doPriceSearch and
			// clearPriceData need this method to have run.
			minEdit = (EditText) findViewById(R.id.edit_price_min);
			maxEdit = (EditText) findViewById(R.id.edit_price_max);

			// 데이터 초기화
			clearPriceData();

			// On finger lift the touched field becomes currentEdit, and 200 ms later the scroll
			// view brings the price section to the top.
			OnTouchListener editcastTouchListener = new OnTouchListener() {

				@Override
				public boolean onTouch(final View v, MotionEvent event) {

					try {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							GAOnClickListener.onClick(v);
							currentEdit = (EditText) v;
							// The scroll is posted with a delay to the scroll view's queue instead
							// of running inside the touch event.
							mScrollView.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (mScrollView != null && mPriceContentView != null) {
											mScrollView.scrollTo(0, mPriceContentView.getTop());
										}
									} catch (Exception e) {
										Trace.e(e);
									}
								}
							}, 200);
						}
					} catch (Exception e) {
						Trace.e(e);
					}

					// Returning false lets the EditText handle the touch itself, so it still gets
					// focus and the keyboard.
					return false;
				}
			};
			maxEdit.setOnTouchListener(editcastTouchListener);
			minEdit.setOnTouchListener(editcastTouchListener);
			// Only positive values are written; a missing value or 0 leaves the field empty.
			if (info.has("fromPrice") && info.optInt("fromPrice") > 0) {
				minEdit.setText(String.valueOf(info.optInt("fromPrice")));
			}
			if (info.has("toPrice") && info.optInt("toPrice") > 0) {
				maxEdit.setText(String.valueOf(info.optInt("toPrice")));
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Binds the keyword input and rebuilds one removable chip for each earlier keyword that has a
	 * name.
	 */
	public void setInKeyword(final JSONObject json) {
		try {
			final JSONObject info = json.optJSONObject("inKeyword");
			((LinearLayout) findViewById(R.id.reSearchSearchKeyword)).removeAllViews();

			// This is where searchEdit is first assigned, which doResearchKeyword and
			// clearInKeywordData need.
			searchEdit = (EditText) findViewById(R.id.edit_rekey);

			// 데이터 초기화
			clearInKeywordData();

			// Same touch handling as the price fields, scrolling to the keyword section instead.
			OnTouchListener editInsearchTouchListener = new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {

					try {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							GAOnClickListener.onClick(v);
							currentEdit = (EditText) v;

							mScrollView.postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										if (mScrollView != null && mResearchContentView != null) {
											mScrollView.scrollTo(0, mResearchContentView.getTop());
										}
									} catch (Exception e) {
										Trace.e(e);
									}
								}
							}, 200);
						}
					} catch (Exception e) {
						Trace.e(e);
					}

					return false;
				}
			};
			searchEdit.setOnTouchListener(editInsearchTouchListener);

			// Without "items" no chips are drawn.
			if (info.has("items")) {
				for (int i = 0; i < info.optJSONArray("items").length(); i++) {
					final JSONObject keywordObj = info.optJSONArray("items").optJSONObject(i);
					// Entries with an empty or missing name are skipped.
					if ("".equals(keywordObj.optString("name", ""))) {
						continue;
					}
					// Each chip row is inflated, and its text view keeps the row in its tag so the
					// click handler can remove it.
					View el = LayoutInflater.from(getContext()).inflate(R.layout.right_search_insearch_keyword_row, null);

					((TouchEffectTextView) el.findViewById(R.id.insearch_keyword_text)).setText(keywordObj.optString("name"));
					((TouchEffectTextView) el.findViewById(R.id.insearch_keyword_text)).setTag(el);
					((TouchEffectTextView) el.findViewById(R.id.insearch_keyword_text)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								// The chip row is removed at once, before the URL for the search
								// without that keyword is loaded.
								View parent = (View) v.getTag();
								((LinearLayout) findViewById(R.id.reSearchSearchKeyword)).removeView(parent);
								updateCurrentFragment(keywordObj.optString("url"));
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
					((LinearLayout) findViewById(R.id.reSearchSearchKeyword)).addView(el);
				}
			}

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Needs setInKeyword to have assigned searchEdit.
	 */
	public void clearInKeywordData() {
		searchEdit.setText("");
	}

	/**
	 * Needs setPrice to have assigned both price fields.
	 */
	public void clearPriceData() {
		minEdit.setText("");
		maxEdit.setText("");
	}

	public void clearDetailData() {
		clearPriceData();
		clearInKeywordData();
	}

	/**
	 * mMetaData JSONObject를 이용해서 View를 구성한다.
	 */
	private void construct() {
		// Rebuilds the panel from mMetaData: every fixed tab is hidden first and shown again below
		// only when its key is present.
		findViewById(R.id.tab1).setVisibility(View.GONE);
		findViewById(R.id.tab2).setVisibility(View.GONE);
		findViewById(R.id.tab3).setVisibility(View.GONE);
		findViewById(R.id.tab4).setVisibility(View.GONE);
		findViewById(R.id.tab5).setVisibility(View.GONE);
		findViewById(R.id.tab6).setVisibility(View.GONE);

		// panel is closed
		if (!OpenMenuManager.getInstance().isOpenRight()) {
			// While the panel is closed every section is collapsed, so it opens fresh.
			selectTab(0, 0, true);
		}

		// 속성과 옵션은 개수만큼 탭을 동적으로 붙여줘야 한다
		LinearLayout tabAttr = (LinearLayout) findViewById(R.id.attributeLayout);
		// Attribute groups are rebuilt from scratch on every call, one per array entry and in
		// array order, which tabClick and selectTab rely on to map a child position to an array
		// index.
		tabAttr.removeAllViews();
		if (mMetaData.has("attribute")) {
			JSONArray arr = mMetaData.optJSONArray("attribute");
			for (int i = 0; i < arr.length(); i++) {
				// Each group is a vertical container holding the header and, below it, the hidden
				// content view.
				LinearLayout attrViewGroup = new LinearLayout(Intro.instance);
				attrViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				attrViewGroup.setOrientation(LinearLayout.VERTICAL);

				ViewGroup item = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.right_search_tab_item, null);
				String title = arr.optJSONObject(i).optString("title", "");
				((TextView) item.findViewById(R.id.attribute_tab_title)).setText(title);

				// Headers share tabClick, which finds their position by comparing views.
				item.setOnClickListener(tabClick);
				attrViewGroup.addView(item);

				ViewGroup content = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.right_search_tab_detail, null);
				// Content starts hidden; selectTab reveals it.
				content.setVisibility(View.GONE);
				attrViewGroup.addView(content);

				// setAttribute fills the content view's attrContainer with this entry's items.
				setAttribute(arr.optJSONObject(i), content);
				tabAttr.addView(attrViewGroup);
			}
		}

		LinearLayout tabOption = (LinearLayout) findViewById(R.id.optionLayout);
		tabOption.removeAllViews();
		if (mMetaData.has("options")) {
			JSONArray arr = mMetaData.optJSONArray("options");
			// Option groups are built the same way from the "options" array.
			for (int i = 0; i < arr.length(); i++) {
				LinearLayout optionViewGroup = new LinearLayout(Intro.instance);
				optionViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				optionViewGroup.setOrientation(LinearLayout.VERTICAL);

				ViewGroup item = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.right_search_detailtab_item, null);
				String title = arr.optJSONObject(i).optString("title", "");
				((TextView) item.findViewById(R.id.detailtabTilte)).setText(title);

				item.setOnClickListener(tabClick);
				optionViewGroup.addView(item);

				ViewGroup content = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.right_search_detailtab_detail, null);
				content.setVisibility(View.GONE);
				optionViewGroup.addView(content);

				// setOption fills the content view's optionContainer with this entry's items.
				setOption(arr.optJSONObject(i), content);
				tabOption.addView(optionViewGroup);
			}
		}

		// 탭 유무를 표시한다
		if (mMetaData.has("category")) {
			// The category, brand and seller tabs are shown only when their keys are present.
			findViewById(R.id.tab1).setVisibility(View.VISIBLE);
		}
		if (mMetaData.has("brand")) {
			findViewById(R.id.tab2).setVisibility(View.VISIBLE);
		}
		if (mMetaData.has("partner")) {
			findViewById(R.id.tab3).setVisibility(View.VISIBLE);
		}

		// The category content is replaced by a freshly built container and scrolled to the top.
		if (mMetaData.has("category")) {
			((FrameLayout) findViewById(R.id.catelogContainer)).removeAllViews();
			((FrameLayout) findViewById(R.id.catelogContainer)).addView(setCategory(mMetaData));
			((FrameLayout) findViewById(R.id.catelogContainer)).scrollTo(0, 0);
		}
		// Both the brand preview and the full brand list are refilled from the new data.
		if (mMetaData.has("brand")) {
			setBrand(mMetaData);
			setBrandAllData(mMetaData);
		}
		if (mMetaData.has("partner")) {
			setPartners(mMetaData);
		} else {
			// Without seller data the old seller rows are removed; tab3 stays hidden from the
			// start of this method.
			LinearLayout listView = (LinearLayout) findViewById(R.id.llPartner);
			listView.removeAllViews();

		}
		if (mMetaData.has("benefit")) {
			setBenefits(mMetaData);
			findViewById(R.id.tab5).setVisibility(View.VISIBLE);
		}
		if (mMetaData.has("inKeyword")) {
			setInKeyword(mMetaData);
			findViewById(R.id.tab6).setVisibility(View.VISIBLE);
			// The keyword content is shown again if its tab is still selected, since no selectTab
			// call happens for it here.
			if (findViewById(R.id.tab6).isSelected()) {
				findViewById(R.id.selectedInnerLayoutTab6).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.tab6).setVisibility(View.GONE);
			findViewById(R.id.selectedInnerLayoutTab6).setVisibility(View.GONE);
		}
		if (mMetaData.has("price")) {
			setPrice(mMetaData);
			findViewById(R.id.tab4).setVisibility(View.VISIBLE);
			// The price content is shown again for the same reason.
			if (findViewById(R.id.tab4).isSelected()) {
				findViewById(R.id.selectedInnerLayoutTab4).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.tab4).setVisibility(View.GONE);
			findViewById(R.id.selectedInnerLayoutTab4).setVisibility(View.GONE);
		}

		// Titles are set after the dynamic groups exist, because checkTab reads them by child
		// position.
		checkTab();

		// 선택된 id를 가지고 선택시킨다

		JSONArray arr = mMetaData.optJSONArray("attribute");
		boolean selectedAttr = false;
		// Reopens the attribute whose title matches selectedTabText. Example: with selectedTabText
		// "Color" and attribute 2 titled "Color", selectTab opens attribute 2 without animation,
		// and options are then checked as well.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			if ((arr.optJSONObject(i).optString("title", "")).equals(selectedTabText)) {
				selectTab(R.id.attribute_tab, i, true);
				selectedAttr = true;
				break;
			}
		}
		JSONArray optArr = mMetaData.optJSONArray("options");
		boolean selectedOpt = false;
		// Options are matched by title the same way.
		for (int i = 0; optArr != null && i < optArr.length(); i++) {
			if ((optArr.optJSONObject(i).optString("title", "")).equals(selectedTabText)) {
				selectTab(R.id.detailtab, i, true);
				selectedOpt = true;
				break;
			}
		}
		// When no dynamic title matched and no fixed tab is selected, every section is collapsed.
		if (!selectedAttr && !selectedOpt && !findViewById(R.id.tab1).isSelected() && !findViewById(R.id.tab2).isSelected() && !findViewById(R.id.tab3).isSelected() && !findViewById(R.id.tab4).isSelected() && !findViewById(R.id.tab5).isSelected()
				&& !findViewById(R.id.tab6).isSelected()) {

			selectTab(0, 0, true);
		}
	}

	/**
	 * Draws the panel for empty metadata: clears the inputs and keyword chips, shows an empty
	 * category, removes brand, seller and benefit rows and clears the tab title drawables.
	 */
	public void setDrawEmptyLayout() {
		// 카테고리
		clearDetailData();
		((LinearLayout) findViewById(R.id.reSearchSearchKeyword)).removeAllViews();

		((FrameLayout) findViewById(R.id.catelogContainer)).removeAllViews();
		((FrameLayout) findViewById(R.id.catelogContainer)).addView(setCategory(null));

		// 브랜드
		((LinearLayout) findViewById(R.id.ListView01)).removeAllViews();
		// Called with null, as are the seller and benefit setters below.
		setBrand(null);

		// 판매자
		((LinearLayout) findViewById(R.id.llPartner)).removeAllViews();
		setPartners(null);

		// 혜택
		((LinearLayout) findViewById(R.id.llBenefit)).removeAllViews();
		setBenefits(null);

		// The compound drawables of all six fixed tab titles are cleared.
		TextView tab1 = (TextView) findViewById(R.id.tabTilte);
		tab1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tab2 = (TextView) findViewById(R.id.tabTilte2);
		tab2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tab3 = (TextView) findViewById(R.id.tabTilte3);
		tab3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tab4 = (TextView) findViewById(R.id.tabTilte4);
		tab4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tab5 = (TextView) findViewById(R.id.tabTilte5);
		tab5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tab6 = (TextView) findViewById(R.id.tabTilte6);
		tab6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void updateCurrentFragment(String url) {
		// 목록 포지션을 유지한다
		HBComponentManager.getInstance().loadUrl(url + "KEEP_LIST_POSITION/nopush");
		// The panel spinner is started here and stays until stopLoading runs.
		startLoading();
	}

	/**
	 * Only the reuse flag has an effect: when true the three inputs are cleared.
	 */
	private void resetParameter(boolean brand, boolean partner, boolean reuse) {

		if (reuse) {
			minEdit.setText("");
			maxEdit.setText("");
			searchEdit.setText("");
		}
	}

	/**
	 * Sets each section header to its title, plus the subtitle on a second line in grey at 0.8
	 * size, with at most three lines.
	 */
	public void checkTab() {

		if (mMetaData.has("category")) {
			String title = mMetaData.optJSONObject("category").optString("title", "");
			String subTitle = mMetaData.optJSONObject("category").optString("subtitle", "");
			// The newline is added only before a non-empty subtitle. Example: title "Price" and
			// subtitle "10,000~" give "Price\n10,000~" with the grey span over [5, 13).
			if (!"".equals(subTitle)) {
				subTitle = "\n" + subTitle;
			}
			String tc = title + subTitle;
			SpannableString span = new SpannableString(tc);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) findViewById(R.id.tabTilte)).setText(span);
			((TextView) findViewById(R.id.tabTilte)).setMaxLines(3);
		}

		LinearLayout tabAttr = (LinearLayout) findViewById(R.id.attributeLayout);
		// Drawables on the dynamic headers are cleared before the new titles are set.
		for (int i = 0; i < tabAttr.getChildCount(); i++) {
			ViewGroup attrViewGroup = (ViewGroup) tabAttr.getChildAt(i);
			((TextView) attrViewGroup.findViewById(R.id.attribute_tab).findViewById(R.id.attribute_tab_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (mMetaData.has("attribute")) {
			JSONArray arr = mMetaData.optJSONArray("attribute");
			for (int i = 0; i < arr.length(); i++) {
				// Child i is assumed to be the group for array entry i, as construct builds them.
				View tab = tabAttr.getChildAt(i);
				String title = arr.optJSONObject(i).optString("title", "");
				String subTitle = arr.optJSONObject(i).optString("subtitle", "");
				// Attribute titles longer than 10 characters are cut to 10 before the subtitle is
				// added.
				if(title.length()>10){
					title = title.substring(0, 10);
				}
				if (!"".equals(subTitle)) {
					subTitle = "\n" + subTitle;
				}
				String tc = title + subTitle;
				SpannableString span = new SpannableString(tc);
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				((TextView) tab.findViewById(R.id.attribute_tab).findViewById(R.id.attribute_tab_title)).setText(span);
				((TextView) tab.findViewById(R.id.attribute_tab).findViewById(R.id.attribute_tab_title)).setMaxLines(3);
			}
		}

		LinearLayout tabOption = (LinearLayout) findViewById(R.id.optionLayout);
		for (int i = 0; i < tabOption.getChildCount(); i++) {
			ViewGroup optionViewGroup = (ViewGroup) tabOption.getChildAt(i);
			((TextView) optionViewGroup.findViewById(R.id.detailtab).findViewById(R.id.detailtabTilte)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (mMetaData.has("options")) {
			JSONArray arr = mMetaData.optJSONArray("options");
			// Option titles are cut to 10 characters the same way.
			for (int i = 0; i < arr.length(); i++) {
				View optionViewGroup = tabOption.getChildAt(i);
				String title = arr.optJSONObject(i).optString("title", "");
				String subTitle = arr.optJSONObject(i).optString("subtitle", "");
				if(title.length()>10){
					title = title.substring(0, 10);
				}
				if (!"".equals(subTitle)) {
					subTitle = "\n" + subTitle;
				}
				String tc = title + subTitle;
				SpannableString span = new SpannableString(tc);
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				((TextView) optionViewGroup.findViewById(R.id.detailtab).findViewById(R.id.detailtabTilte)).setText(span);
				((TextView) optionViewGroup.findViewById(R.id.detailtab).findViewById(R.id.detailtabTilte)).setMaxLines(3);
			}
		}

		if (mMetaData.has("brand")) {
			TextView tab2 = (TextView) findViewById(R.id.tabTilte2);
			String title = mMetaData.optJSONObject("brand").optString("title", "");
			String subTitle = mMetaData.optJSONObject("brand").optString("subtitle", "");
			if (!"".equals(subTitle)) {
				subTitle = "\n" + subTitle;
			}
			String tc = title + subTitle;
			SpannableString span = new SpannableString(tc);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// The same title text is also used as the header of the full brand list.
			tab2.setText(span);
			tab2.setMaxLines(3);
			((TextView) findViewById(R.id.allBrandTitle)).setText(span);
			((TextView) findViewById(R.id.allBrandTitle)).setMaxLines(3);
		}

		if (mMetaData.has("partner")) {
			TextView tab3 = (TextView) findViewById(R.id.tabTilte3);
			String title = mMetaData.optJSONObject("partner").optString("title", "");
			String subTitle = mMetaData.optJSONObject("partner").optString("subtitle", "");
			if (!"".equals(subTitle)) {
				subTitle = "\n" + subTitle;
			}
			String tc = title + subTitle;
			SpannableString span = new SpannableString(tc);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tab3.setText(span);
			tab3.setMaxLines(3);
		}
		if (mMetaData.has("price")) {
			TextView tab4 = (TextView) findViewById(R.id.tabTilte4);
			String title = mMetaData.optJSONObject("price").optString("title", "");
			String subTitle = mMetaData.optJSONObject("price").optString("subtitle", "");
			if (!"".equals(subTitle)) {
				subTitle = "\n" + subTitle;
			}
			String tc = title + subTitle;
			SpannableString span = new SpannableString(tc);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tab4.setText(span);
			tab4.setMaxLines(3);
		}
		if (mMetaData.has("benefit")) {
			TextView tab5 = (TextView) findViewById(R.id.tabTilte5);
			String title = mMetaData.optJSONObject("benefit").optString("title", "");
			String subTitle = mMetaData.optJSONObject("benefit").optString("subtitle", "");
			if (!"".equals(subTitle)) {
				subTitle = "\n" + subTitle;
			}
			String tc = title + subTitle;
			SpannableString span = new SpannableString(tc);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tab5.setText(span);
			((TextView) findViewById(R.id.tabTilte5)).setMaxLines(3);
		}
		if (mMetaData.has("inKeyword")) {
			TextView tab6 = (TextView) findViewById(R.id.tabTilte6);
			String title = mMetaData.optJSONObject("inKeyword").optString("title", "");
			String subTitle = mMetaData.optJSONObject("inKeyword").optString("subtitle", "");
			if (!"".equals(subTitle)) {
				subTitle = "\n" + subTitle;
			}
			String tc = title + subTitle;
			SpannableString span = new SpannableString(tc);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.8f), title.length(), tc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tab6.setText(span);
			tab6.setMaxLines(3);
		}
	}

	/**
	 * Opens a section with the morph animation.
	 */
	public void selectTab(int index, int realIndex) {
		selectTab(index, realIndex, false);
	}

	/**
	 * Closes every section, then opens the one named by index (a tab id) with realIndex giving the
	 * position for option and attribute sections. A section that is not yet cached, has an empty
	 * "items" array and a non-empty "itemsUrl" is fetched first and this method returns, leaving
	 * all sections closed until the fetch re-enters. Price and keyword never fetch, and index 0 or
	 * any other id leaves everything closed.
	 */
	public void selectTab(int index, final int realIndex, boolean skipAnim) {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// 속성 지우고 다시 세팅
		final LinearLayout tabAttr = (LinearLayout) findViewById(R.id.attributeLayout);
		// Every attribute header is deselected and its content hidden.
		for (int i = 0; i < tabAttr.getChildCount(); i++) {
			tabAttr.getChildAt(i).findViewById(R.id.attribute_tab).setSelected(false);
			tabAttr.getChildAt(i).findViewById(R.id.selected_inner_layout_attribute).setVisibility(View.GONE);
		}
		findViewById(R.id.tab1).setSelected(false);
		findViewById(R.id.tab2).setSelected(false);
		findViewById(R.id.tab3).setSelected(false);
		findViewById(R.id.tab4).setSelected(false);
		findViewById(R.id.tab5).setSelected(false);
		findViewById(R.id.tab6).setSelected(false);

		// 옵션 지우고 다시 세팅
		final LinearLayout tabOption = (LinearLayout) findViewById(R.id.optionLayout);
		for (int i = 0; i < tabOption.getChildCount(); i++) {
			tabOption.getChildAt(i).findViewById(R.id.detailtab).setSelected(false);
			tabOption.getChildAt(i).findViewById(R.id.selectedInnerLayoutDetail).setVisibility(View.GONE);
		}
		findViewById(R.id.tab1).setSelected(false);
		findViewById(R.id.tab2).setSelected(false);
		findViewById(R.id.tab3).setSelected(false);
		findViewById(R.id.tab4).setSelected(false);
		findViewById(R.id.tab5).setSelected(false);
		findViewById(R.id.tab6).setSelected(false);

		// 레이아웃 visible 초기화
		findViewById(R.id.selectedInnerLayoutTab1).setVisibility(View.GONE);
		// All six fixed content areas are hidden before one is shown below.
		findViewById(R.id.selectedInnerLayoutTab2).setVisibility(View.GONE);
		findViewById(R.id.selectedInnerLayoutTab3).setVisibility(View.GONE);
		findViewById(R.id.selectedInnerLayoutTab4).setVisibility(View.GONE); // PRICE
		findViewById(R.id.selectedInnerLayoutTab5).setVisibility(View.GONE);
		findViewById(R.id.selectedInnerLayoutTab6).setVisibility(View.GONE); // INKEYWORD

		switch (index) {
			case R.id.tab1: // 카테고리
				// Example: category items [] with a non-empty "itemsUrl" and no "cached" flag
				// starts a fetch; after requestFilterPartUpdate sets "cached", this test fails
				// even if the items are still empty, so the second call opens the section without
				// fetching again.
				if (!mMetaData.optJSONObject("category").optBoolean("cached") && mMetaData.optJSONObject("category").has("items") && mMetaData.optJSONObject("category").optJSONArray("items").length() == 0
						&& !"".equals(mMetaData.optJSONObject("category").optString("itemsUrl", ""))) {
					requestFilterPartUpdate(index, realIndex, skipAnim, mMetaData.optJSONObject("category").optString("itemsUrl"));
					return;
				}

				selectedTabText = "";
				findViewById(R.id.tab1).setSelected(true);
				findViewById(R.id.selectedInnerLayoutTab1).setVisibility(View.VISIBLE);
				// With animation, the scroll to the section waits until the morph completes;
				// without it, the scroll starts at once.
				if (!skipAnim) {
					// The scroll target is the top of the content area's parent row.
					MorphAnimation.morph((View) findViewById(R.id.selectedInnerLayoutTab1).getParent()).setOnMorphListener(new MorphAnimation.MorphListener() {

						@Override
						public void onMorphComplete() {
							try {
								int top = ((View) findViewById(R.id.selectedInnerLayoutTab1).getParent()).getTop();
								scrollView.smoothScrollTo(0, top);
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
				} else {
					try {
						int top = ((View) findViewById(R.id.selectedInnerLayoutTab1).getParent()).getTop();
						scrollView.smoothScrollTo(0, top);
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
				break;
			case R.id.tab2: // 브랜드
				if (!mMetaData.optJSONObject("brand").optBoolean("cached") && mMetaData.optJSONObject("brand").has("items") && mMetaData.optJSONObject("brand").optJSONArray("items").length() == 0
						&& !"".equals(mMetaData.optJSONObject("brand").optString("itemsUrl", ""))) {
					requestFilterPartUpdate(index, realIndex, skipAnim, mMetaData.optJSONObject("brand").optString("itemsUrl"));
					return;
				}

				selectedTabText = "";
				findViewById(R.id.tab2).setSelected(true);
				findViewById(R.id.selectedInnerLayoutTab2).setVisibility(View.VISIBLE);
				if (!skipAnim) {
					MorphAnimation.morph((View) findViewById(R.id.selectedInnerLayoutTab2).getParent()).setOnMorphListener(new MorphAnimation.MorphListener() {

						@Override
						public void onMorphComplete() {
							try {
								int top = ((View) findViewById(R.id.selectedInnerLayoutTab2).getParent()).getTop();
								scrollView.smoothScrollTo(0, top);

								// 모두보기 요청이 있으면 모두보기 진입해 준다
								if (mMetaData != null && postAction != null && postAction.length > 1 && "showall".equals(postAction[1])) {
									// After the animated opening, a pending "showall" post action
									// opens the full brand list and is then cleared.
									openBrandAll(mMetaData);
									postAction = null;
								}
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
				} else {
					try {
						// 모두보기 요청이 있으면 모두보기 진입해 준다
						if (mMetaData != null && postAction != null && postAction.length > 1 && "showall".equals(postAction[1])) {
							openBrandAll(mMetaData);
							postAction = null;
							// Without animation, a pending "showall" opens the full list and
							// returns before scrolling.
							return;
						}

						int top = ((View) findViewById(R.id.selectedInnerLayoutTab2).getParent()).getTop();
						scrollView.smoothScrollTo(0, top);
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
				break;
			case R.id.tab3: // 판매자
				if (!mMetaData.optJSONObject("partner").optBoolean("cached") && mMetaData.optJSONObject("partner").has("items") && mMetaData.optJSONObject("partner").optJSONArray("items").length() == 0
						&& !"".equals(mMetaData.optJSONObject("partner").optString("itemsUrl", ""))) {
					requestFilterPartUpdate(index, realIndex, skipAnim, mMetaData.optJSONObject("partner").optString("itemsUrl"));
					return;
				}
				selectedTabText = "";
				findViewById(R.id.tab3).setSelected(true);
				findViewById(R.id.selectedInnerLayoutTab3).setVisibility(View.VISIBLE);
				if (!skipAnim) {
					MorphAnimation.morph((View) findViewById(R.id.selectedInnerLayoutTab3).getParent()).setOnMorphListener(new MorphAnimation.MorphListener() {

						@Override
						public void onMorphComplete() {
							try {
								int top = ((View) findViewById(R.id.selectedInnerLayoutTab3).getParent()).getTop();
								scrollView.smoothScrollTo(0, top);
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
				} else {
					try {
						int top = ((View) findViewById(R.id.selectedInnerLayoutTab3).getParent()).getTop();
						scrollView.smoothScrollTo(0, top);
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
				break;
			// Price has no lazy fetch; its content is always local.
			case R.id.tab4: // 가격
				selectedTabText = "";
				findViewById(R.id.tab4).setSelected(true);
				findViewById(R.id.selectedInnerLayoutTab4).setVisibility(View.VISIBLE);
				if (!skipAnim) {
					MorphAnimation.morph((View) findViewById(R.id.selectedInnerLayoutTab4).getParent()).setOnMorphListener(new MorphAnimation.MorphListener() {

						@Override
						public void onMorphComplete() {
							try {
								int top = ((View) findViewById(R.id.selectedInnerLayoutTab4).getParent()).getTop();
								scrollView.smoothScrollTo(0, top);
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
				} else {
					try {
						int top = ((View) findViewById(R.id.selectedInnerLayoutTab4).getParent()).getTop();
						scrollView.smoothScrollTo(0, top);
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
				break;
			case R.id.tab5: { // 혜택
				if (!mMetaData.optJSONObject("benefit").optBoolean("cached") && mMetaData.optJSONObject("benefit").has("items") && mMetaData.optJSONObject("benefit").optJSONArray("items").length() == 0
						&& !"".equals(mMetaData.optJSONObject("benefit").optString("itemsUrl", ""))) {
					requestFilterPartUpdate(index, realIndex, skipAnim, mMetaData.optJSONObject("benefit").optString("itemsUrl"));
					return;
				}
				selectedTabText = "";
				findViewById(R.id.tab5).setSelected(true);
				findViewById(R.id.selectedInnerLayoutTab5).setVisibility(View.VISIBLE);
				if (!skipAnim) {
					MorphAnimation.morph((View) findViewById(R.id.selectedInnerLayoutTab5).getParent()).setOnMorphListener(new MorphAnimation.MorphListener() {

						@Override
						public void onMorphComplete() {
							try {
								int top = ((View) findViewById(R.id.selectedInnerLayoutTab5).getParent()).getTop();
								scrollView.smoothScrollTo(0, top);
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
				} else {
					try {
						int top = ((View) findViewById(R.id.selectedInnerLayoutTab5).getParent()).getTop();
						scrollView.smoothScrollTo(0, top);
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
			}
			break;
			// The keyword section has no lazy fetch either.
			case R.id.tab6: { // 결과내 검색
				selectedTabText = "";
				findViewById(R.id.tab6).setSelected(true);
				findViewById(R.id.selectedInnerLayoutTab6).setVisibility(View.VISIBLE);
				if (!skipAnim) {
					MorphAnimation.morph((View) findViewById(R.id.selectedInnerLayoutTab6).getParent()).setOnMorphListener(new MorphAnimation.MorphListener() {

						@Override
						public void onMorphComplete() {
							try {
								int top = ((View) findViewById(R.id.selectedInnerLayoutTab6).getParent()).getTop();
								scrollView.smoothScrollTo(0, top);
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					});
				} else {
					try {
						int top = ((View) findViewById(R.id.selectedInnerLayoutTab6).getParent()).getTop();
						scrollView.smoothScrollTo(0, top);
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
			}
			break;
			case R.id.detailtab: { // 옵션 탭
				// Options are looked up by realIndex in the "options" array and fetched under the
				// same rule as the fixed sections.
				if (!mMetaData.optJSONArray("options").optJSONObject(realIndex).optBoolean("cached") && mMetaData.optJSONArray("options").optJSONObject(realIndex).has("items")
						&& mMetaData.optJSONArray("options").optJSONObject(realIndex).optJSONArray("items").length() == 0
						&& !"".equals(mMetaData.optJSONArray("options").optJSONObject(realIndex).optString("itemsUrl", ""))) {
					requestFilterPartUpdate(index, realIndex, skipAnim, mMetaData.optJSONArray("options").optJSONObject(realIndex).optString("itemsUrl"));
					return;
				}

				// The option is opened only when a group exists at realIndex.
				if (tabOption.getChildCount() > realIndex) {
					tabOption.getChildAt(realIndex).findViewById(R.id.detailtab).setSelected(true);
					tabOption.getChildAt(realIndex).findViewById(R.id.selectedInnerLayoutDetail).setVisibility(View.VISIBLE);
					if (!skipAnim) {
						MorphAnimation.morph(tabOption.getChildAt(realIndex)).setOnMorphListener(new MorphAnimation.MorphListener() {

							@Override
							public void onMorphComplete() {
								try {
									// The group top is relative to optionLayout, so the
									// container's top is added to get the scroll target.
									int top = tabOption.getTop() + tabOption.getChildAt(realIndex).getTop();
									scrollView.smoothScrollTo(0, top);
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
							}
						});
					} else {
						try {
							int top = tabOption.getTop() + tabOption.getChildAt(realIndex).getTop();
							scrollView.smoothScrollTo(0, top);
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				}
			}
			break;
			case R.id.attribute_tab: { // 속성 탭
				if (!mMetaData.optJSONArray("attribute").optJSONObject(realIndex).optBoolean("cached") && mMetaData.optJSONArray("attribute").optJSONObject(realIndex).has("items")
						&& mMetaData.optJSONArray("attribute").optJSONObject(realIndex).optJSONArray("items").length() == 0
						&& !"".equals(mMetaData.optJSONArray("attribute").optJSONObject(realIndex).optString("itemsUrl", ""))) {
					requestFilterPartUpdate(index, realIndex, skipAnim, mMetaData.optJSONArray("attribute").optJSONObject(realIndex).optString("itemsUrl"));
					return;
				}
				// Attributes are opened at realIndex whenever any group exists.
				if (tabAttr.getChildCount() > 0) {
					tabAttr.getChildAt(realIndex).findViewById(R.id.attribute_tab).setSelected(true);
					tabAttr.getChildAt(realIndex).findViewById(R.id.selected_inner_layout_attribute).setVisibility(View.VISIBLE);

					if (!skipAnim) {
						MorphAnimation.morph(tabAttr.getChildAt(realIndex)).setOnMorphListener(new MorphAnimation.MorphListener() {

							@Override
							public void onMorphComplete() {
								try {
									int top = tabAttr.getTop() + tabAttr.getChildAt(realIndex).getTop();
									scrollView.smoothScrollTo(0, top);
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
							}
						});
					} else {
						try {
							int top = tabAttr.getTop() + tabAttr.getChildAt(realIndex).getTop();
							scrollView.smoothScrollTo(0, top);
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}

				}
			}
			break;
			// Index 0 or an unmatched id leaves every section closed.
			default:
				/* do nothing. */
		}
	}

	/**
	 * Fetches the items of one filter section that arrived empty. On resultCode "200" the items
	 * and a "cached" flag are written into mMetaData, and the section is redrawn. selectTab is
	 * then re-entered with the same arguments, so the tab opens as first asked. On any other code
	 * selectTab is re-entered with index 0, so every tab stays closed. A network error only reports the stop of
	 * loading, and the tab stays closed.
	 */
	private void requestFilterPartUpdate(final int index, final int realIndex, final boolean skipAnim, String url) {

		// Started before the request; the matching stop goes through
		// OpenMenuManager.setRightMenuStopLoading.
		startLoading();

		// The request is added to the shared Volley queue, and its listeners run when the response
		// or error arrives.
		StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(mContext, url, "UTF-8", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject part = new JSONObject(response);
					// Only resultCode "200" writes data; the items come from the response's "data"
					// object.
					if ("200".equals(part.optString("resultCode"))) {
						JSONObject data = part.optJSONObject("data");
						switch (index) {
							case R.id.tab1:
								// 리퀘스트 통과후 처리루틴
								mMetaData.optJSONObject("category").put("items", data.optJSONArray("items"));
								// "cached" is set so the next selectTab call skips the fetch even
								// when the returned items are empty.
								mMetaData.optJSONObject("category").put("cached", true);
								((FrameLayout) findViewById(R.id.catelogContainer)).removeAllViews();
								((FrameLayout) findViewById(R.id.catelogContainer)).addView(setCategory(mMetaData));
								break;
							case R.id.tab2:
								// 리퀘스트 통과후 처리루틴
								mMetaData.optJSONObject("brand").put("items", data.optJSONArray("items"));
								mMetaData.optJSONObject("brand").put("cached", true);
								setBrand(mMetaData);
								break;
							case R.id.tab3:
								// 리퀘스트 통과후 처리루틴
								mMetaData.optJSONObject("partner").put("items", data.optJSONArray("items"));
								mMetaData.optJSONObject("partner").put("cached", true);
								setPartners(mMetaData);
								break;
							case R.id.tab5: { // 혜택
								mMetaData.optJSONObject("benefit").put("items", data.optJSONArray("items"));
								mMetaData.optJSONObject("benefit").put("cached", true);
								setBenefits(mMetaData);
							}
							break;
							case R.id.attribute_tab: { // 속성 탭일때
								LinearLayout tabAttr = (LinearLayout) findViewById(R.id.attributeLayout);

								// The attribute entry at realIndex receives the fetched items.
								mMetaData.optJSONArray("attribute").optJSONObject(realIndex).put("items", data.optJSONArray("items"));
								mMetaData.optJSONArray("attribute").optJSONObject(realIndex).put("cached", true);

								// The response's data object and the group at realIndex are handed
								// to setAttribute to redraw its rows.
								setAttribute(data, tabAttr.getChildAt(realIndex));
							}
							break;
							case R.id.detailtab: { // 옵션 탭일때
								LinearLayout tabOption = (LinearLayout) findViewById(R.id.optionLayout);
								mMetaData.optJSONArray("options").optJSONObject(realIndex).put("items", data.optJSONArray("items"));
								mMetaData.optJSONArray("options").optJSONObject(realIndex).put("cached", true);

								setOption(data, tabOption.getChildAt(realIndex));
							}
							break;
						}
						// Re-entering with the same arguments opens the section now that it is
						// cached.
						selectTab(index, realIndex, skipAnim);
					} else {
						// Any other result code leaves every section closed.
						selectTab(0, 0, true);
					}
					// Stop is reported as a success after both outcomes above.
					OpenMenuManager.getInstance().setRightMenuStopLoading(true);
				} catch (Exception e) {
					// A parse or drawing failure reports the stop as a failure.
					OpenMenuManager.getInstance().setRightMenuStopLoading(false);
					Trace.e(TAG, e);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only reports the stop as a failure.
				OpenMenuManager.getInstance().setRightMenuStopLoading(false);
			}
		});
		VolleyInstance.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Stores metadata and redraws the panel. A non-empty object is stored and construct runs; an
	 * empty object is stored, the selection text and inputs are cleared and the empty layout is
	 * drawn; null keeps the previous metadata. totalCount, requestUrl and forceRefresh are not
	 * read.
	 */
	public void setMetaData(JSONObject metaData, String totalCount, String requestUrl, boolean forceRefresh) {

		try {
			// length() counts the object's keys, so an object with no keys takes the empty-layout
			// branch.
			if (metaData != null && metaData.length() > 0) {
				mMetaData = metaData;
				construct();
			} else if (metaData != null && metaData.length() <= 0) {
				// 빈 메타데이터이면 빈 레이아웃을 그린다
				mMetaData = metaData;
				// The remembered section is cleared so construct will not try to reopen it later.
				selectedTabText = "";
				resetParameter(true, true, true);
				setDrawEmptyLayout();
			}

			// The count label shows "searchTotalCount" from the stored metadata after each of the
			// three cases.
			TextView countTextView = (TextView) findViewById(R.id.textCount);
			countTextView.setText(CellCreator.commaInEvery3Digit(mMetaData.optString("searchTotalCount")));
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Hides the spinner; a false argument also shows the failure text.
	 */
	public void stopLoading(boolean success) {
		try {
			findViewById(R.id.progressLayout).setVisibility(View.GONE);
			findViewById(R.id.progressImage).setVisibility(View.GONE);
			if (success) {
				findViewById(R.id.failedText).setVisibility(View.GONE);
			} else {
				findViewById(R.id.failedText).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Shows the spinner, hides the failure text and starts a new frame animation on each call.
	 */
	public void startLoading() {
		findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		findViewById(R.id.failedText).setVisibility(View.GONE);

		ImageView loading = (ImageView) findViewById(R.id.progressImage);
		// Six frames of 300 ms each, looping, so one cycle lasts 1.8 seconds.
		AnimationDrawable progressAnimation = new AnimationDrawable();
		progressAnimation.addFrame(getResources().getDrawable(R.drawable.loading_01), 300);
		progressAnimation.addFrame(getResources().getDrawable(R.drawable.loading_02), 300);
		progressAnimation.addFrame(getResources().getDrawable(R.drawable.loading_03), 300);
		progressAnimation.addFrame(getResources().getDrawable(R.drawable.loading_04), 300);
		progressAnimation.addFrame(getResources().getDrawable(R.drawable.loading_05), 300);
		progressAnimation.addFrame(getResources().getDrawable(R.drawable.loading_06), 300);
		progressAnimation.setOneShot(false);
		loading.setImageDrawable(progressAnimation);
		progressAnimation.start();
	}

	/**
	 * Hides the soft keyboard for the last touched input; with none touched yet nothing happens.
	 */
	public void closeKeyboard() {

		if (currentEdit != null) {
			Context ct = currentEdit.getContext();
			if (ct != null) {
				// 키패드 닫기
				((InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentEdit.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Wraps a JSONArray of items and draws one row type, chosen by the layout id given to the
	 * constructor. Most sections use it only as a row factory for LinearLayouts; the full brand
	 * list uses it as a ListView adapter, where its SectionIndexer drives fast scroll.
	 */
	public class SearchListAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * Starts empty, so getCount is 0 until setData runs.
		 */
		JSONArray data = new JSONArray();
		int layoutResId;

		public SearchListAdapter(int layoutResId) {
			this.layoutResId = layoutResId;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		/**
		 * null is stored as an empty array, so getCount never sees null.
		 */
		public void setData(JSONArray arr) {
			data = arr == null ? new JSONArray() : arr;
		}

		@Override
		public Object getItem(int position) {
			return data.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 14 Hangul initial consonants, 26 letters and "#": 41 sections, in the order the
		 * alphabetical sort produces.
		 */
		String[] sectionList = new String[]{"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z", "#"};
		/**
		 * 섹션별로 리스트에서 시작하는 포지션
		 */
		List<Integer> positionForSection = new ArrayList<Integer>();

		/**
		 * One forward pass over the data: each section records the current row position as its
		 * start and then advances past the rows that belong to it, so the data must already be in
		 * section order. Example with two ㄱ names, one ㄴ name, "Apple" and "#x": ㄱ 0, ㄴ 2, ㄷ to ㅎ
		 * 3, A 3, B to Z 4, # 4.
		 */
		public void constructPositionForSection() {
			positionForSection.clear();
			int thisContactListIndex = 0;

			// Each of the 41 sections receives exactly one entry, so the list lines up with
			// sectionList.
			for (int i = 0; i < sectionList.length; i++) {

				// 예상 포지션을 먼저 담는다.
				// 섹션과 맞는 글자가 없을 경우 앞의 섹션과 일치시킨다
				positionForSection.add(thisContactListIndex);

				// Once every row is used, the remaining sections all start at getCount.
				if (thisContactListIndex >= this.getCount()) {
					continue;
				}

				// A section is Hangul by ChosungUtil.isCompatDirect, a letter when it is an ASCII
				// letter, and special otherwise, which only "#" is.
				boolean isSestionHangul, isSestionEnglish, isSestionSpecial;
				isSestionHangul = ChosungUtil.isCompatDirect(sectionList[i].charAt(0));
				String strSestionEnglish = new String(sectionList[i]).replaceAll("[a-zA-Z]", "");
				isSestionEnglish = (!ChosungUtil.isCompatDirect(sectionList[i].charAt(0))) && ("".equals(strSestionEnglish));
				isSestionSpecial = (!isSestionHangul) && (!isSestionEnglish); // #

				// 초성일 경우
				if (isSestionHangul) {
					// Rows are consumed while their name's initial from ChosungUtil.direct equals
					// this section's consonant.
					String sectionChosung = sectionList[i];
					for (; thisContactListIndex < this.getCount(); thisContactListIndex++) {

						String name = "";
						if (layoutResId == R.layout.right_search_row_common) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						} else if (layoutResId == R.layout.right_search_row_brand) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						} else if (layoutResId == R.layout.right_search_row_partners) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						} else if (layoutResId == R.layout.right_search_row_benefits) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						}

						// The initial of the name's first character is compared with the section
						// letter.
						String thisContactFirstLetterChosung = ChosungUtil.direct(name.charAt(0));
						if (!sectionChosung.equals(thisContactFirstLetterChosung)) {
							break;
						}
					}
				}
				if (isSestionEnglish) {

					// A letter section covers characters from its letter up to, but not including,
					// the next section's letter.
					char sectionFrom = sectionList[i].charAt(0);
					char sectionTo = 'Z';
					if ((i + 1) < sectionList.length) {
						sectionTo = sectionList[i + 1].charAt(0);
					}
					// 섹션의 목표를 A,B,C 로 맞춘다
					if (!"".equals(String.valueOf(sectionTo).replaceAll("[a-zA-Z]", ""))) {
						// After Z the next section is "#", so the bound becomes the character
						// after 'Z' and Z names still match.
						sectionTo = (char) ('Z' + 1);
					}

					for (; thisContactListIndex < this.getCount(); thisContactListIndex++) {

						String name = "";
						if (layoutResId == R.layout.right_search_row_common) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						} else if (layoutResId == R.layout.right_search_row_brand) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						} else if (layoutResId == R.layout.right_search_row_partners) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						} else if (layoutResId == R.layout.right_search_row_benefits) {
							name = data.optJSONObject(thisContactListIndex).optString("name");
						}

						// Names are upper-cased first, so "apple" falls in section A.
						char firstC = name.toUpperCase(Locale.KOREAN).charAt(0);

						// Example: for section B the bound is C, so "BAG" matches and "CAT" stops
						// the loop.
						boolean isMatch = (sectionFrom <= firstC && firstC < sectionTo);
						if (!isMatch) {
							break;
						}
					}
				}
				// The final "#" section takes every remaining row.
				if (isSestionSpecial) {
					for (; thisContactListIndex < this.getCount(); thisContactListIndex++) {

						// 특수문자 (#) 섹션은 나머지를 모두 포함한다
						boolean isMatch = true;

						if (!isMatch) {
							break;
						}
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is passed in; all five known layouts inflate
			// the same way.
			if (convertView == null) {
				if (layoutResId == R.layout.right_search_row_partners) {
					convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				} else if (layoutResId == R.layout.right_search_row_common) {
					convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				} else if (layoutResId == R.layout.right_search_row_brand) {
					convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				} else if (layoutResId == R.layout.right_search_row_benefits) {
					convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				} else if (layoutResId == R.layout.right_search_row_option) {
					convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				}
			}

			// Rows with a divider colour it by position: darker on the last row, lighter on the
			// others.
			if (convertView.findViewById(R.id.line) != null) {
				if ((position == (this.getCount() - 1))) {
					//마지막 아이템 구분선 색상 처리
					convertView.findViewById(R.id.line).setBackgroundColor(Color.parseColor("#dcdcdc"));
				} else {
					//나머지 구분선 색상 처리
					convertView.findViewById(R.id.line).setBackgroundColor(Color.parseColor("#f4f4f4"));
				}
			}
			try {
				// Brand rows show the logo when "img" is non-empty and hide the text title in that
				// case; otherwise they show the text title.
				if (layoutResId == R.layout.right_search_row_brand) {
					NetworkImageView niv = ((NetworkImageView) convertView.findViewById(R.id.brand_image));
					niv.setDefaultImageResId(R.drawable.transparent);
					if (data.optJSONObject(position).has("img") && !"".equals(data.optJSONObject(position).optString("img"))) {

						niv.setImageUrl(data.optJSONObject(position).optString("img"), VolleyInstance.getInstance().getImageLoader(), false, Request.Priority.NORMAL, false);
						niv.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.title_text).setVisibility(View.GONE);
						convertView.findViewById(R.id.brand_title_layout).setVisibility(View.VISIBLE);
					} else {
						niv.setVisibility(View.GONE);
						convertView.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.brand_title_layout).setVisibility(View.VISIBLE);
					}

					String count = CellCreator.commaInEvery3Digit(data.optJSONObject(position).optString("count"));
					// Commas are removed before parsing, since parseInt does not accept them.
					int intCount = Integer.parseInt(count.replace(",", ""));
					if (intCount == 0) {
						((TextView) convertView.findViewById(R.id.title_text)).setTextColor(Color.parseColor("#dddddd"));
						((TextView) convertView.findViewById(R.id.brand_count)).setTextColor(Color.parseColor("#dddddd"));
						// View.setAlpha exists only from API level 11, so older devices keep the
						// image at full opacity.
						if (Build.VERSION.SDK_INT >= 11) {
							niv.setAlpha(0.2f);
						}
					} else {
						if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
							((TextView) convertView.findViewById(R.id.title_text)).setTextColor(Color.parseColor("#6782dc"));
							((TextView) convertView.findViewById(R.id.brand_count)).setTextColor(Color.parseColor("#6782dc"));
						} else {
							((TextView) convertView.findViewById(R.id.title_text)).setTextColor(Color.parseColor("#666666"));
							((TextView) convertView.findViewById(R.id.brand_count)).setTextColor(Color.parseColor("#999999"));
						}
						if (Build.VERSION.SDK_INT >= 11) {
							niv.setAlpha(1f);
						}
					}

					((TextView) convertView.findViewById(R.id.brand_count)).setText("(" + count + ")");
					// The count view's content description is the count followed by a unit word.
					convertView.findViewById(R.id.brand_count).setContentDescription((count) + "개");
					((TextView) convertView.findViewById(R.id.title_text)).setText((data.optJSONObject(position).optString("name")));
					convertView.findViewById(R.id.layout_brand).setTag(data.optJSONObject(position).optString("code"));
					if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						convertView.findViewById(R.id.layout_brand).setSelected(true);
					} else {
						convertView.findViewById(R.id.layout_brand).setSelected(false);
					}
				} else if (layoutResId == R.layout.right_search_row_partners) {

					NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.niv_2);
					niv.setDefaultImageResId(R.drawable.transparent);
					// Seller rows follow the brand rules, with an optional "extraText" line shown
					// only when non-empty.
					if (data.optJSONObject(position).has("img") && !"".equals(data.optJSONObject(position).optString("img"))) {

						niv.setImageUrl(data.optJSONObject(position).optString("img"), VolleyInstance.getInstance().getImageLoader(), false, Request.Priority.NORMAL, false);
						niv.setVisibility(View.VISIBLE);
						niv.setContentDescription(data.optJSONObject(position).optString("name"));
						convertView.findViewById(R.id.partner_name).setVisibility(View.GONE);
					} else {
						niv.setVisibility(View.GONE);
						convertView.findViewById(R.id.partner_name).setVisibility(View.VISIBLE);
					}

					String count = CellCreator.commaInEvery3Digit(data.optJSONObject(position).optString("count"));
					int intCount = Integer.parseInt(count.replace(",", ""));

					if (intCount == 0) {
						((TextView) convertView.findViewById(R.id.partner_count)).setTextColor(Color.parseColor("#dddddd"));
						((TextView) convertView.findViewById(R.id.partner_name)).setTextColor(Color.parseColor("#dddddd"));
						((TextView) convertView.findViewById(R.id.name3)).setTextColor(Color.parseColor("#dddddd"));

						if (Build.VERSION.SDK_INT >= 11) {
							niv.setAlpha(0.2f);
						}
					} else {
						if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
							((TextView) convertView.findViewById(R.id.partner_count)).setTextColor(Color.parseColor("#6782dc"));
							((TextView) convertView.findViewById(R.id.partner_name)).setTextColor(Color.parseColor("#6782dc"));
							((TextView) convertView.findViewById(R.id.name3)).setTextColor(Color.parseColor("#6782dc"));
						} else {
							((TextView) convertView.findViewById(R.id.partner_count)).setTextColor(Color.parseColor("#999999"));
							((TextView) convertView.findViewById(R.id.partner_name)).setTextColor(Color.parseColor("#666666"));
							((TextView) convertView.findViewById(R.id.name3)).setTextColor(Color.parseColor("#666666"));
						}

						if (Build.VERSION.SDK_INT >= 11) {
							niv.setAlpha(1f);
						}
					}

					((TextView) convertView.findViewById(R.id.partner_count)).setText("(" + count + ")");
					((TextView) convertView.findViewById(R.id.partner_count)).setContentDescription((count) + "개");
					((TextView) convertView.findViewById(R.id.partner_name)).setText((data.optJSONObject(position).optString("name")));
					// The extra line is hidden when "extraText" is missing or empty.
					if (!"".equals(data.optJSONObject(position).optString("extraText", ""))) {
						((TextView) convertView.findViewById(R.id.name3)).setText((data.optJSONObject(position).optString("extraText")));
						convertView.findViewById(R.id.name3).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.name3).setVisibility(View.GONE);
					}

					convertView.findViewById(R.id.layoutPartner).setTag(data.optJSONObject(position).optString("code"));
					if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						convertView.findViewById(R.id.layoutPartner).setSelected(true);
					} else {
						convertView.findViewById(R.id.layoutPartner).setSelected(false);
					}
				} else if (layoutResId == R.layout.right_search_row_common) {
					final JSONObject item = data.optJSONObject(position);
					NetworkImageView niv = ((NetworkImageView) convertView.findViewById(R.id.common_image));
					niv.setDefaultImageResId(R.drawable.transparent);
					// For common rows the presence of "img" alone, even empty, switches from the
					// name to the image.
					if (data.optJSONObject(position).has("img")) {
						niv.setImageUrl(data.optJSONObject(position).optString("img"), VolleyInstance.getInstance().getImageLoader());
						niv.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.name).setVisibility(View.GONE);
					} else {
						niv.setVisibility(View.GONE);
						convertView.findViewById(R.id.name).setVisibility(View.VISIBLE);
					}
					((TextView) convertView.findViewById(R.id.name)).setText(item.optString("name"));

					String count = CellCreator.commaInEvery3Digit(item.optString("count"));
					int intCount = Integer.parseInt(count.replace(",", ""));

					if (intCount == 0) {
						((TextView) convertView.findViewById(R.id.name)).setTextColor(Color.parseColor("#dddddd"));
						((TextView) convertView.findViewById(R.id.count)).setTextColor(Color.parseColor("#dddddd"));
					} else if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						((TextView) convertView.findViewById(R.id.name)).setTextColor(Color.parseColor("#6782dc"));
						((TextView) convertView.findViewById(R.id.count)).setTextColor(Color.parseColor("#6782dc"));
					} else {
						((TextView) convertView.findViewById(R.id.name)).setTextColor(Color.parseColor("#666666"));
						((TextView) convertView.findViewById(R.id.count)).setTextColor(Color.parseColor("#999999"));
					}

					((TextView) convertView.findViewById(R.id.count)).setText("(" + CellCreator.commaInEvery3Digit(Integer.toString(intCount)) + ")");
					// The shown count is re-formatted from the parsed number, while the
					// description keeps the original formatted string.
					convertView.findViewById(R.id.count).setContentDescription((count) + "개");

					convertView.findViewById(R.id.layout_common).setTag(item.optString("code"));
					if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						convertView.findViewById(R.id.layout_common).setSelected(true);
					} else {
						convertView.findViewById(R.id.layout_common).setSelected(false);
					}
				} else if (layoutResId == R.layout.right_search_row_benefits) {

					String count = CellCreator.commaInEvery3Digit(data.optJSONObject(position).optString("count"));
					int intCount = Integer.parseInt(count.replace(",", ""));
					if (intCount == 0) {
						((TextView) convertView.findViewById(R.id.count2)).setTextColor(Color.parseColor("#dddddd"));
						((TextView) convertView.findViewById(R.id.name4)).setTextColor(Color.parseColor("#dddddd"));
					} else {
						if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
							((TextView) convertView.findViewById(R.id.count2)).setTextColor(Color.parseColor("#6782dc"));
							((TextView) convertView.findViewById(R.id.name4)).setTextColor(Color.parseColor("#6782dc"));
						} else {
							((TextView) convertView.findViewById(R.id.count2)).setTextColor(Color.parseColor("#999999"));
							((TextView) convertView.findViewById(R.id.name4)).setTextColor(Color.parseColor("#666666"));
						}
					}

					((TextView) convertView.findViewById(R.id.count2)).setText("(" + count + ")");
					((TextView) convertView.findViewById(R.id.count2)).setContentDescription((count) + "개");
					((TextView) convertView.findViewById(R.id.name4)).setText((data.optJSONObject(position).optString("name")));
					convertView.findViewById(R.id.layoutBenefit).setTag((data.optJSONObject(position).optString("code")));
					if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						convertView.findViewById(R.id.layoutBenefit).setSelected(true);
					} else {
						convertView.findViewById(R.id.layoutBenefit).setSelected(false);
					}
				} else if (layoutResId == R.layout.right_search_row_option) {
					final JSONObject item = data.optJSONObject(position);

					NetworkImageView niv = ((NetworkImageView) convertView.findViewById(R.id.option_image));
					niv.setDefaultImageResId(R.drawable.transparent);
					// Option rows, like common rows, switch to the image whenever "img" is
					// present.
					if (data.optJSONObject(position).has("img")) {
						niv.setImageUrl(data.optJSONObject(position).optString("img"), VolleyInstance.getInstance().getImageLoader());
						niv.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.option_name).setVisibility(View.GONE);
					} else {
						niv.setVisibility(View.GONE);
						convertView.findViewById(R.id.option_name).setVisibility(View.VISIBLE);
					}
					((TextView) convertView.findViewById(R.id.option_name)).setText(item.optString("name"));

					String count = CellCreator.commaInEvery3Digit(item.optString("count"));
					int intCount = Integer.parseInt(count.replace(",", ""));

					if (intCount == 0) {
						((TextView) convertView.findViewById(R.id.option_name)).setTextColor(Color.parseColor("#dddddd"));
						((TextView) convertView.findViewById(R.id.textView3)).setTextColor(Color.parseColor("#dddddd"));
					} else if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						((TextView) convertView.findViewById(R.id.option_name)).setTextColor(Color.parseColor("#6782dc"));
						((TextView) convertView.findViewById(R.id.textView3)).setTextColor(Color.parseColor("#6782dc"));
					} else {
						((TextView) convertView.findViewById(R.id.option_name)).setTextColor(Color.parseColor("#666666"));
						((TextView) convertView.findViewById(R.id.textView3)).setTextColor(Color.parseColor("#999999"));
					}

					((TextView) convertView.findViewById(R.id.textView3)).setText("(" + CellCreator.commaInEvery3Digit(Integer.toString(intCount)) + ")");
					convertView.findViewById(R.id.textView3).setContentDescription((count) + "개");

					convertView.findViewById(R.id.layoutRoot).setTag(item.optString("code"));
					if ("Y".equalsIgnoreCase(data.optJSONObject(position).optString("selectedYN"))) {
						convertView.findViewById(R.id.layoutRoot).setSelected(true);
					} else {
						convertView.findViewById(R.id.layoutRoot).setSelected(false);
					}
				}
			} catch (Exception e) {
				Trace.e(TAG, e);
			}
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return sectionList;
		}

		/**
		 * Returns the start row of a section from the table built by constructPositionForSection,
		 * which must have run first.
		 */
		@Override
		public int getPositionForSection(int section) {
			int position = positionForSection.get(section);

			return position;
		}

		/**
		 * Finds the first section whose start is greater than the position and returns the one
		 * before it. Example with starts 0, 2, 3, …: position 2 gives section 1 (ㄴ).
		 */
		@Override
		public int getSectionForPosition(int position) {

			// When no start is greater, as for position 4 in the earlier example, the loop ends
			// without a match.
			for (int i = 0; i < positionForSection.size(); i++) {

				if (position < positionForSection.get(i)) {

					if (i == 0) {
						return 0;
					}
					return i - 1;
				}
			}

			// 찾지 못했다면 마지막 섹션으로 넣어준다
			return (positionForSection.size() - 1);
		}

	}

	/**
	 * Called once a metadata refresh ends with a parsed response, or immediately when no refresh
	 * is needed.
	 */
	private interface AsyncCallback {

		public void onComplete();
	}

	/**
	 * Refresh without a callback that is skipped while the panel is closed.
	 */
	public void requestFilterUpdate() {
		requestFilterUpdate(null, false);
	}

	/**
	 * Refetches the full metadata from its "searchMetaUrl" when the metadata is present, not yet
	 * cached and has that URL. Without forceRefresh, a closed panel skips the fetch and only runs
	 * the callback.
	 */
	public void requestFilterUpdate(final AsyncCallback callback, final boolean forceRefresh) {
		try {
			if (mMetaData != null && !mMetaData.optBoolean("cached") && mMetaData.has("searchMetaUrl")) {
				// The closed-panel check applies only when the refresh is not forced.
				if (!forceRefresh && !OpenMenuManager.getInstance().isOpenRight()) {
					if (callback != null) {
						callback.onComplete();
					}
					return;
				}

				// Both the panel spinner and the search screen's indicator are shown while the
				// request runs.
				startLoading();

				if (HBComponentManager.getInstance().isCurrentSearchFragment()) {
					HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.showIndicator();
				}

				// The response is handled by the listener below; nothing after this call waits for
				// it.
				StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(mContext, mMetaData.optString("searchMetaUrl"), "UTF-8", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject fullBody = new JSONObject(response);
							// Only a body with "hasRsMsg" true and resultCode "200" replaces the
							// metadata; any other parsed body leaves it as it was.
							if (fullBody.optBoolean("hasRsMsg") && "200".equals(fullBody.optString("resultCode"))) {
								// 각 부분의것들을 채워넣어주기
								mMetaData = fullBody.optJSONObject("searchMeta");
								// Marking the new metadata cached makes later calls skip the
								// fetch.
								mMetaData.put("cached", true);
								construct();
							}

							// The callback runs after any parsed response, including non-200 ones,
							// before the spinner stops.
							if (callback != null) {
								callback.onComplete();
							}

							// A parsed response stops the spinner as a success whatever its result
							// code.
							stopLoading(true);

							if (HBComponentManager.getInstance().isCurrentSearchFragment()) {
								HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.hideIndicator();
							}
						} catch (Exception e) {
							Trace.e(TAG, e);
							stopLoading(false);
							if (HBComponentManager.getInstance().isCurrentSearchFragment()) {
								HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.hideIndicator();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// A network error stops the spinner as a failure and never runs the
							// callback.
							stopLoading(false);
							if (HBComponentManager.getInstance().isCurrentSearchFragment()) {
								HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.hideIndicator();
							}
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				});
				VolleyInstance.getInstance().getRequestQueue().add(request);
			} else {
				// No fetch is needed, so the callback runs at once.
				if (callback != null) {
					callback.onComplete();
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

}
