/*
 * Shows one web page per pager position in a pull-to-refresh web view, keeping every such view in
 * static maps keyed by its start URL so that a new fragment for the same URL reattaches the
 * existing view instead of building one. loadWebViewCache preloads views. onCreateView either
 * reuses a cached view or creates one, loading it at once only for the first page or once
 * noMorePending is set, and otherwise queuing it in waitingJob. processWaitingJob runs when any
 * page errors, finishes or passes 90% progress; it loads the queue and sets noMorePending.
 * reloadWebView marks cached views dirty so they reload when next attached, and clearWebViewCache
 * destroys them and resets all shared state. The nested clients keep main-page links in the view
 * and pass other http links, media, phone and custom schemes elsewhere.
 */
package com.skplanet.renvadex.global.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.view.CoreWebView;
import com.skplanet.renvadex.global.view.PullToRefreshNestedWebView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import skt.tmall.mobile.hardware.MotionManagerV2;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.Trace;

public class MainWebViewFragment extends MainFragment {
	
	/**
	 * Starts false and is set by processWaitingJob; once true, newly created views load
	 * immediately instead of being queued. Only clearWebViewCache resets it.
	 */
	static boolean noMorePending = false;

	
	 /**
	  * Every web view created here, whether preloaded or built in onCreateView, keyed by the start
	  * URL it loads; shared by all fragment instances.
	  */
	 static Map<String,PullToRefreshNestedWebView> m = new HashMap<String,PullToRefreshNestedWebView>();
	 /**
	  * Views created but not yet loaded; each key is also the URL the view will load.
	  */
	 static Map<String,PullToRefreshNestedWebView> waitingJob = new HashMap<String,PullToRefreshNestedWebView>();
	 /**
	  * Cached views whose page must be reloaded the next time onCreateView attaches them.
	  */
	 static Map<String,PullToRefreshNestedWebView> dirty = new HashMap<String,PullToRefreshNestedWebView>();
	 /**
	  * Only whether a URL is present as a key matters: listed URLs are never marked dirty and
	  * ignore pull-to-refresh.
	  */
	 static Map<String,String> unreloadable = new HashMap<String,String>();
	 
	 /**
	  * Holds the class lock while it loads every queued view with its own key and empties the
	  * queue, then sets noMorePending so later views skip the queue. With an empty queue it only
	  * sets the flag.
	  */
	 public static synchronized void processWaitingJob() {
		 
		
		 // Keys are copied first because removing entries while iterating the live key set would
		 // throw ConcurrentModificationException.
		 Object[] keys = waitingJob.keySet().toArray();
		 for(Object k :keys) {
			 waitingJob.get(k).getRefreshableView().loadUrl((String)k);
			 waitingJob.remove(k);
		 }
		 
		 noMorePending = true;
	 }
	
	
	
	/**
	 * 캐시된 WebView를 다시 로딩할 대상으로 표시하고, 현재 화면의 WebView는 바로 다시 로딩한다.
	 * 
	 */
	 public static void reloadWebView()
	 {
		 Object []keys = m.keySet().toArray();
		 for(Object k : keys)
		 {
			 
			 String url = (String)k;
			 CoreWebView w = m.get(k).getRefreshableView();
			// Unreloadable views are still scrolled to the top, just never marked dirty.
			if(unreloadable.get(url)==null)
				 dirty.put(url, m.get(k));
			 w.scrollTo(0, 0);
		
		 }
		 
		  // Pages of fragments in getFragments reload right away and leave the dirty set, so
		  // onCreateView does not load them a second time. Example: cached A, B and C with B held
		  // there gives dirty = {A, C}, and B reloads now.
		  keys = getFragments().keySet().toArray();
		 for(Object k : keys)
		 {
			 if(getFragments().get(k) instanceof MainWebViewFragment)
			 {
				
				 MainWebViewFragment f = (MainWebViewFragment)getFragments().get(k);
				 String url = f.getStartUrl();
				 f.getWebview().getRefreshableView().loadUrl(url);
				 
				 dirty.remove(url);
			 }
		 }
		 
	 }
	 
	 /**
	  * Destroys each cached view and clears the queue, dirty set and exclusions, so the next
	  * onCreateView builds fresh views that queue again until some page finishes.
	  */
	 public static void clearWebViewCache() {
		 Object []keys = m.keySet().toArray();
		 for(Object k : keys)
		 {
			 WebView w = m.get(k).getRefreshableView();
			 RecycleUtil.destroyWebView(w);
		 } 
		 
		 m.clear();
		 waitingJob.clear();
		 unreloadable.clear();
		 dirty.clear();
		 noMorePending=false;
	 }
	 
	
	 
