/*
 * Coordinates navigation on the shopping screen through one shared instance: a main pager, a stack
 * of sub web browsers numbered -1, -2, … inside frameSub, and native fragments placed in
 * frameNative. Each native view opened by pushView becomes a NativeStackItem tagged with the
 * browser number and history index it sits on, with (0,0) for the main pages, so back and forward
 * walk one merged timeline of web history and native views. popedIndexOfBrowser and browserWbfls
 * keep the data that lets forward reopen popped browsers. setActivity and setGnbTop must run
 * before navigating, since most methods use those views.
 */
package skt.tmall.mobile.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.bralerex.Pokemon;
import com.cysanix.abtest.ABTest;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.ads.AdsSearchManager;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainFragment;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.fragment.MainNativeStatus;
import com.skplanet.renvadex.global.fragment.MainWebViewFragment;
import com.skplanet.renvadex.global.gnb.GnbMode;
import com.skplanet.renvadex.global.gnb.GnbToMainAnimation;
import com.skplanet.renvadex.global.gnb.GnbToSubAnimation;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.LeftMenu;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.openmenu.RightSearchMenuNew;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.subfragment.PuiFragment;
import com.skplanet.renvadex.global.subfragment.category.CategoryFragment;
import com.skplanet.renvadex.global.subfragment.home.BillGroupBannerFragment;
import com.skplanet.renvadex.global.subfragment.imagesearch.ImageSearchFragment;
import com.skplanet.renvadex.global.subfragment.tour.TourMain2Fragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductOptionDrawer;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;
import com.skplanet.renvadex.global.test.TestActivity;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

@SuppressLint("NewApi")
public class HBComponentManager {

	protected final int TIMEOUT_CONNECT = 8000; //8s
	protected final int TIMEOUT_READ = 8000; //8s
	
	private static HBComponentManager instance = null;
	private Map<String, Object> mapImageUrl = new HashMap<String, Object>();
	/**
	 * Sub browsers keyed by browser number; keys run -1, -2, … from the first to the deepest, and
	 * getSubBroswerCount relies on them being contiguous from -1.
	 */
	private Map<Integer, HBBrowser> mapBrowser = new HashMap<Integer, HBBrowser>();
	/**
	 * Topmost sub browser, whose view is in frameSub, or null while the main pages show.
	 */
	private HBBrowser mCurrentBrowser = null;
    private Activity activity = null;
	
	/**
	 * Set by activeHighPassDeepLink; inactiveHighPassDeepLink clears only this flag and leaves
	 * highPassLandingUrl as it was.
	 */
	private boolean highPassDeepLink = false;
	private String highPassLandingUrl = null;  
	
	/**
	 * Time of the last full home reload; goHomeWithOutReload reloads again once 30 minutes have
	 * passed since it.
	 */
	long lastReloadTime = System.currentTimeMillis();
	
	/**
	 * Native views in push order. An item's browserNo/wbflIndex places it after that browser
	 * history entry; several items can share one position, and their order there is the list
	 * order.
	 */
	public List<NativeStackItem> nativeStackItem = new ArrayList<NativeStackItem>();
	/**
	 * Native view currently shown over the browser or main pages, or null when none is.
	 */
	NativeStackItem mCurrentNativeStackItem = null;
	
	/**
	 * Back/forward lists saved by popSubBrowser under the popped browser's number; forward
	 * navigation reopens the first URL of the entry for the current number minus one.
	 */
	protected Map<Integer, WebBackForwardList> browserWbfls= new HashMap<Integer,WebBackForwardList>();
	/**
	 * For each browser number, the history index it was on when a deeper browser was opened over
	 * it; key 0 stands for the main pages and is seeded with 0 by toSubBrowser.
	 */
	protected Map<Integer, Integer> popedIndexOfBrowser = new HashMap<Integer,Integer>();
	/**
	 * Number of the browser last left by a back step; forwardOfBrowserStack compares it with the
	 * current browser to choose whether the native view is removed with pending display.
	 */
	public int previousPagesBroserNo = 0;
	
	/**
	 * Time of the last automatic extra back step in backOfViewStack, used to allow one per second;
	 * -1 until first use.
	 */
	long lastBackTime = -1;
	
	public boolean isHighPassDeepLink(){
		return highPassDeepLink;
	}
	
	/**
	 * Prefers the URL in the visible native fragment's status, then the top web view's URL, then
	 * the status of the current main fragment, cast to MainNativeFragment.
	 */
	public String getCurrentUrl(){
		return getInstance().getCurrentNativeViewItem() != null ? getInstance().getCurrentNativeViewItem().fragment.getStatus().curUrl : 
			   getInstance().getCurrentWebView() != null ? getInstance().getCurrentWebView().getUrl() :
				 ((MainNativeFragment)Intro.instance.getCurrentMainFragment()).getStatus().curUrl;
	}	
	
	public boolean isThisHighPassDeepLinkUrl(String url){
		String trans = Defines.httpTrans(highPassLandingUrl, true);
		if (trans == null) trans = highPassLandingUrl;
		if (trans.startsWith("app://")) {
			int index = trans.lastIndexOf('/');
			if (index >= 0) 
				trans = URLDecoder.decode(trans.substring(index+1,trans.length()));
		}
		return url != null && url.startsWith(trans);
	}
	
	public void activeHighPassDeepLink(String highPassLandingUrl){
		this.highPassDeepLink = true;
		this.highPassLandingUrl = highPassLandingUrl;
	}
	
	public void inactiveHighPassDeepLink(){
		this.highPassDeepLink = false;
	}
	
	/**
	 * One native view entry: the fragment, the scheme, command and action it was opened with, and
	 * the browser position (browserNo, wbflIndex) it was opened over.
	 */
	public class NativeStackItem {
		public int browserNo;
		public int wbflIndex;
		public NativeFragment fragment;
		public String scheme;
		public String command;
		public String action;
		/**
		 * Rebuilds an http form as domain + /app/ + command + action path + optional query; for
		 * command goproduct and an action with path /123 and query a=1, the result ends in
		 * /app/goproduct/123?a=1.
		 */
		public String getHttpFormatUrl(){
    		Uri uri=Uri.parse(action);
    		String query = uri.getQuery();
    		return "http://" 
    				+Defines.getDomain()+"/app/"
    				+command+uri.getPath() 
    				+(query==null?"":"?"+query);
		}
	}
	
	private HBComponentManager() {
		
	}
	
	/**
	 * Creates the single instance on first call and logs that creation.
	 */
	public static HBComponentManager getInstance() { 
		if (instance == null) {
			Trace.e("Shop-HBComponentManager","create instance !!!!!!!!!!!!!");	
			instance = new HBComponentManager();
		}
		return instance;
	}
	
	/**
	 * Drops references to sub browsers, image URLs, the activity and the current browser without
	 * destroying any browser, which releaseBrowser does; the native stack and saved histories
	 * stay.
	 */
	public void releaseComponents(){
		Trace.w("Shop-HBComponentManager","releaseComponents");
		if(mapBrowser != null)
			mapBrowser.clear();
		
		if(mapImageUrl != null)
			mapImageUrl.clear();
		mapImageUrl = new HashMap<String, Object>();
		activity = null;
		mCurrentBrowser = null;
	}

