/*
 * Shows one main tab as a native, scrollable list built from JSON fetched over the network, and
 * keeps that list, its GridListAdapter and its MainNativeStatus in static maps so a recreated
 * fragment reuses them. requestUpdate builds the request URL by applying experiment variants, the
 * list-position marker and the anchor. Its response handler either passes the JSON to construct or
 * first splices in data from a follow-up request. construct fills the adapter, the sticky top row,
 * the home layers and the logging. onCreate must run before onCreateView so the adapter and status
 * exist, and the scroll listener drives paging, the header offset and the sticky row.
 */
package com.skplanet.renvadex.global.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvadex.easylogin.EasyLoginWebClient;
import com.renvadex.easylogin.EasyLoginWebView;
import com.bralerex.Pokemon;
import com.cysanix.abtest.ABTest;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.intro.NowDlvFloating;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.home.BillGroupBannerFragment;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20PageIdFromGA;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.tracker.RakeTracker;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.util.ListViewScreenShot;
import com.skplanet.renvadex.global.util.UserHabitUtil;
import com.skplanet.renvadex.global.view.FloatingBannerView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * The list view, adapter and status live in the static maps below, so their state outlives a
 * single fragment instance and is shared by every instance of the same tab.
 */
public class MainNativeFragment extends MainFragment {
	/**
	 * Cached list views keyed by startUrl, as onCreateView stores them, so a recreated fragment
	 * re-attaches the same scrolled list instead of building a new one.
	 */
	static Map<String, MainNativeRefreshingView> listViews = new HashMap<String, MainNativeRefreshingView>();
	/**
	 * Cached adapters keyed by the tab key, as onCreate stores them; two fragments with the same
	 * key share one adapter.
	 */
	static Map<String, GridListAdapter> adapters = new HashMap<String, GridListAdapter>();
	/**
	 * Per-key load state (current URL, page, isMore, isSuccess, experiment label, layer data),
	 * created once in onCreate and shared the same way as the adapters.
	 */
	static Map<String, MainNativeStatus> statuses = new HashMap<String, MainNativeStatus>();
	/**
	 * List views that must re-request their start URL the next time their fragment builds its
	 * view; reloadNativeView fills this map and entries are removed once a request goes out.
	 */
	static Map<String, MainNativeRefreshingView> dirty = new HashMap<String, MainNativeRefreshingView>();
	/**
	 * Maps completion order (0, 1, 2, ...) to the position of the tab whose load completed;
	 * loadingFinished sends the health log once slots 0, 1 and 2 are all filled.
	 */
	static Map<Integer, Integer> loadingFinished = new HashMap<Integer, Integer>();
	/**
	 * Login state last seen by a HOME tab in onFocus; the cart count is refreshed only when the
	 * current login state differs from it.
	 */
	static boolean isChangeLoginFinish = false;
	static boolean loadingFinishedSent = false;
	/**
	 * Starts at -1 so the first increment in loadingFinished yields slot 0.
	 */
	static int loadingFinishedTabCount = -1;
	/**
	 * Count of consecutive JSON parse failures, shared by all tabs; reset to 0 after a successful
	 * parse, and while above 0 requestUpdate skips its footer and tracking steps.
	 */
	static int loadingRetryCount = 0;

	ViewGroup root;
	MainNativeRefreshingView listView;

	GridListAdapter adapter;
	public MainNativeStatus status;
	View nativeFooter;
	EasyLoginWebView nativeFooterWebView;

	LinearLayout noNetworkLayout;
	TextView retry;
	LinearLayout topFloating;
	/**
	 * Adapter positions of the cells copied into topFloating, in the same order as topFloating's
	 * children, so entry i and child i describe the same cell.
	 */
	List<Integer> topFloatingIndexArr = new ArrayList<Integer>();
	/**
	 * Value taken from a "#anchor=" fragment of the request URL; an empty string means no anchor,
	 * and construct then resets the selection to the top.
	 */
	String anchorId;
	/**
	 * Time of the last pause in milliseconds; onResume compares it with the current time to decide
	 * whether the cached response is stale.
	 */
	long lastOnPauseTime = -1;

	/**
	 * Drops every cached list, adapter and status together with the health-check bookkeeping, so
	 * the next fragments start from scratch; dirty and loadingRetryCount are left untouched.
	 */
	public static void clearCache() {
		listViews.clear();
		adapters.clear();
		statuses.clear();
		loadingFinished.clear();
		loadingFinishedSent = false;
		loadingFinishedTabCount = -1;
	}

	/**
	 * First marks every cached list dirty and scrolls it to the top. It then re-requests page 1
	 * for each live MainNativeFragment and clears that fragment's dirty mark. Lists with no live
	 * fragment stay dirty and reload in onCreateView when their fragment is rebuilt.
	 */
	public static void reloadNativeView() {
		// Iterates over a snapshot array of the keys rather than over the live key set.
		for (Object mapKey : listViews.keySet().toArray()) {
			String url = (String) mapKey;
			ListView refreshable = listViews.get(mapKey).getRefreshableView();
			dirty.put(url, listViews.get(mapKey));

			refreshable.scrollTo(0, 0);
		}
		for (Object fragmentKey : getFragments().keySet().toArray()) {
			// The fragment map can also hold other MainFragment types, which have no native list
			// to reload.
			if (!(getFragments().get(fragmentKey) instanceof MainNativeFragment)) {
				continue;
			}
			MainNativeFragment fragment = (MainNativeFragment) getFragments().get(fragmentKey);
			String url = fragment.getStartUrl();
			fragment.showIndicator();
			fragment.requestUpdate(url, 1);
			dirty.remove(url);
		}
	}

	@Override
	public void loadUrl(String url) {
		showIndicator();
		requestUpdate("reload".equals(url) ? status.curUrl : url, 1);
	}

	/**
	 * Resolves the link of a clicked cell from its JSON by cell type. Type 1 takes linkUrl from
	 * the clickIndex-th entry of "items". Type 572 opens the bill banner layer when the clicked
	 * view id is praise. Every other type uses the cell's own linkUrl.
	 */
	CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {
		@Override
		public void onClick(CellCreator.CellHolder holder, int clickDepth, int clickIndex) {
			try {
				String strType = holder.data.optString("groupName");
				int type = CellType.fromString(strType);
				String uri = null;

				switch (type) {
					case 1:
						uri = holder.data.optJSONArray("items").optJSONObject(clickIndex).optString("linkUrl");
						break;
					case 572:
						if (clickIndex == R.id.praise) {
							showHomeBillBannerLayer(holder.convertView);
						}
						break;
					default:
						uri = holder.data.optString("linkUrl");
						break;
				}
				HBComponentManager.getInstance().loadUri(uri);
			} catch (Exception e) {
				Trace.e("MainFragment", e);
			}
		}
	};