	 /**
	  * Starts loading at once, bypassing the queue, and caches the view so onCreateView for the
	  * same URL reuses it without another load unless it has been marked dirty.
	  */
	 public static void loadWebViewCache(Activity activity, String url) {
		Mobile11stApplication.printTimeStampWithout("loadWebViewCache : " + url);
		
		 PullToRefreshNestedWebView v = new PullToRefreshNestedWebView(activity);
		 
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT); 
			v.setLayoutParams(params);
			v.getRefreshableView().loadUrl(url);
			m.put(url,v);
		 
	 }
	
	/**
	 * Create a new instance of MainWebViewFragment, providing "position" as an
	 * argument.
	 */
	public static MainWebViewFragment newInstance(String identifier,
			int position,String startUrl,boolean isFirst) {
		// isFirst is read back in onCreate.
		MainWebViewFragment f = new MainWebViewFragment();
		// Supply index input as an argument.
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putString("identifier", identifier);
		b.putString("startUrl", startUrl);
		b.putBoolean("isFirst", isFirst);
		f.setArguments(b);
		return f;
	}
	
	
	/**
	 * When true, this fragment's view loads at once even before noMorePending is set.
	 */
	boolean isFirst = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst =  getArguments().getBoolean("isFirst");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Makes shouldOverrideUrlLoading cancel every navigation once the view is gone.
		available = false;
	}
	
	PullToRefreshNestedWebView webview;
	
	boolean available = false;
	
	public PullToRefreshNestedWebView getWebview() {
		return webview;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		
		ViewGroup root = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.main_web_fragment, null); 
		// startUrl is an inherited field; a hit means a preloaded view or one left by an earlier
		// fragment instance.
		webview = m.get(startUrl);
	
		if(webview == null)
		{
			PullToRefreshNestedWebView v = new PullToRefreshNestedWebView(getActivity());
			v.setLayoutParams(params);
			// Without either condition the view is stored unloaded and waits for
			// processWaitingJob.
			if(isFirst || noMorePending)
				v.getRefreshableView().loadUrl(startUrl);
			else
				waitingJob.put(startUrl,v);
			
			m.put(startUrl,v);
			webview = v;
			
		}
		else {
			
			// A view can have only one parent, and addView below would throw IllegalStateException
			// if the cached view were still attached to the previous fragment's root.
			if (webview.getParent() != null) {
		        ViewGroup vg = (ViewGroup) webview.getParent();
		        vg.removeView(webview);
		    }
			
			// A pending reload from reloadWebView is carried out here and cleared so it runs once.
			if(dirty.get(startUrl) != null)
			{
				webview.getRefreshableView().loadUrl(startUrl);
				dirty.remove(startUrl);
			}
		}
		
		webview.getRefreshableView().setPosition(position);
		
		// Fresh clients are set on every attach, since a cached view would otherwise keep
		// callbacks bound to the earlier fragment instance and its fields.
		webview.getRefreshableView().setWebViewClient(new BrowserWebViewClient());
		webview.getRefreshableView().setWebChromeClient(new BrowserWebChromeClient());

		
		int marginLeftRight = 0;
		
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.LEFT | Gravity.TOP);
		l.leftMargin  = marginLeftRight;
		l.rightMargin = marginLeftRight;
		webview.setId(R.id.webview);
		webview.setLayoutParams(l);
		
		root.addView(webview, 0);
		
		// Reloads the start URL with the loading bar hidden; onPageFinished ends the spinner and
		// turns the bar back on. For unreloadable URLs the spinner is ended at once.
		webview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			if(unreloadable.get(MainWebViewFragment.this.startUrl)==null) {
				MainWebViewFragment.this.webview.getRefreshableView().setShowLoadingBarEnable(false);
				MainWebViewFragment.this.webview.getRefreshableView().loadUrl(startUrl);
			}
			else
				MainWebViewFragment.this.webview.onRefreshComplete();
			}
			
		});
		
		
		
		if(isFirst) {
			if(PreloadData.getInstance().getPager()!=null) {
				int realPosition = position%PreloadData.getInstance().getPager().length();	
				
				String ac = PreloadData.getInstance().getPager().optJSONObject(realPosition).optString("ac");
			}
		}
		
		
		// Set only after the view is attached and configured, so navigation is not handled
		// earlier.
		available = true;
		
		setScrollListener();
		
		return root;
		
	}
	

	
	/**
	 * Callbacks for page loads and navigation; they read the enclosing fragment's current webview,
	 * position and startUrl.
	 */
	private class BrowserWebViewClient extends EasyLoginWebClient
	{
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			Trace.e(MainFragment.class.getSimpleName(), "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
			
			Toast.makeText(view.getContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			
			// A failed page also releases the queue, so queued views do not stay unloaded behind
			// it.
			MainWebViewFragment.processWaitingJob(); 
			
			((CoreWebView)view).setStatus(4);
		}
		
		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			Trace.e(MainFragment.class.getSimpleName(), "onTooManyRedirects cancelMsg: " + cancelMsg + " continueMsg: " + continueMsg);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			
			// Any SSL error cancels the load without asking the user.
			handler.cancel();
		}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {

			// Form resubmission is always allowed, with no prompt.
			resend.sendToTarget();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted( view, url, favicon);
			// Each new page clears the consumed back-key marker of this fragment's view.
			MainWebViewFragment.this.webview.getRefreshableView().removeConsumedBackKey();
			
			Mobile11stApplication.printTimeStamp("onPageStarted position = "+position +" url = " + startUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			
			Trace.d(MainFragment.class.getSimpleName(), ""+key+" "+position+"  onPageFinished");
			
			((CoreWebView)view).setStatus(3);
			
			// Ends a pull-to-refresh and restores the loading bar hidden by onRefresh.
			if(webview != null)
			{
				webview.onRefreshComplete();
				webview.getRefreshableView().setShowLoadingBarEnable(true);
			}
			
			MainWebViewFragment.processWaitingJob();
		}
		
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Trace.d(MainFragment.class.getSimpleName(), ""+key+" "+position+"  shouldOverrideUrlLoading url : " + url);

			// Returning true cancels the navigation, which is what happens after onDestroyView.
			if(!available)
				return true;
			
			Activity mActivity = getActivity();
			
			// Tested on the full URL and case-sensitively, unlike the media check that follows.
			if(url.endsWith(".apk"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
				return true;
			}
			
			String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.US);
			if(path.endsWith(".mp4")||
			   path.endsWith(".m3u8")||
			   path.endsWith(".3gp")||
			   path.endsWith(".ts")||
			   path.endsWith(".webm")||
			   path.endsWith(".mkv")) {
				
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					mActivity.startActivity(intent);
				}
				
				catch (Exception e) {
					Trace.e(MainFragment.class.getSimpleName(), "Fail to play video." + e.toString(), e);
				}
				
				return true;
			}
			
			// On API 19 and up, URLs with this one prefix open in an external activity.
			if(Build.VERSION.SDK_INT >= 19)
			{
				if(url.startsWith("http://tsto.re"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mActivity.startActivity(intent);
					
					return true;
				}
			}
			// Also matches https. Every URL with this prefix returns inside this block.
			if(url.startsWith("http"))
			{
				
				
				MotionManagerV2.getInstance(mActivity).stop();
				
				if(url.contains("productAblePostScriptDetail.tmall"))
				{
								
					// Opens the link in a popup browser titled with a fixed review label, with the
					// title shown and no controls.
					String str = "open/{\"url\":\""+url+"\",\"title\":\"리뷰\",\"showTitle\":true,\"controls\":\"\"}";
					HBSchemeManager.getInstance().popupBrowser(str,mActivity);
					Trace.i(MainFragment.class.getSimpleName(), "revie popup loadUrl - " + url);
					return true;
				}
				else {
					// Returning false lets this WebView load main URLs and its own start URL;
					// other http links go to the component manager.
					if(PreloadData.getInstance().isMainUrl(url)||startUrl.equals(url)) {
						Trace.i(MainFragment.class.getSimpleName(), "main browser loadUrl - " + url);
						return false;
						
					}
					else {
						Trace.i(MainFragment.class.getSimpleName(), "sub browser loadUrl - " + url);
						HBComponentManager.getInstance().loadUrl(url);
						return true;
						
					}
				}
				
			
			}
			if(url.startsWith("javascript"))
			{
				// The superclass decides on javascript URLs.
				return super.shouldOverrideUrlLoading(view, url);
			}
			else if(url.startsWith("tel:"))
			{
				TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
				
				// Devices without telephony get a toast instead of the dialer.
				if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				{
					Toast.makeText(mActivity, R.string.telephony_unable_to_dial, Toast.LENGTH_SHORT).show();
				}else {
					try {
						Intent intnetCall = new Intent(Intent.ACTION_DIAL);
						intnetCall.setData(Uri.parse(url));
						mActivity.startActivity(intnetCall);
					} catch (ActivityNotFoundException e) {
						Trace.e(e);
						Toast.makeText(mActivity, R.string.telephony_unable_to_dial, Toast.LENGTH_SHORT).show();
					}
				}
			
				return true;

			} else if(HBSchemeManager.getInstance().openHybridScheme(view, url, mActivity)) {
				return true;
			} 
			else {
				// The final fallback; its result decides whether the WebView still loads the URL.
				return HBComponentManager.getInstance().startAppIntent(MainWebViewFragment.this.getActivity(),url);
			}
		}
	}


	
	
	private class BrowserWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			// Progress above 90 counts as finished: the same status 3 as onPageFinished, and the
			// queue is released early. Example: 95 sets 3, 50 sets 2, and 0 only records the
			// progress.
			if(newProgress > 90) {
				((CoreWebView)view).setStatus(3);
				MainWebViewFragment.processWaitingJob();
			} else if (newProgress > 0) {
				((CoreWebView)view).setStatus(2);
			}
			
			((CoreWebView)view).setProgress(newProgress);
		}
		
		/**
		 * Returning true marks the message as handled after it is logged.
		 */
		public boolean onConsoleMessage(ConsoleMessage cm) {
			
			Trace.v(MainFragment.class.getSimpleName(), "console: " + cm.message() + " -- From line "+ cm.lineNumber() + " of " + cm.sourceId());
			return true;
		}
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			Trace.e(MainFragment.class.getSimpleName(), "onCreateWindow url: " + view.getUrl() + " isUserGesture: " + isUserGesture + " resultMsg: " + resultMsg);

			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
		
		public void onCloseWindow(WebView window) {
			
			Trace.e(MainFragment.class.getSimpleName(), "onCloseWindow");
			
			super.onCloseWindow(window);
		}
		
		/**
		 * Returning true means the WebView shows no dialog of its own, so this dialog must answer
		 * the JsResult: OK confirms it and a cancel cancels it. The dialog is shown through
		 * Intro.instance.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					
			AlertUtil alert = new AlertUtil(view.getContext(), message);
			
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					
					try{
						result.cancel();
					}catch(Exception e){
						Trace.e(e);
					}
					
				}
			});
			
			alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					result.confirm();
				}
			});
			
			alert.setCancelable(true);
			alert.show(Intro.instance);
			
			return true;
		}
		
		/**
		 * Same pattern as onJsAlert, with an explicit cancel button that also answers the
		 * JsResult.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			
			AlertUtil alert = new AlertUtil(view.getContext(), message);
			
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try{
						result.cancel();
					}catch(Exception e){
						Trace.e(e);
					}
				}
			});
			
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			
			alert.setCancelable(true);
			alert.show(Intro.instance);
			
			return true;
		}
	}
	

	@Override
	public int getScrollY() {
		// Returns 0 until onCreateView has created the view.
		return webview!=null? webview.getRefreshableView().getScrollY() : 0;
	}

	
	@Override
	public void toTop() {
		if(webview != null) {
			// Restores the top padding of dp96 before scrolling, then resets the GNB position.
			webview.getRefreshableView().setPadding(0, Mobile11stApplication.dp96, 0, 0);
			webview.getRefreshableView().scrollTo(0, 0);
			Intro.instance.setGnbY(0);
		}
	}
	
	/**
	 * Needs onCreateView to have run, since webview is dereferenced without a check.
	 */
	public void addConsumedBackKey() {
		webview.getRefreshableView().addConsumedBackKey();
	}
	
	public void removeConsumedBackKey() {
		webview.getRefreshableView().removeConsumedBackKey();
	}
	
	/**
	 * Any exception, including a null webview, is logged and reported as false.
	 */
	public boolean consumeBackKeyIfHas() {
		boolean ret = false;
		
		try{
			ret = webview.getRefreshableView().consumeBackKeyIfHas();
		}catch(Exception e){
			Trace.e(e);
		}
		
		return ret;
	}
	int prevFirstVisibleItemY = -1;
	
	
	public void setScrollListener() {
		
	}

	@Override
	public void gnbYisThis(int y) {
		
	}


}