	/**
	 * Only the XLARGE screen-size class counts; LARGE devices give false.
	 */
	public static boolean isTablet(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	/**
	 * Browser keys are negative, so for any negative index the size test passes and the map lookup
	 * decides; for index 0 or more the map needs more entries than the index.
	 */
	public HBBrowser getBrowser(int index) {
		return mapBrowser != null && mapBrowser.size() > index ? mapBrowser.get(index) : null;
	}

	public HBBrowser getCurrentBrowser() {
		return mCurrentBrowser;
	}

	/**
	 * Returns the live list, so changes by callers alter the stack itself.
	 */
	public List<NativeStackItem> getNativeStackItem() {
		return nativeStackItem;
	}
	
	public NativeStackItem getCurrentNativeViewItem() {
		return mCurrentNativeStackItem;
	}

	public void setCurrentNativeViewItem(NativeStackItem mCurrentNativeStackItem) {
		this.mCurrentNativeStackItem = mCurrentNativeStackItem;
	}
	
	public WebView getCurrentWebView() {
		return mCurrentBrowser != null ? mCurrentBrowser.getWebView() : null;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reloads every layer: main web and native content, the top sub web view if any, and the
	 * visible native view, which re-requests its original action with its indicator shown.
	 */
	public void reloadCurrent(){
		MainWebViewFragment.reloadWebView();
		MainNativeFragment.reloadNativeView();
		if(getInstance().getCurrentWebView() != null)
			getInstance().getCurrentWebView().reload();
		if(getInstance().getCurrentNativeViewItem()!=null){
			String url = getInstance().getCurrentNativeViewItem().action;
			getInstance().getCurrentNativeViewItem().fragment.showIndicator();
			getInstance().getCurrentNativeViewItem().fragment.requestUpdate(url,1);
		}
	}
	
	/**
	 * Tells Auth the login state may have changed, jumps to the first preload page (goPage leaves
	 * any sub browser or native view), scrolls it to the top, reloads main content and stamps
	 * lastReloadTime.
	 */
	public void goHome() {
		Auth.getInstance().loginStatusChanged();
		int base = goPage(0);
		MainFragment home = MainNativeFragment.getMainFragment(base);
		if(home!=null){
			home.toTop();
		}
		MainWebViewFragment.reloadWebView();
		MainNativeFragment.reloadNativeView();
		lastReloadTime = System.currentTimeMillis();
	}
	
	public void goHomeWithOutReload() {
		Intro.instance.setGnbY(0);
		
		// 1000*60*30 is 1,800,000 ms, so after 30 minutes without a full reload this falls back to
		// goHome.
		if (lastReloadTime+(1000*60*30) < System.currentTimeMillis()) {
			goHome();
		} else {
			int base = goPage(0);
			// Only when the pager shows the home page and no native view is on top is the GNB text
			// app scheme from preload data opened again through HBSchemeManager.
			if(Intro.instance.getCurrentMainFragment() == MainNativeFragment.getMainFragment(base) 
					&& getInstance().getCurrentNativeViewItem() == null) {
				String searchKeywordAppScheme =  PreloadData.getInstance().getPreloadJson().optString("gnbTextAppScheme");
				if (searchKeywordAppScheme != null)
					HBSchemeManager.getInstance().openHybridScheme(null,searchKeywordAppScheme,Intro.instance);
			}
			MainFragment home = MainNativeFragment.getMainFragment(base);
			if (home != null) {
				home.toTop();
			}
		}
	}
	
	/**
	 * Switches to the first preload pager entry whose key matches and, for a non-empty url, loads
	 * it in that page's main fragment; an unknown key does nothing.
	 */
	public void goPage(String key,String url) {
		JSONArray arr = PreloadData.getInstance().getPager();

		for(int i=0;i<arr.length();i++){
			JSONObject obj = arr.optJSONObject(i);
			if(obj.optString("key").equals(key)){
				int realIndex = goPage(i);
				if(url!=null && !"".equals(url))
					MainFragment.getMainFragment(realIndex).loadUrl(url);
				break;
			}
		}
		
	}
	
	/**
	 * Leaves any sub browser or native view first, then moves the pager to page i of its current
	 * cycle and returns the absolute pager position.
	 */
	public int goPage(int i) {
		if(getCurrentBrowser() != null 
			|| getCurrentNativeViewItem() != null)
			toMain();
		
		// Intro's main pager; its tab strip follows the page it is set to.
		ViewPager pager = (ViewPager)activity.findViewById(R.id.viewPager);
		// The pager repeats the preload pages, so the position is rounded down to the start of the
		// current cycle and i added: with 5 pages, current item 12 and i=1, base is 12 - 2 + 1 =
		// 11.
		int base = pager.getCurrentItem() - (pager.getCurrentItem() % PreloadData.getInstance().getPager().length()) +  i;
		// Jumps of three or more positions switch without animation; shorter ones scroll smoothly.
		pager.setCurrentItem(base,Math.abs(base-pager.getCurrentItem())>=3?false:true);	
		return base;
	}
	
	
	/**
	 * Destroys every sub browser and empties frameSub, shows the main layout, reattaches the pager
	 * and removes the visible native view. The native stack list is kept, so
	 * canBrowserStackForward can still find items at (0,0).
	 */
	public void toMain() {
		ViewGroup viewGroup = (ViewGroup)activity.findViewById(R.id.frameSub);
		Collection<HBBrowser> list = mapBrowser.values();
		// Iterates over an array copy of the values, so destory runs outside the map's own
		// iteration.
		for (Object hbBrowser : list.toArray()) {
			((HBBrowser)hbBrowser).destory();
		}
		mapBrowser.clear();
		viewGroup.removeAllViews();
		
		SubToolBarManager.getInstance().hideSubToolBar(activity);
		hideProductOption();	
		
		activity.findViewById(R.id.main_page_layout).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.frameSub).setVisibility(View.GONE);
		// Cleared before removeView, which then skips its browser-based top bar and tracking
		// update.
		mCurrentBrowser = null;
		((Intro)activity).attachPager();

		AdsSearchManager.getInstance().backToSearchKeyword(activity);

		if(mCurrentNativeStackItem != null)
			removeView(mCurrentNativeStackItem, false);
		
		getGnbTop().setVisibility(View.VISIBLE);
		setGnbTopMode("1",null,null);

		hideProductOption();
		
		Pokemon.getInstance().hidePokemon();
		
		GnbToMainAnimation.move(getGnbTop());
	}
	
	/**
	 * Counts contiguous keys from -1 downward: with keys -1 and -2 the loop stops at -3 and
	 * returns 2; with no key -1 it returns 0 whatever deeper keys exist.
	 */
	public int getSubBroswerCount(){
		int result = -1;
		for(;mapBrowser.get(result)!=null;result--);
		return -result-1;
	}
	
	/**
	 * Runs the merged back step, then calls Pokemon.getPokemon for Intro; returns whether the back
	 * step was handled.
	 */
	public boolean consumeBackPressed(){
		boolean ret = backOfViewStack(); 
		Pokemon.getInstance().getPokemon(Intro.instance);
		return ret;
	}
	
	/**
	 * Steps back from the visible native view, then deletes that item from the stack so forward
	 * cannot return to it.
	 */
	public void rollbackLastNativeView() {
		if(mCurrentNativeStackItem!=null){
			NativeStackItem shouldBeRemove = mCurrentNativeStackItem;
			backOfViewStack();
			nativeStackItem.remove(shouldBeRemove);
		}
	}	
	
	/**
	 * Shows a native fragment for a hybrid command and records it. A scheme ending in nopush shows
	 * the view without recording it; one ending in noreset keeps the left menu's product state. A
	 * command that maps to no fragment returns before anything is recorded.
	 */
	public void pushView(String command, String action,String scheme) throws UnsupportedEncodingException {

		// Coming from the payment page resets everything: all sub browsers are destroyed and the
		// native stack cleared, so the new view is recorded at position (0,0).
		if(mCurrentBrowser!=null
				&& mCurrentBrowser.getUrl()!=null 
				&& mCurrentBrowser.getUrl().contains("https://globalbuy.m.shop.example/MW/Order/doPay.tmal")){
			Collection<HBBrowser> list = mapBrowser.values();
			for (Object hbBrowser : list.toArray()) {
				((HBBrowser)hbBrowser).destory();
			}
			mapBrowser.clear();
			activity.findViewById(R.id.main_page_layout).setVisibility(View.VISIBLE);
			((ViewGroup)activity.findViewById(R.id.frameSub)).removeAllViews();
			mCurrentBrowser = null;
			nativeStackItem.clear();
			mCurrentNativeStackItem = null;
		}
		
		NativeFragment fragment = null;
        String fragmentTag = null;
        
        // Search actions are stored for the right search menu before the command is dispatched.
        if(command.startsWith("gosearch")){
        	RightSearchMenuNew.lastReqeustUrl = action;
        }
        
        // Department store actions carry a {{searchParameter}} placeholder, filled from the right
        // search menu state.
        if(command.startsWith("departmentStore"))
        	action = action.replace("{{searchParameter}}", OpenMenuManager.getInstance().setRightSearchMenuSearchParameter());

        if(!scheme.endsWith("nopush") 
        		&& scheme.startsWith("app://")
        		&& !scheme.startsWith("app://goproduct")
        		&& !scheme.startsWith("app://gosearch") 
        		&& !scheme.startsWith("app://gocategory") 
        		&& !scheme.startsWith("app://gopointplus")
        		&& !scheme.startsWith("app://recentviewedproduct")	
        		){
        	GATracker.sendScreenView(action);
        }
        
        // Same command as the visible view: its fragment is reused and asked to load the new
        // action instead of being replaced; image search shows no indicator.
        if(mCurrentNativeStackItem!=null&&mCurrentNativeStackItem.command.equals(command)){
        	if(!command.startsWith("goimagesearch"))
        		mCurrentNativeStackItem.fragment.showIndicator();
			mCurrentNativeStackItem.fragment.requestUpdate(action,1);
			fragment = mCurrentNativeStackItem.fragment;
			// A repeated recently-viewed command becomes nopush, so it updates the view without a
			// second stack entry.
			if(scheme.startsWith("app://recentviewedproduct"))
				scheme+="/nopush";
        }
        else{
    		// Matching is by prefix in this order, so goproductnative also yields a
    		// ProductFragment.
    		if (command.startsWith("gopui"))
	        {
	            fragment = new PuiFragment();
	        }
    		else if (command.startsWith("goproduct")) {
    			fragment = new ProductFragment();
    		} else if (command.startsWith("gosearch") || command.startsWith("departmentStore")) {
    			fragment = new SearchFragment();
    		} else if (command.startsWith("gocategory")) {
    			fragment = new CategoryFragment();
    		} else if (command.startsWith("goimagesearch")) {
    			fragment = new ImageSearchFragment();
    		} else if (command.startsWith("gotourmain")) {
    			fragment = new TourMain2Fragment();
    		} else if (command.startsWith("billgroupbanner")) {
    			fragment = new BillGroupBannerFragment();
    		}
    		if(fragment!=null){
	    		Bundle  bundle = new Bundle();
	    		// The fragment reads its action from the ARG_STRING argument.
	    		bundle.putString("ARG_STRING", action);
	    		fragment.setArguments(bundle);
	    		
	    		FragmentTransaction transaction = Intro.instance.getSupportFragmentManager().beginTransaction();
	    		transaction.replace(R.id.frameNative,fragment, fragmentTag); 
	    		transaction.commit();
    		}
    		else{
    			return;
    		}
        }
		
        NativeStackItem item = new NativeStackItem();

		// Over the main pages the position is (0,0); otherwise it is the top browser's number and
		// current history index.
		if(mCurrentBrowser == null){
			item.browserNo = 0;
			item.wbflIndex = 0;
			
		}
		else{
			item.browserNo = mCurrentBrowser.getBrowserNo();
			item.wbflIndex = mCurrentBrowser.getWebView().copyBackForwardList().getCurrentIndex();
		}
		item.fragment=fragment;
		item.scheme = scheme;
		item.command = command;
		item.action = action;
		
		// Forward entries are pruned before pushing, as in browser history: native items ahead of
		// this position and saved state of deeper browsers are discarded.
		removeForwardNativeStack();
		removeForwardPopedWebViewStack(item.browserNo);
		
		// Right menu mode follows the fragment type: search mode for a SearchFragment, mode 1
		// otherwise.
		if(!scheme.endsWith("nopush")){
			nativeStackItem.add(item);
			
			mCurrentNativeStackItem = item;
        	if(item.fragment instanceof SearchFragment)
        		OpenMenuManager.getInstance().setRightMenuMode(OpenMenuManager.RIGHT_SEARCH_MENU);
        	else
        		OpenMenuManager.getInstance().setRightMenuMode(1);    
		}

    	if(!scheme.endsWith("noreset")){
        	OpenMenuManager.getInstance().leftMenuProductReset();
    	}
    	
		// goproductnative keeps the product option drawer; any other command hides it.
		if(!command.startsWith("goproductnative")){
			hideProductOption();
    	}
    	
		((Intro)(activity)).detachPager();
		
		getGnbTop().setVisibility(View.VISIBLE);
		
		Pokemon.getInstance().getPokemon(Intro.instance,action);
		
		SubToolBarManager.getInstance().updateButton(activity);
	}
	
	/**
	 * Clears saved state from fromBrowserNo down to the fixed bound: histories from
	 * fromBrowserNo-1 and saved indexes from fromBrowserNo. For 0 that removes histories -1..-10
	 * and indexes 0..-9.
	 */
	public void removeForwardPopedWebViewStack(int fromBrowserNo){
		for(int i = fromBrowserNo; i > -10;i--){
			browserWbfls.remove(i-1);
			popedIndexOfBrowser.remove(i);
		}
	}
	
	/**
	 * Keeps native items at or before the current position and drops the rest. Items on a
	 * shallower browser (larger number, as deeper browsers are more negative) or at an earlier
	 * index stay; items deeper or later go. At exactly this position all go when no native view is
	 * visible, else only those after it. Example: current (-1,2), visible X, stack [A(0,0),
	 * B(-1,1), X(-1,2), Y(-1,2), Z(-2,0)] keeps A, B, X.
	 */
	public void removeForwardNativeStack() {
		int browserNo = 0;
		int wbflIndex = 0;
		
		if(mCurrentBrowser != null){
			browserNo = mCurrentBrowser.getBrowserNo();
			wbflIndex = mCurrentBrowser.getWbflIndex();
		}
		
		boolean flag = false;
		List<NativeStackItem> shouldDeleteNativeStackItem = new ArrayList<HBComponentManager.NativeStackItem>();
		for(NativeStackItem c : nativeStackItem){
			if(c.browserNo > browserNo
				 || (c.browserNo == browserNo && c.wbflIndex <= wbflIndex)){
				if(c.browserNo == browserNo && c.wbflIndex == wbflIndex){
					if(mCurrentNativeStackItem == null){
						shouldDeleteNativeStackItem.add(c);
					}
					else{
						if(flag)
							shouldDeleteNativeStackItem.add(c);
						if(mCurrentNativeStackItem == c){
							flag = true;
						}
					}
				}
			}
			else{
				shouldDeleteNativeStackItem.add(c);
			}
		}
		nativeStackItem.removeAll(shouldDeleteNativeStackItem);
	}
	
	/**
	 * Same command reuses the visible fragment with the item's action; otherwise the item's stored
	 * fragment replaces frameNative. Tracker exceptions are logged and ignored.
	 */
	public void forwardToView(NativeStackItem item) {
		
		if(mCurrentNativeStackItem!=null&&mCurrentNativeStackItem.command.equals(item.command)){
			mCurrentNativeStackItem.fragment.showIndicator();
			mCurrentNativeStackItem.fragment.requestUpdate(item.action,1);
		}
		else {
			FragmentTransaction transaction = Intro.instance.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frameNative, item.fragment); 
			transaction.commit();
		}
		mCurrentNativeStackItem = item;
    	try{
    		GATracker.sendScreenView(item.action,false);
    	}
    	catch(Exception e) {
	    	Trace.e(e);
	    }
	}
	
