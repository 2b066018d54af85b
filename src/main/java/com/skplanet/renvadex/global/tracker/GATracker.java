/*
 * Sends the app's analytics hits to Google Analytics, and uses the same user actions to drive
 * A/B-test, Log20, Rake and recommendation-log calls. Static entry points lazily get one shared
 * GATracker, whose Tracker is built on first use once init has supplied a Context. Screen views
 * set the shared screen state: they normalise the view name into lastScreenName, rebuild the
 * per-screen dimension map that later clicks copy, flush queued product impressions into the hit,
 * snapshot entry stamps per product number and set the current stamp's source content. Click,
 * commerce and JSON-driven events then combine that state with member dimensions and A/B-test keys
 * drawn from the session, the user and the current or per-product stamp.
 */
package com.skplanet.renvadex.global.tracker;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.ABTestCondition;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.fragment.MainNativeStatus;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.test.DebugConsole;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.util.NameValue;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;

/**
 * Most state is static, so every caller shares one screen context. The impression queues are
 * instance fields, but they are only reached through getInstance(), so in practice they are shared
 * too.
 */
public class GATracker {

	/**
	 * Lazily created by getInstance(). There is no locking, so two threads calling it at the same
	 * moment could each build one.
	 */
	private static GATracker instance = null;
	/**
	 * Context used for the GoogleAnalytics instance, for debug toasts and for the AB seed. While
	 * it is null, getDefaultTracker() keeps returning null and most senders skip their hit.
	 */
	private static Context mContext = null;

	/**
	 * Built once by getDefaultTracker() and reused for every hit.
	 */
	Tracker mTracker;

	/**
	 * Normalised name of the most recent screen view. sendClickEvent reads it to decide whether
	 * dimension 10 carries the keyword being edited.
	 */
	private static String lastScreenName;

	/**
	 * Keyword currently in the search box. It is sent as dimension 10 only while lastScreenName
	 * contains the search-input screen marker.
	 */
	private static String currentEditingKeyword;

	/**
	 * Extra gate for debug toasts. Toasts in the screen, click, referrer and JSON paths appear
	 * only when Trace.isDebug and this flag are both true.
	 */
	private static boolean showToast = false;
	/**
	 * Set by setJustInstalled. It adds dimension 19 = "Y" to referrer events and to the next
	 * screen view, and sendScreenView clears it once that screen hit has gone out.
	 */
	static boolean lastJustInstalled = false;

    /**
     * A/B values for the session and the user. They are sent whole as custom dimensions, while
     * A/B-test keys use only the text before the first "//".
     */
    public static String abtestValueForSession;
    public static String abtestValueForUser;

