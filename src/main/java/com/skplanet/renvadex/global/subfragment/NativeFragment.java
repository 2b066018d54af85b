/*
 * Base native-list fragment that gives its subclasses shared helpers: a looping loading overlay, a
 * no-network panel with a retry button, list footers with a login or logout link, and top-bar
 * movement tied to list scrolling. A subclass inflates its view and passes it to setRoot; the
 * overlay and the panel are added to that root. status.curUrl holds the address being shown; retry
 * reloads it, and onResume reads it. requestUpdate, requestMore and updateStamp are empty here;
 * PuiFragment overrides requestUpdate and updateStamp. onResume chooses the sub toolbar state, top
 * bar mode and top bar animation by testing which subclass this is. Logout runs in a hidden web
 * view and finishes when that view reaches an app logout scheme.
 */
package com.skplanet.renvadex.global.subfragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.renvadex.easylogin.EasyLoginWebView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.common.CellFooter;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainNativeStatus;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.gnb.GnbSearchResultAnimation;
import com.skplanet.renvadex.global.gnb.GnbToProductAnimation;
import com.skplanet.renvadex.global.gnb.GnbToSubAnimation;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.categorynavi.CategoryNaviFragment;
import com.skplanet.renvadex.global.subfragment.imagesearch.ImageSearchFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;
import com.skplanet.renvadex.global.subfragment.tour.TourMain2Fragment;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.ListViewScreenShot;
import com.skplanet.renvadex.global.util.UserHabitUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.manager.SubToolBarManager;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;

public class NativeFragment extends Fragment {
	protected String startUrl;
	protected String title;
	protected ViewGroup root;
	protected GridListAdapter adapter;
	protected ListView listView;
	protected LinearLayout noNetworkLayout;
	protected TextView retry;
	/**
	 * Shared load state: retry reloads curUrl, and onResume reads it to choose the top bar mode
	 * and animation.
	 */
	protected MainNativeStatus status = new MainNativeStatus();
	/**
	 * Loading overlay, built by the first showIndicator call and reused after that, attached to
	 * root or detached as needed.
	 */
	private View connectingView = null;
	/**
	 * Set by showIndicator and cleared by hideIndicator; whether the overlay is attached is
	 * checked separately through its parent.
	 */
	protected boolean showingIndicator = false;
	/**
	 * Scheme from the last searchKeyword call; onResume opens it again on every resume while it is
	 * non-null.
	 */
	String searchKeywordAppScheme = null;
	/**
	 * Every footer added by constructFooter, kept so that reviveFooter can re-add them to a new
	 * list and removeAllFooterView can detach them.
	 */
	protected List<View> footerViews = new ArrayList<View>();
	/**
	 * Footer whose txtLogin label setFooterLoginText updates; the logout flow makes it visible
	 * again. A subclass assigns it.
	 */
	protected View nativeFooter;
	/**
	 * Off-screen web view used for logout, created lazily by setFooterLogout and released when
	 * logout completes.
	 */
	EasyLoginWebView nativeFooterWebView;
	protected boolean onScrollEnable = false;

	public MainNativeStatus getStatus() {
		return status;
	}
	
