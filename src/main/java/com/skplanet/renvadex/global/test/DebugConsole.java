/*
 * Draws a translucent text overlay on the current activity's window and refreshes it with
 * analytics and navigation state while debugging. Other code pushes values in through the setters
 * and add methods: the GA screen, the Log 2.0 page id, recent events and product names. resume()
 * attaches the overlay and schedules the shared PrintRunnable. Each run of it rebuilds the whole
 * text from those fields and from tracker and browser singletons, then reschedules itself every
 * 200 ms. pause() and destroy() cancel that loop, and destroy() also detaches the view.
 */
package com.skplanet.renvadex.global.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.ecommerce.Product;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.GALastStamp;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class DebugConsole {

	/**
	 * Loaded only when the singleton is first created, from the INT_DEBUG_CONSOLE preference,
	 * where only the value 1 turns it on; pause() and resume() do nothing while it is false.
	 */
	public static boolean isOn = false;

	private static DebugConsole instance = null;
	/**
	 * The instance is created once, but its activity is replaced on every call, so resume() can
	 * tell when the overlay still belongs to an older activity.
	 */
	public static DebugConsole getInstance(Activity activity) {
		if(instance == null) {
			Trace.i("DebugConsole", "DebugConsole.getInstance()");
			instance = new DebugConsole(activity);
			int debugConsoleOn = UtilSharedPreferences.getInt(activity, "INT_DEBUG_CONSOLE", 0);
			
			if(debugConsoleOn == 1) {
				isOn = true;
			} else {
				isOn = false;
			}
		}
		
		instance.activity = activity;
		
		return instance;
	}

	Activity activity = null;
	TextView console = null;
	
	String screen = "";
	
	String pageId = "";
	String pageIdColumns = "";
	List<String> events = new ArrayList<String>();
	List<String> log20events = new ArrayList<String>();
	long lastLog20eventsAddTime = -1;
	
	String productClick = null;
	String productDetail = null;
	
	public static long firstMem = -1;
	
	public void setGaScreen(String ga_screen) {
		this.screen = ga_screen;
	}
	
	public void setPageId(String pageId) {
		this.pageId = pageId;
		// Clears the columns so that a new page id never shows the previous page's columns;
		// setPageIdColumn must therefore be called after setPageId.
		pageIdColumns = null;
	}
	public void setPageIdColumn(String pageIdColumns) {
		this.pageIdColumns = pageIdColumns;
	}
	
	public void addEvent(String action, String label) {
		
		String str = action + " / " + label;
		
		// Cuts long entries to 60 characters: a 70-character string keeps its first 57 characters
		// plus "...".
		if(str.length() > 60) {
			str = str.substring(0, 57) + "...";
		}
		
		events.add(str);
		
		// Keeps only the five most recent events, dropping the oldest first.
		if(events.size() > 5) {
			events.remove(0);
		}
	}
	
	public void addLog20Event(String str) {
		// Groups events into bursts. The list is cleared only when more than a second has passed
		// since the previous add. Adds at 0, 500 and 1400 ms are all kept, because each gap is
		// under 1000 ms; a later add at 2600 ms clears the list and leaves only itself.
		if(System.currentTimeMillis() - lastLog20eventsAddTime > 1000) {
			log20events.clear();
		}

		lastLog20eventsAddTime = System.currentTimeMillis();
		log20events.add(str);
	}
	
	public void setProductClick(String nm) {
		productClick = nm;
	}
	public void setProductDetail(String nm) {
		productDetail = nm;
	}
	
	
	/**
	 * One shared runnable instance, so removeCallbacks can cancel whatever postDelayed scheduled.
	 */
	PrintRunnable runable = new PrintRunnable();
	
	public DebugConsole(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 디버깅 콘솔 텍스트.
	 */
	public void createDebugConsoleView(Activity activity) {
		// Converts 400 dp to pixels for the overlay height; the width of -1 fills the parent and
		// the gravity pins the overlay to the bottom.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, activity.getResources().getDisplayMetrics());
		FrameLayout decorView = (FrameLayout)activity.getWindow().getDecorView();

		console = new TextView( activity );
		decorView.addView(console, new FrameLayout.LayoutParams(-1, dp, Gravity.RIGHT | Gravity.BOTTOM));
		console.setPadding(20, 20, 20, 20);
		console.setTextColor(Color.WHITE);
		console.setTextSize(10);
		console.setBackgroundColor(Color.argb(136, 0, 0, 0));
		
		// Resets the traffic baseline, so byte counts start again from this view's first refresh.
		runable.initData();
	}
	
	public void pause() {
		if(isOn == true) {
			console.removeCallbacks(runable);
		}
	}
	
	public void destroy() {
		Trace.i("DebugConsole", "DebugConsole.destroy()");
		
		if(console != null) {
			console.removeCallbacks(runable);
			if (console.getParent() != null) {
			      ((ViewGroup) console.getParent()).removeView(console);
			}
			console = null;
		}
	}


	public void resume() {
		Trace.i("DebugConsole", "DebugConsole.resume()");
		if(isOn == true) {
			// A console created for another activity is torn down and rebuilt on the current one.
			if(console != null && console.getContext() != activity) {
				destroy();
			}
			if(console == null) {
				createDebugConsoleView(activity);
				Trace.i("DebugConsole", "DebugConsole.createDebugConsoleView()");
			}
			// The first refresh waits one second; after that, run() reposts itself every 200 ms.
			console.postDelayed(runable, 1000);
		}
	}
	
	public class PrintRunnable implements Runnable {
		long mStartRX = -1;
		long mStartTX = -1;
		int UID;
		
		public void initData() {
			mStartRX = -1;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void run() {
			
			// On the first run after initData, looks up the uid of the package named below and
			// records its received and sent byte totals as the baseline. If no installed package
			// matches, UID keeps its earlier value, which starts at 0.
			if(mStartRX == -1) {
				PackageManager pm =  activity.getPackageManager();
				List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
				for(ApplicationInfo app : apps) {
					if(app.packageName.equals("com.renvadex")) {
						UID = app.uid;
						break;
					}
				}
				mStartRX = TrafficStats.getUidRxBytes(UID);
				mStartTX = TrafficStats.getUidTxBytes(UID);
			}
			
			long mRX = 0L;
			long mTX = 0L;
			
			// Bytes received and sent since the baseline was taken.
			mRX = TrafficStats.getUidRxBytes(UID)- mStartRX;
			mTX = TrafficStats.getUidTxBytes(UID) - mStartTX;
			String con = "";
			
			try {
				
				// Picks the URL source in this order: the popup browser if it is showing, then the
				// top native stack item, then the current browser, and otherwise the main fragment
				// of the pager's current page.
				if(SPopupBrowserManager.getInstance().isShowing()) {
					con += "현재 URL(팝업) " + SPopupBrowserManager.getInstance().getBrowser().getCurrentUrl() + "\n";
				} else {
					HBComponentManager.NativeStackItem cn = HBComponentManager.getInstance().getCurrentNativeViewItem();
					if(cn == null) {
						if(HBComponentManager.getInstance().getCurrentBrowser() == null) {
							MainNativeFragment mn = (MainNativeFragment) MainNativeFragment.getMainFragment(Intro.instance.getCurrentPagerItemIndex());
							con += "현재 URL " + mn.getStatus().curUrl + "\n";
						} else {
							con += "현재 URL " + HBComponentManager.getInstance().getCurrentBrowser().getUrl() + "\n";
						}
					} else {
						// Native item URLs are shown UTF-8 decoded.
						con += "현재 URL(네이티브) " + URLDecoder.decode(HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getStatus().curUrl,"utf-8") + "\n";
					}
						
					
				}
				
				con += "\n";
				
			} catch(Exception e) {
				// A failure here only drops the URL section; the rest of the text is still built.
				Trace.e(e);
			}
			
			
			con += "GA 화면------------------------------------------------\n";
			con += screen + "\n";
			con += "LOG 2.0 pageId------------------------------------------------\n";
			con += (pageId);
			// The " with columns" suffix is shown only when the columns are neither null nor
			// empty.
			if(pageIdColumns != null && !"".equals(pageIdColumns)) {
				con += " with " + pageIdColumns;	
			}
			con += "\n";
			
			con += "GA Events(최근5개)------------------------------------------------\n";
			for(int i=0; i<events.size(); i++) {
				con += events.get(i) + "\n";
			}
			con += "\n";
			
			con += "Log20 Event(최근1초간 로그)----------------------------------------------------------------\n";
			for(int i=0; i<log20events.size(); i++) {
				// Each Log 2.0 entry is followed by a blank line.
				con += log20events.get(i) + "\n\n";
			}
			con += "\n";

			GALastStampManager.getInstance().getCurrentStamp();
			
			GALastStamp gas = null;
			
			if(screen != null && screen.contains("product/getProductDetail")) {
				// Prefixes a scheme so that Uri.parse can read the query. For example, a screen of
				// "host/product/getProductDetail?prdNo=123" gives prdNo "123", and the stamp is
				// then looked up for that product.
				Uri uri = Uri.parse("http://" + screen);
				con += "GA Stamp(현재상품)----------------\n";
				gas = GALastStampManager.getInstance().getStampFor(uri.getQueryParameter("prdNo"));
			} else {
				con += "GA Stamp(current)----------------\n";
				gas = GALastStampManager.getInstance().getCurrentStamp();
			}
			// A product opened without a tracked tap (e.g. from a link) has no stamp: nothing to list.
			if(gas == null) gas = new GALastStamp();
			
			if(gas.getFromContent() != null) {
				con += " " + gas.getFromContent();
			}
			if(gas.getFromCell() != null) {
				con += " " + gas.getFromCell();
			}
			if(gas.getAddInfo1() != null) {
				con += " 부가1: " + gas.getAddInfo1();
			}
			if(gas.getAddInfo2() != null) {
				con += " 부가2: " + gas.getAddInfo2();
			}
			if(gas.getAddInfo3() != null) {
				con += " 부가3: " + gas.getAddInfo3();
			}
			if(gas.getSellerNo() != null) {
				con += " 셀러: " + gas.getSellerNo();
			}
			if(gas.getCategory1() != null) {
				con += " 대카: " + gas.getCategory1();
			}
			if(gas.getCategory2() != null) {
				con += " 중카: " + gas.getCategory2();
			}
			if(gas.getCategory3() != null) {
				con += " 소카: " + gas.getCategory3();
			}
			if(gas.getCategory4() != null) {
				con += " 세카: " + gas.getCategory4();
			}
			if(gas.getKeyword() != null) {
				con += " 키워드:" + gas.getKeyword();
			}
			if(gas.getReKeyword() != null) {
				con += " 재검색어:" + gas.getReKeyword();
			}
			if(gas.getSortCd() != null) {
				con += " 정렬:" + gas.getSortCd();
			}
			if(gas.getSameProduct() != null) {
				con += " 같은상품:" + gas.getSameProduct();
			}
			if(gas.getCategoryNo() != null) {
				con += " 카테고리:" + gas.getCategoryNo();
			}
			if(gas.getBrand() != null) {
				con += " 브랜드:" + gas.getBrand() ;
			}
			if(gas.getPartner() != null) {
				con += " 파트너:" + gas.getPartner();
			}
			if(gas.getAttrribute() != null) {
				con += " 속성:" + gas.getAttrribute();
			}
			if(gas.getMaxCost() != null) {
				con += " 최대가격:" + gas.getMaxCost();
			}
			if(gas.getMinCost() != null) {
				con += " 최소가격:" + gas.getMinCost();
			}
			if(gas.getInResultKeyword() != null) {
				con += " 결과내검색:" + gas.getInResultKeyword();
			}
			if(gas.getSearchDetailCheck() != null) {
				con += " 상세체크:" + gas.getSearchDetailCheck();
			}
			// The rake position is shown only when it is not -1, which this code treats as unset.
			if(gas.getRakePosition() != -1) {
				con += " Rake포지션:" + gas.getRakePosition();
			}
			
			if(gas.getAbTest() != null) {
				con += " ABTest:" + gas.getAbTest();
			}
			if(gas.getAbTest2() != null) {
				con += " ABTest2:" + gas.getAbTest2();
			}
			if(gas.getAbTest3() != null) {
				con += " ABTest3:" + gas.getAbTest3();
			}
			if(gas.getAbTest4() != null) {
				con += " ABTest4:" + gas.getAbTest4();
			}
			if(gas.getAbTest5() != null) {
				con += " ABTest5:" + gas.getAbTest5();
			}
			
			// These two A/B values come from static fields on GATracker, not from the stamp.
			if(GATracker.abtestValueForUser != null) {
				con += " ABTest(U):" + GATracker.abtestValueForUser;
			}
			if(GATracker.abtestValueForSession != null) {
				con += " ABTest(S):" + GATracker.abtestValueForSession;
			}
			if(gas.getVialUrl() != null) {
				con += " viaUrl:" + gas.getVialUrl();
			}
			if(gas.getJustBeforeKeyword() != null) {
				con += " 직전검색어:" + gas.getJustBeforeKeyword();
			}
			if(gas.getShorkingDeal() != null) {
				con += " SD:" + gas.getShorkingDeal();
			}
			if(gas.getNowDelivery() != null) {
				con += " NowD:" + gas.getNowDelivery();
			}
			if(gas.getProductType() != null) {
				con += " 상품타입:" + gas.getProductType();
			}
			if(gas.getRetail() != null) {
				con += " retail:" + gas.getRetail();
			}
			if(gas.getSmartOption() != null) {
				con += " 스마트옵:" + gas.getSmartOption();
			}
			if(gas.getContentKey() != null) {
				con += " 컨텐츠키:" + gas.getContentKey();
			}
			if (gas.getAppArea() != null) {
				con += " appArea:" + gas.getAppArea();
			}
			if (gas.getSubIndex() != null) {
				con += " subIndex:" + gas.getSubIndex();
			}
			if (gas.getSeg() != null) {
				con += " 세그:" + gas.getSeg();
			}
			

			
			con += "\n";
			
			con += "GA PRODUCT IMP----------------------------------------------------------------\n";
			
			List<Product> list = GATracker.getInstance().getWatingImpressionProduct();
			
			// Shows at most the last 15 waiting impressions. With 20 items, start is 5 and last is
			// 20, so items 5 to 19 are shown; with 8 items, start is 0 and last is clipped from 15
			// to 8.
			int start = 0;
			if(list.size() > 15) {
				start = list.size() - 15;
			}
			int last = start + 15;
			
			if(list.size() < last) {
				last = list.size();
			}
			for(int i=start;i< last; i++) {
				String str = list.get(i).toString();
				
				Map<String, String> m = new HashMap<>();
				
				str = str.replace("{", "");
				str = str.replace("}", "");
				
				// Parses the product's toString form by removing the braces, splitting on commas
				// and then on "=". Keys are trimmed, pieces without a value are skipped, and
				// anything after a second "=" is dropped.
				String[] temp = str.split(",");
				for(int j=0; j<temp.length; j++) {
					String[] d = temp[j].split("=");
					if(d.length > 1) {
						m.put(d[0].trim(), d[1]);
					}
				}
				
				String ab = "";
				if(m.get("cd31") != null) {
					ab = "(" + m.get("cd31") + ")";
				}
				
				// The name is cut to 12 characters; a missing name is printed as "null" by string
				// concatenation.
				String nm = m.get("nm");
				if(nm != null && nm.length() > 12) {
					nm = nm.substring(0, 12);
				}
				
				con += nm + ab + " / ";
			}
			
			con += "\n";
			
			con += "GA PRODUCT CLICK----------------\n";
			// Null product names also print as "null".
			con += productClick + "\n";
			con += "GA PRODUCT Detail----------------\n";
			con += productDetail + "\n";
			
			con += UserAgentManager.getInstance().getUserAgent() + "\n";
			
			CookieManager.getInstance().getCookie(Defines.getDomain());
			
			
			console.setText(con);
			// Reposting here keeps the refresh loop going until pause() or destroy() removes the
			// callback.
			console.postDelayed(runable, 200);
		}
	}
}