	/**
	 * Stores position, identifier and start URL in the fragment arguments, so they come back when
	 * the system recreates the fragment.
	 */
	public static MainNativeFragment newInstance(String identifier, int position, String startUrl) {
		MainNativeFragment fragment = new MainNativeFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("identifier", identifier);
		args.putString("startUrl", startUrl);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Records each finished load until the health log has been sent. Example: the first three
	 * completions fill slots 0, 1 and 2 with the positions of the tabs that finished, the log is
	 * sent, and later calls return early. The same tab finishing twice takes two slots.
	 */
	public void loadingFinished() {
		try {
			if (!loadingFinishedSent) {
				loadingFinishedTabCount++;
				loadingFinished.put(loadingFinishedTabCount, position);
			}
			if (loadingFinishedSent) return;
			if (loadingFinished.get(0) != null && loadingFinished.get(1) != null && loadingFinished.get(2) != null) {
				sendAppHealthCheckLog();
				loadingFinishedSent = true;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			adapter = adapters.get(key);

			status = statuses.get(key);

			// create adapter if not exists
			if (adapter == null) {
				adapter = new GridListAdapter(getActivity().getApplicationContext(), onCellClickListener);
				// Converts 8 dp to pixels with the display density and truncates toward zero; at
				// density 1.5 this gives 12 px, and the 16 dp value below gives 24 px.
				int leftRight8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getApplicationContext().getResources().getDisplayMetrics());

				int leftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getApplicationContext().getResources().getDisplayMetrics());
				// A null key or any key not starting with FASHION or OTHER gets 8 dp side margins
				// with design 0; FASHION and OTHER tabs get 16 dp sides with design -1. Both use 8
				// dp spacing.
				if (key == null || (!key.startsWith("FASHION") && !key.startsWith("OTHER"))) {
					adapter.setGridMarginAndDesign(leftRight8, 0, leftRight8, 0, leftRight8 // normal grid
							, 0

					);
				} else {
					adapter.setGridMarginAndDesign(leftRight, 0, leftRight, 0, leftRight8 // normal grid
							, -1

					);
				}

				// Cell types 556 and 555 get 16 dp side margins and 8 dp spacing, whatever the
				// tab's grid setting.
				adapter.setGridMarginAndDesignForCell(leftRight, leftRight, leftRight8
						, 556

				);

				adapter.setGridMarginAndDesignForCell(leftRight, leftRight, leftRight8
						, 555

				);

				// put to cache

				adapters.put(key, adapter);
			}

			// create status if not exists
			if (status == null) {
				// Created only once per key; later fragments for the same key pick up this
				// instance from statuses.
				status = new MainNativeStatus();
				statuses.put(key, status);
			}
		} catch (Exception e) {
			Trace.e("MainFragment", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if (!status.isSuccess) {
				requestUpdate(startUrl, 1);
			} else if (System.currentTimeMillis() - lastOnPauseTime > 300000L) {
				// Evicts the cached response first so the request goes to the network instead of
				// returning the same cached body.
				VolleyInstance.getInstance().getRequestQueue().getCache().remove(status.curUrl);
				requestUpdate(status.curUrl, 1);
			}

			updateStamp();
		} catch (Exception e) {
			Trace.e("MainFragment", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Recorded here and read by onResume to measure how long the tab was in the background.
		lastOnPauseTime = System.currentTimeMillis();
	}

	/**
	 * Returns the experiment label set during requestUpdate or construct; it is null while no
	 * experiment applies.
	 */
	public String getAbTest() {
		return status.abTest;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Resets the pause time so the five-minute check in onResume counts from when the view
			// was built.
			lastOnPauseTime = System.currentTimeMillis();
			// inflate layout
			root = (ViewGroup) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.main_native_fragment, null);
			topFloating = (LinearLayout) root.findViewById(R.id.topFloating);

			// set refreshable list view layout
			listView = listViews.get(startUrl);
			// First view for this start URL: the top padding leaves room for the header (dp96)
			// plus the tab strip (dp44) when tabs are shown, else dp96 only.
			if (listView == null) {
				listView = new MainNativeRefreshingView(getActivity());
				listView.getRefreshableView().setDivider(null);
				listView.getRefreshableView().setDividerHeight(0);
				// An empty StateListDrawable means pressed rows get no selector highlight.
				listView.getRefreshableView().setSelector(new StateListDrawable());
				// With clipping off, rows remain drawn inside the top padding as they scroll up
				// under the header.
				listView.getRefreshableView().setClipToPadding(false);
				if (Intro.instance.isShowTabs()) {
					listView.getRefreshableView().setPadding(0, Mobile11stApplication.dp96 + Mobile11stApplication.dp44, 0, 0);
				} else {
					listView.getRefreshableView().setPadding(0, Mobile11stApplication.dp96, 0, 0);
				}
				listView.getRefreshableView().setCacheColorHint(Color.parseColor("#e3e3e8"));
				listView.getRefreshableView().setAdapter(adapter);
				listViews.put(startUrl, listView);

				showIndicator();
				requestUpdate(startUrl, 1);
			} else {
				// remove old parent from list view if exists
				if (listView.getParent() != null) {
					((ViewGroup) listView.getParent()).removeView(listView);
				}
				if (dirty.get(startUrl) != null) {
					showIndicator();
					requestUpdate(startUrl, 1);
					dirty.remove(startUrl);
				}
				// The root and topFloating are new views here, so the scroll listener, the home
				// layer and the sticky row are rebuilt from the cached status and adapter data.
				setScrollListener();
				if(status.homeLayerData != null){
					createHomeTabLayer(status.homeLayerData);
				}
				constructTopFloating(adapter.getData());

			}
			// Pull-to-refresh evicts the cached response for the current URL so the refresh
			// reaches the network.
			listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					try {
						VolleyInstance.getInstance().getRequestQueue().getCache().remove(status.curUrl);
						requestUpdate(status.curUrl, 1);
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(	FrameLayout.LayoutParams.MATCH_PARENT
												  , FrameLayout.LayoutParams.MATCH_PARENT
												  , Gravity.TOP | Gravity.LEFT);
			listView.setId(R.id.mainNativeListView);
			listView.setLayoutParams(params);
			// Index 0 puts the list beneath topFloating and any overlays added later.
			root.addView(listView, 0);

			// Only the tab currently shown resets the shared header offset.
			if (Intro.instance.getCurrentMainFragment() == this) {
				Intro.instance.setGnbY(0);
			}
		} catch (Exception e) {
			Trace.e("MainFragment", e);
		}

		return root;
	}

	/**
	 * Built once on the first showIndicator call and then attached and detached as needed.
	 */
	View connectingView = null;
	boolean showingIndicator = false;

	/**
	 * Sets showingIndicator first, which requestMore checks so page requests don't overlap. On
	 * first use it builds a looping six-frame animation at 300 ms per frame, a 1.8-second cycle.
	 */
	public void showIndicator() {
		showingIndicator = true;

		if (connectingView == null) {
			connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.loading_indicator, null);
			ImageView loadingIcon = (ImageView) connectingView.findViewById(R.id.loadingIcon);
			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(this.getResources().getDrawable(R.drawable.loading_frame_1), 300);
			animation.addFrame(this.getResources().getDrawable(R.drawable.loading_frame_2), 300);
			animation.addFrame(this.getResources().getDrawable(R.drawable.loading_frame_3), 300);
			animation.addFrame(this.getResources().getDrawable(R.drawable.loading_frame_4), 300);
			animation.addFrame(this.getResources().getDrawable(R.drawable.loading_frame_5), 300);
			animation.addFrame(this.getResources().getDrawable(R.drawable.loading_frame_6), 300);
			animation.setOneShot(false);

			loadingIcon.setImageDrawable(animation);
			animation.start();
		}

		// The parent check keeps repeated calls from adding the same view twice.
		if (connectingView.getParent() == null) {
			root.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Detaches the loading view if attached and makes the footer visible again, so the footer
	 * appears once a load finishes.
	 */
	public void hideIndicator() {
		showingIndicator = false;
		if (connectingView != null) {
			if (connectingView.getParent() != null) {
				((ViewGroup) connectingView.getParent()).removeView(connectingView);
			}
		}
		setVisiblefooter(true);
	}

	/**
	 * Loads the next page and appends it. It does nothing while the indicator shows or when the
	 * server reported no more data. Example: page 2 replaces "{{page}}" in the current URL with
	 * "3". A URL without the placeholder is requested unchanged.
	 */
	public void requestMore() {
		if (showingIndicator) return;
		if (!status.isMore) return;

		String url = status.curUrl.replaceAll("\\{\\{page\\}\\}", Integer.toString(status.page + 1));
		showIndicator();

		StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, url, "UTF-8", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resJson = new JSONObject(response);

					// page and isMore come from the response, so the next call asks for the page
					// after the one the server reports.
					status.isMore = "Y".equals(resJson.optString("isMore"));
					status.page = resJson.optInt("page");

					// New rows are filtered for this key before appending, and grid ranges are
					// then recomputed over the whole adapter.
					JSONArray newdata = resJson.optJSONArray("data");
					newdata = CellUtil.filterData(newdata, key);
					adapter.addData(newdata);
					CellUtil.setGridFromTo(adapter);
					adapter.notifyDataSetChanged();
					setNoNetworkViewVisible(false);
				} catch (JSONException e) {
					Trace.e("MainFragment", e);
				}
				hideIndicator();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failure ends any pull-to-refresh and shows the no-network view, which also marks
				// the status unsuccessful.
				listView.onRefreshComplete();
				hideIndicator();
				setNoNetworkViewVisible(true);
			}
		});