	public void setRoot(ViewGroup root) {
		this.root = root;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Builds the overlay once, with six frames at 300 ms each (1.8 s per loop) repeating without
	 * end, and attaches it full size to root; root must already be set.
	 */
	public void showIndicator() {
		showingIndicator = true;

		if (connectingView == null) {
			connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.connection_alt, null);

			ImageView loadingIcon = (ImageView)connectingView.findViewById(R.id.imgLoadingIcon);

			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(getResources().getDrawable(R.drawable.load_icon_01), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.load_icon_02), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.load_icon_03), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.load_icon_04), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.load_icon_05), 300);
			animation.addFrame(getResources().getDrawable(R.drawable.load_icon_06), 300);
			animation.setOneShot(false);

			loadingIcon.setImageDrawable(animation);
			animation.start();
		}
		// ViewGroup rejects a child that already has a parent, so a second show while the overlay
		// is up adds nothing.
		if (connectingView.getParent() == null) {
			root.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Removes the overlay from whatever parent holds it; does nothing when the overlay was never
	 * built or is already detached.
	 */
	public void hideIndicator() {
		showingIndicator = false;

		if (connectingView == null) {

		} else if (connectingView.getParent() == null) {

		} else {
			((ViewGroup)connectingView.getParent()).removeView(connectingView);
		}
	}

	/**
	 * Scroll baseline for onListViewScroll: the first visible position and its top offset from the
	 * previous call, plus a count of eligible calls that is never reset.
	 */
	int prevFirstVisibleItem = -1;
	int prevFirstVisibleItemY = -1;
	int scrollCount = 0;

	/**
	 * Empty here; a subclass loads surl at the given page. The retry button calls it with
	 * status.curUrl and page 1.
	 */
	public void requestUpdate(String surl, int page) {

	}

	public void requestMore() {

	}

	public void updateStamp() {

	}

	/**
	 * Finds the list in root by id if no subclass has set it, then passes it with the caller's
	 * identifiers to the screenshot helper.
	 */
	@TargetApi(11)
	public void screenShotListView(String history_id, String apiKey, String server) {
		if (listView == null) {
			listView = (ListView) root.findViewById(R.id.lv);
		}
		ListViewScreenShot.getInstance().screenShotListView(listView, history_id, apiKey, server);
	}
	
	/**
	 * Shows the panel, creating it on first use, or hides it. A hide before the panel exists
	 * returns without effect, and exceptions are logged rather than thrown.
	 */
	public void setNoNetworkViewVisible(boolean flag) {
        try {
        	if (noNetworkLayout == null) {
        		if (!flag) return;   // setNoNetworkViewVisible(fale)를 호출했을때는 미리 만들어져 있어야 한다.
        		createNoNetworkView();
        	}
        	
        	if (flag) {
        		createNoNetworkView();
        		noNetworkLayout.setVisibility(View.VISIBLE);
        	} else {
        		noNetworkLayout.setVisibility(View.GONE);
        	}
        } catch (Exception e) {
    		Trace.e("NativeFragment", e);
        }
	}
	
	/**
	 * Stores the scheme so that onResume can replay it, then opens it now; a null scheme clears
	 * the stored value and opens nothing.
	 */
	public void searchKeyword(String scheme) {
        try {
    		searchKeywordAppScheme = scheme;
    		if (searchKeywordAppScheme != null) HBSchemeManager.getInstance().openHybridScheme(null, searchKeywordAppScheme, Intro.instance);
        } catch (Exception e) {
    		Trace.e("NativeFragment", e);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
	        if (searchKeywordAppScheme != null) HBSchemeManager.getInstance().openHybridScheme(null, searchKeywordAppScheme, Intro.instance);

	        if (this instanceof ProductFragment) {
            	if (SubToolBarManager.getInstance().isShown(Intro.instance)) SubToolBarManager.getInstance().hideSubToolBar(Intro.instance);
				Intro.instance.updateGnb();
				// The mallType query parameter of the current URL sets the product top bar mode;
				// Uri.parse throws on a null curUrl, and the catch below logs it.
				Uri uri = Uri.parse(status.curUrl);
				HBComponentManager.getInstance().setGnbTopMode(uri.getQueryParameter("mallType"), null, null);
	        } else if (this instanceof SearchFragment) {
	        	SubToolBarManager.getInstance().showSubToolBar(Intro.instance, "", "");
				Intro.instance.updateGnb();
	        	HBComponentManager.getInstance().setGnbTopMode("searchResult", null, null);
	        } else if (this instanceof ImageSearchFragment) {
	        	SubToolBarManager.getInstance().showSubToolBar(Intro.instance, "", "");
	        	HBComponentManager.getInstance().getGnbTop().setVisibility(View.GONE);
				Intro.instance.updateGnb();
	        	HBComponentManager.getInstance().setGnbTopMode("searchResult", null, null);
	        	HBComponentManager.getInstance().gnbTopClearAdSearch();
	        } else if (this instanceof TourMain2Fragment) {
	        	// On the tour screen, the action of the current native stack item decides: the
	        	// subcategory-main JSON action hides the sub toolbar, and any other action shows
	        	// it if it is hidden.
	        	HBComponentManager.NativeStackItem cn = HBComponentManager.getInstance().getCurrentNativeViewItem();
	        	if (cn.action.contains("getSubCategoryMainJSON.tmall")) {
	        		SubToolBarManager.getInstance().hideSubToolBar(Intro.instance);
	        	} else {
	        		if (!SubToolBarManager.getInstance().isShown(Intro.instance)) {
	        			SubToolBarManager.getInstance().showSubToolBar(Intro.instance, "", "");
	        		}
	        	}
				Intro.instance.updateGnb();
				HBComponentManager.getInstance().setGnbTopMode("tour", null, null);
    		} else if (this instanceof CategoryNaviFragment) {
    			if (!SubToolBarManager.getInstance().isShown(Intro.instance)) {
    				SubToolBarManager.getInstance().showSubToolBar(Intro.instance, "", "");
    			}
				Intro.instance.updateGnb();
				HBComponentManager.getInstance().setGnbTopMode("category", null, null);
				HBComponentManager.getInstance().gnbTopClearAdSearch();
	        } else {
	        	if (!SubToolBarManager.getInstance().isShown(Intro.instance)) SubToolBarManager.getInstance().showSubToolBar(Intro.instance, "", "");
				Intro.instance.updateGnb();
				HBComponentManager.getInstance().setGnbTopMode("1", null, null);
	        }

    		// While search input mode is on, no top bar animation runs.
    		if (SearchManager.getInstance().isSearchInputMode()) {
    			
    		} else {
    			if (this instanceof ProductFragment) {
    	        	// A product screen over a browser, with no native item current, animates like
    	        	// a sub screen; otherwise the product animation runs.
    	        	if (HBComponentManager.getInstance().getCurrentBrowser() != null && HBComponentManager.getInstance().getCurrentNativeViewItem() == null) {
    	        		GnbToSubAnimation.move(HBComponentManager.getInstance().getGnbTop());
    	        	} else {
    	        		GnbToProductAnimation.move(HBComponentManager.getInstance().getGnbTop());	
    	        	}
    	        } else if (this instanceof SearchFragment) {
    	        	// Category listing URLs animate like a sub screen, and so do results shown
    	        	// over a browser with no native item; other searches use the search-result
    	        	// animation.
    	        	if (getStatus().curUrl.contains("api/app/renvadex/category/listing.tmall")) {
        	    		GnbToSubAnimation.move(HBComponentManager.getInstance().getGnbTop());
    	        	} else if (HBComponentManager.getInstance().getCurrentBrowser() != null && HBComponentManager.getInstance().getCurrentNativeViewItem() == null) {
        	    		GnbToSubAnimation.move(HBComponentManager.getInstance().getGnbTop());
        	    	} else {
        	    		GnbSearchResultAnimation.move(HBComponentManager.getInstance().getGnbTop());
        	    	}
    	        } else {
        	    	GnbToSubAnimation.move(HBComponentManager.getInstance().getGnbTop());
    	        }
    		}
    		
    		// Reports the screen only after the toolbar and top bar have been set.
    		UserHabitUtil.getInstance().sendCurrentScreen();
		} catch (Exception e) {
			Trace.e("NativeFragment", e);
		}
	}

	/**
	 * Inflates the no-host layout into root once, then finds the panel and its retry label through
	 * root. Retry shows the overlay and reloads status.curUrl from page 1. While the panel exists,
	 * further calls do nothing.
	 */
	private void createNoNetworkView() {
		try {
		if (noNetworkLayout == null) {
			root.addView(LayoutInflater.from(Intro.instance).inflate(R.layout.no_host_view, null));
			
			noNetworkLayout = (LinearLayout)root.findViewById(R.id.noNetworkLayout);
			retry = (TextView) root.findViewById(R.id.retry);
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
			Trace.e("NativeFragment", e);
		}
	}
	
	/**
	 * Fills the footer from the preload JSON and wires its txtLogin label. If the user is logged
	 * in, a click starts the web-view logout. Otherwise it opens the login activity on the Intro
	 * activity with the preload login URL and request code 79. With a null view the cell update
	 * still runs, but no listener is set.
	 */
	public void updateFooter(View v) {
		CellCreator.updateListCellFooter(Intro.instance, PreloadData.getInstance().getPreloadJson(), v, 0);
		if (v != null) {
			final TextView login = (TextView)v.findViewById(R.id.txtLogin);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					if (Auth.getInstance().isLogin()) {
						setFooterLogout();
					} else {
						String url = PreloadData.getInstance().getUrl("login");

						Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
						// CLEAR_TOP together with SINGLE_TOP brings back an existing login
						// activity instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("URL", url);
						Intro.instance.startActivityForResult(intent, 79);
					}
				}
			});
		}
	}

	/**
	 * Re-adds the saved footer views, in their original order, to a list created for a new view;
	 * nothing is rebuilt.
	 */
	public void reviveFooter(ListView listView) {
		for(View v : footerViews) {
			listView.addFooterView(v);
		}
	}

	/**
	 * Adds one footer per footerData entry to the list and to footerViews. commonFooter entries
	 * get their margin and notice hidden and the login link wired; other entries are built as
	 * generic cells with their index. Returns the last commonFooter or pdpFooter view, or null if
	 * neither appears or the array is null. For example, [pdpFooter, other, commonFooter] returns
	 * the commonFooter view.
	 */
	public View constructFooter(ListView listView, JSONArray footerData, CellCreator.OnCellClickListener onCellClickListener) {
		View r = null;
		Context context = Intro.instance;

		for(int i = 0; footerData != null && i < footerData.length(); i++) {
			JSONObject item = footerData.optJSONObject(i);

			if ("commonFooter".equals(item.optString("groupName"))) {
				r = CellFooter.createListCellFooter(context, item, onCellClickListener);
				CellFooter.hideMarginAndNotice(r);
				updateFooter(r);

				listView.addFooterView(r);
				footerViews.add(r);
			} else {
				View c = CellCreator.createListCell(null, context, item, onCellClickListener);
				CellCreator.updateListCell(context, item, c, i);

				listView.addFooterView(c);
				footerViews.add(c);
				if ("pdpFooter".equals(item.optString("groupName"))) {
					r = c;
				}
			}
		}
		return r;
	}
	
	/**
	 * Resolves the list lazily from root by id, so root must be set before the first call if no
	 * subclass has assigned listView.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = (ListView) root.findViewById(R.id.lv);
		}
		return listView;
	}

	/**
	 * Detaches every tracked footer and then forgets them all. If a removal throws, the error is
	 * logged and footerViews is left uncleared.
	 */
	public void removeAllFooterView(ListView listView) {
		try {
			for(View v : footerViews) {
				listView.removeFooterView(v);
			}
			footerViews.clear();
		} catch (Exception e) {
			Trace.e("NativeFragment", e);
		}
	}

	/**
	 * Returns false at this level, which leaves the back press unhandled by the fragment.
	 */
	public boolean consumeBackPress() {
		return false;
	}

	/**
	 * Shows the logout text when login is true and the login text otherwise; does nothing before
	 * nativeFooter is assigned.
	 */
	public void setFooterLoginText(boolean login) {
		if (nativeFooter != null) {
			TextView loginText = (TextView) nativeFooter.findViewById(R.id.txtLogin);
			if (login) {
				loginText.setText(R.string.logout);
			} else {
				loginText.setText(R.string.login);
			}
		}
	}

	/**
	 * Drops the reference, so the next setFooterLogout builds a new web view.
	 */
	private void destructWebView() {
		if (nativeFooterWebView != null) {
			nativeFooterWebView = null;
		}
	}

	/**
	 * Builds the logout web view with the app user agent, JavaScript on and all caching off, so
	 * each logout request goes to the network. Its client treats the appLogout scheme as the end
	 * of logout, and it hides the overlay on a load error.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void createLogoutWebView() {
		nativeFooterWebView = new EasyLoginWebView(Intro.instance);
		WebSettings settings = nativeFooterWebView.getSettings();
		UserAgentManager.getInstance().setUserAgentForApp(nativeFooterWebView);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		nativeFooterWebView.setWebViewClient(new EasyLoginWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Reaching the appLogout scheme refreshes auth, resets the footer label to login,
				// releases the web view, reloads the current screen, hides the overlay and shows
				// the footer again. Returning true stops the web view from loading the scheme
				// itself.
				if (url.contains("app://user/appLogout")) {
					Auth.getInstance().loginStatusChanged();
					setFooterLoginText(false);

					destructWebView();

					HBComponentManager.getInstance().reloadCurrent();

					hideIndicator();

					if (nativeFooter != null) {
						nativeFooter.setVisibility(View.VISIBLE);
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Trace.d("NativeFragment", "onPageStarted: " + url);
		    }

			@Override
		    public void onPageFinished(WebView view, String url) {
				Trace.d("NativeFragment", "onPageFinished: " + url);
				// Writes the cookies set by the logout pages to storage once each page finishes.
				CookieSyncManager.getInstance().sync();
		    }

			@Override
		    @Deprecated
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Trace.e("NativeFragment", "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
				hideIndicator();
			}

			@Override
		    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
				Trace.e("NativeFragment", "onTooManyRedirects cancelMsg: " + cancelMsg + " continueMsg: " + continueMsg);
			}

			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				Trace.e("NativeFragment", "onReceivedSslError error: " + error);
			}
		});
	}

	/**
	 * Moves the top bar with the list, but only for the fragment that is the current native stack
	 * item and only while the search screen is closed. The first five eligible calls (scrollCount
	 * 0 to 4), and any call with firstVisibleItem below atListFirstVisibleItem, pin the bar at 0.
	 * After that, while the same row stays first, the bar shifts by a third of that row's
	 * movement. For example, a top going from -30 to -90 gives dy = -60, and the bar moves up 20.
	 * With no child row, the bar goes to -dp52.
	 */
	public void onListViewScroll(ListView listView, int firstVisibleItem, int visibleItemCount, int atListFirstVisibleItem) {
		if (SearchManager.getInstance().isSearchFragmentOpen()) {

		} else if (HBComponentManager.getInstance().getCurrentNativeViewItem().fragment != this) {

		} else {
			if (scrollCount++ >= 5 && firstVisibleItem >= atListFirstVisibleItem) {

				View c = listView.getChildAt(0);
				if (prevFirstVisibleItem == firstVisibleItem) {
					if (c != null) {
						int dy = c.getTop() - prevFirstVisibleItemY;
						Intro.instance.setGnbY(Intro.instance.getGnbY() + (dy / 3));
					} else {
						Intro.instance.setGnbY(-Mobile11stApplication.dp52);
					}
				}
				// The baseline is updated on every eligible call. When a new row becomes first,
				// the bar holds still for that call while the new offset is recorded.
				prevFirstVisibleItem = firstVisibleItem;
				if (c != null) {
					prevFirstVisibleItemY = c.getTop();
				}
			} else {
				Intro.instance.setGnbY(0);
			}
		}
	}

	/**
	 * Shows the overlay, builds the logout web view if needed and loads the preload logout URL
	 * with the default parameters plus appLogout=Y. The web view client hides the overlay later;
	 * an exception here hides it at once.
	 */
	public void setFooterLogout() {
		try {
			showIndicator();

			if (nativeFooterWebView == null) {
				createLogoutWebView();
			}
			String url = RequestUtil.getUrlwithDefaultParams(Intro.instance, PreloadData.getInstance().getUrl("logout"));
			url = url + "&appLogout=Y";
			nativeFooterWebView.loadUrl(url);
		} catch (Exception e) {
			hideIndicator();
			Trace.e("NativeFragment", e);
		}

	}


	/**
	 * Resets the top bar to 0 and jumps to the first row; if no list has been set, the exception
	 * is logged.
	 */
	public void toTop() {
		try {
			Intro.instance.setGnbY(0);
			listView.setSelection(0);
		} catch (Exception e) {
			Trace.e(e);
		}
	}

}