	/**
	 * Like forwardToView, but also pops the top browser when the item lies on a shallower one,
	 * refreshes the top bar and sub toolbar, hides the product drawer unless the target is a
	 * ProductFragment, and restores the item's tracking stamp before sending its screen view.
	 */
	public void backToView(NativeStackItem item) {
		
		if(mCurrentNativeStackItem!=null&&mCurrentNativeStackItem.command.equals(item.command)){
			mCurrentNativeStackItem.fragment.showIndicator();
			mCurrentNativeStackItem.fragment.requestUpdate(item.action,1);
		}
		else {
			FragmentTransaction transaction = Intro.instance.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frameNative, item.fragment); 
			transaction.commit();
		}
		mCurrentNativeStackItem = item;
		
		if(mCurrentBrowser!=null){
			// A smaller number is a deeper browser, so the top browser is popped when the item was
			// recorded on a larger-numbered one; only one browser is popped here.
			if(mCurrentBrowser.getBrowserNo()<mCurrentNativeStackItem.browserNo)
				popSubBrowser();
		}
		getGnbTop().setVisibility(View.VISIBLE);

		Intro.instance.updateGnb();
		SubToolBarManager.getInstance().updateButton(activity);
		
    	if (!(item.fragment instanceof ProductFragment)) {
        	hideProductOption();
        }
    	try{
    		item.fragment.updateStamp();
    		MainNativeStatus status = item.fragment.getStatus();
    		GATracker.getInstance();
    		GATracker.sendScreenView(status);
    	}
    	catch(Exception e) {
	    	Trace.e(e);
	    }
	}
	
	/**
	 * Removes the item's fragment and clears the visible native view, then, if a browser remains,
	 * restyles the top bar and sub toolbar from its current history entry. pending=true makes the
	 * browser show its web view while still loading. Any exception is logged and swallowed.
	 */
	public void removeView(NativeStackItem item,boolean pending) {
		try{
			FragmentTransaction transaction = Intro.instance.getSupportFragmentManager().beginTransaction();
			transaction.remove(item.fragment); 
			transaction.commit();
			mCurrentNativeStackItem = null;
			if(pending){
				if(mCurrentBrowser!=null)
					mCurrentBrowser.showWebviewWhenProgress();
			}
			Intro.instance.updateGnb();
			
			if(mCurrentBrowser!=null){
				WebBackForwardList wbfl_now = mCurrentBrowser.getWebView().copyBackForwardList();
		        if(wbfl_now.getCurrentItem()!=null){
		        	// The mallType, mallTitle, commContNo and mallCtgrNo query parameters are the
		        	// defaults; the host rules below override mallType.
		        	String mallType = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "mallType");
		        	String mallTitle = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "mallTitle");
		        	String contentNo = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "commContNo");				
		        	String categoryNo = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "mallCtgrNo");
		        	try {
		        		String url = wbfl_now.getCurrentItem().getUrl(); 
		        		// Host prefixes map to fixed mall types: the table hosts of every
		        		// environment to life, food to delivery, travel and flight-style hosts to
		        		// tour, ticket to ticket; other URLs keep the mallType parameter.
		        		if (url.startsWith("https://table.m.shop.example") 
		        				|| url.startsWith("http://table.m.shop.example")
		        				|| url.startsWith("https://dev-table.m.shop.example") 
		        				|| url.startsWith("http://dev-table.m.shop.example")
		        				|| url.startsWith("https://dev2-table.m.shop.example") 
		        				|| url.startsWith("http://dev2-table.m.shop.example")
		        				) {
		        			mallType = "life";
		        		} else if (url.startsWith("https://food.m.shop.example")
		        				|| url.startsWith("http://food.m.shop.example")) {
		        			mallType = "delivery";
		        		}else if (url.startsWith("https://travel.m.shop.example")
		        				|| url.startsWith("http://travel.m.shop.example")
		        				|| url.matches("^(https?://)flt+(.*)(m.shop.example)(.*)")
		        				|| url.matches("^(https?://)flight\\.(.*)(m.shop.example)(.*)")
		        				|| url.matches("^(https?://)ibedemo\\.(.*)(m.shop.example)(.*)")
		        						) {
		        			mallType = "tour";
		        		}else if (url.matches("^(https?://)(ticket.m.shop.example)(.*)")) {
		        			mallType = "ticket";
		        		}
						HBComponentManager.getInstance().setGnbTopMode(mallType,mallTitle,categoryNo);
						// Life mall and payment pages hide the sub toolbar; others show it with
						// the mall type and content number.
						if ("life".equals(mallType) || url.contains("pay.shop.example"))
							SubToolBarManager.getInstance().hideSubToolBar(Intro.instance);
						else
							SubToolBarManager.getInstance().showSubToolBar(Intro.instance, mallType, contentNo);
					} catch (Exception e) {
						Trace.e("Shop-HBComponentManager",e);		
					}
		        	
		        	try{
		        		GATracker.getInstance();
		        		GATracker.sendScreenView(wbfl_now.getCurrentItem().getUrl(),false);
		        	}
		        	catch(Exception e) {
		        		Trace.e(e);
		        	}
		        }
			}
        	hideProductOption();
        	
		}
		catch (Exception e){
			Trace.e("Shop-HBComponentManager",e);
		}
	}
	
    /**
     * Returns the last item at the given position that precedes current in list order, or null
     * when current is first there; if current is not in the list, the last item at that position
     * is returned.
     */
    public NativeStackItem beforeNativeStackItem(int browserNo, int wbflIndex, NativeStackItem current) {
    	NativeStackItem result = null;
    	for(NativeStackItem c : nativeStackItem){
    		if(c.browserNo != browserNo || c.wbflIndex != wbflIndex)
    			continue;
    		if(current == c){
				break;
			}
			result = c;
		}
		return result;
	}

	/**
	 * Returns the item right after current among those at the given position, or null when current
	 * is last there or absent.
	 */
	public NativeStackItem forwardNativeStackItem(int browserNo, int wbflIndex, NativeStackItem current) {
		NativeStackItem result = null;
    	boolean flag = false;
		for(NativeStackItem c : nativeStackItem){
			if(c.browserNo != browserNo || c.wbflIndex != wbflIndex)
    			continue;
			if(flag){
				return c;
			}
			if(current == c){
				flag = true;
			}
		}
		return result;
	}
	
	/**
	 * Null arguments count as 0, so a missing popedIndexOfBrowser entry can be passed straight in;
	 * returns the first item at that position.
	 */
	public NativeStackItem getNativeStackItem(Integer ibrowserNo, Integer iwbflIndex) {
		int browserNo = ibrowserNo == null ? 0 : ibrowserNo;
		int wbflIndex = iwbflIndex == null ? 0 : iwbflIndex;
			
		NativeStackItem result = null;
        for(NativeStackItem c : nativeStackItem){
        	if(c.browserNo == browserNo
        		&& c.wbflIndex == wbflIndex){
        		result = c;
				break;
			}
		}
		return result;
	}
	
	public NativeStackItem getFirstNativeStackItem(int browserNo, int wbflIndex) {
    	NativeStackItem result = null;
		for(NativeStackItem c : nativeStackItem){
			if(c.browserNo == browserNo
					&& c.wbflIndex == wbflIndex)
				return c;
		}
		return result;
	}

	/**
	 * Second-to-last pushed item whatever its position; null with fewer than two items.
	 */
	public NativeStackItem lastBeforeNativeStackItem() {
		return nativeStackItem.size() > 1 ? nativeStackItem.get(nativeStackItem.size()-2) : null;
	}
	
	public NativeStackItem lastNativeStackItem() {
		return !nativeStackItem.isEmpty() ? nativeStackItem.get(nativeStackItem.size()-1) : null;
	}
	
	/**
	 * Decides whether forward has a target in the merged timeline. Without a sub browser: a native
	 * item at (0,0), or, with one visible, a saved main-page index or a later item at (0,0). With
	 * one, web history is checked first, then native items at the browser's current position.
	 */
	public boolean canBrowserStackForward(){
		boolean browserSay;
		if(mCurrentBrowser==null){
			if(mCurrentNativeStackItem==null){
				if(getNativeStackItem(0,0)==null)
					browserSay = false;
				else
					browserSay = true;
			}
			else {
				if(popedIndexOfBrowser.get(0)!=null){
					browserSay = true;
				}
				else if(forwardNativeStackItem(0,0,mCurrentNativeStackItem)!=null)
					browserSay = true;
				else
					browserSay = false;
			}
			
		}
		else {
			WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
			Integer popedIndex = popedIndexOfBrowser.get(mCurrentBrowser.getBrowserNo());
			if(popedIndex==null){ //없으면 그냥 있는 것을 사용..
				if(mCurrentNativeStackItem==null){
					if(wbfl.getCurrentIndex() + 1<wbfl.getSize())
						browserSay = true;
					else
						browserSay = false;
				}
				else
					browserSay = nativeStackItem.get(nativeStackItem.size()-1)==mCurrentNativeStackItem?false:true;
			}
			else {
				if(wbfl.getCurrentIndex()>popedIndex){//forward
					if(wbfl.getCurrentIndex() + 1<wbfl.getSize())
						browserSay = true;
					else
						browserSay = false;
				}
				else if(wbfl.getCurrentIndex()<popedIndex){ //back
					if(wbfl.getCurrentIndex() + 1<wbfl.getSize())
						browserSay = true;
					else
						browserSay = false;
				}
				else {
					WebBackForwardList newBroswerWbfl = browserWbfls.get(mCurrentBrowser.getBrowserNo()-1); //Index가 같고 이전 브라우져의 히스토리가 남아 있으면 forward
					if(newBroswerWbfl!=null)
						browserSay = true;
					else
						browserSay = false;
				}
			}
			
			if(!browserSay){
				if(mCurrentNativeStackItem==null){
					if(getNativeStackItem(mCurrentBrowser.getBrowserNo(),mCurrentBrowser.getWbflIndex())!=null)
						browserSay = true;
					else
						browserSay = false;
				}
				else {
					// True when the visible native item was recorded on a lower-numbered browser,
					// or on this browser at an earlier index.
					if(before(mCurrentNativeStackItem.browserNo,mCurrentNativeStackItem.wbflIndex,mCurrentBrowser.getBrowserNo(),mCurrentBrowser.getWbflIndex()))
						browserSay = true;
					else {
						if(forwardNativeStackItem(mCurrentBrowser.getBrowserNo(),mCurrentBrowser.getWbflIndex(),mCurrentNativeStackItem)!=null)
							browserSay = true;
						else
							browserSay = false;
					}
				}
			}
		}
		return browserSay;
	}	
	
	/**
	 * Orders positions by browser number, then history index; strict, so equal positions are not
	 * before each other.
	 */
	public boolean before(int left_broswerNo, int left_sbflIndex,int right_broswerNo, int right_sbflIndex) {
		return left_broswerNo<right_broswerNo || (left_broswerNo==right_broswerNo && left_sbflIndex < right_sbflIndex);
	}
	
	/**
	 * Each branch first tries a native item ahead at the current position; only without one does
	 * the web side move. Plain goForward is used unless the browser is at its saved index, where
	 * the deeper browser popped earlier is reopened from its saved first URL without clearing
	 * forward history.
	 */
	public void forwardOfBrowserStack(){
		if(canBrowserStackForward()){
			if(mCurrentBrowser!=null){
				WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
				Integer popedIndex = popedIndexOfBrowser.get(mCurrentBrowser.getBrowserNo());
				if(popedIndex==null){
					if(!forwardOfBrowserStackForView()){
						if(mCurrentNativeStackItem!=null)
							removeView(mCurrentNativeStackItem, true);
						mCurrentBrowser.getWebView().goForward();
					}
				}	
				else if(wbfl.getCurrentIndex() == popedIndex){
					// When the current browser is the one left by the last back step, the native
					// view is removed without pending display; otherwise with it.
					if(previousPagesBroserNo == mCurrentBrowser.getBrowserNo()){
						if(!forwardOfBrowserStackForView()){
							if(mCurrentNativeStackItem!=null)
								removeView(mCurrentNativeStackItem, false);
							WebBackForwardList newBroswerWbfl= browserWbfls.get(mCurrentBrowser.getBrowserNo()-1);
							toSubBrowserMore(newBroswerWbfl.getItemAtIndex(0).getUrl(),false,null);
						}
					}
					else {
						if(!forwardOfBrowserStackForView()){
							if(mCurrentNativeStackItem!=null)
								removeView(mCurrentNativeStackItem, true);
							WebBackForwardList newBroswerWbfl= browserWbfls.get(mCurrentBrowser.getBrowserNo()-1);
							toSubBrowserMore(newBroswerWbfl.getItemAtIndex(0).getUrl(),false,null);
						}
					}
				}	
				else{
					if(!forwardOfBrowserStackForView()){
						if(mCurrentNativeStackItem!=null)
							removeView(mCurrentNativeStackItem, true);
						mCurrentBrowser.getWebView().goForward();
					}
				}
			}
			else {
				// Over the main pages, a saved entry for key 0 means browser -1 can be reopened
				// from its saved history.
				Integer popedIndex = popedIndexOfBrowser.get(0);
				if(!forwardOfBrowserStackForView()){
					if(popedIndex!=null){
						if(mCurrentNativeStackItem!=null)
							removeView(mCurrentNativeStackItem, false);
						WebBackForwardList newBroswerWbfl= browserWbfls.get(-1);
						toSubBrowserMore(newBroswerWbfl.getItemAtIndex(0).getUrl(),false,null);
					}
				}
			}
			SubToolBarManager.getInstance().updateButton(activity);
		}
	}
	
	/**
	 * Uses the top browser's position, or (0,0) without one. With no visible native view the first
	 * item there is shown, otherwise the one after it. Returns whether a view was shown.
	 */
	public boolean forwardOfBrowserStackForView(){
		int bno = 0, windex = 0;
		if(mCurrentBrowser!=null){
			bno = mCurrentBrowser.getBrowserNo();
			windex = mCurrentBrowser.getWbflIndex();
		}
		NativeStackItem item;
		if(mCurrentNativeStackItem == null){
			item = getFirstNativeStackItem(bno, windex);
		}
		else {
			item = forwardNativeStackItem(bno,windex,mCurrentNativeStackItem);
		}
		if(item==null)
			return false;
		else{
			forwardToView(item);
			return true;
		}
	}
	
	/**
	 * Steps the top browser back one entry, or at its first entry leaves it: to main if it is the
	 * only browser, else by popping it. Returns true when a browser was left; with no sub browser
	 * nothing moves and false is returned.
	 */
	public boolean backOfBrowserStack(){
		boolean isPoped = false;
		int broserCount = getSubBroswerCount();
		
		if(broserCount == 1){
			WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
			if(wbfl.getCurrentIndex() == 0){
				previousPagesBroserNo = mCurrentBrowser.getBrowserNo();
				toMain();
				isPoped = true;
			}
			else{
				mCurrentBrowser.getWebView().goBack();
			}
		}
		else if(broserCount > 1){
			WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
			if(wbfl.getCurrentIndex() == 0){
				previousPagesBroserNo = mCurrentBrowser.getBrowserNo();
				popSubBrowser();
				isPoped = true;
			}
			else{
				mCurrentBrowser.getWebView().goBack();
			}
		}
		SubToolBarManager.getInstance().updateButton(activity);		
		return isPoped;
    }
	
	/**
	 * Back across the merged timeline. With a native view: the previous native item at its
	 * position, else the view is removed, revealing the browser under it or stepping that browser
	 * back. Without one: a native item recorded just before the current web entry wins over web
	 * history. Returns false only with neither native view nor sub browser.
	 */
	public boolean backOfViewStack(){
		boolean handled = true;

		// A browser showing the bundled failure page is sent back to main before the usual
		// handling.
		if(getCurrentNativeViewItem()==null && mCurrentBrowser != null && "file://android_asset/html/fail.html".equals(mCurrentBrowser.getCurrentURL())) {
			toMain();
		}
		
		int broserCount = getSubBroswerCount();
		
		if(mCurrentNativeStackItem!=null){ //네이티브 뷰가 켜져있는 경우.
			NativeStackItem beforeView= beforeNativeStackItem(mCurrentNativeStackItem.browserNo,mCurrentNativeStackItem.wbflIndex,mCurrentNativeStackItem);
			if(beforeView==null){
				if(mCurrentBrowser!=null&&mCurrentNativeStackItem.browserNo==mCurrentBrowser.getBrowserNo()
												&&mCurrentNativeStackItem.wbflIndex==mCurrentBrowser.getWbflIndex()){
					removeView(mCurrentNativeStackItem,false);
					mCurrentBrowser.getWebView().setVisibility(View.VISIBLE);
					// Returning onto the payment page from a native view steps the web view back
					// once more.
					if(mCurrentBrowser.getWebView().getUrl().contains("MW/Order/doPay.tmall"))
						mCurrentBrowser.getWebView().goBack();
					
					GnbToSubAnimation.move(getGnbTop());
					
					try {
						// Restores the A/B test name loadUrl recorded for this URL, matched after
						// GATracker removes its automatic parameters.
						String autoParameterRemovedUrl = GATracker.removeAutoParameter(mCurrentBrowser.getUrl());
						if(getInstance().getPlanTestNameForurlAtAbTest3(autoParameterRemovedUrl) != null) {
							GATracker.getInstance();
							GATracker.setABTest3ForCurrentScreen(getInstance().getPlanTestNameForurlAtAbTest3(autoParameterRemovedUrl));
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
				else{    	
					boolean isPoped = backOfBrowserStack();
					// pending is true only when the browser stayed, so its web view shows while
					// loading.
					removeView(mCurrentNativeStackItem, !isPoped);//브라우져가 제거 되었으면, 네이티브 뷰의 경우 펜딩 없이 제거.
				}
				// If no browser is left, the main pages are restored; otherwise the top bar is
				// made opaque on API 11+, where setAlpha exists.
				if(mCurrentBrowser==null){
					toMain();
				}
				else{
					if (android.os.Build.VERSION.SDK_INT >= 11)
					{
						getInstance().getGnbTop().setAlpha(1.0f);
					}				
				}
					
				
			} else{
				backToView(beforeView);
			}
			
			handled = true;
		}
		else
		{
			// The target is the native item recorded just before the current web entry: at (0,0)
			// without a browser, at the parent browser's saved index when this browser is on its
			// first entry, else at the previous index of the same browser.
			NativeStackItem backNative;
			if(mCurrentBrowser==null)
				backNative = getNativeStackItem(0,0);
			else if(mCurrentBrowser.getWbflIndex() == 0)
				backNative = getNativeStackItem(mCurrentBrowser.getBrowserNo()+1,popedIndexOfBrowser.get(mCurrentBrowser.getBrowserNo()+1));
			else
				backNative = getNativeStackItem(mCurrentBrowser.getBrowserNo(),mCurrentBrowser.getWbflIndex()-1);
					
			if(broserCount == 1){
				WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
				// Index 0 with no native item behind it means the only browser is exhausted, so
				// main returns.
				if(wbfl.getCurrentIndex() <= 0 && backNative == null){
					previousPagesBroserNo = mCurrentBrowser.getBrowserNo();
					toMain();
				}
				else{
					if (backNative == null) {
						// Extra back step: on entry index 2 of a store main page, when the A/B
						// variation is B and more than a second has passed since the last extra
						// step, the view goes back and the whole back step runs again, so one
						// press moves back twice.
						if(System.currentTimeMillis() - lastBackTime > 1000 && wbfl.getCurrentIndex()==2 && mCurrentBrowser.getUrl().contains("MW/Store/storeMain.tmall") && "B".equals(ABTest.getVariation("미니몰_메이저_0613", true))) {
							mCurrentBrowser.getWebView().goBack();
							lastBackTime = System.currentTimeMillis();
							backOfViewStack();
							
						} else
							mCurrentBrowser.getWebView().goBack();	
					}
					else {
						// After showing the native item, the browser leaves the entry it covers:
						// popped when on its first entry, else stepped back.
						backToView(backNative);
						if(mCurrentBrowser!=null&&mCurrentBrowser.getWbflIndex()==0){
							popSubBrowser();
						}
						else if(mCurrentBrowser!=null&&mCurrentBrowser.getWbflIndex()>0){
							mCurrentBrowser.getWebView().goBack();
						}
					}
				}
				SubToolBarManager.getInstance().updateButton(activity);
			}
			else if(broserCount > 1){
				WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
				if(backNative == null){
					if(wbfl.getCurrentIndex() == 0){
						previousPagesBroserNo = mCurrentBrowser.getBrowserNo();
						popSubBrowser();
					}
					else{
						mCurrentBrowser.getWebView().goBack();
					}
				}else {
					backToView(backNative);
				}
				SubToolBarManager.getInstance().updateButton(activity);
			}
			else {
				handled = false;
			}
		}
		return handled;
    }
	
	public boolean canBrowserStackBack() {
		return true;
	}

	/**
	 * A/B test display names keyed by the URL loaded for a plan experiment; written in loadUrl,
	 * read in backOfViewStack, cleared by releaseBrowser.
	 */
	Map<String, String> planTestNameForUrlAtAbTest3 = new HashMap<String, String>();
	
	public void setPlanTestNameForurlAtAbTest3(String url, String name) {
		planTestNameForUrlAtAbTest3.put(url, name);
	}
	
	public String getPlanTestNameForurlAtAbTest3(String url) {
		return planTestNameForUrlAtAbTest3.get(url);
	}
	
	String lastPopRedirectUrl;
	
	public void setLastPopRedirectUrl(String lastPopRedirectUrl) {
		this.lastPopRedirectUrl = lastPopRedirectUrl;
	}
	
	public String getLastPopRedirectUrl() {
		return lastPopRedirectUrl;
	}
	
	/**
	 * Saves the top browser's history under its number and records it as previousPagesBroserNo. A
	 * deeper browser is destroyed and the next one up becomes current with its top bar mode;
	 * browser -1 is released and mCurrentBrowser set to null, without this method showing the main
	 * layout.
	 */
	public void popSubBrowser(){	
		ViewGroup viewGroup = (ViewGroup)activity.findViewById(R.id.frameSub);
		
		if(mCurrentBrowser!=null){
			WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
			browserWbfls.put(mCurrentBrowser.getBrowserNo(),wbfl);
			previousPagesBroserNo = mCurrentBrowser.getBrowserNo();
			if(mCurrentBrowser.getBrowserNo()<-1){
				mapBrowser.remove(mCurrentBrowser.getBrowserNo());
				viewGroup.removeView(mCurrentBrowser.getView());
				hideProductOption();
				mCurrentBrowser.destory();
				// The count is recomputed after removal: with browsers -1..-3 and -3 popped, the
				// count is 2 and -2 becomes current.
				mCurrentBrowser = mapBrowser.get(-getSubBroswerCount());
				WebBackForwardList wbfl_now = mCurrentBrowser.getWebView().copyBackForwardList();
				String mallType = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "mallType");
				String mallTitle = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "mallTitle");
				String categoryNo = HBBrowser.getParam(wbfl_now.getCurrentItem().getUrl(), "mallCtgrNo");
				HBComponentManager.getInstance().setGnbTopMode(mallType,mallTitle,categoryNo);
				viewGroup.addView(mCurrentBrowser.getView());
				if(!Defines.isProductUrl(mCurrentBrowser.getWebView().getUrl()))
					hideProductOption();
				
				gnbTopUpdateUIForExceptinalUI(mCurrentBrowser.getCurrentURL());
				
			}
			else if(mCurrentBrowser.getBrowserNo()==-1){
				mapBrowser.remove(mCurrentBrowser.getBrowserNo());
				viewGroup.removeView(mCurrentBrowser.getView());
				getGnbTop().setVisibility(View.VISIBLE);
				Intro.instance.updateGnb();
				mCurrentBrowser.release();
				mCurrentBrowser=null;
			}
		}
	}
	
	public void toSubBrowserMore(String url,Map<String, String> addHeaders){
		toSubBrowserMore(url,true,addHeaders);
	}
	
	/**
	 * Stacks a browser one level deeper (-1 - count, so -3 when two exist), loads url and detaches
	 * the old top view after saving its history index in popedIndexOfBrowser. With
	 * clearForwardHistory, forward native items and saved state from the new number down are
	 * dropped first; forward navigation passes false.
	 */
	public void toSubBrowserMore(String url,boolean clearForwardHistory,Map<String, String> addHeaders){
		
		ViewGroup viewGroup = (ViewGroup)activity.findViewById(R.id.frameSub);
		
        int newBroserNo = -1-getSubBroswerCount();
        
        if(clearForwardHistory){
        	getInstance().removeForwardNativeStack();
        	// Reads the current browser's number, so this path expects a sub browser to exist.
        	previousPagesBroserNo = mCurrentBrowser.getBrowserNo();
        	for(int i = newBroserNo; i > -10;i--){
        		browserWbfls.remove(i);
        		popedIndexOfBrowser.remove(i);
        	}
        }

        // An existing browser at that number is reused; otherwise one is built with zoom and top
        // buttons, and WebView debugging is enabled globally on API 19+ when the test switch is
        // on.
        HBBrowser subBrowser = mapBrowser.get(newBroserNo);
    
		if(subBrowser == null){
			subBrowser = new HBBrowser(activity);
			subBrowser.setBrowserNo(newBroserNo);
			subBrowser.createView(activity);
			subBrowser.setZoomControls(true);
			subBrowser.addTopButton();
			subBrowser.addZoomButton();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TestActivity.isWebViewUsbDebugOn) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			
			mapBrowser.put(newBroserNo, subBrowser);
		}
		
		subBrowser.loadUrl(url,addHeaders);
		
		if(mCurrentBrowser!=null){
            WebBackForwardList wbfl = mCurrentBrowser.getWebView().copyBackForwardList();
            popedIndexOfBrowser.put(mCurrentBrowser.getBrowserNo(),wbfl.getCurrentIndex());
			ViewGroup v = (ViewGroup) mCurrentBrowser.getView().getParent();
			v.removeView(mCurrentBrowser.getView());	
		}

		mCurrentBrowser = subBrowser;
		viewGroup.addView(subBrowser.getView());
		
		GnbToSubAnimation.move(getGnbTop());
	}
	
    /**
     * Opens browser -1 over the main pages: forward native items are pruned, saved histories and
     * indexes cleared, and key 0 seeded with 0 so back from its first entry finds items at (0,0).
     * The sub toolbar then follows the url's mallType and commContNo.
     */
    public void toSubBrowser(String url,Map<String, String> addHeaders){
		int newBroserNo = -1;
		removeForwardNativeStack();
		
		ViewGroup viewGroup = (ViewGroup)activity.findViewById(R.id.frameSub);
		
		browserWbfls.clear();
		popedIndexOfBrowser.clear();
		popedIndexOfBrowser.put(0, 0);
		HBBrowser subBrowser = mapBrowser.get(newBroserNo);
		
		if(subBrowser == null){
			subBrowser = new HBBrowser(activity);
			subBrowser.setBrowserNo(newBroserNo);
			subBrowser.createView(activity);
			subBrowser.setZoomControls(true);
			subBrowser.addTopButton();
			subBrowser.addZoomButton();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TestActivity.isWebViewUsbDebugOn) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			
			mapBrowser.put(newBroserNo, subBrowser);
		}
		mCurrentBrowser = subBrowser;
		subBrowser.loadUrl(url,addHeaders);
		
		String mallType = HBBrowser.getParam(url, "mallType");
		String contentNo = HBBrowser.getParam(url, "commContNo");
    	SubToolBarManager.getInstance().showSubToolBar(activity,mallType,contentNo);
    	activity.findViewById(R.id.main_page_layout).setVisibility(View.GONE);
    	activity.findViewById(R.id.frameSub).setVisibility(View.VISIBLE);
    	viewGroup.addView(mCurrentBrowser.getView());
		((Intro)activity).detachPager();
		
		AdsSearchManager.getInstance().saveSearchKeyword(activity);
		
		GnbToSubAnimation.move(getGnbTop());
	}
	
	/**
	 * Loads url after Defines.httpTrans rewriting, keeping the original when that gives null, then
	 * closes an open left menu if its last touch ended over a second ago and sends a side-menu
	 * click event.
	 */
	public synchronized void loadUrl(String url) {
		String transed = Defines.httpTrans(url);
		loadUrl(transed!=null?transed:url,null);
		
		if(LeftMenu.lastTouchUpTime+1000<System.currentTimeMillis() && OpenMenuManager.getInstance().isOpenLeft()) {
			OpenMenuManager.getInstance().hideLeftMenu();
	    	GATracker.getInstance();
	    	GATracker.sendClickEvent("side_menu_click", "side_menu_click");
		}
	}	
	
    public synchronized void loadUrl(String url,Map<String, String> addHeaders) {
    	if (url.startsWith("app://")) {
    		HBSchemeManager.getInstance().openHybridScheme(null,url,activity);
    	} else {
	    	try {
	    		
	    		// Opening the today-product or delivery preload URL while a search fragment is
	    		// open ends search mode first.
	    		if(PreloadData.getInstance().getUrl("todayProduct")!=null
		    		&&(PreloadData.getInstance().getUrl("todayProduct").equals(url) || url.equals(PreloadData.getInstance().getUrl("delivery")))
		    		&&SearchManager.getInstance().isSearchFragmentOpen()){
		    		SearchManager.getInstance().finishSearchMode();
		    	}
	    		
	    		ABTest.PlanExpInfo planExpInfo = ABTest.getPlanExp(url);
	    		
	    		if(planExpInfo!=null) {

	    			String displayExpName = planExpInfo.expName+"_"+planExpInfo.variation;
	    			
	    			// For a non-winning experiment when the current stamp has a via URL, the stamp
	    			// gets the experiment URL and name expName_variation, is saved for that URL,
	    			// and the name is stored for backOfViewStack.
	    			if(!planExpInfo.isWinner && GALastStampManager.getInstance().getCurrentStamp().getVialUrl()!=null) {
	    			
		    			GALastStampManager.getInstance().getCurrentStamp().setVialUrl(planExpInfo.newUrl);
		    			
		    			GALastStampManager.getInstance().getCurrentStamp().setAbTest3(displayExpName);
		    			
		    			GATracker.getInstance();
		    			GATracker.saveViaUrlHttp(planExpInfo.newUrl,GALastStampManager.getInstance().getCurrentStamp().copy());
		    				
		    			setPlanTestNameForurlAtAbTest3(planExpInfo.newUrl,displayExpName);
					}
	    			loadUrl(activity,planExpInfo.newUrl,addHeaders);
	    		}
	    		else {
	    			loadUrl(activity,url,addHeaders);
	    		}
	    	} 
	    	catch(Exception e) {	
	    		Trace.e("Shop-HBComponentManager", e);
	    	}	    		
		} 
	}
    
	/**
	 * Chooses where a URL opens: with no sub browser a first one is made; a product URL gets a new
	 * stacked browser while fewer than 7 exist; otherwise the top browser loads it with
	 * nativePending set. The activity argument is only logged; the stored activity supplies the
	 * views.
	 */
	public synchronized void loadUrl(Activity activity,String url,Map<String, String> addHeaders) {
		Trace.d("Shop-HBComponentManager", "loadUrl: "+url+" activity: "+activity);
		
		String targetURL = url;
		try {
			int newBroserNo;

			newBroserNo = -1;
			
			boolean nativePending = false;
	        HBBrowser subBrowser = mapBrowser.get(-getSubBroswerCount());
	        if (subBrowser == null && newBroserNo == -1) {
	        	toSubBrowser(targetURL,addHeaders);
	        } else if (subBrowser !=null && newBroserNo == -1) {
	        	if(Defines.isProductUrl(url)&&getSubBroswerCount() < 7)
	        		toSubBrowserMore(targetURL,addHeaders);
	        	else{
	        		nativePending = true;
	        		subBrowser.loadUrl(targetURL,addHeaders);
	        		GnbToSubAnimation.move(getGnbTop());
	        	}
	        	
	        } else if (subBrowser !=null && newBroserNo == 0) {
	        	toMain();
	        }
	        
	        // Without a native view, forward items are pruned; with one, it is removed, with
	        // pending display when the top browser was reused.
	        if(mCurrentNativeStackItem==null) removeForwardNativeStack();
	        if(mCurrentNativeStackItem!=null) removeView(mCurrentNativeStackItem,nativePending);
	        
        	hideProductOption();
		} catch (Exception e) {
			Trace.e("Shop-HBComponentManager", "Fail to loadUrl: "+url+" activity: "+activity+e.getMessage(), e);
		}
    }    
	
	/**
	 * Strips every javascript: occurrence, wraps the script in try/catch behind one javascript:
	 * prefix so script errors stay in the page, and sends it to the top browser; a null script or
	 * missing browser only logs.
	 */
	public void loadScript(String script) {
		Trace.d("Shop-HBComponentManager", "loadScript: "+script);
		if(script==null) {
			Trace.e("Shop-HBComponentManager", "Fail to load script because of script is null.");
			return;
		} else {
			HBBrowser browser = mCurrentBrowser;
			if (browser == null) {
				Trace.e("Shop-HBComponentManager", "Fail to load script because of browser is null.");
			} else {
				String targetScript = script.replaceAll("javascript:", "");
				browser.loadScript(
					    "javascript:" + 
					    "try{" 
					    	    + targetScript+
						 "}catch(e){};");					
			}
		}
	}
	
	/**
	 * Destroys and drops every sub browser and forgets the A/B names; mCurrentBrowser and the
	 * native stack are left as they are.
	 */
	public void releaseBrowser() {		
		if(mapBrowser != null) {
			for (Object key : mapBrowser.keySet().toArray()) {
				HBBrowser browser = mapBrowser.get(key);
				
				if (browser != null) {
					browser.destory();
				}
			}
			mapBrowser.clear();
		}
		planTestNameForUrlAtAbTest3.clear();
	}
	
    /**
     * Asks each sub browser's WebView to free memory; no browser is removed.
     */
    public void freeMemory() {
		if(mapBrowser != null) {
			for (Object key : mapBrowser.keySet().toArray()) {
				HBBrowser hbBrowser = mapBrowser.get(key);
				
				if (hbBrowser != null) {
					WebView webView = hbBrowser.getWebView();
					if (webView != null)
						webView.freeMemory();
				}
			}
		}
    }

	/**
	 * Sets the shared GNB height to the application's dp96 value.
	 */
	public void setGnbType() {
		GnbMode.GNB_HEIGHT = Mobile11stApplication.dp96;
	}	
    
	public View getGnbTop() {
		return gnbTop;
	}
	
	public String getGnbTopMode() {
		return ((GnbTop)gnbTop).getMode();
	}
	
	public void setGnbTopMode(String mode,String mallTitle,String categoryNo) {
		((GnbTop)gnbTop).setMode(mode,mallTitle,categoryNo);
	}
	
	/**
	 * Top navigation bar set by setGnbTop; the top-bar methods cast it to GnbTop, so it must be a
	 * GnbTop and set before they run.
	 */
	View gnbTop;
	
	public void setGnbTop(View gnbTop) {
		this.gnbTop = gnbTop;
	}

	public void setGnbTopMagazineTitle(String title) {
		((GnbTop)gnbTop).setMagazineTitle(title);
	}

	public void gnbTopClearAdSearch() {
		((GnbTop)gnbTop).clearAdSearch();		
	}
	
	public void gnbTopShowAdSearch(String text,JSONObject adSearchData) {
		((GnbTop)gnbTop).showAdSearch(text,adSearchData);		
	}
  
	public void gnbTopUpdateUIForExceptinalUI(String url) {
		((GnbTop)gnbTop).updateUIForExceptinalUI(url);
	}
	
	public void showGnb() {
		getGnbTop().setVisibility(View.VISIBLE);
	}

	public void hideGnb() {
		getGnbTop().setVisibility(View.GONE);
	}
	
	/**
	 * Parses an intent URI, limits it to browsable activities and clears any explicit component
	 * and selector so only implicit resolution applies. A resolving activity is started; otherwise
	 * an intent: URI opens the market page for the intent's package. Returns false only when the
	 * URI fails to parse.
	 */
	public boolean startAppIntent(Activity activity, String intentUri) {
        boolean reVal = true;
        try {
        	Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	intent.setComponent(null);
        	// Intent.setSelector exists from API 15.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        		intent.setSelector(null);
        	}
			List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			boolean packageAvailable = false;
			
			if ( list == null ) {
				packageAvailable = false;
			} else if ( list.isEmpty() ) {
				packageAvailable = false;
			} else {
				packageAvailable = true;
			}
			
			if (packageAvailable) {
				activity.startActivity(intent);
			}
			else if (intent != null && intentUri.startsWith("intent:")){
				String appPackageName = intent.getPackage();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				reVal = true;
			}
		} catch (URISyntaxException e) {
			Trace.e("Shop-HBComponentManager", e);
			reVal = false;
		} 
        return reVal;
    }
	
	/**
	 * Dispatches by form, first match wins: a URL ending .apk, video paths, the app store prefix
	 * on API 19+, http via loadUrl, tel: to the dialer, and anything else to HBSchemeManager, then
	 * startAppIntent if it declines. Does nothing when StringUtils.isEmpty accepts url.
	 */
	public void loadUri(String url) {
		Activity mActivity = this.activity;
		if (!StringUtils.isEmpty(url)) {
			// String.valueOf turns a null path into the text null, and lower-casing lets suffixes
			// match any case; checking the path keeps query strings out of the match.
			String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.US);
			if(url.endsWith(".apk")) {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			else if(path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".3gp") || path.endsWith(".ts") || path.endsWith(".webm")||path.endsWith(".mkv")){
				try {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					mActivity.startActivity(intent);
				} catch (Exception e) {
					Trace.e("Shop-HBComponentManager", "Fail to play video."+e.toString(), e);
				}
			}
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.startsWith("http://appstore.example")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
			}
			else if(url.startsWith("http")){
				HBComponentManager.getInstance().loadUrl(url);
			}
			else if(url.startsWith("tel:")){
				TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        	    // Devices without phone support get a toast instead of the dialer; a missing
        	    // dialer app also ends in that toast.
        	    if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	    	Toast.makeText(mActivity, R.string.toast_phone_is_not_support, Toast.LENGTH_SHORT).show();
        	    }
        	    else{
	                try{
	                    Intent intnetCall = new Intent(Intent.ACTION_DIAL);     
	                    intnetCall.setData(Uri.parse(url));
	                    mActivity.startActivity(intnetCall); 
	                }
	                catch(ActivityNotFoundException e){
	                	Toast.makeText(mActivity, R.string.toast_phone_is_not_support, Toast.LENGTH_SHORT).show();
	                	Trace.e("Shop-HBComponentManager",e);
	                }
        	    }
			}
			else {
				if(!HBSchemeManager.getInstance().openHybridScheme(null,url,mActivity)){
					HBComponentManager.getInstance().startAppIntent(getActivity(), url);
				}
			}
		}
	}	

	/**
	 * Re-requests the visible native view's current URL, else reloads the top browser.
	 */
	public void refresh(){
		if(mCurrentNativeStackItem != null){
			mCurrentNativeStackItem.fragment.showIndicator();
			mCurrentNativeStackItem.fragment.requestUpdate(mCurrentNativeStackItem.fragment.getStatus().curUrl,1);
		}
		else {
			mCurrentBrowser.reload();
		}
	}

	
	/**
	 * Finds the product option drawer in Intro and hides it; any exception, such as a missing
	 * view, is logged and ignored.
	 */
	public void hideProductOption() {
		try {
			((ProductOptionDrawer)Intro.instance.findViewById(R.id.optionview)).hide();
		} catch (Exception e) {
	    	Trace.e(e);
		}
	}
		
	public boolean isCurrentDepartmentFragment() {
		return false;
	}	
	
	public boolean isCurrentSearchFragment() {
		return getCurrentNativeViewItem() !=null && getCurrentNativeViewItem().fragment instanceof SearchFragment;
	}
}