	/**
	 * Push type codes. Each is matched by index against pushMsgName; both arrays hold 23 entries,
	 * so entry i of one pairs with entry i of the other.
	 */
	private static final String[] pushMsgType = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "50", "35", "40" };

	/**
	 * Campaign medium labels for push referrers, kept in the same order as pushMsgType. Reordering
	 * either array breaks the pairing.
	 */
	private static final String[] pushMsgName = { "앱푸시_마케팅", "앱푸시_배송시작", "앱푸시_구매확정", "앱푸시_상품Q&A", "앱푸시_모바일댓글상담",
		"앱푸시_특별한혜택", "앱푸시_구매등급", "앱푸시_생일자", "앱푸시_주문완료", "앱푸시_주문취소", "앱푸시_주문취소",
									"앱푸시_소멸예정혜택", "앱푸시_무통장입금안내", "앱푸시_무통장,편의점결제완료", "앱푸시_편의점입금안내", "앱푸시_은행변경",
									"앱푸시_해외쇼핑발송준비", "앱푸시_해외쇼핑물류센터이동", "앱푸시_해외쇼핑발송완료", "앱푸시_클레임접수", "앱푸시_마케팅", "포인트플러스", "11톡" };

	/**
	 * Last XSITE value given to the referrer event, or "unknown" when that event had no campaign
	 * source.
	 */
	public static String xsite = null;
	public static String xsiteDetail = null;

	// 검색시 사람이 직접 타이핑한 키워드 목록
	private static String justBeforeTypingKeyword = null;
	/**
	 * justBeforeTypingKeyword and nowTypingKeyword form a two-slot history: each
	 * addUserTypingKeyword call moves the current keyword into the previous slot.
	 */
	private static String nowTypingKeyword = null;

	/**
	 * Action of the most recent click event, recorded after the related-keyword rename and even
	 * when no tracker exists.
	 */
	public static String lastAction = null;

	/**
	 * Impressions waiting for the next screen view, held in parallel lists where index i of each
	 * list describes the same product. addProductImpression appends to all of them together, and
	 * sendScreenView reads and clears them.
	 */
	List<Product> watingImpressionProduct = new ArrayList<Product>();
	List<String> watingImpressionProductListName = new ArrayList<String>();

	/**
	 * Product numbers queued beside watingImpressionProduct. sendScreenView clears this list, but
	 * nothing in this class reads it.
	 */
	List<String> watingImpressionPrdNo = new ArrayList<String>();
	/**
	 * Product numbers and channels queued for the recommendation view log. Only
	 * flushColloseoViewLog empties them; sendScreenView does not.
	 */
	List<String> watingImpressionColloseoPrdNo = new ArrayList<String>();
	List<String> watingImpressionColloseoChannel = new ArrayList<String>();

	/**
	 * Dimensions for the current screen, keyed by index. sendScreenView clears and refills the
	 * map, setters in this class add to it, and sendClickEvent copies every entry into each click.
	 * A value set before a screen view is therefore lost when that screen view runs.
	 */
	static Map<Integer, String> currentCustomDimentionForScreen = new HashMap<Integer, String>();

    /**
     * Category value (c3) remembered per normalised view name, so a later view of the same screen
     * without c3 still sends dimension 9.
     */
    static Map<String, String> sctgrNoByScreenName = new HashMap<String, String>();

    /**
     * Entry stamps keyed by http URL with the auto parameters removed. Product-detail screens use
     * them to credit the page a product was opened from; redirects get an alias entry under the
     * redirect URL.
     */
    static Map<String, GALastStamp> stampsByViaurl = new HashMap<String, GALastStamp>();

    /**
     * Test id per screen name. The mini-mall branch of sendScreenView looks it up by the seller or
     * store homepage URL parameter.
     */
    static Map<String, String> minimallTestId = new HashMap<String, String>();

    /**
     * Must be called before any hit is sent, because the tracker cannot be created without this
     * Context.
     */
    public static void init(Context context) {
		mContext = context;
	}

	public static GATracker getInstance() {
		if (instance == null) {
			instance = new GATracker();
		}
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls build only one Tracker. It returns null until
	 * init has run, and every sender has to allow for that.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null && mContext != null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
	        // The local dispatch period is in seconds: hits go out after about 1 second in debug
	        // builds and are batched for up to 100 seconds otherwise.
	        if(Trace.isDebug) {
				analytics.setLocalDispatchPeriod(1);
		    } else {
				analytics.setLocalDispatchPeriod(100);
		    } // end if

            if(Trace.isDebug) {
				mTracker = analytics.newTracker("UA-XXXXXXXX-X");
		    } else {
				mTracker = analytics.newTracker("UA-XXXXXXXX-X");
			} // end if

            // Lets Google Analytics collect the advertising id with each hit.
            mTracker.enableAdvertisingIdCollection(true);

        } // end if

		return mTracker;
	}

	/**
	 * Turns a push open into a referrer event. Source is fixed, medium comes from the push type,
	 * and campaign name is the message id plus the title.
	 */
	public static void setPushReferrer(String landingUrl, String type, String title, String msgId) throws Exception {

		// Used as the medium when the type matches no code, including when type is null, because
		// equals(null) is false.
		String utm_medium = "앱푸시_마케팅";

		// Linear search that stops at the first match. For example, type "35" matches index 21 and
		// takes the label stored at pushMsgName[21].
		for (int i = 0; i < pushMsgType.length; i++) {
			if (pushMsgType[i].equals(type)) {
				utm_medium = pushMsgName[i];
				break;
			}
		}

		// Any "=" or "&" is removed from the title so it cannot split the utm query built later. A
		// null title is concatenated as the text "null". Content and term are empty strings and
		// xsite is null, so dimension 41 goes out with no value.
		sendAppStartFromEvent(landingUrl, "11번가_앱푸시", utm_medium, msgId + (title != null ? title.replaceAll("=", "").replaceAll("&", "") : title), "", "", null, null);
	}

	/**
	 * Reads campaign values from a deep-link URI. A non-null utm_content argument replaces the one
	 * in the URI, and any failure, such as a missing url parameter, is logged and no event is
	 * sent.
	 */
	public static void sendAppStartFromEvent(String strUri, String utm_content) {
		try {
			Uri uri = Uri.parse(strUri);
			String landingUrl = strUri;
			// For the in-app loadurl scheme, the page actually reported is the decoded url query
			// parameter, not the deep link itself.
			if (landingUrl.startsWith("gelevenst://loadurl")) {
				landingUrl = URLDecoder.decode(uri.getQueryParameter("url"),  "utf-8");
			}
			// XSITE 파라미터를 xsite로 넘김.
			sendAppStartFromEvent(landingUrl, uri.getQueryParameter("utm_source"), uri.getQueryParameter("utm_medium"), uri.getQueryParameter("utm_campaign"), utm_content == null ? uri.getQueryParameter("utm_content") : utm_content, uri.getQueryParameter("utm_term"), uri.getQueryParameter("XSITE"), uri.getQueryParameter("partnerName"));
		} catch (Exception e) {
			Trace.e(e);
		} // end try
	}

	/**
	 * Sends a referrer event whose document location is the landing URL with utm parameters
	 * appended, starting a new session id first.
	 */
	public static void sendAppStartFromEvent(String landing, String campaignSource, String campaignMedium, String campaignName, String campaignContent, String campaignKeyword, String xsite, String partnerName) {
		try {
			// Without a source, every campaign field and xsite are reported as "unknown", even a
			// non-null xsite passed in.
			if (campaignSource == null) {
				campaignSource = "unknown";
				campaignMedium = "unknown";
				campaignName = "unknown";
				campaignContent = "unknown";
				campaignKeyword = "unknown";
				xsite = "unknown";
			}

			if (partnerName == null) {
				partnerName = "unknown";
			}

			HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();
			eventBundle.setCategory("referrer").setAction("referrer").setLabel(landing);

			// The session id is reset before the hit so that the hit opens the new session.
			SessionManager.getInstance().resetSessionId();

			// The shared dimensions are applied first, so the values set below for 19, 41 and 48
			// take precedence over them.
			setCustomDemention(eventBundle);

			// for 신규설치자
			if (lastJustInstalled) {
				eventBundle.setCustomDimension(19, "Y");
			}
			eventBundle.setCustomDimension(41, xsite);
			// Kept in the static field so other code can read the last XSITE without parsing the
			// referrer again.
			GATracker.xsite = xsite;
			eventBundle.setCustomDimension(48, partnerName);

			// The hit is edited as a raw parameter map after build(), because the builder does not
			// expose the gclid and dl keys used here.
			Map<String, String> m = eventBundle.build();

			// 강제로 gclid 제거
			m.remove("&gclid");

			// utm을 강제로 붙임
			if (landing.indexOf('?') < 0) {
				landing = landing + "?";
			}

			// "?", "=" and "&" are removed from source, medium and name so each stays one query
			// value; source is never null here. Content and term are appended as they are.
			campaignSource = campaignSource.replace("?","").replace("=", "").replace("&", "");
			if (campaignMedium != null)
				campaignMedium = campaignMedium.replace("?","").replace("=", "").replace("&", "");
			if (campaignName != null)
				campaignName = campaignName.replace("?","").replace("=", "").replace("&", "");

			landing = landing + ("&utm_source=" + campaignSource);
			landing = landing + ("&utm_medium=" + campaignMedium);
			landing = landing + ("&utm_campaign=" + campaignName);
			landing = landing + ("&utm_content=" + campaignContent);
			landing = landing + ("&utm_term=" + campaignKeyword);

			// "&dl" is the document location parameter, so the rebuilt URL is what the hit reports
			// as the landing page.
			m.put("&dl", landing);

			getInstance().getDefaultTracker().send(m);

			// 디버그인경우에는 토스트 뛰어줌.
			if (Trace.isDebug && showToast) {
				Toast.makeText(mContext, "refferrer - " + campaignSource + " " + campaignMedium + " " + campaignName, Toast.LENGTH_LONG).show();
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end sendAppStartFromEvent

	public static void setJustInstalled(boolean justInstalled) {
		lastJustInstalled = justInstalled;
	}

	public static String getJustBeforeTypingKeyword() {
		return justBeforeTypingKeyword;
	}

	public static void clearUserTypingKeyword() {
		justBeforeTypingKeyword = null;
		nowTypingKeyword = null;
	}

	/**
	 * Example: adding "a" and then "b" leaves justBeforeTypingKeyword = "a" and nowTypingKeyword =
	 * "b".
	 */
	public static void addUserTypingKeyword(String keyword) {
		justBeforeTypingKeyword = nowTypingKeyword;
		nowTypingKeyword = keyword;
	}

	public static String getLastScreenName() {
		return lastScreenName;
	}

	public static void setCurrentEditingKeyword(String k) {
		currentEditingKeyword = k;
	}

	/**
	 * Sends a screen view for whatever is in front. A native stack item wins over a browser, and
	 * the main fragment's page title is the fallback. Exceptions, such as a missing preload page,
	 * are logged and nothing is sent.
	 */
	public static void sendCurrentScreenView() {
		try {
			HBComponentManager.NativeStackItem cn = HBComponentManager.getInstance().getCurrentNativeViewItem();

			HBBrowser cb = HBComponentManager.getInstance().getCurrentBrowser();

			if (cn != null) {
				sendScreenView(cn.fragment.getStatus());
			} else if (cb != null) {
				sendScreenView(cb.getUrl());
			} else {
				// Reached only when there is no native item and no browser, so the main fragment
				// is assumed to be a MainNativeFragment.
				MainNativeFragment currentMain = (MainNativeFragment) Intro.instance.getCurrentMainFragment();

				sendScreenView("메인>" + PreloadData.getInstance().getPageData(currentMain.getKey()).optString("title"));
			}
		} catch (Exception e) {
			Trace.e("GATracker", e);
		} // try end
	} // end sendCurrentScreenView

	/**
	 * Carries a saved via-URL stamp across an HTTP redirect. Both URLs are reduced with
	 * removeAutoParameter, and the stamp found under the source key is stored under the redirect
	 * key as the same object.
	 */
	public static void saveViaUrlHttpRedirect(String sourceUrl, String redirectUrl) {
		try {
			String s = GATracker.removeAutoParameter(sourceUrl);
			String s1 = GATracker.removeAutoParameter(redirectUrl);

			if (stampsByViaurl.get(s) != null) {
				stampsByViaurl.put(s1, stampsByViaurl.get(s));
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end saveViaUrlHttpRedirect

	/**
	 * Saves an entry stamp for an http(s) URL, used later when a product-detail page opens from
	 * that URL. Null arguments and non-http URLs are ignored.
	 */
	public static void saveViaUrlHttp(String only_http_url, GALastStamp stamp) {
		if (only_http_url != null && stamp != null && only_http_url.startsWith("http")) {
			// httpTrans is checked on the raw URL. Only URLs it returns null for are stored, so
			// addresses it rewrites are never used as keys.
			String transed = Defines.httpTrans(only_http_url, true);
			try {
				// If the URL cannot be parsed, the raw URL becomes the key, and it will not match
				// later lookups that use reduced URLs.
				only_http_url = GATracker.removeAutoParameter(only_http_url);
			} catch (Exception e) {
				Trace.e(e);
			}

			// httpTrans 대상이 아닌 http url만 저장함.
			if (transed == null) {
				// A copy is stored so that later changes to the caller's stamp do not alter the
				// saved one. The product-detail branch of sendScreenView does change the stored
				// copy itself.
				if (only_http_url.startsWith("http")) { // start with http?
					stampsByViaurl.put(only_http_url, stamp.copy());
				}
			}
		}
	}

	public static String removeAutoParameter(String viewName) throws Exception {
		URI uri = new URI(viewName);

		List<NameValue> params = URLUtil.getNameValuePair(uri);

		// URI.getHost() has no port, so URLs that differ only by port map to the same key.
		String newViewName = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
		String param = null;

		for (NameValue name : params) {
			// The empty branches drop parameters that have an empty name or one of the app or
			// device names listed, matched case-sensitively. Everything else is appended in its
			// original order.
			if ("".equals(name.getName())) {
			} else if ("appId".equals(name.getName())) {
			} else if ("appType".equals(name.getName())) {
			} else if ("appVCA".equals(name.getName())) {
			} else if ("deviceID".equals(name.getName())) {
			} else if ("deviceId".equals(name.getName())) {
			} else if ("storeTypCd".equals(name.getName())) {
			} else if ("deviceType".equals(name.getName())) {
			} else {
				// 처음은 ?부터 붙이고 이후는 & 부터 붙임.
				if (param == null)
					param = "?";
				else
					param = param + "&";
				param = param + name.getName() + "=" + name.getValue();
			}
		}

		if (param == null)
			param = "";

		return newViewName + param;
	}

	/**
	 * Adds or, when value is null, removes one per-screen dimension that later clicks will copy.
	 * The next sendScreenView clears it.
	 */
	public static void setCustomDimentionForCurrentScreenForEvent(int index, String value) {
	    if (value != null) {
	    	currentCustomDimentionForScreen.put(index, value);
	    } else {
	    	currentCustomDimentionForScreen.remove(index);
	    } // end if
	} // end setCustomDimentionForCurrentScreenForEvent

	/**
	 * A null, empty or "No Test" value clears both the screen dimension and the current stamp's
	 * first A/B slot; any other value sets both.
	 */
	public static void setABTestForCurrentScreen(String abTestValue) {
		if (abTestValue == null || "".equals(abTestValue) || "No Test".equals(abTestValue)) {
			currentCustomDimentionForScreen.remove(GALastStampManager.INDEX_AB_TEST_EVENT);
			GALastStampManager.getInstance().getCurrentStamp().setAbTest(null);
		} else {
			currentCustomDimentionForScreen.put(GALastStampManager.INDEX_AB_TEST_EVENT, abTestValue);
			GALastStampManager.getInstance().getCurrentStamp().setAbTest(abTestValue);
		}
	}

	/**
	 * Works like setABTestForCurrentScreen but writes the stamp's third A/B slot. Both share the
	 * same screen dimension index, so the later call wins on clicks.
	 */
	public static void setABTest3ForCurrentScreen(String abTestValue) {
		if (abTestValue == null || "".equals(abTestValue) || "No Test".equals(abTestValue)) {
			currentCustomDimentionForScreen.remove(GALastStampManager.INDEX_AB_TEST_EVENT);
			GALastStampManager.getInstance().getCurrentStamp().setAbTest3(null);
		} else {
			currentCustomDimentionForScreen.put(GALastStampManager.INDEX_AB_TEST_EVENT, abTestValue);
			GALastStampManager.getInstance().getCurrentStamp().setAbTest3(abTestValue);
		}
	}

	/**
	 * Stores a test id that sendScreenView applies on mini-mall screens. The lookup there uses the
	 * seller or store homepage URL parameter as the key.
	 */
	public static void setMinimalllTestIdForScreen(String screenName, String testId) {
		minimallTestId.put(screenName, testId);
	}

	/**
	 * Native screens report their current URL and, when present, their own Log20 page id and
	 * product JSON.
	 */
	public static void sendScreenView(MainNativeStatus status) {
		sendScreenView(status.curUrl, null, null, null, null, null, null, null, null, null, null, true, status.log20PageId, status.data);
	} // end sendScreenView

	public static void sendScreenView(String viewName) {
		sendScreenView(viewName, null, null, null, null, null, null, null, null, null, null, true, null, null);
	} // end sendScreenView

	/**
	 * Lets callers send the Google Analytics screen without a Log20 screen.
	 */
	public static void sendScreenView(String viewName, boolean log20SendScreenYn) {
		sendScreenView(viewName, null, null, null, null, null, null, null, null, null, null, log20SendScreenYn, null, null);
	} // end sendScreenView

	/**
	 * Full screen-view path. The order matters: it normalises the name, resets the per-screen
	 * dimensions, attaches category dimensions and queued impressions, snapshots stamps for
	 * product pages, sends the hit, optionally sends Log20, and then sets the current stamp's
	 * source content. An exception stops the remaining steps and is logged.
	 */
	public static void sendScreenView(String originalViewName, String sellerNo, String c1, String c2, String c3, String c4, String shokingDeal, String nowDelivery, String productType, String retail, String smartOption, boolean log20SendScreenYn, String log20CustomPageId, JSONObject productData) {
		try {
			// The previous screen name is kept before it is overwritten, because the
			// product-detail branch compares against the screen shown before this one.
			String localLastScreenName = lastScreenName;

			String viewName = originalViewName;

			// Web URLs are reduced to host and path without the scheme, which gives shorter,
			// device-independent screen names.
			if (viewName.startsWith("http://") || viewName.startsWith("https://")) {

				viewName = GATracker.removeAutoParameter(viewName).replaceAll("http://", "").replaceAll("https://", "").replaceAll(".tmall", "");

			}

			// Decoded twice, so a name encoded twice (for example "%2520" becoming "%20" and then
			// " ") still ends up readable.
			viewName = URLDecoder.decode(URLDecoder.decode(viewName, "utf-8"), "utf-8");

			lastScreenName = viewName;

			// The map is cleared before any dimension for this screen is added, so dimensions from
			// the last screen never reach clicks on this one.
			currentCustomDimentionForScreen.clear();

			// With no tracker, the hit, Log20 and the lastJustInstalled reset are skipped. The
			// source-content step below still runs.
			if (getInstance().getDefaultTracker() != null) {
				HitBuilders.ScreenViewBuilder eventBundle = new HitBuilders.ScreenViewBuilder();

				// 신규설치자인경우 최초접속시에만 찍어 준다.
				if (lastJustInstalled) {
					eventBundle.setCustomDimension(19, "Y");
				} // end if

				// A non-empty c3 is remembered for this view name, and only then are the deal,
				// delivery, type, retail, option and seller dimensions applied. Those arguments
				// are ignored when c3 is empty.
				if (c3 != null && !"".equals(c3)) {
                    sctgrNoByScreenName.put(viewName, c3);
                    eventBundle.setCustomDimension(9, c3);
                    currentCustomDimentionForScreen.put(9, c3);
                    if (shokingDeal != null) {
                    	eventBundle.setCustomDimension(GALastStampManager.INDEX_SHOCKING_DEAL_EVENT, shokingDeal);
                    	currentCustomDimentionForScreen.put(GALastStampManager.INDEX_SHOCKING_DEAL_EVENT, shokingDeal);
                    }
                    if (nowDelivery != null) {
                    	eventBundle.setCustomDimension(GALastStampManager.INDEX_NOW_DELIVERY_EVENT, nowDelivery);
                    	currentCustomDimentionForScreen.put(GALastStampManager.INDEX_NOW_DELIVERY_EVENT, nowDelivery);
                    }
                    if (productType != null) {
                    	eventBundle.setCustomDimension(GALastStampManager.INDEX_PRODUCT_TYPE_EVENT, productType);
                    	currentCustomDimentionForScreen.put(GALastStampManager.INDEX_PRODUCT_TYPE_EVENT, productType);
                    }
                    if (retail != null) {
                    	eventBundle.setCustomDimension(GALastStampManager.INDEX_RETAIL_EVENT, retail);
                    	currentCustomDimentionForScreen.put(GALastStampManager.INDEX_RETAIL_EVENT, retail);
                    }
                    if (smartOption != null) {
                    	eventBundle.setCustomDimension(GALastStampManager.INDEX_SMART_OPTION_EVENT, smartOption);
                    	currentCustomDimentionForScreen.put(GALastStampManager.INDEX_SMART_OPTION_EVENT, smartOption);
                    }
                    if (sellerNo != null) {
                    	eventBundle.setCustomDimension(GALastStampManager.INDEX_SELLER_NO_EVENT, sellerNo);
                    	currentCustomDimentionForScreen.put(GALastStampManager.INDEX_SELLER_NO_EVENT, sellerNo);
                    }
				} else if (viewName.contains("/PageDataAjax")) {
					Uri uri = Uri.parse(originalViewName);
					String ctgrNo = uri.getQueryParameter("ctgrNo");
					eventBundle.setCustomDimension(9, ctgrNo);
					currentCustomDimentionForScreen.put(9, ctgrNo);
				} else if (GATracker.sctgrNoByScreenName.get(viewName) != null) {
					c3 = sctgrNoByScreenName.get(viewName);
					eventBundle.setCustomDimension(9, c3);
					currentCustomDimentionForScreen.put(9, c3);
				} // end if

				// Applied after the screen dimensions, so a shared index set in setCustomDemention
				// overwrites the value set above.
				setCustomDemention(eventBundle);

				// 상품상세 화면이면 유입 stamp를 상품번호로 스냅샷함.
				if (viewName.contains("MW/Product/productBasicInfo.tmall")) {
					// Product-detail web pages: the entry stamp is attached to the product number
					// so that later commerce hits for this product can read it with getStampFor.
					Uri uri = Uri.parse(originalViewName);
					String prdNo = uri.getQueryParameter("prdNo");

					String curWebUrl = null;

					// The current web URL is used only when the browser is new to the native stack
					// (no item before it, a browser number of 0, or a different wbflIndex).
					// Otherwise the last pop-redirect URL is used.
					if (HBComponentManager.getInstance().getCurrentBrowser() != null) {

						HBComponentManager.NativeStackItem lastBefore = HBComponentManager.getInstance().lastBeforeNativeStackItem();
						HBComponentManager.NativeStackItem last = HBComponentManager.getInstance().lastNativeStackItem();

						if (lastBefore == null || lastBefore.browserNo == 0 || lastBefore.wbflIndex != last.wbflIndex) {
							curWebUrl = GATracker.removeAutoParameter(HBComponentManager.getInstance().getCurrentBrowser().getUrl());
						}
					} else if (HBComponentManager.getInstance().getLastPopRedirectUrl() != null) {
						curWebUrl = GATracker.removeAutoParameter(HBComponentManager.getInstance().getLastPopRedirectUrl());
					}

					// Case 1: the current stamp has no source content and a stamp was saved for
					// the page that opened this product. That saved stamp is filled with this
					// product's categories and flags and then snapshotted.
					if (GALastStampManager.getInstance().getCurrentStamp().getFromContent() == null && curWebUrl != null && stampsByViaurl.get(curWebUrl) != null) {
						GALastStamp stamp = stampsByViaurl.get(curWebUrl);
						stamp.setCategory1(c1);
						stamp.setCategory2(c2);
						stamp.setCategory3(c3);
						stamp.setCategory4(c4);
						stamp.setShorkingDeal(shokingDeal);
						stamp.setNowDelivery(nowDelivery);
						stamp.setProductType(productType);
						stamp.setRetail(retail);
						stamp.setSmartOption(smartOption);
						GALastStampManager.getInstance().snapshot(prdNo, stampsByViaurl.get(curWebUrl));
					} else if (!HBComponentManager.getInstance().isHighPassDeepLink() && localLastScreenName != null && localLastScreenName.contains("MW/api/app/renvadex/product/getProductDetail")) {
						Uri lastProduct = Uri.parse(localLastScreenName);
						String lastProductNo = lastProduct.getQueryParameter("prdNo");
						if (!lastProductNo.equals(prdNo)) {
							GALastStamp stamp = GALastStampManager.getInstance().getCurrentStamp().copy();
							stamp.justFromContent("상품상세>파생");
							GALastStampManager.getInstance().snapshot(prdNo, stamp);
						} else {
							GALastStampManager.getInstance().snapshot(prdNo);
						}
					} else if (HBComponentManager.getInstance().isHighPassDeepLink()) {
						GALastStamp stamp = GALastStampManager.getInstance().getCurrentStamp().copy();
						stamp.justFromContent("하이패스딥링크-상품상세");
						GALastStampManager.getInstance().snapshot(prdNo, stamp);
					} else {
						GALastStampManager.getInstance().snapshot(prdNo);
					} // end if

					// abtcs 분기에 대한 값을 보내줌.
					GALastStamp stamp = GALastStampManager.getInstance().getStampFor(prdNo);
					// Test keys for the abtcs string, in the order session, user and then stamp
					// slots 1 to 5. Only keys whose values are non-null are added.
					List<String> expKeyList = new ArrayList<String>();

					if (stamp != null) {
						if (abtestValueForSession != null) {
							// Only the part before the first "//" is the experiment key. For
							// example, "EXP_A//B" gives "EXP_A", and a value with no "//" is used
							// whole.
							expKeyList.add(abtestValueForSession.split("//")[0]);
						}
						if (abtestValueForUser != null) {
							expKeyList.add(abtestValueForUser.split("//")[0]);
						}

						if (stamp.getAbTest() != null) {
							expKeyList.add(stamp.getAbTest().split("//")[0]);
						}
						if (stamp.getAbTest2() != null) {
							expKeyList.add(stamp.getAbTest2().split("//")[0]);
						}
						if (stamp.getAbTest3() != null) {
							expKeyList.add(stamp.getAbTest3().split("//")[0]);
						}
						if (stamp.getAbTest4() != null) {
							expKeyList.add(stamp.getAbTest4().split("//")[0]);
						}
						if (stamp.getAbTest5() != null) {
							expKeyList.add(stamp.getAbTest5().split("//")[0]);
						}

						// The abtcs string is attached to productData so the Log20 screen call
						// below carries it. Nothing is attached when productData is null.
						String abtcs = ABTest.getTcsString(expKeyList);

						if (abtcs != null && productData != null) {
							productData.put("abtcs", abtcs);
						}
					} // end if
				} // end if

				List<String> expKeyList = new ArrayList<String>();
				expKeyList = new ArrayList<String>();
				expKeyList = new ArrayList<String>();

				// Relies on the impression lists being the same length. Every queued impression is
				// added to this one screen hit under the list name it was queued with.
				for (int i = 0; i < getInstance().watingImpressionProduct.size(); i++) {
					// 노출이 있으면 모두 넣음.
					Product p = getInstance().watingImpressionProduct.get(i);
					String listName = getInstance().watingImpressionProductListName.get(i);
					eventBundle.addImpression(p, listName);

				} // end for

				// The queues are cleared after use so each impression is sent once. The
				// recommendation-log queues are left for flushColloseoViewLog.
				getInstance().watingImpressionProduct.clear();
				getInstance().watingImpressionPrdNo.clear();
				getInstance().watingImpressionProductListName.clear();

				// Send a screen view.
				Map<String, String> m = eventBundle.build();

				// The screen name is set on the tracker before send, so this hit and any later
				// hits on the same tracker carry it.
				getInstance().getDefaultTracker().setScreenName(viewName);
				getInstance().getDefaultTracker().send(m);

				if (Trace.isDebug && showToast) {
					String msg = "screenView " + viewName;
					if (lastJustInstalled) {
						msg = msg + " 신규설치자";
					}
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					DebugConsole.getInstance(Intro.instance).setGaScreen(viewName);
				} else {
					DebugConsole.getInstance(Intro.instance).setGaScreen(viewName);
				} // end if

				// The new-install flag is cleared only after a screen hit has actually been sent.
				lastJustInstalled = false;

				// The Log20 page id comes from the caller when given, and otherwise from the
				// mapping for the original, unnormalised view name.
				if (log20SendScreenYn) {
					String pageId;

					if (log20CustomPageId != null) {
						pageId = log20CustomPageId;
					} else {
						pageId = Log20PageIdFromGA.get(originalViewName);
					}

					if ("/prd_detail".equals(pageId)) {
						new GALastStamp();
						Log20Tracker.sendScreen(pageId, productData);
					} else {
						Log20Tracker.sendScreen(pageId, productData);
					}
				}
			}

			// lastFrom 셋팅
			if (viewName.contains("포인트플러스>대기화면")) {
				// Sets the current stamp's source content from the view name, so products opened
				// next are credited to this screen. The first matching pattern wins, and screens
				// that match none clear it to null.
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("포인트플러스>대기화면");
			} else if (viewName.contains("MW/api/app/renvadex/search/listing")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("검색>키워드");
			} else if (viewName.contains("MW/api/app/renvadex/category/listing")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("검색>카테고리");
			} else if (viewName.startsWith("메인>")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent(viewName);
			} else if (viewName.contains("/PageDataAjax")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("카테고리");
			} else if (viewName.contains("/department/subTab")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("백화점");
			} else if (viewName.contains("/tour/main/getNewMainJSON")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("여행>메인");
			} else if (viewName.contains("/imgSrch/getSimilarPrdInfo")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("이미지검색");
			} else if (viewName.contains("/fashion/sohoSameImgGalleryList")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("비슷한상품");

				Uri uri = Uri.parse(originalViewName);
				// The similar-items screen also stores the source product number as extra info.
				GALastStampManager.getInstance().getCurrentStamp().setAddInfo1(uri.getQueryParameter("prdNo"));

			} else if (viewName.contains("/Brand/getIndvBrandShopMain") || viewName.contains("/Brand/getIndvBrandShopDtl")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("브랜드샵");

				Uri uri = Uri.parse(originalViewName);
				GALastStampManager.getInstance().getCurrentStamp().setAddInfo1(uri.getQueryParameter("brandCd"));

			} else if (viewName.contains("/Brand11/searchProduct")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("브랜드검색");

			} else if (viewName.contains("/Mart/getMetaCategoryHome") || viewName.contains("/Mart/main")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("마트홈");

			} else if (viewName.contains("/MartSearchMartPrdList")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("마트검색");
			} else if (viewName.contains("/nowDlv/nowDlvSearch")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("NOW배송검색");
			} else if (viewName.contains("/Tour/search")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("여행검색");

			} else if (viewName.contains("Product/productSellerZone") || viewName.contains("MW/Store/storeMain") ||
						viewName.contains("MW/Store/storeSearchListing") || viewName.contains("MW/Store/storePromotionListing")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("미니몰");

				// Mini-mall screens use the seller homepage parameter, or the store homepage
				// parameter when that is missing or empty. A test id registered for that value is
				// set on both the screen dimensions and the stamp's first A/B slot.
				Uri uri = Uri.parse(originalViewName);
				String sellerHmpgUrl = uri.getQueryParameter("sellerHmpgUrl");
				if (sellerHmpgUrl == null || "".equals(sellerHmpgUrl))
					sellerHmpgUrl = uri.getQueryParameter("storeHmpgUrl");

				if (GATracker.minimallTestId.get(sellerHmpgUrl) != null) {
					String testId = minimallTestId.get(sellerHmpgUrl);
					currentCustomDimentionForScreen.put(GALastStampManager.INDEX_AB_TEST_EVENT, testId);
					GALastStampManager.getInstance().getCurrentStamp().setAbTest(testId);
				}
			} else if (viewName.contains("MW/Shockingdealmain") ||
					viewName.contains("MW/Shockingdeal/categoryProductList")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("쇼킹딜(웹)");
			} else if (viewName.equals("홈빌배너전체화면")) {
				GALastStampManager.getInstance().getCurrentStamp().setFromContent("홈빌배너전체화면");
			} else {
				// 나머지는 모두 null
				GALastStampManager.getInstance().getCurrentStamp().setFromContent(null);
			} // end if

			// Marks session activity after every screen view attempt that gets this far, whether
			// or not a tracker exists.
			SessionManager.getInstance().touchSessionId();
		} catch (Exception e) {
			Trace.e("GATracker", e);
		} // try end
	} // end sendScreenView

	/**
	 * Sends queued home recommendation impressions as one GET request. The queue is cleared
	 * afterwards even when the request could not be built, so impressions are never retried.
	 */
	public static void flushColloseoViewLog() {

		if (getInstance().watingImpressionColloseoPrdNo.size() > 0) {

			try {
				// The path carries the pcid and the query carries the hashed mid. Logged-in users
				// add member number, age group and sex; guests send 0, 0 and N.
				String colloseoUrl = "http://recommend-log.example/log/view/216/BN_MDEAL_7363/" + Auth.getInstance().getPcid() + "?";
				colloseoUrl = colloseoUrl + "mid=" + Auth.getInstance().getPcidMd5ForMab();

				if (Auth.getInstance().isLogin()) {
					colloseoUrl = colloseoUrl + "&mbr_id=" + Auth.getInstance().getMemberNo();
					colloseoUrl = colloseoUrl + "&age=" + Auth.getInstance().getAgeNormal10();
					colloseoUrl = colloseoUrl + "&gender=" + Auth.getInstance().getSex();
				} else {
					colloseoUrl = colloseoUrl + "&mbr_id=" + 0;
					colloseoUrl = colloseoUrl + "&age=" + 0;
					colloseoUrl = colloseoUrl + "&gender=N";
				}

				// Builds a JSON-style string array by hand. For example, the queued numbers 11 and
				// 22 give ["11","22"], which is then URL-encoded as EUC-KR.
				String exposedIds = "[";
				for (int i = 0; i < getInstance().watingImpressionColloseoPrdNo.size(); i++) {
					if (i > 0)
						exposedIds = exposedIds + ",";

					exposedIds = exposedIds + "\"" + getInstance().watingImpressionColloseoPrdNo.get(i) + "\"";
				}
				exposedIds = exposedIds + "]";

				colloseoUrl = colloseoUrl + "&exposedIds=" + URLEncoder.encode(exposedIds, "euc-kr");

				// The response is only parsed to log bad JSON. Network errors are ignored, because
				// losing a log line is acceptable here.
				StringRequest request = new StringRequest(colloseoUrl, "euc-kr",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									new JSONObject(response);
								} catch (Exception e) {
									Trace.e("GATracker", e);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// 오류가 나도 별 수 없음... 그냥 인식 안되는정도로...
							}
						});

				VolleyInstance.getInstance().getRequestQueue().add(request);

			} catch (Exception e) {
				Trace.e(e);
			}
		} // end if

		getInstance().watingImpressionColloseoPrdNo.clear();
		getInstance().watingImpressionColloseoChannel.clear();
	}

    /**
     * Only clicks that start on the notification-box page save a stamp for the target URL, with
     * fixed source content and cell names.
     */
    public static void checkViaUrlStamp(String curUrl, String toUrl) {

        if (curUrl != null && curUrl.contains("/MW/MyPage/alimi.tmall")) {
            GALastStamp stamp = new GALastStamp();
            stamp.setFromContent("알리미함");
            stamp.setFromCell("알리미함셀");

            stamp.setVialUrl(toUrl);

            saveViaUrlHttp(toUrl, stamp);
        }
    }

    /**
     * Saves an entry stamp for an http(s) target URL so a product page opened there is credited to
     * this content and cell.
     */
    public static void saveViaUrlStamp(String fromContent, String fromCell, String toUrl) {
        GALastStamp stamp = new GALastStamp();
        stamp.setFromContent(fromContent);
        stamp.setFromCell(fromCell);

        stamp.setVialUrl(toUrl);

        saveViaUrlHttp(toUrl, stamp);
    }

	/**
	 * Bug reports use a fixed category, with the bug name as action and the extra text as label.
	 * No shared dimensions are attached.
	 */
	public static void sendEventBug(String bugName, String customInfo) {

		try {
			if (getInstance().getDefaultTracker() != null) {
                getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("APP_ANDROID_BUG").setAction(bugName).setLabel(customInfo).build());
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end sendEventBug

	public static void sendEventNetwork(String action, String label) {

		try {
			if (getInstance().getDefaultTracker() != null) {
				getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("APP_ANDROID_NETWORK").setAction(action).setLabel(label).build());
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end sendEventNetwork


	/**
	 * Bare event with category and action only: no label and no custom dimensions.
	 */
	public static void sendEvent(String category, String action) {
		try {
			if (getInstance().getDefaultTracker() != null) {
				getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		} // end try catch
	} // end sendEvent

	/**
	 * Video completion event with the shared dimensions, plus the duration as a decimal string in
	 * dimension 25.
	 */
	public static void sendVideoViewEvent(String videoTitle, int duration) {
		try {
			if (getInstance().getDefaultTracker() != null) {

				HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();
				eventBundle.setCategory("비디오시청").setAction("videoComplete").setLabel(videoTitle);

				setCustomDemention(eventBundle);
				eventBundle.setCustomDimension(25, "" + duration);

				Map<String, String> m = eventBundle.build();
				getInstance().getDefaultTracker().send(m);
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		} // end try catch
	} // end sendVideoViewEvent



	/**
	 * Start time for sendPerformance. While it is 0, the measured time equals the current epoch
	 * milliseconds.
	 */
	public static long lastPerformanceTimeCheck = 0;
	public static void performanceTimeCheck() {
		lastPerformanceTimeCheck = System.currentTimeMillis();
	}

	/**
	 * Timing hit for an API call. The cleaned URL's host and path become the variable, and its
	 * query becomes the label.
	 */
	public static void sendApiPerformance(String url, long time) {
		try {
			if (getInstance().getDefaultTracker() != null) {
				String s = removeAutoParameter(url);
				Uri uri = Uri.parse(s);
				String host = uri.getHost() + uri.getPath();

				getInstance().getDefaultTracker().send(new HitBuilders.TimingBuilder().setCategory("api_performansce").setValue(time).setVariable(host).setLabel(uri.getQuery()).build());

				Trace.i("V-Request", "ga api " + time + "ms " + s);
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		} // end try catch
	}

	public static void sendPerformance(String category, String name, String label) {
		try {
			// Measured from the last performanceTimeCheck call, so that call has to come before
			// the work being timed.
			long timeTaked = System.currentTimeMillis() - lastPerformanceTimeCheck;

			if (getInstance().getDefaultTracker() != null) {
				getInstance().getDefaultTracker().send(new HitBuilders.TimingBuilder().setCategory(category).setValue(timeTaked).setVariable(name).setLabel(label).build());
			} // end if

			// This toast depends only on the debug flag, not on showToast.
			if (Trace.isDebug) {
				Toast.makeText(mContext, name + "/" + label + " - " + timeTaked + "ms", Toast.LENGTH_SHORT).show();
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		} // end try catch
	}

	/**
	 * Formats how long ago a timestamp was, for dimensions 71 to 74. Ages over 24 hours become
	 * whole days; shorter ones become hours rounded down to a multiple of 4.
	 */
	public static String dateTimeTrans(long time) {
		String s = null;

		// -1 marks that there is no timestamp and is reported as "NEW".
		if (time == -1) {
			s = "NEW";
		} else {
			long now = System.currentTimeMillis();

			// 24시간 이상이면 1D 184D 이런식으로 바꿈
			if (now - time > 24 * 60 * 60 * 1000) {
				// Integer division truncates. An age of 30 hours (108,000,000 ms) gives "1D",
				// while 7 hours gives 7 / 4 * 4 = 4, that is "4H".
				s = ((now - time) / 1000 / 24 / 60 / 60) + "D";
			} else {

				// 4시간 단위만 보고 싶다.
				s = (((now - time) / 1000 / 60 / 60) / 4 * 4) + "H";
			} // end if
		} // end if

		return s;
	} // end dateTimeTrans

	/**
	 * Visit-rate snapshot behind dimensions 71 to 74, and the time it was last accepted.
	 */
	static GAContentVisitRate startGAContentVisitRate = null;
	static long lastSetStartGAContentVisitRate = 0;

	/**
	 * Accepts a new snapshot only when more than 30 minutes have passed since the last accepted
	 * one; the first call is always accepted because the stored time starts at 0. For example, a
	 * set at 10:00 blocks one at 10:20 and allows one at 10:31.
	 */
	public static void setStartGAContentVisitRate(GAContentVisitRate startGAContentVisitRate) {
		long now = System.currentTimeMillis();

		// 마지막 셋팅 후 30분이 지났을 때만 다시 셋팅함.
		if ((now - lastSetStartGAContentVisitRate) > 1000 * 60 * 30) {
			lastSetStartGAContentVisitRate = now;
			GATracker.startGAContentVisitRate = startGAContentVisitRate;
		}
	} // end setStartGAContentVisitRate

	/**
	 * Adds the dimensions shared by event hits. Member data is added only when logged in, visit
	 * rates only once a snapshot exists, A/B values when set, and the AB seed always.
	 */
	public static void setCustomDemention(HitBuilders.EventBuilder eventBundle) {

		// 회원인경우에는 회원의 추가정보를 모두 입력함.
		if (Auth.getInstance().isLogin()) {
			eventBundle.setCustomDimension(1, Auth.getInstance().getSex());

			// The age is rounded down to a multiple of 5 and prefixed with "5". For example, age
			// 37 gives 35 and is sent as "535".
			int age = Auth.getInstance().getAge();

			// 연령대로 만듬.
			eventBundle.setCustomDimension(2, "5" + (age - (age % 5)));

			eventBundle.setCustomDimension(3, "" + Auth.getInstance().getMemberNo());

			eventBundle.setCustomDimension(4, "" + Auth.getInstance().getPcid());

			eventBundle.setCustomDimension(5, "" + Auth.getInstance().getGaBgc());
			eventBundle.setCustomDimension(7, "" + Auth.getInstance().getGaBed());
			eventBundle.setCustomDimension(8, "" + Auth.getInstance().getGaRod());

			// The three values at 5, 7 and 8 are sent again at 78, 79 and 80.
			eventBundle.setCustomDimension(78, "" + Auth.getInstance().getGaBgc());
			eventBundle.setCustomDimension(79, "" + Auth.getInstance().getGaBed());
			eventBundle.setCustomDimension(80, "" + Auth.getInstance().getGaRod());
		}

		// 정보가 있을때만 셋팅을 한다.
		if (startGAContentVisitRate != null) {
			// Each timestamp is sent in the coarse D/H form from dateTimeTrans, not as a raw time.
			eventBundle.setCustomDimension(71, dateTimeTrans(startGAContentVisitRate.getFashionLasttimeOnClick()));
			eventBundle.setCustomDimension(72, dateTimeTrans(startGAContentVisitRate.getFashionLasttimeOnScroll()));
			eventBundle.setCustomDimension(73, dateTimeTrans(startGAContentVisitRate.getNowDeliveryLasttimeOnClick()));
			eventBundle.setCustomDimension(74, dateTimeTrans(startGAContentVisitRate.getNowDeliveryLasttimeOnScroll()));
		} // end if

		if (abtestValueForSession != null) {
			eventBundle.setCustomDimension(GALastStampManager.INDEX_AB_TEST_SESSION, abtestValueForSession);
		}

		if (abtestValueForUser != null) {
			eventBundle.setCustomDimension(GALastStampManager.INDEX_AB_TEST_USER, abtestValueForUser);
		}

		eventBundle.setCustomDimension(77, DeviceIdUtilRenvadex.getABSeed(mContext));
	} // end setCustomDemention


	/**
	 * Same dimensions as the EventBuilder version, written out again because screen-view builders
	 * are a separate type. Changes must be made in both.
	 */
	public static void setCustomDemention(HitBuilders.ScreenViewBuilder eventBundle) {

		// 회원인경우에는 회원의 추가정보를 모두 입력함.
		if (Auth.getInstance().isLogin()) {
			eventBundle.setCustomDimension(1, Auth.getInstance().getSex());

			int age = Auth.getInstance().getAge();

			// 연령대로 만듬.
			eventBundle.setCustomDimension(2, "5" + (age - (age % 5)));

			eventBundle.setCustomDimension(3, "" + Auth.getInstance().getMemberNo());

			eventBundle.setCustomDimension(4, "" + Auth.getInstance().getPcid());

			eventBundle.setCustomDimension(5, "" + Auth.getInstance().getGaBgc());
			eventBundle.setCustomDimension(7, "" + Auth.getInstance().getGaBed());
			eventBundle.setCustomDimension(8, "" + Auth.getInstance().getGaRod());

			eventBundle.setCustomDimension(78, "" + Auth.getInstance().getGaBgc());
			eventBundle.setCustomDimension(79, "" + Auth.getInstance().getGaBed());
			eventBundle.setCustomDimension(80, "" + Auth.getInstance().getGaRod());
		}

		// 정보가 있을때만 셋팅을 한다.
		if (startGAContentVisitRate != null) {
			eventBundle.setCustomDimension(71, dateTimeTrans(startGAContentVisitRate.getFashionLasttimeOnClick()));
			eventBundle.setCustomDimension(72, dateTimeTrans(startGAContentVisitRate.getFashionLasttimeOnScroll()));
			eventBundle.setCustomDimension(73, dateTimeTrans(startGAContentVisitRate.getNowDeliveryLasttimeOnClick()));
			eventBundle.setCustomDimension(74, dateTimeTrans(startGAContentVisitRate.getNowDeliveryLasttimeOnScroll()));
		} // end if

		if (abtestValueForSession != null) {
			eventBundle.setCustomDimension(GALastStampManager.INDEX_AB_TEST_SESSION, abtestValueForSession);
		}

		if (abtestValueForUser != null) {
			eventBundle.setCustomDimension(GALastStampManager.INDEX_AB_TEST_USER, abtestValueForUser);
		}

		eventBundle.setCustomDimension(77, DeviceIdUtilRenvadex.getABSeed(mContext));

	} // end setCustomDemention

	/**
	 * The convenience overloads fill the unused arguments with category "click", -1 for position
	 * and sub-index, and null for list name, product, addInfo and Log20.
	 */
	public static void sendClickEvent(String action, String label) {
		sendClickEvent("click", action , label , -1, -1, null, null, null, null);
	}

	public static void sendClickEvent(String action, String label, Log20 log20) {
		sendClickEvent("click", action , label , -1, -1, null, null, null, log20);
	}

	public static void sendClickEvent(String category, String action, String label) {
		sendClickEvent(category, action , label , -1, -1, null, null, null, null);
	}

	public static void sendClickEvent(String action, String label, int position, int subIndex, Log20 log20) {
		sendClickEvent("click", action , label , position, subIndex, null, null, null, log20);
	}

	public static void sendClickEvent(String action, String label, int position, int subIndex, List<String> addInfo) {
		sendClickEvent("click", action , label , position, subIndex, null, null, addInfo, null);
	}

	public static void sendClickEvent(String action, String label, int position, int subIndex, List<String> addInfo, Log20 log20) {
		sendClickEvent("click", action , label , position, subIndex, null, null, addInfo, log20);
	}

	public static void sendClickEvent(String action, String label, int position, int subIndex, String listName, ProductAndPrdNo product, List<String> addInfo) {
		sendClickEvent("click", action , label , position, subIndex, listName, product, addInfo, null);
	}

	/**
	 * Main click path. It builds and sends the Google Analytics event, then drives A/B tracking,
	 * Log20, and recommendation click logs for products. Exceptions are logged and skip whatever
	 * steps remain.
	 */
	public static void sendClickEvent(String category, String action, String label, int position, int subIndex,
			String listName, ProductAndPrdNo product, List<String> addInfo, Log20 log20) {

		try {
			// searchRelatedKeywords_hlist는 reSearchKeyword_hlist로 바꿔서 보낸다.
			if ("searchRelatedKeywords_hlist".equals(action)) {
				action = "reSearchKeyword_hlist";
			} // end if

			// Recorded before the tracker check, so it updates even when no hit can be sent.
			lastAction = action;

			// A/B, Log20 and session handling all sit inside this check, so none of them run
			// without a tracker.
			if (getInstance().getDefaultTracker() != null) {
				HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();

				eventBundle.setCategory(category).setAction(action).setLabel(label);

				setCustomDemention(eventBundle);

				// 음수이면 custom Demention을 비워버린다.
				if (position >= 0) {
					// A negative position or sub-index sets the dimension to an empty string
					// instead of leaving it out, clearing any value the dimension would otherwise
					// keep.
					eventBundle.setCustomDimension(13, String.valueOf(position));
				} else {
					eventBundle.setCustomDimension(13, String.valueOf(""));
				}

				if (subIndex >= 0) {
					eventBundle.setCustomDimension(12, String.valueOf(subIndex));
				} else {
					eventBundle.setCustomDimension(12, String.valueOf(""));
				}

				// The search keyword being edited is sent only from the search-input screen; on
				// other screens dimension 10 is set to empty.
				if (lastScreenName != null && lastScreenName.contains("검색입력")) {
					eventBundle.setCustomDimension(10, currentEditingKeyword);
				} else {
					eventBundle.setCustomDimension(10, "");
				}

				// Per-screen dimensions are applied after 10, 12 and 13, so an entry with one of
				// those indexes replaces the value set above.
				Object ks[]	= currentCustomDimentionForScreen.keySet().toArray();
				for (Object k : ks) {
					eventBundle.setCustomDimension((Integer) k, currentCustomDimentionForScreen.get(k));
				}

				// Up to three extra values go into dimensions 25 to 27, in list order. Extra
				// entries are ignored.
				if (addInfo != null) {

					if (!addInfo.isEmpty()) {
						eventBundle.setCustomDimension(25, addInfo.get(0));
					}

					if (addInfo.size() > 1) {
						eventBundle.setCustomDimension(26, addInfo.get(1));
					}

					if (addInfo.size() > 2) {
						eventBundle.setCustomDimension(27, addInfo.get(2));
					}

				}

				if (product != null && product.appArea != null) {
					eventBundle.setCustomDimension(GALastStampManager.INDEX_APP_AREA_EVENT, product.appArea);
				}

				// An e-commerce click needs both a product and a list name. A product without a
				// list name sends only its app-area dimension.
				if (product != null && listName != null) {
					ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
					productAction.setProductActionList(listName);
					eventBundle.setProductAction(productAction);
					eventBundle.addProduct(product.product);

					try {
						// RAKE 적용 위해서 shttle을 보내줌.
						if (listName.equals("메인>홈") && product.nodeForMark != null && product.rakePosition >= 0) {
							// The Rake shuttle is sent only for the home list, when the product
							// has a mark node and a non-negative Rake position. Its failure does
							// not stop the Google Analytics hit.
							RakeTracker.sendClickShuttle(product.dispSpceId, product.rakeTrTypeCd, product.prdNo, (long) product.rakePosition, product.category1, product.category2, product.category3);
						}
					} catch(Exception e) {
						Trace.e(e);
					}
				}

				Map<String, String> m = eventBundle.build();
				getInstance().getDefaultTracker().send(m);

				// Test keys are gathered in the same order as in sendScreenView: session, user,
				// then stamp slots 1 to 5.
				List<String> expKeyList = new ArrayList<String>();
				GALastStamp stamp = GALastStampManager.getInstance().getCurrentStamp();

				if (stamp != null) {

					if (abtestValueForSession != null) {
						expKeyList.add(abtestValueForSession.split("//")[0]);
					}
					if (abtestValueForUser != null) {
						expKeyList.add(abtestValueForUser.split("//")[0]);
					}

					if (stamp.getAbTest() != null) {
						expKeyList.add(stamp.getAbTest().split("//")[0]);
					}
					if (stamp.getAbTest2() != null) {
						expKeyList.add(stamp.getAbTest2().split("//")[0]);
					}
					if (stamp.getAbTest3() != null) {
						expKeyList.add(stamp.getAbTest3().split("//")[0]);
					}
					if (stamp.getAbTest4() != null) {
						expKeyList.add(stamp.getAbTest4().split("//")[0]);
					}
					if (stamp.getAbTest5() != null) {
						expKeyList.add(stamp.getAbTest5().split("//")[0]);
					}

					JSONObject abTestParam = ABTestCondition.constructParam(product, stamp);
					// Tracks the action for the filtered experiments, and the returned flag
					// decides whether abtcs is attached to Log20 below.
					boolean plabFilterSent = ABTest.fliteredTrack(action, expKeyList, abTestParam);

					String abtcs = null;
					// abtcs stays null when there are no keys or the filtered track was not sent.
					if (expKeyList.size() > 0 && plabFilterSent == true) {
						abtcs = ABTest.getTcsString(expKeyList);
					}

					// Log20 트래킹
					if (log20 != null) {
						// Slot 32 of the Log20 body takes the label unless the caller already
						// filled it. A caller-supplied Log20 wins over the product path.
						if (log20.getString(32) == null) {
							log20.putBody(32, label);
						}

						Log20Tracker.sendEvent(Log20Tracker.getLastPageId(), GALastStampManager.getInstance().getCurrentStamp(), log20, abtcs);
					} else if (product != null) {
						Log20Tracker.sendProductClick(Log20Tracker.getLastPageId(), product, GALastStampManager.getInstance().getCurrentStamp(), label, abtcs);
					}
					// Log20 트래킹

					if ("구매시도".equals(action)) {
						// 구매입장에 대한 ABTEST매핑은 구매액션과 구매 라벨까지 붙여준다.
						ABTest.fliteredTrack(action + "_" + label, expKeyList, abTestParam);
					}

					// product에 대한 값이 있는경우 별도로 abtest에 전달한다.
					if (product != null) {
						// Product clicks are also tracked under generic action names, with an
						// extra name when the stamp qualifies as home MAB.
						ABTest.fliteredTrack("product_click", expKeyList, abTestParam);
						if (ABTestCondition.isHomeMab(stamp)) {
							ABTest.fliteredTrack("product_click_1", expKeyList, abTestParam);
						}

						// colloseo 클릭에 대한 결과를 보내줌.
						if (ABTestCondition.isHomeMabForClick(stamp)) {
							try {
								String colloseoUrl = null;

								// The click-log URL depends on the stamp's second extra-info
								// value: MAB reuses the view-log format with member fields, MF and
								// CDPF use fixed method and channel values, and any other value
								// sends nothing.
								if ("MAB".equals(stamp.getAddInfo2())) {
									colloseoUrl = "http://recommend-log.example/log/click/216/BN_MDEAL_7363/" + Auth.getInstance().getPcid() + "?";
									colloseoUrl = colloseoUrl + "mid=" + Auth.getInstance().getPcidMd5ForMab();

									if (Auth.getInstance().isLogin()) {
										colloseoUrl = colloseoUrl + "&mbr_id=" + Auth.getInstance().getMemberNo();
										colloseoUrl = colloseoUrl + "&age=" + Auth.getInstance().getAgeNormal10();
										colloseoUrl = colloseoUrl + "&gender=" + Auth.getInstance().getSex();
									} else {
										colloseoUrl = colloseoUrl + "&mbr_id=" + 0;
										colloseoUrl = colloseoUrl + "&age=" + 0;
										colloseoUrl = colloseoUrl + "&gender=N";
									}
									colloseoUrl = colloseoUrl + "&pickId=" + product.prdNo;
								} else if ("MF".equals(stamp.getAddInfo2())) {

									colloseoUrl = "http://recommend-log.example/log/click/216/" + Auth.getInstance().getPcid() + "?";
									colloseoUrl = colloseoUrl + "pick_id=" + product.prdNo;
									colloseoUrl = colloseoUrl + "&method=32";
									colloseoUrl = colloseoUrl + "&channel=home_shocking_deal";
									colloseoUrl = colloseoUrl + "&mid=" + Auth.getInstance().getPcidMd5ForMab();
								} else if ("CDPF".equals(stamp.getAddInfo2())) {

									colloseoUrl = "http://recommend-log.example/log/click/216/" + Auth.getInstance().getPcid() + "?";
									colloseoUrl = colloseoUrl + "pick_id=" + product.prdNo;
									colloseoUrl = colloseoUrl + "&method=999";
									colloseoUrl = colloseoUrl + "&channel=cdpf_reordering";
									colloseoUrl = colloseoUrl + "&mid=" + Auth.getInstance().getPcidMd5ForMab();
								}

								// Fire-and-forget, as with the view log: the response is only
								// parsed for logging and errors are ignored.
								if (colloseoUrl != null) {
									StringRequest request = new StringRequest(colloseoUrl, "euc-kr",
											new Response.Listener<String>() {
												@Override
												public void onResponse(String response) {
													try {
														new JSONObject(response);
													} catch(Exception e) {
														Trace.e("GATracker", e);
													}
												} // end onResponse
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(VolleyError error) {
												// 오류가 나도 별 수 없음... 그냥 인식 안되는정도로...
												} // end onErrorResponse
											});

									VolleyInstance.getInstance().getRequestQueue().add(request);
								}
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					} // end if
				} // end if

				// Session activity is touched after every click that had a tracker.
				SessionManager.getInstance().touchSessionId();

				if (Trace.isDebug && showToast) {
					String msg = "GA click action = " + action + " label = " + label + " testId = " + expKeyList.toString();
					if (position >= 0) {
						msg = msg + " p = " + position;
					}

					if (subIndex >= 0) {
						msg = msg + " s = " + subIndex;
					}
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

					DebugConsole.getInstance(Intro.instance).addEvent(action, (position >= 0 ? "#p" + position + " " : "") + (subIndex >= 0 ? "#s" + subIndex + " " : "") + label);
				} else {
					DebugConsole.getInstance(Intro.instance).addEvent(action, (position >= 0 ? "#p" + position + " " : "") + (subIndex >= 0 ? "#s" + subIndex + " " : "") + " " + expKeyList.toString() + " / " + label);
				} // end if
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end sendClickEvent


	/**
	 * Sends a product-detail e-commerce event. The product is given quantity 1 and a fixed
	 * variant, and carries its entry stamp when one was snapshotted.
	 */
	public static void commerceProductView(String prdNo, String name, String price) {
		try {
			if (getInstance().getDefaultTracker() != null) {
				ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
				HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();
				eventBundle.setProductAction(productAction);
				GATracker.setCustomDemention(eventBundle);

				// The price must be a plain integer string. A value such as "12,000" throws, is
				// logged, and no hit is sent.
				Product product = new Product().setId(prdNo).setName(name).setPrice(Integer.parseInt(price)).setQuantity(1).setVariant("상품 기본");
				eventBundle.addProduct(product);

				// Reads the stamp that sendScreenView snapshotted for this product number when the
				// detail page opened.
				GALastStamp stamp = GALastStampManager.getInstance().getStampFor(prdNo);
				if (stamp != null) {
					GALastStampManager.getInstance().setStameToProduct(product, stamp, productAction);
				}

				Map<String, String> m = eventBundle.build();
				getInstance().getDefaultTracker().send(m);
				DebugConsole.getInstance(Intro.instance).setProductDetail(product.toString());

				// A/B product_view tracking runs only when the product has a stamp.
				if (stamp != null) {
					List<String> expKeyList = new ArrayList<String>();
					if (abtestValueForSession != null) {
						expKeyList.add(abtestValueForSession.split("//")[0]);
					}
					if (abtestValueForUser != null) {
						expKeyList.add(abtestValueForUser.split("//")[0]);
					}

					if (stamp.getAbTest() != null) {
						expKeyList.add(stamp.getAbTest().split("//")[0]);
					}
					if (stamp.getAbTest2() != null) {
						expKeyList.add(stamp.getAbTest2().split("//")[0]);
					}
					if (stamp.getAbTest3() != null) {
						expKeyList.add(stamp.getAbTest3().split("//")[0]);
					}
					if (stamp.getAbTest4() != null) {
						expKeyList.add(stamp.getAbTest4().split("//")[0]);
					}
					if (stamp.getAbTest5() != null) {
						expKeyList.add(stamp.getAbTest5().split("//")[0]);
					}

					JSONObject abTestParam = ABTestCondition.constructParam(null, stamp);
					ABTest.fliteredTrack("product_view", expKeyList, abTestParam);

					// The extra experiment event fires only for the tab-order experiment session
					// value when the product was entered from a main screen.
					if (abtestValueForSession != null && abtestValueForSession.startsWith("홈탭_탭순서_REODERING2") && stamp.getFromContent() != null && stamp.getFromContent().startsWith("메인>")) {
						ABTest.fliteredTrack("experiment_product_view", expKeyList, abTestParam);
					}
				} // end if
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end productView

	/**
	 * Sends an add-to-cart event with one product per name. The other lists are read by the same
	 * index and must be at least as long, except those passed as null, which are skipped.
	 */
	public static void commerceCompleteCart(String prdNo, List<String> gaCommerceProductName, List<String> gaCommercePrice, List<String> gaCommerceSellerNo, List<String> gaCommerceQuantity, List<String> gaCommerceOptionName) {
		try {
			if (getInstance().getDefaultTracker() != null) {
				ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
				HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();
				eventBundle.setProductAction(productAction);
				GATracker.setCustomDemention(eventBundle);

				for (int i = 0; i < gaCommerceProductName.size(); i++) {
					// Every line uses the same prdNo as its id, and the price must parse as an
					// integer; a failure on any line drops the whole hit.
					Product product = new Product().setId(prdNo).setName(gaCommerceProductName.get(i)).setPrice(Integer.parseInt(gaCommercePrice.get(i)));

					if (gaCommerceSellerNo != null) {
						product.setCustomDimension(GALastStampManager.INDEX_SELLER_NO, gaCommerceSellerNo.get(i));
					}

					if (gaCommerceQuantity != null) {
						product.setQuantity(Integer.parseInt(gaCommerceQuantity.get(i)));
					}

					if (gaCommerceOptionName != null) {
						product.setVariant(gaCommerceOptionName.get(i));
					}

					// The stamp lookup uses the single prdNo, so each line gets the same entry
					// stamp and repeats the A/B add_to_cart tracking.
					GALastStamp stamp = GALastStampManager.getInstance().getStampFor(prdNo);
					if (stamp != null) {
						GALastStampManager.getInstance().setStameToProduct(product, stamp, productAction);
					}

					eventBundle.addProduct(product);

					if (stamp != null) {
						List<String> expKeyList = new ArrayList<String>();

						if (abtestValueForSession != null) {
							expKeyList.add(abtestValueForSession.split("//")[0]);
						}
						if (abtestValueForUser != null) {
							expKeyList.add(abtestValueForUser.split("//")[0]);
						}

						if (stamp.getAbTest() != null) {
							expKeyList.add(stamp.getAbTest().split("//")[0]);
						}
						if (stamp.getAbTest2() != null) {
							expKeyList.add(stamp.getAbTest2().split("//")[0]);
						}
						if (stamp.getAbTest3() != null) {
							expKeyList.add(stamp.getAbTest3().split("//")[0]);
						}
						if (stamp.getAbTest4() != null) {
							expKeyList.add(stamp.getAbTest4().split("//")[0]);
						}
						if (stamp.getAbTest5() != null) {
							expKeyList.add(stamp.getAbTest5().split("//")[0]);
						}

						JSONObject abTestParam = ABTestCondition.constructParam(null, stamp);
						ABTest.fliteredTrack("add_to_cart", expKeyList, abTestParam);

						if (abtestValueForSession != null && abtestValueForSession.startsWith("홈탭_탭순서_REODERING2") && stamp.getFromContent() != null && stamp.getFromContent().startsWith("메인>")) {
							ABTest.fliteredTrack("experiment_add_to_cart", expKeyList, abTestParam);
						}
						DebugConsole.getInstance(Intro.instance).addEvent("add_to_cart", expKeyList.toString());
					} // end if
				} // end for

				// All lines go out together in one hit after the loop.
				Map<String, String> m = eventBundle.build();
				getInstance().getDefaultTracker().send(m);
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end completeCart

	/**
	 * json 정보를 가지고 productView를 보내줌.
	 *
	 * @param json
	 */
	public static void sendParseJsonProductView(JSONObject json) {
		// There is no try/catch, so JSON missing ecommerce, detail or products throws to the
		// caller. Each product is then sent as its own detail event.
		JSONArray products = json.optJSONObject("ecommerce").optJSONObject("detail").optJSONArray("products");

		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);

			String prdNo = product.optString("id");
			String price = product.optString("price");
			String prdNm = product.optString("name");

			GATracker.commerceProductView(prdNo, prdNm, price);
		}
	}

	/**
	 * json 내 ecommerce 정보를 파싱해서 커머스로 보냄.
	 *
	 * @param json
	 */
	public static void sendParseJsonCommerce2(JSONObject json) {
		try {
			if (getInstance().getDefaultTracker() != null) {

				// The web event name "addToCart" becomes the product action "add", which is also
				// the key looked up under ecommerce.
				String action = json.optString("event");
				if (action.equals("addToCart")) {
					action = "add";
				}

				ProductAction productAction = null;
				JSONArray products = null;

				// A block named after the event wins; otherwise purchase is used. If neither
				// exists, products stays null, and the loop below throws, is logged, and sends
				// nothing.
				if (json.optJSONObject("ecommerce").has(action)) {
					products = json.optJSONObject("ecommerce").optJSONObject(action).optJSONArray("products");
					productAction = new ProductAction(action);
				} else if (json.optJSONObject("ecommerce").has("purchase")) {
					productAction = new ProductAction("purchase");
					products = json.optJSONObject("ecommerce").optJSONObject("purchase").optJSONArray("products");

					if (json.optJSONObject("ecommerce").optJSONObject("purchase").has("actionField")) {
						JSONObject actionField = json.optJSONObject("ecommerce").optJSONObject("purchase").optJSONObject("actionField");

						productAction.setTransactionAffiliation(actionField.optString("affiliation"));
						productAction.setTransactionShipping(actionField.optInt("shipping"));
						productAction.setTransactionCouponCode(actionField.optString("coupon"));
						productAction.setTransactionId(actionField.optString("id"));
						productAction.setTransactionRevenue(actionField.optInt("revenue"));
					}
				}

				// Checkout step and option are read only from the block named after the event,
				// never from the purchase block.
				if (json.optJSONObject("ecommerce").has(action) && json.optJSONObject("ecommerce").optJSONObject(action).has("actionField")) {
					JSONObject actionField = json.optJSONObject("ecommerce").optJSONObject(action).optJSONObject("actionField");
					productAction.setCheckoutOptions(actionField.optString("option"));
					productAction.setCheckoutStep(actionField.optInt("step"));
				}

				HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();
				eventBundle.setProductAction(productAction);

				// Only fields present in the JSON are set on the Product, so absent fields are
				// left unset rather than set to 0 or "".
				for (int i = 0; i < products.length(); i++) {
					JSONObject productJson = products.optJSONObject(i);
					Product product = new Product();

					if (productJson.has("id")) {
						product.setId(productJson.optString("id"));
					}
					if (productJson.has("name")) {
						product.setName(productJson.optString("name"));
					}
					if (productJson.has("price")) {
						product.setPrice(productJson.optInt("price"));
					}
					if (productJson.has("quantity")) {
						product.setQuantity(productJson.optInt("quantity"));
					}
					if (productJson.has("variant")) {
						product.setVariant(productJson.optString("variant"));
					}

					if (productJson.has("brand")) {
						product.setBrand(productJson.optString("brand"));
					}
					if (productJson.has("category")) {
						product.setCategory(productJson.optString("category"));
					}
					if (productJson.has("position")) {
						product.setPosition(productJson.optInt("position"));
					}

					// custom Demention 을 셋팅한다.
					for (int j = 1; j < 60; j++) {
						// Product dimensions come from keys "demension1" to "demension59"; the
						// loop stops before 60.
						String key = "demension" + j;
						if (productJson.has(key)) {
							String value = productJson.optString(key);
							product.setCustomDimension(j, value);
						}
					}

					// The entry stamp is looked up by the JSON id, so the id must match the
					// product number used when the detail page was snapshotted.
					GALastStamp stamp = GALastStampManager.getInstance().getStampFor(productJson.optString("id"));
					if (stamp != null) {
						GALastStampManager.getInstance().setStameToProduct(product, stamp, productAction);
					}

					eventBundle.addProduct(product);

					// A/B orders are reported only for purchases, once per product that has a
					// stamp.
					if (stamp != null && json.optJSONObject("ecommerce").has("purchase")) {
						List<String> expKeyList = new ArrayList<String>();
						if (abtestValueForSession != null) {
							expKeyList.add(abtestValueForSession.split("//")[0]);
						}
						if (abtestValueForUser != null) {
							expKeyList.add(abtestValueForUser.split("//")[0]);
						}

						if (stamp.getAbTest() != null) {
							expKeyList.add(stamp.getAbTest().split("//")[0]);
						}
						if (stamp.getAbTest2() != null) {
							expKeyList.add(stamp.getAbTest2().split("//")[0]);
						}
						if (stamp.getAbTest3() != null) {
							expKeyList.add(stamp.getAbTest3().split("//")[0]);
						}
						if (stamp.getAbTest4() != null) {
							expKeyList.add(stamp.getAbTest4().split("//")[0]);
						}
						if (stamp.getAbTest5() != null) {
							expKeyList.add(stamp.getAbTest5().split("//")[0]);
						}

						// 구매 성공시 order를 보낸다.
						JSONObject mm = ABTestCondition.constructParam(null, stamp);

						mm.put("category1",stamp.getCategory1());
						mm.put("category2",stamp.getCategory2());
						mm.put("category3",stamp.getCategory3());
						mm.put("category4",stamp.getCategory4());
						mm.put("productName", productJson.optString("name"));
						// Revenue for the order is price times quantity; for example, price 5000
						// and quantity 2 give 10000. A missing quantity reads as 0.
						mm.put("price", productJson.optInt("price") * productJson.optInt("quantity"));

						ABTest.order(expKeyList, mm);

						// Orders from main-screen entries in the tab-order experiment are also
						// reported to the related-area order for that one key.
						if (abtestValueForSession != null && abtestValueForSession.startsWith("홈탭_탭순서_REODERING2") && stamp.getFromContent() != null && stamp.getFromContent().startsWith("메인>")) {
							List<String> expKeyList2 = new ArrayList<String>();
							expKeyList2.add("홈탭_탭순서_REODERING2");
							ABTest.orderRelatedArea(expKeyList2, mm);
						}
						DebugConsole.getInstance(Intro.instance).addEvent("order", expKeyList.toString());
					} // end if
				} // end for

				// Shared dimensions are added after the products and just before build, which is
				// enough because they are hit-level.
				GATracker.setCustomDemention(eventBundle);
				Map<String, String> m = eventBundle.build();
				getInstance().getDefaultTracker().send(m);
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end sendParseJsonCommerce2

	/**
	 * json 내 action과 products 정보를 파싱해서 커머스로 보냄.
	 *
	 * @param json
	 */
	public static void sendParseJsonCommerce(JSONObject json) {
		try {
			if (getInstance().getDefaultTracker() != null) {
				// The action name is passed to ProductAction as it appears in the JSON, with no
				// mapping.
				ProductAction productAction = new ProductAction(json.optString("action"));
				HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();
				eventBundle.setProductAction(productAction);

				// A missing products array makes the loop throw, which is logged, so no hit is
				// sent.
				JSONArray products = json.optJSONArray("products");

				for (int i = 0; i < products.length(); i++) {
					JSONObject productJson = products.optJSONObject(i);
					Product product = new Product();

					if (productJson.has("prdNo")) {
						product.setId(productJson.optString("prdNo"));
					}
					if (productJson.has("name")) {
						product.setName(productJson.optString("name"));
					}
					if (productJson.has("price")) {
						product.setPrice(productJson.optInt("price"));
					}
					if (productJson.has("quantity")) {
						product.setQuantity(productJson.optInt("quantity"));
					}
					if (productJson.has("variant")) {
						product.setVariant(productJson.optString("variant"));
					}
					if (productJson.has("brand")) {
						product.setBrand(productJson.optString("brand"));
					}
					if (productJson.has("category")) {
						product.setCategory(productJson.optString("category"));
					}
					if (productJson.has("position")) {
						product.setPosition(productJson.optInt("position"));
					}

					// The cd object maps dimension indexes written as strings to values. A key
					// that is not an integer throws and drops the whole hit.
					if (productJson.has("cd")) {
						JSONObject cd = productJson.optJSONObject("cd");

						Iterator<String> k = cd.keys();

						while (k.hasNext()) {
							String cdn = k.next();
							int intCdn = Integer.parseInt(cdn);
							product.setCustomDimension(intCdn, cd.optString(cdn));
						}
					}

					eventBundle.addProduct(product);
				}

				GATracker.setCustomDemention(eventBundle);
				Map<String, String> m = eventBundle.build();
				getInstance().getDefaultTracker().send(m);
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		}
	} // end sendParseJsonCommerce

	/**
	 * Sends a generic event described by JSON: category, action and label, plus numbered
	 * dimensions in cd. It then tracks the action for A/B tests.
	 */
	public static void sendParseJson(JSONObject json) {
		try {
			HitBuilders.EventBuilder eventBundle = new HitBuilders.EventBuilder();

			String action = json.optString("action");
			eventBundle.setCategory(json.optString("category")).setAction(action).setLabel(json.optString("label"));

			// The JSON dimensions are set before setCustomDemention, so a shared index overwrites
			// the JSON value.
			if (json.has("cd")) {
				JSONObject cd = json.optJSONObject("cd");

				Iterator<String> k = cd.keys();

				while (k.hasNext()) {
					String cdn = k.next();
					int intCdn = Integer.parseInt(cdn);
					eventBundle.setCustomDimension(intCdn, cd.optString(cdn));
				}
			}

			GATracker.setCustomDemention(eventBundle);

			Map<String, String> m = eventBundle.build();
			// There is no tracker null check here; with no tracker this throws, is logged, and the
			// A/B step is skipped.
			getInstance().getDefaultTracker().send(m);

			List<String> expKeyList = new ArrayList<String>();

			GALastStamp stamp = GALastStampManager.getInstance().getCurrentStamp();
			if (stamp != null) {

				if (abtestValueForSession != null) {
					expKeyList.add(abtestValueForSession.split("//")[0]);
				}
				if (abtestValueForUser != null) {
					expKeyList.add(abtestValueForUser.split("//")[0]);
				}
				if (stamp.getAbTest() != null) {
					expKeyList.add(stamp.getAbTest().split("//")[0]);
				}
				if (stamp.getAbTest2() != null) {
					expKeyList.add(stamp.getAbTest2().split("//")[0]);
				}
				if (stamp.getAbTest3() != null) {
					expKeyList.add(stamp.getAbTest3().split("//")[0]);
				}
				if (stamp.getAbTest4() != null) {
					expKeyList.add(stamp.getAbTest4().split("//")[0]);
				}
				if (stamp.getAbTest5() != null) {
					expKeyList.add(stamp.getAbTest5().split("//")[0]);
				}

				JSONObject abTestParam = ABTestCondition.constructParam(null, stamp);
				ABTest.fliteredTrack(action, expKeyList, abTestParam);
			}

			DebugConsole.getInstance(Intro.instance).addEvent(json.optString("action"), expKeyList.toString() + " / " + json.optString("label"));

			if (Trace.isDebug && showToast) {
				Toast.makeText(mContext, "sendEvnet " + json, Toast.LENGTH_LONG).show();
			} // end if
		} catch (Exception e) {
			Trace.e(e);
		} // end try - catch
	} // end sendParseJson

	public List<Product> getWatingImpressionProduct() {
		return watingImpressionProduct;
	}

	/**
	 * Queues one product impression for the next screen view. It also sends Log20 impressions
	 * immediately when enabled and tracks product_impression for A/B tests. Nothing happens while
	 * the current stamp has no source content.
	 */
	public void addProductImpression(ProductAndPrdNo product, CellCreator.CellHolder holder) {
		String listName = GALastStampManager.getInstance().getCurrentStamp().getFromContent();

		// 리스트 정보가 있는 경우만 처리
		if (listName != null) {
			// The cell dimension takes the child group name when present, otherwise the holder's
			// group name.
			if (holder.puiChildGroupName != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_FROM_CELL, holder.puiChildGroupName);
			} else {
				product.product.setCustomDimension(GALastStampManager.INDEX_FROM_CELL, holder.groupName);
			}

			if (product.addInfo != null && product.addInfo.size() > 0) {
				product.product.setCustomDimension(GALastStampManager.INDEX_ADD_INFO1, product.addInfo.get(0));
			}
			if (product.addInfo != null && product.addInfo.size() > 1) {
				product.product.setCustomDimension(GALastStampManager.INDEX_ADD_INFO2, product.addInfo.get(1));
			}
			if (product.addInfo != null && product.addInfo.size() > 2) {
				product.product.setCustomDimension(GALastStampManager.INDEX_ADD_INFO3, product.addInfo.get(2));
			}
			if (product.category1 != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_CATEGORY1, product.category1);
			}
			if (product.category2 != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_CATEGORY2, product.category2);
			}
			if (product.category3 != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_CATEGORY3, product.category3);
			}
			if (product.category4 != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_CATEGORY4, product.category4);
			}
			if (product.viaUrl != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_VIA_URL, product.viaUrl);
			}
			if (product.subIndex != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_SUBINDEX, product.subIndex);
			}
			if (product.contentKey != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_CONTENT_KEY, product.contentKey);
			}
			if (product.appArea != null) {
				product.product.setCustomDimension(GALastStampManager.INDEX_APP_AREA_EC, product.appArea);
			}

			// A negative position means it is unknown, and then no position is set.
			if (product.position >= 0) {
				product.product.setPosition(product.position);
			}

			// The three lists must be appended together so that their indexes stay aligned for
			// sendScreenView.
			watingImpressionProduct.add(product.product);
			watingImpressionProductListName.add(listName);

			watingImpressionPrdNo.add(product.prdNo);

			// Home recommendation impressions are also queued for flushColloseoViewLog, with the
			// first addInfo entry as their channel.
			if (ABTestCondition.isHomeMabForImpresssion(GALastStampManager.getInstance().getCurrentStamp(), holder, product)) {
				watingImpressionColloseoPrdNo.add(product.prdNo);
				watingImpressionColloseoChannel.add(product.addInfo.get(0));
			}

			// Log20은 바로바로 보냄.
			if (PreloadData.getInstance().isLog20ImpresssionOn()) {
				Log20Tracker.sendProductImpression(Log20Tracker.getLastPageId(), product, GALastStampManager.getInstance().getCurrentStamp(), holder);
			}

			// Keys are collected as in sendScreenView, and tracking is skipped entirely when no
			// key exists.
			List<String> expKeyList = new ArrayList<String>();
			if (abtestValueForSession != null) {
				expKeyList.add(abtestValueForSession.split("//")[0]);
			}
			if (abtestValueForUser != null) {
				expKeyList.add(abtestValueForUser.split("//")[0]);
			}

			GALastStamp stamp = GALastStampManager.getInstance().getCurrentStamp();

			if (stamp.getAbTest() != null) {
				expKeyList.add(stamp.getAbTest().split("//")[0]);
			}
			if (stamp.getAbTest2() != null) {
				expKeyList.add(stamp.getAbTest2().split("//")[0]);
			}
			if (stamp.getAbTest3() != null) {
				expKeyList.add(stamp.getAbTest3().split("//")[0]);
			}
			if (stamp.getAbTest4() != null) {
				expKeyList.add(stamp.getAbTest4().split("//")[0]);
			}
			if (stamp.getAbTest5() != null) {
				expKeyList.add(stamp.getAbTest5().split("//")[0]);
			}

			if (expKeyList.size() > 0) {
				JSONObject abTestParam = ABTestCondition.constructParam(product, stamp);
				ABTest.fliteredTrack("product_impression", expKeyList, abTestParam);
			}
		} // end if
	} // end addProductImpression

}