		VolleyInstance.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Resolves the final URL from experiments and markers, records it as the current URL, and
	 * sends the request. The response handler may wait on one follow-up request before rebuilding
	 * the list. Parse failures retry or fall back depending on loadingRetryCount. While no retry
	 * is pending, the footer is rebuilt.
	 */
	public void requestUpdate(final String requestUrl, final int page) {
		String url = requestUrl;
		// On TOUR, variant B replaces one specific start URL with an alternate endpoint. The label
		// is recorded unless the experiment has a winner or the variant is NONE.
		if ("TOUR".equals(key)) {
			String abName = "여행탭_카테고리변경_0822";
			String ab = ABTest.getVariation(abName);
			if ("B".equals(ab) && "http://m.shop.example/MW/Hybrid/shop/native_TOUR_746.js".equals(url)) {
				url = "http://m.shop.example/MW/api/app/shop/tab/data.tmall?id=TOUR&appVCA=746&appType=gappmw&tourType=B";
			}

			if (!ABTest.isWinner(abName) && !"NONE".equals(ab)) {
				status.abTest = ABTest.getDisplayExpName(abName) + "_" + ab;
			}
		} else {
			// Other tabs may have the whole URL replaced by an experiment URL, with its name and
			// variant stored as the label.
			ABTest.LegoExpInfo legoExpInfo = ABTest.getLegoExp(url);
			if (legoExpInfo != null) {
				String gaTestName = legoExpInfo.expName + "_" + legoExpInfo.variation;
				status.abTest = gaTestName;
				url = legoExpInfo.newUrl;
			}
		}

		String urlTemp = url;
		// The KEEP_LIST_POSITION marker is stripped from the URL. RANK always keeps the position.
		// Otherwise anchorId is parsed: "...#anchor=best&x=1" gives "best", and "...#anchor=best"
		// also gives "best".
		if (urlTemp.contains("KEEP_LIST_POSITION")) {
			keepListPosition = true;
			url = url.replace("KEEP_LIST_POSITION", "");
		} else if ("RANK".equals(key)) {
			keepListPosition = true;
		} else {
			keepListPosition = false;

			try {
				anchorId = "";
				if (urlTemp.contains("#anchor=")) {
					String[] anchorParts = urlTemp.split("#anchor=");
					if (anchorParts[1].contains("&")) {
						anchorId = anchorParts[1].split("&")[0];
					} else {
						anchorId = anchorParts[1];
					}
				}
			} catch (Exception e) {
				Trace.e(e);
			}
		}

		// The header is reset only when a URL was already loaded, the list position isn't kept,
		// and no anchor is pending.
		if (status.curUrl != null && !keepListPosition){
			if("".equals(anchorId)) {
				Intro.instance.setGnbY(0);
			}
		}


		// Stored after the marker is stripped but before the page suffix and the DIGITAL
		// substitution, so refresh and retry reapply those steps.
		status.curUrl = url;
		// Paging and header tracking stay off until the user starts scrolling
		// (onScrollStateChanged turns them back on), so scroll events caused by the data change
		// can't trigger requestMore.
		onScrollEnable = false;

		if (page > 1) {
			// Example: page 3 appends "&page=3"; every call in this class passes 1, so no suffix
			// is added.
			url += "&page=" + page;
		}

		if (url.contains("native_DIGITAL")) {
			// DIGITAL URLs carry a placeholder that becomes B or A. An unknown variant falls back
			// to A with no label, and a decided winner clears the label.
			String digitalTabAB = ABTest.getVariation("디지털_PUIHOTPICK_AB");
			if ("B".equals(digitalTabAB)) {
				url = url.replace("_DIGITAL_HOTPICK_AB_", "B");
				status.abTest = ABTest.getDisplayExpName("디지털_PUIHOTPICK_AB") + "_B";
			} else if ("A".equals(digitalTabAB)) {
				url = url.replace("_DIGITAL_HOTPICK_AB_", "A");
				status.abTest = ABTest.getDisplayExpName("디지털_PUIHOTPICK_AB") + "_A";
			} else {
				url = url.replace("_DIGITAL_HOTPICK_AB_", "A");
				status.abTest = null;
			}

			boolean isWinner = ABTest.isWinner("디지털_PUIHOTPICK_AB");
			if (isWinner) {
				status.abTest = null;
			}
		}

		StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, url, "UTF-8", true, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				try {
					final JSONObject resJson = new JSONObject(response);

					// On phones, each type 60 item gets element 5 of its homeBillBannerGroup
					// inserted just before it. Example: [x, item60, y] with element z at index 5
					// becomes [x, z, item60, y]. Any exception leaves the data unchanged, because
					// "data" is replaced only at the end.
					try {
						if (!Mobile11stApplication.isTablet) {
							JSONArray newData = resJson.optJSONArray("data");
							JSONArray newData2 = new JSONArray();
							for (int j = 0; j < newData.length(); j++) {
								JSONObject item = newData.optJSONObject(j);
								int itemType = CellType.fromString(item.optString("groupName"));
								if (itemType == 60) {
									if (item.optJSONArray("homeBillBannerGroup").optJSONObject(5) != null) {
										newData2.put(item.optJSONArray("homeBillBannerGroup").optJSONObject(5));
									}
									newData2.put(item);
								} else {
									newData2.put(item);
								}
							}
							resJson.put("data", newData2);
						}
					} catch (Exception e) {
						Trace.e(e);
					}

					final JSONArray data = resJson.optJSONArray("data");
					// Only the first item of type 75 or 176 gets a follow-up request (the loop
					// breaks). construct below still builds the list from the unspliced data right
					// away, and the follow-up rebuilds it when it returns.
					for (int i = 0; i < data.length(); i++) {
						final JSONObject item = data.optJSONObject(i);
						if (item.has("groupName")) {
							int type = CellType.fromString(item.optString("groupName"));

							if (type == 75) {
								final int index = i;

								// The follow-up URL comes from the item's "url"; while the
								// experiment is undecided, variant B adds experiment1=C and
								// variant A adds experiment1=A.
								String recopicLinkUrl = item.optString("url");
								String bottomePlainContent3AB = ABTest.getVariation("홈탭_BOTTOMPLAINCONTENT3");
								if (!ABTest.isWinner("홈탭_BOTTOMPLAINCONTENT3") && "B".equals(bottomePlainContent3AB)) {
									recopicLinkUrl = URLUtil.addParameter(recopicLinkUrl, "experiment1", "C");
									status.abTest = ABTest.getDisplayExpName("홈탭_BOTTOMPLAINCONTENT3") + "_B";
								} else if (!ABTest.isWinner("홈탭_BOTTOMPLAINCONTENT3") && "A".equals(bottomePlainContent3AB)) {
									recopicLinkUrl = URLUtil.addParameter(recopicLinkUrl, "experiment1", "A");
									status.abTest = ABTest.getDisplayExpName("홈탭_BOTTOMPLAINCONTENT3") + "_A";

								}
								StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(Intro.instance, recopicLinkUrl, "utf-8", new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// Rebuilds the data as the items before index, then the
										// follow-up items, then the items after index, dropping
										// the placeholder item itself. Example: index 2 of 5 items
										// and 3 follow-up items gives 2 + 3 + 2 = 7 rows.
										try {
											JSONArray newData = new JSONArray();
											resJson.put("data", newData);

											for (int j = 0; j < index; j++) {
												newData.put(data.optJSONObject(j));
											}

											JSONObject ajaxResJson = new JSONObject(response);
											JSONArray ajaxData = ajaxResJson.optJSONArray("data");
											AccessLogger.getInstance().sendUrlLog(Intro.instance, ajaxResJson.optJSONArray("adDispTrcUrl"));

											int howManyMeetBannerProductTypeA = 0;

											for (int j = 0; j < ajaxData.length(); j++) {
												JSONObject ajaxItem = ajaxData.optJSONObject(j);
												int ajaxType = CellType.fromString(ajaxItem.optString("groupName"));
												// Only the first two type 216 items get
												// experiment_order=Y; type 113 items are flagged
												// dirty and their recopick fields written back onto
												// the item.
												if (ajaxType == 216 && howManyMeetBannerProductTypeA < 2) {
													howManyMeetBannerProductTypeA++;
													ajaxItem.put("experiment_order", "Y");
												} else if (ajaxType == 113) {
													ajaxItem.put("dirty", "Y");
													ajaxItem.put("recopickTitle", ajaxItem.optString("recopickTitle"));
													ajaxItem.put("recopickProductList", ajaxItem.optJSONArray("recopickProductList"));
												}
												newData.put(ajaxItem);
											}
											updateStamp();
											for (int j = index + 1; j < data.length(); j++) {
												newData.put(data.optJSONObject(j));
											}

											newData = CellUtil.filterData(newData, key);
											adapter.setData(newData);
											CellUtil.setGridFromTo(adapter);
											adapter.notifyDataSetChanged();

											RakeTracker.sendAllImpressionShuttle(newData);
										} catch (Exception e) {
											Trace.e("MainFragment", e);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										try {
											construct(resJson);
										} catch (Exception e) {
											Trace.e(e);
										}
									}
								});
								VolleyInstance.getInstance().getRequestQueue().add(request);
								break;
							} else if (type == 176) {
								final int index = i;

								// The follow-up URL is read from myOrderPrd.prdApiUrl on the item.
								String url = item.optJSONObject("myOrderPrd").optString("prdApiUrl");

								StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(Intro.instance, url, "UTF-8", new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											JSONArray newData = new JSONArray();
											resJson.put("data", newData);

											for (int j = 0; j < index; j++) {
												newData.put(data.optJSONObject(j));
											}

											JSONArray ajaxData = new JSONObject(response).optJSONArray("data");

											// The original item is kept in front of the follow-up
											// rows only when the follow-up returned at least one
											// row; otherwise it is dropped.
											if (ajaxData.length() > 0) {
												newData.put(data.optJSONObject(index));
											}

											for (int j = 0; j < ajaxData.length(); j++) {
												JSONObject ajaxItem = ajaxData.optJSONObject(j);
												// Rows of group nowDlvProduct are renamed to
												// bestProduct with noPadding=Y, so they are laid out
												// as the other group.
												if ("nowDlvProduct".equals(ajaxItem.optString("groupName"))) {
													ajaxItem.put("groupName", "bestProduct");
													ajaxItem.put("noPadding", "Y");
												}
												newData.put(ajaxItem);
											}

											for (int j = index + 1; j < data.length(); j++) {
												newData.put(data.optJSONObject(j));
											}

											newData = CellUtil.filterData(newData, key);
											adapter.setData(newData);
											CellUtil.setGridFromTo(adapter);
											adapter.notifyDataSetChanged();
										} catch (Exception e) {
											Trace.e("MainFragment", e);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										try {
											construct(resJson);
										} catch (Exception e) {
											Trace.e(e);
										}
									}
								});
								VolleyInstance.getInstance().getRequestQueue().add(request);
								break;
							}
						}
					}

					// Builds the list, records the finished load, refreshes the top button and
					// clears the retry count; a NOWDLV tab also requests its floating data.
					construct(resJson);
					loadingFinished();
					Intro.instance.updateTopButton();
					loadingRetryCount = 0;
					if(NowDlvFloating.isNowDlvTab(key)){
						NowDlvFloating.requestFloatingData();
					}
					// With a kept position, the list smooth-scrolls after 30 ms to the first type
					// 191 or 272 cell, at position index + 1; otherwise it jumps to the anchor, if
					// one is set.
					if (keepListPosition) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.optJSONObject(i);
							if (CellType.fromString(item.optString("groupName")) == 191
									|| CellType.fromString(item.optString("groupName")) == 272
									) {
								final int index = i;
								listView.getRefreshableView().postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											listView.getRefreshableView().smoothScrollToPosition(index + 1);
										} catch (Exception e) {
											Trace.e(e);
										}
									}
								}, 30);
								break;
							}
						}
					} else {
						scrollToAnchorId(adapter.getData(), anchorId);
					}

					// The screen is logged only when this tab is in front.
					if (MainNativeFragment.this == Intro.instance.getCurrentMainFragment()) {
						Log20Tracker.sendScreen(Log20PageIdFromGA.get(GATracker.getLastScreenName()));
					}

				} catch (JSONException e) {
					// Parse failure: the first failure evicts the cache and retries the same URL.
					// The second sends a report request, skipped in debug builds. On the version
					// named in the check, when the home URL failed, it also retries with
					// homeRetryUrl. Further failures do nothing more. The count is shared across
					// tabs.
					Trace.e(e);
					loadingRetryCount++;
					if (loadingRetryCount < 3) {
						if (loadingRetryCount == 1) {
							try {
								VolleyInstance.getInstance().getRequestQueue().getCache().remove(requestUrl);
								requestUpdate(requestUrl, page);
							} catch (Exception e1) {
								Trace.e(e1);
							}
						} else {
							try {
								if (!Trace.isDebug) {
									String errorSendUrl = "http://stun.shop.example/stun3.jsp";
									StringRequestWithCookie errorRequest = new StringRequestWithCookie(Intro.instance, errorSendUrl, "UTF-8", new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
										}
									});
									VolleyInstance.getInstance().getRequestQueue().add(errorRequest);
								}
								String homeRetryUrl = PreloadData.getInstance().getUrl("homeRetryUrl");
								VolleyInstance.getInstance().getRequestQueue().getCache().remove(homeRetryUrl);
								if ("7.4.6".equals(Mobile11stApplication.versionName) && requestUrl.contains("m.shop.example/MW/Hybrid/shop/native_HOME") && StringUtils.isNotEmpty(homeRetryUrl)) {
									requestUpdate(homeRetryUrl, page);
								}
							} catch (Exception e1) {
								Trace.e(e1);
							}
						}
					}
					listView.onRefreshComplete();
				} catch (Exception e) {
					Trace.e("MainFragment", e);
				}
				// Runs after success and after a parse failure, removing the indicator and showing
				// the footer.
				hideIndicator();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failure ends any pull-to-refresh and shows the no-network view, which
				// marks the status unsuccessful so onResume retries.
				listView.onRefreshComplete();
				hideIndicator();
				setNoNetworkViewVisible(true);
			}
		});

		VolleyInstance.getInstance().getRequestQueue().add(request);

		// Skipped during a pending retry, so a retried request doesn't rebuild the footer or
		// repeat tracking.
		if (loadingRetryCount <= 0) {
			try {
				if (Intro.instance.getCurrentMainFragment() == this) {
					Pokemon.getInstance().getPokemon(getContext(), status.curUrl);
				}
			} catch (Exception e) {
				Trace.e(e);
			}

			try {
				// The old footer is removed before a fresh one is added, so repeated updates leave
				// exactly one footer. It starts GONE and hideIndicator shows it.
				if (nativeFooter != null) {
					listView.getRefreshableView().removeFooterView(nativeFooter);
				}
				nativeFooter = createFooter();
				nativeFooter.setVisibility(View.GONE);
				updateFooter(nativeFooter);
				listView.getRefreshableView().addFooterView(nativeFooter);
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	}

	/**
	 * Set by requestUpdate and read by its response handler and by construct to decide between
	 * keeping the position, scrolling to an anchor, or resetting to the top.
	 */
	boolean keepListPosition = false;

	/**
	 * Finds the first row whose APP_CARRIER_KEY starts with anchorId plus "_". For example, "best"
	 * matches "best_1" but not "bestseller". After 50 ms it positions that row below the header by
	 * using the header's top margin as the offset.
	 */
	private void scrollToAnchorId(final JSONArray data, String anchorId) {
		if (anchorId == null || "".equals(anchorId)) return;

		for (int i = 0; i < data.length(); i++) {
			if (data.optJSONObject(i).optString("APP_CARRIER_KEY").startsWith(anchorId + "_")) {
				final int index = i;
				listView.getRefreshableView().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							View gnb = HBComponentManager.getInstance().getGnbTop();
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gnb.getLayoutParams();
							listView.getRefreshableView().setSelectionFromTop(index, params.topMargin);
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				}, 50);
				break;
			}
		}
	}

	@TargetApi(11)
	public void screenShotListView(String history_id, String apiKey, String server) {
		ListViewScreenShot.getInstance().screenShotListView(listView.getRefreshableView(), history_id, apiKey, server);
	}

	public void constructTopFloating(JSONArray data) {
		// Rebuilds the sticky row from the data. Each type 231 cell met on the way is copied, and
		// the first type 191 or 272 cell is copied and ends the scan. Copies lose their padding,
		// and the 191/272 copy hides its jjim and line views. Does nothing on API 10 and below.
		try {
			if (Build.VERSION.SDK_INT <= 10) return;

			topFloatingIndexArr.clear();
			topFloating.removeAllViews();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				if (CellType.fromString(item.optString("groupName")) == 191
					 || CellType.fromString(item.optString("groupName")) == 272
					) {
					View v = CellCreator.createListCell(null, getActivity(), item, onCellClickListener);
					v.setPadding(0, 0, 0, 0);
					v.findViewById(R.id.jjim).setVisibility(View.GONE);
					v.findViewById(R.id.line).setVisibility(View.GONE);
					CellCreator.updateListCell(getActivity(), item, v, i);

					topFloating.addView(v);
					topFloatingIndexArr.add(i);
					break;
				} else if (CellType.fromString(item.optString("groupName")) == 231
						) {
					View v = CellCreator.createListCell(null, getActivity(), item, onCellClickListener);
					v.setPadding(0, 0, 0, 0);
					CellCreator.updateListCell(getActivity(), item, v, i);

					topFloating.addView(v);
					topFloatingIndexArr.add(i);
				}
			}
		} catch (Exception e) {
			Trace.e("MainFragment", e);
		}
	}

	/**
	 * Applies a full page response. It sets paging state, converts and filters the rows into the
	 * adapter, and ends any refresh. It then picks the scroll position, updates the footer, layers
	 * and logs, and rebuilds the sticky row and header offset. It finishes with tracking when this
	 * tab is in front.
	 */
	public void construct(JSONObject resJson) throws Exception {
		status.isMore = "Y".equals(resJson.optString("isMore"));
		status.page = resJson.optInt("page");

		JSONArray	data = resJson.optJSONArray("data");
		// PUI entries are converted to cells before filtering, so the filter sees the final cell
		// list.
		data = PuiUtil.convertPuiToCell(data);
		data = CellUtil.filterData(data, key);
		adapter.setData(data);
		CellUtil.setGridFromTo(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();

		// The list returns to the top unless the position is kept or an anchor is pending.
		if (!keepListPosition && "".equals(anchorId)) {
			listView.getRefreshableView().setSelection(0);
		}

		CellCreator.updateListCellFooter(Intro.instance, null, nativeFooter, 0);

		setScrollListener();

		setNoNetworkViewVisible(false);
		// layerData drives the home layers; if any entry has groupName dataFreeBanner, the
		// data-free check runs.
		if(resJson.has("layerData")){
			createHomeTabLayer(resJson.optJSONArray("layerData"));

			int dataFreeBannerIndex = -1;
			for(int i=0; i < resJson.optJSONArray("layerData").length(); i++){
				JSONObject itemData = resJson.optJSONArray("layerData").optJSONObject(i);
				if(itemData != null && "dataFreeBanner".equals(itemData.optString("groupName"))){
					dataFreeBannerIndex = i;
				}
			}
			if(dataFreeBannerIndex > -1){
				showDataFreeAnimation();
			}
		}
		// Collects the url of each logUrl item and sends them together as access logs.
		if (resJson.has("logUrl")) {
			JSONArray urls = new JSONArray();
			JSONArray items = resJson.optJSONObject("logUrl").optJSONArray("items");
			for (int i = 0; i < items.length(); ++i) {
				urls.put(items.optJSONObject(i).optString("url"));
			}
			AccessLogger.getInstance().sendUrlLog(Intro.instance, urls);
		}
		constructTopFloating(data);

		// Reapplies the current header offset, so the first row lines up with a header that was
		// already scrolled partly away.
		gnbYisThis(Intro.instance.getGnbY());

		// The abTestUserHabit query value maps _A, _B and _C to 1, 2 and 3, checked in that order;
		// for example "X_A_B" gives 1.
		if (status.curUrl.contains("abTestUserHabit=")) {
			Uri uri = Uri.parse(status.curUrl);
			String abTestUserHabit = uri.getQueryParameter("abTestUserHabit");
			if (abTestUserHabit.contains("_A")) {
				DeviceIdUtilRenvadex.shouldBe(1);
			} else if (abTestUserHabit.contains("_B")) {
				DeviceIdUtilRenvadex.shouldBe(2);
			} else if (abTestUserHabit.contains("_C")) {
				DeviceIdUtilRenvadex.shouldBe(3);
			}
		}

		// On RANK, each type 2 cell with a non-empty categoryItem3 is scrolled to with a -128 dp
		// offset, placing its top 128 dp above the list top. The loop doesn't break, so the last
		// match issues the last scroll.
		if("RANK".equals(key)){
			for (int i = 0; i < data.length(); i++) {
				if(CellType.fromString(data.optJSONObject(i).optString("groupName")) == 2){
					final JSONArray categoryItem3 = data.optJSONObject(i).optJSONArray("categoryItem3");
					if(categoryItem3 != null && categoryItem3.length() > 0){
						final int ii = i;

						int offsetFromTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, getResources().getDisplayMetrics());

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								listView.getRefreshableView().smoothScrollToPositionFromTop(ii, -offsetFromTop);
							} else {
								listView.getRefreshableView().setSelectionFromTop(ii, -offsetFromTop);
							}
					}
				}
			}
		}

		if (Intro.instance.getCurrentMainFragment() == this) {
			updateStamp();
			// Impressions are sent after 1 s only when the position isn't a multiple of the pager
			// length. Example: with 5 tabs, position 3 sends and position 5 doesn't. With no
			// pager, nothing is sent.
			int i = PreloadData.getInstance().getPager() == null ? 0 : PreloadData.getInstance().getPager().length();
			if (i != 0 && position % i != 0) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							sendGAImpression();
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				}, 1000);
			}
			UserHabitUtil.getInstance().setScreeen(getCurrentAppScheme(), getRefreshingListView());
			onFocus();
		}
	}

	/**
	 * Updates the tracking stamp only while no web view or native item covers the tabs and this
	 * tab is current. Category fields are read from the current URL's query. On RANK, dispCtgrNo
	 * wins over metaCtgrNo, and with neither the category becomes "none" and the content fields
	 * are cleared.
	 */
	public void updateStamp() {
		try {
			if (status != null && status.curUrl != null
					&& HBComponentManager.getInstance().getCurrentWebView() == null
					&& HBComponentManager.getInstance().getCurrentNativeViewItem() == null
					&& Intro.instance.getCurrentMainFragment() == this) {

				Uri uri = Uri.parse(status.curUrl);

				if ("RANK".equals(key)) {
					if (uri.getQueryParameter("dispCtgrNo") != null) {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("dispCtgrNo"));
						GALastStampManager.getInstance().getCurrentStamp().setLog20ContentNo(uri.getQueryParameter("dispCtgrNo"));
						GALastStampManager.getInstance().getCurrentStamp().setLog20ContentType("CATEGORY");
					} else if (uri.getQueryParameter("metaCtgrNo") != null) {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("metaCtgrNo"));
						GALastStampManager.getInstance().getCurrentStamp().setLog20ContentNo(uri.getQueryParameter("metaCtgrNo"));
						GALastStampManager.getInstance().getCurrentStamp().setLog20ContentType("META_CATEGORY");
					} else {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo("none");
						GALastStampManager.getInstance().getCurrentStamp().setLog20ContentNo(null);
						GALastStampManager.getInstance().getCurrentStamp().setLog20ContentType(null);
					}
				} else if ("FASHION".equals(key)) {
					if (uri.getQueryParameter("select") != null) {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("select"));
					} else {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo("none");
					}
				} else if ("NOWDLV".equals(key)) {
					// NOWDLV picks one of two fixed labels depending on whether subTabType is
					// present.
					if (uri.getQueryParameter("subTabType") != null) {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo("패션");
					} else {
						GALastStampManager.getInstance().getCurrentStamp().setCategoryNo("기본");
					}
				}

				GATracker.setABTestForCurrentScreen(getAbTest());
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	public void sendGAImpression() {
		// Reports the rows currently visible in the list as impressions.
		GAOnClickListener.impressedOfListView(listView.getRefreshableView(), adapter);
	}

	/**
	 * Each call installs a new listener, replacing the old one, with its previous-row tracking
	 * reset to -1.
	 */
	public void setScrollListener() {
		listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			int prevFirstVisibleItem = -1;
			int prevFirstVisibleItemY = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first real scroll state change re-enables paging and header tracking after
				// requestUpdate turned them off.
				onScrollEnable = true;

				try {
					Trace.i("MainFragment", "onScrollStateChanged - " + scrollState);
					// Impressions are reported when a touch scroll starts and when scrolling
					// stops.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						GAOnClickListener.impressedOfListView(view, adapter);
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}

			@Override
			public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					// Scrolling is ignored while search is open or a web view or native item
					// covers the tab.
					if (!SearchManager.getInstance().isSearchFragmentOpen()
							&& HBComponentManager.getInstance().getCurrentNativeViewItem() == null
							&& HBComponentManager.getInstance().getCurrentWebView() == null
							) {


						View child = view.getChildAt(0);
						if (onScrollEnable) {
							// Pages when the last visible position comes within two of the adapter
							// count. Example: 20 rows, first visible 12, 7 visible gives 19 > 18,
							// so requestMore runs.
							if ((firstVisibleItem + visibleItemCount) > (adapter.getCount() - 2)) {
								requestMore();
							}

							Intro.instance.updateTopButton();

							// Pull-to-refresh is allowed only when the first row's top is within
							// 10 px of dp96, meaning the list rests at its top padding.
							if (Math.abs(child.getTop() - Mobile11stApplication.dp96) < 10) {
								listView.setPullToRefreshEnabled(true);
							} else {
								listView.setPullToRefreshEnabled(false);
							}

							if (Intro.instance.isSelectedFragment(MainNativeFragment.this) && !SearchManager.getInstance().isSearchInputMode()) {
								// The header moves only while the same row stays first, by a third
								// of that row's movement. Example: the top goes from 300 to 330
								// with gnbY -20, so va is 30 and tobe is -10. At row 0 with the
								// top below dp52 and moving down, the full movement applies,
								// giving 10.
								if (prevFirstVisibleItem == firstVisibleItem) {
									if (child != null) {
										int va = child.getTop() - prevFirstVisibleItemY;
										int tobe = Intro.instance.getGnbY() + (va / 3);
										if (firstVisibleItem == 0) {
											if (child.getTop() > Mobile11stApplication.dp52 && va > 0) {
												tobe = Intro.instance.getGnbY() + va;
											}
										}
										Intro.instance.setGnbY(tobe);

									} else {
										// With no first child, the header is pushed up by dp52.
										Intro.instance.setGnbY(-Mobile11stApplication.dp52);
									}
								}
							}
						}
						// Stored for the next event, which compares against it.
						prevFirstVisibleItem = firstVisibleItem;
						prevFirstVisibleItemY = child.getTop();

						// Walks the sticky indexes from last to first. An on-screen cell counts as
						// reached when its window y, less the status bar, is at or above the
						// header bottom (dp96 + gnbY + dp44). Tour product sections are shifted
						// down by dp49. The first reached or scrolled-past index shows only its
						// copy; if none match, the row is hidden.
						if (Build.VERSION.SDK_INT > 10 && topFloatingIndexArr.size() > 0) {
							boolean visible = false;
							for (int i = topFloatingIndexArr.size() - 1; i >= 0; i--) {
								int topFloatingIndex = topFloatingIndexArr.get(i);
								if (topFloatingIndex >= firstVisibleItem && topFloatingIndex < firstVisibleItem + visibleItemCount) {
									View cv = listView.getRefreshableView().getChildAt(topFloatingIndex - firstVisibleItem);
									int	cvtop;
									int	dp49 = Mobile11stApplication.dp52 - Mobile11stApplication.dp3;
									int[] xy	= new int[2];

									cv.getLocationInWindow(xy);
									cvtop = xy[1] - FlexScreen.getInstance().getStatusBarHeight();

									if ("tourProductSection".equals(((CellCreator.CellHolder)cv.getTag()).groupName) ||
											"tourProductSectionB".equals(((CellCreator.CellHolder)cv.getTag()).groupName)) {
										cvtop += dp49;
									}

									visible = false;
									if (cvtop <= Mobile11stApplication.dp96 + Intro.instance.getGnbY() + Mobile11stApplication.dp44) {
										visible = true;
									}
								}

								// A cell at or above the first visible row has already scrolled
								// past, so its copy stays visible.
								if (topFloatingIndex <= firstVisibleItem) {
									visible = true;
								}

								if (!visible) {
									topFloating.setVisibility(View.GONE);
								} else {
									topFloating.setVisibility(View.VISIBLE);

									for (int childIndex = 0; childIndex < topFloating.getChildCount(); childIndex++) {
										if (childIndex == i) {
											topFloating.getChildAt(childIndex).setVisibility(View.VISIBLE);
										} else {
											topFloating.getChildAt(childIndex).setVisibility(View.GONE);
										}
									}

									break;
								}
							}

							// The visible row's top margin follows the header, so it sits just
							// under the moving header.
							if (topFloating.getVisibility() == View.VISIBLE) {
								((FrameLayout.LayoutParams) topFloating.getLayoutParams()).setMargins(0, Intro.instance.getGnbY() + Mobile11stApplication.dp96 + Mobile11stApplication.dp44, 0
										, 0);
								topFloating.requestLayout();
							}
						}

						// Past the sixth row, FASHION and NOWDLV record the time of the scroll for
						// visit-rate tracking.
						if (firstVisibleItem > 5) {
							if ("FASHION".equals(key)) {
								GALastStampManager.getInstance().getContentVisitRate().setFashionLasttimeOnScroll(System.currentTimeMillis());
							} else if ("NOWDLV".equals(key)) {
								GALastStampManager.getInstance().getContentVisitRate().setNowDeliveryLasttimeOnScroll(System.currentTimeMillis());
							}
						}
					}
				} catch (Exception e) {
					Trace.e("MainFragment", e);
				}
			}
		});

	}

	@Override
	public void gnbYisThis(int gnbY) {
		View child = listView.getRefreshableView().getChildAt(0);
		if (listView.getRefreshableView().getFirstVisiblePosition() == 0 && child != null) {
			int toBe = child.getTop() - Mobile11stApplication.dp96;
			if (toBe > gnbY) {
				listView.getRefreshableView().setSelectionFromTop(0, gnbY);

				listView.setPullToRefreshEnabled(false);
			}
		}

	}

	@Override
	public int	getScrollY() {
		return	listView == null ? 0 : (listView.getRefreshableView().getFirstVisiblePosition() * FlexScreen.getInstance().getScreenHeight()) / 3;
	}

	@Override
	public void toTop() {
		Intro.instance.setGnbY(0);
		if (listView != null) {
			listView.getRefreshableView().setSelection(0);
		}
	}

	@Override
	public void addConsumedBackKey() {
	}

	@Override
	public void removeConsumedBackKey() {
	}

	private void createNoNetworkView() {
		// Inflated into the root only once; its retry button re-requests page 1 of the current
		// URL.
		try {
			if (noNetworkLayout == null) {
				root.addView(LayoutInflater.from(Intro.instance).inflate(R.layout.main_no_network, null));
				noNetworkLayout = (LinearLayout) root.findViewById(R.id.no_network_layout);
				retry = (TextView) root.findViewById(R.id.no_network_retry);
				retry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						showIndicator();
						requestUpdate(status.curUrl, 1);
					}
				});

			}
		} catch (Exception e) {
			Trace.e("MainFragment", e);
		}
	}

	/**
	 * Also sets status.isSuccess (false when shown, true when hidden), which onResume reads to
	 * decide whether to retry the start URL.
	 */
	private void setNoNetworkViewVisible(boolean flag) {
		try {
			if (flag) {
				status.isSuccess = false;
				createNoNetworkView();
				noNetworkLayout.setVisibility(View.VISIBLE);
			} else {
				status.isSuccess = true;
				if (noNetworkLayout != null) {
					noNetworkLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Trace.e("MainFragment", e);
		}
	}

	/**
	 * Fills the footer from the preload JSON and wires its login label. A logged-in user is logged
	 * out through the hidden web view. Otherwise AppLoginActivity opens with the login URL and
	 * request code 79, so the result comes back to Intro.
	 */
	public void updateFooter(View convertView) {
		CellCreator.updateListCellFooter(Intro.instance, PreloadData.getInstance().getPreloadJson(), convertView, 0);
		if (convertView != null) {
			TextView login = (TextView) convertView.findViewById(R.id.login);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					if (Auth.getInstance().isLogin()) {
						setFooterLogout();
					} else {
						String url = PreloadData.getInstance().getUrl("login");
						Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("URL", url);
						Intro.instance.startActivityForResult(intent, 79);
					}
				}
			});
		}
	}

	public View createFooter() {
		// setVisiblefooter acts on the field nativeFooter, which still refers to the previous
		// footer at this point, not the one returned.
		View footer = CellCreator.createListCellFooter(null, Intro.instance, PreloadData.getInstance().getPreloadJson(), null);
		setVisiblefooter(false);
		return footer;
	}

	/**
	 * false uses INVISIBLE rather than GONE, so the footer keeps its space in the list.
	 */
	public void setVisiblefooter(boolean flag) {

		if (nativeFooter != null) {
			if (flag) {
				nativeFooter.setVisibility(View.VISIBLE);
			} else {
				nativeFooter.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * true shows the logout text and false the login text; nothing happens before a footer exists.
	 */
	public void setFooterLoginText(boolean flag) {
		if (nativeFooter != null) {
			TextView login = (TextView) nativeFooter.findViewById(R.id.login);

			if (flag) {
				login.setText(R.string.footer_logout);
			} else {
				login.setText(R.string.footer_login);
			}
		}
	}

	/**
	 * Destroys and drops the logout web view so the next logout builds a new one.
	 */
	private void destructWebView() {
		if (nativeFooterWebView != null) {
			nativeFooterWebView.destroy();
			nativeFooterWebView = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createLogoutWebView() {
		nativeFooterWebView = new EasyLoginWebView(Intro.instance);
		WebSettings settings = nativeFooterWebView.getSettings();
		UserAgentManager.getInstance().setUserAgentForApp(nativeFooterWebView);
		settings.setJavaScriptEnabled(true);															// 자바스크립트 활성화(on)
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		nativeFooterWebView.setWebViewClient(new EasyLoginWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = true;
				if (url.contains("app://user/appLogout")) {
					Auth.getInstance().loginStatusChanged();
					setFooterLoginText(false);
					destructWebView();
					HBComponentManager.getInstance().goHome();
					hideIndicator();

					Intro.instance.updateGnbCartCount();					// 장바구니 수량

					nativeFooter.setVisibility(View.VISIBLE);
				} else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Trace.d("MainFragment", "onPageStarted: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Trace.d("MainFragment", "onPageFinished: " + url);
				// Cookies are synced after each page so a session change made by the logout page
				// reaches the shared cookie store.
				CookieSyncManager.getInstance().sync();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Trace.e("MainFragment", "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
				// Hides the indicator that setFooterLogout showed, so an error page doesn't leave
				// it spinning.
				hideIndicator();
			}

			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
				Trace.e("MainFragment", "onTooManyRedirects cancelMsg: " + cancelMsg + " continueMsg: " + continueMsg);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				Trace.e("MainFragment", "onReceivedSslError error: " + error);
			}
		});
	}

	/**
	 * Shows the indicator, builds the web view on first use, and loads the logout URL with the
	 * default parameters and appLogout=Y appended. An exception hides the indicator again.
	 */
	public void setFooterLogout() {
		try {
			showIndicator();
			if (nativeFooterWebView == null) {
				createLogoutWebView();
			}

			String url = RequestUtil.getUrlwithDefaultParams(Intro.instance, PreloadData.getInstance().getUrl("logout"));
			url += "&appLogout=Y";
			nativeFooterWebView.loadUrl(url);
		} catch (Exception e) {
			hideIndicator();
			Trace.e("MainFragment", e);
		}
	}

	/**
	 * Inflated once by createHomeTabLayer and then only shown or hidden.
	 */
	View homeTabLayer = null;

	/**
	 * Saves the layer data in status so onCreateView can rebuild the layer for a new root. Entry 0
	 * is always published as the bill group banner data. When entry 1 holds floatingBannerList,
	 * the floating banner is shown: close hides the layer, and the image opens dispObjLnkUrl from
	 * its tag.
	 */
	public void createHomeTabLayer(JSONArray data) {
		status.homeLayerData = data;

		// 묶음 배너 사용 유무 상관없이 데이터는 항시 셋팅 필요
		String billGroupBannerData;
		billGroupBannerData = status.homeLayerData.optJSONObject(0).toString();
		BillGroupBannerFragment.billGroupBannerData = billGroupBannerData;

		JSONObject floatingBannerList = data.optJSONObject(1);
		if(floatingBannerList.has("floatingBannerList")){
			if(homeTabLayer == null) {
				homeTabLayer = LayoutInflater.from(getActivity()).inflate(R.layout.main_home_tab_layer, null);
				root.addView(homeTabLayer);
			}else{
				homeTabLayer.setVisibility(View.VISIBLE);
			}

			FloatingBannerView floatingBannerView = (FloatingBannerView) homeTabLayer.findViewById(R.id.floatingBannerView);
			floatingBannerView.setData(floatingBannerList);
			floatingBannerView.setVisibility(View.VISIBLE);

			floatingBannerView.findViewById(R.id.bannerClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						homeTabLayer.setVisibility(View.GONE);
					} catch (Exception e) {
						Trace.e("MainFragment", e);
					}
				}
			});
			floatingBannerView.findViewById(R.id.bannerImg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					JSONObject jsonObj = (JSONObject) v.getTag();
					if (jsonObj != null) {
						String dispObjLnkUrl = jsonObj.optString("dispObjLnkUrl");
						if (dispObjLnkUrl != null) {
							HBComponentManager.getInstance().loadUri(dispObjLnkUrl);
						}
					}
				}
			});
		}
	}

	/**
	 * Republishes entry 0 of the saved layer data before opening the banner scheme, so the banner
	 * screen reads this tab's data.
	 */
	public void showHomeBillBannerLayer(View v) {
		try {
			String billGroupBannerData;
			billGroupBannerData = status.homeLayerData.optJSONObject(0).toString();
			BillGroupBannerFragment.billGroupBannerData = billGroupBannerData;
			HBSchemeManager.getInstance().openHybridScheme(v, "app://billgroupbanner/open", Intro.instance);
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	public void showDataFreeAnimation(){
		// After 100 ms, when the network check passes and more than 86400000 ms (one day) have
		// passed since the stored time, it looks for a type 258 row among the visible rows. A
		// match stores the current time, restarting the one-day window.
		root.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (NetworkUtil.isSKT(getActivity())) {
						long lastShow = UtilSharedPreferences.getLong(Intro.instance, "SPF_DATA_FREE_BANNER", 0);
						if (System.currentTimeMillis() - lastShow > 86400000) {
							for (int i = 0; i < listView.getRefreshableView().getChildCount(); i++) {
								CellCreator.CellHolder holder = (CellCreator.CellHolder) listView.getRefreshableView().getChildAt(i).getTag();
								if (CellType.fromString(holder.groupName) == 258) {
									UtilSharedPreferences.putLong(Intro.instance, "SPF_DATA_FREE_BANNER", System.currentTimeMillis());
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					Trace.e("MainFragment", e);
				}
			}
		}, 100);
	}

	public MainNativeStatus getStatus() {
		return status;
	}

	/**
	 * Static and mirrored in shared preferences, so once set it holds for every tab and later
	 * launches.
	 */
	static boolean lifePlusAnimationShown = false;

	/**
	 * Only for the current LIFEPLUS or LIFE2 tab with data loaded and the flag unset: after 500
	 * ms, a visible type 229 row sets the flag and persists it.
	 */
	public void lifePlusAnimation() {
		try {
			lifePlusAnimationShown = UtilSharedPreferences.getBoolean(getActivity(), "lifePlusAnimationShown", false);
			if (lifePlusAnimationShown) return;
			if (Intro.instance.getCurrentMainFragment() != this) return;
			if (adapter == null || adapter.getData() == null) return;
			if (listView == null) return;
			if ("LIFEPLUS".equals(key) || "LIFE2".equals(key)) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							for (int i = 0; i < listView.getRefreshableView().getChildCount(); i++) {
								CellCreator.CellHolder holder = (CellCreator.CellHolder) listView.getRefreshableView().getChildAt(i).getTag();
								if (CellType.fromString(holder.groupName) == 229) {
									lifePlusAnimationShown = true;
									UtilSharedPreferences.putBoolean(getActivity(), "lifePlusAnimationShown", true);
									break;
								}
							}
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				}, 500);
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	public void onFocus() {
		// Runs when the tab comes into focus; when no native item covers it, it also opens the
		// preload's gnbTextAppScheme.
		lifePlusAnimation();

		if (Intro.instance.getCurrentMainFragment() == this && HBComponentManager.getInstance().getCurrentNativeViewItem() == null) {
			String searchKeywordAppScheme = PreloadData.getInstance().getPreloadJson().optString("gnbTextAppScheme");
			if (searchKeywordAppScheme != null) {
				HBSchemeManager.getInstance().openHybridScheme(null, searchKeywordAppScheme, Intro.instance);
			}
		}

		// refresh the cart count when the login state changed on the home tab
		if (key.startsWith("HOME") && isChangeLoginFinish ^ Auth.getInstance().isLogin()) {
			isChangeLoginFinish = !isChangeLoginFinish;
			try {
				Intro.instance.updateGnbCartCount();
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	}

	public String getCurrentAppScheme() throws Exception {
		String scheme = null;
		try {
			String url = status.curUrl;

			if (StringUtils.isNotEmpty(status.abTest) && !"No Test".equals(status.abTest) && (url.indexOf("abTestUserHabit") == -1)) {
				if (url.lastIndexOf("?") >= 0 && url.indexOf("abTestUserHabit") == -1) {
					url = url + "&abTestUserHabit=" + URLEncoder.encode(status.abTest, "utf-8");
				} else {
					url = url + "?abTestUserHabit=" + URLEncoder.encode(status.abTest, "utf-8");
				}
			}
			url = GATracker.removeAutoParameter(url);
			scheme = "app://gopage/" + key + "/" + URLEncoder.encode(url, "utf-8");
		} catch (Exception ex) {
			Trace.e(ex);
		}
		return scheme;
	}

	public ListView getRefreshingListView() {
		// Returns the inner ListView, not the refresh wrapper.
		return listView.getRefreshableView();
	}

	/**
	 * After 500 ms, fills {{OS}} with Android and {{appVersion}} with the package version name in
	 * the preload health URL, then sends it, ignoring the result. An empty URL sends nothing.
	 */
	private void sendAppHealthCheckLog() {
		try {
			root.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						String healthCheckUrl = PreloadData.getInstance().getUrl("loadCompleteLogUrl");
						if (!StringUtils.isEmpty(healthCheckUrl)) {
							healthCheckUrl = healthCheckUrl.replaceAll("\\{\\{OS\\}\\}", "Android");
							PackageInfo packageInfo = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
							String appVersion = packageInfo.versionName;
							healthCheckUrl = healthCheckUrl.replaceAll("\\{\\{appVersion\\}\\}", appVersion);
							StringRequestWithCookie stringRequest = new StringRequestWithCookie(getActivity().getApplicationContext(), healthCheckUrl, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							});
							VolleyInstance.getInstance().getRequestQueue().add(stringRequest);
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			}, 500);
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
