package skt.tmall.mobile.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.renvadex.review.PhotoMovieReviewActivity;
import com.renvadex.review.photo.PhotoMovieReviewActivityCallback;
import com.bralerex.Pokemon;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.ads.AdsManager;
import com.skplanet.renvadex.global.ads.AdsSearchManager;
import com.skplanet.renvadex.global.deals.moviepopup.MoviePopup;
import com.skplanet.renvadex.global.fragment.MainWebViewFragment;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.localalarm.LocalAlarmManager;
import com.skplanet.renvadex.global.location.GpsManager;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.openmenu.RightSearchMenuNew;
import com.skplanet.renvadex.global.search.RecentSearchVO;
import com.skplanet.renvadex.global.search.SearchBoardControl;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.search.SearchType;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.GlobalSettingActivity;
import com.skplanet.renvadex.global.setting.SettingActivity;
import com.skplanet.renvadex.global.share.ShareManager;
import com.skplanet.renvadex.global.shortcut.ShortcutUtil;
import com.skplanet.renvadex.global.snslogin.ISNSLogin;
import com.skplanet.renvadex.global.snslogin.SNSLogin;
import com.skplanet.renvadex.global.subfragment.product.CartAnimationDialog;
import com.skplanet.renvadex.global.subfragment.product.LikeAnimationDialog;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;
import com.skplanet.renvadex.global.toc11.Toc11Manager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.util.ListViewScreenShot;
import com.skplanet.renvadex.global.view.CoreWebView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.hardware.MotionManagerV2;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.photo.PhotoSelector;
import skt.tmall.mobile.popupbrowser.SPopupBrowser;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * Singleton dispatcher; getInstance does no locking and creates the instance on its first call,
 * after which every caller shares the same pattern, callback, timestamp and dialog fields.
 */
public class HBSchemeManager {
	
	private static final String TAG = "HBSchemeManager";
	/**
	 * Filled lazily by getInstance and never reset, so per-call state in the fields below lives
	 * for the whole process.
	 */
	private static HBSchemeManager instance = null;

	private HBSchemeManager() {
		try {
			String scheme = "([a-zA-Z]+)://([^/]+)/(.+)$";
			pattern = Pattern.compile(scheme);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}
	
	public static HBSchemeManager getInstance() {
		if (instance == null) {
			instance = new HBSchemeManager();
		}
		return instance;
	}
	
	/**
	 * Field initializers run before the constructor body, so this null is overwritten by the
	 * compiled pattern set in the constructor.
	 */
	Pattern pattern = null;
	
	public boolean openHybridScheme(View sender, String scheme, Activity activity) {
		boolean isParsed = false;

		try {

			// Location permission popup
			if (scheme.startsWith("app://locationAgreePopup")) {
				// The close variant fires the pending agree callback before the string is
				// rewritten, so the callback sees the close even though the popup itself is then
				// closed by the generic popupBrowser handler.
				if (scheme.startsWith("app://locationAgreePopup/close")) {
					if (locaionAgreePopupCallback != null) {
						locaionAgreePopupCallback.onAgree();
					}
				}
				scheme = scheme.replace("locationAgreePopup", "popupBrowser");
				SPopupBrowserManager.getInstance().setMode(1);
				// Cleared after any locationAgreePopup scheme, open or close, so a callback can
				// fire at most once and a later close with no fresh callback does nothing.
				locaionAgreePopupCallback = null;
			} else if (scheme.startsWith("app://popupBrowser")) {
				SPopupBrowserManager.getInstance().setMode(0);
			}
			
			// The matcher works on this copy taken after the rewrite, so matched groups reflect
			// "popupBrowser" rather than "locationAgreePopup".
			final String source = scheme;
			// The scheme is decoded only for the log line; the handlers below decode their own
			// pieces separately.
			Trace.d(TAG, "openHybridScheme: " + java.net.URLDecoder.decode(scheme, "utf-8") + " activity: " + activity);
			if (scheme == null || scheme.length() == 0) {
				Trace.e(TAG, "Invalid scheme: " + scheme);
				return false;
			} else if (activity == null) {
				Trace.e(TAG, "Invalid activity: " + activity);
				return false;
			}
		
			// Created for every call, but find() is only evaluated when none of the coupon,
			// smart_option or alert prefixes matched, because the branches form one else-if chain.
			Matcher matcher = pattern.matcher(source);
			if (scheme.startsWith("app://coupon")) {
				String action = scheme.replace("app://", "");
				// coupon_popup_close
				if (action.startsWith("coupon_popup_close")) {
					// Closes the popup only if it is currently open, so a repeated close is
					// harmless.
					if (SPopupBrowserManager.getInstance().isShowing()) {
						SPopupBrowserManager.getInstance().hideBrowser(null);
					}
				// coupon_popup?applyJson=...&isBuy=Y
				} else if (action.startsWith("coupon_popup")) {
					// Query values are read through Uri, which percent-decodes them once.
					Uri uri = Uri.parse(scheme);
				
					// applyJson is decoded a second time on top of the Uri decoding, so the page
					// sends the JSON encoded twice.
					String json = java.net.URLDecoder.decode(uri.getQueryParameter("applyJson"), "utf-8");
					HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
					
					// Only the exact value "Y" counts as a purchase; a missing or other value
					// gives false.
					boolean bBuy = "Y".equals(uri.getQueryParameter("isBuy")) ? true : false;
					// Coupon data is applied only when the top native screen is a product screen;
					// any other screen ignores it.
					if (item.fragment instanceof ProductFragment) {
						((ProductFragment) item.fragment).updateCouponInfo(json, bBuy);
					}
				}
				
			} else if (scheme.startsWith("app://smart_option")) {
				// "insertRentalPrd" must be tested before the plain "insert" test, because
				// contains("insert") would also match it and route rental products to putOption.
				if (scheme.contains("insertRentalPrd")) {
					Uri uri = Uri.parse(scheme);
					String func = uri.getQueryParameter("func");
					HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
					if (item.fragment instanceof ProductFragment) {
						((ProductFragment) item.fragment).openRentalOptionToCachedWebView(func);
					}
				} else if (scheme.contains("insert")) {
					// optionStockNo and optionNm come from the query string; optionNm stays null
					// when the parameter is absent.
					Uri uri = Uri.parse(scheme);
					String optionStockNo = uri.getQueryParameter("optionStockNo");
					String optionNm = null;
					if (uri.getQueryParameter("optionNm") != null) {
						optionNm = uri.getQueryParameter("optionNm");
					}
					
					HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
					if (item.fragment instanceof ProductFragment) {
						((ProductFragment) item.fragment).putOption(optionStockNo, optionNm);
					}
					
				} else if (scheme.contains("detail_view")) {
					
					// The current popup is sent to the back, then a new popupBrowser/open scheme
					// is built and run through HBComponentManager.loadUrl to show the option page.
					SPopupBrowserManager.getInstance().bringToBack();

					Uri uri = Uri.parse(scheme);
					String detailUrl = uri.getQueryParameter("detailUrl");
					String spopupUrl = "app://popupBrowser/open/";
					spopupUrl += java.net.URLEncoder.encode("{\"url\":\"" + detailUrl + "\",\"title\":\"옵션 선택\",\"showTitle\":false,\"controls\":\""+ ""+"\"}", "utf-8"); 
					HBComponentManager.getInstance().loadUrl(spopupUrl);

					
				} else if (scheme.contains("close")) {
					SPopupBrowserManager.getInstance().hideBrowser(null);
				}
				
			} else if (scheme.startsWith("app://alert")) {
				// Set before parsing so the method reports true even if building the alert throws
				// and the catch returns early.
				isParsed = true;

				String action = scheme.replace("app://alert/", "");
				String[] actions = action.split("/");
				
				// app://alert/[alertText]/[nextUrl]
				final String alertText = java.net.URLDecoder.decode(actions[0], "utf-8");
				final String alertNextUrl = java.net.URLDecoder.decode(actions[1], "utf-8");
				
				skt.tmall.mobile.util.AlertUtil alert = new skt.tmall.mobile.util.AlertUtil(activity, alertText);
				alert.setPositiveButton(activity.getString(R.string.txt_button_title_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The target browser is chosen when the button is tapped, not when the
							// alert is shown: the popup browser if it is showing then, else the
							// current main browser; a "javascript" prefix is run as script,
							// anything else is loaded as a URL.
							if (SPopupBrowserManager.getInstance().isShowing()) {
								if (alertNextUrl.startsWith("javascript")) {
									SPopupBrowserManager.getInstance().getBrowser().loadScript(alertNextUrl);
								} else {
									SPopupBrowserManager.getInstance().getBrowser().loadUrl(alertNextUrl);
								}
							} else if (HBComponentManager.getInstance().getCurrentBrowser() != null) {
								if (alertNextUrl.startsWith("javascript")) {
									HBComponentManager.getInstance().getCurrentBrowser().loadScript(alertNextUrl);
								} else {
									HBComponentManager.getInstance().getCurrentBrowser().loadUrl(alertNextUrl);
								}
							}
						} catch (Exception e) {
							Trace.e(TAG, e);
						}

					}

				});
				alert.show(activity);
			} else if (matcher.find()) {
				// Groups follow the constructor's pattern: protocol, command (text before the
				// first slash) and action (the rest, still encoded).
				String protocol = matcher.group(1);
				String command = matcher.group(2);
				String action = matcher.group(3);

				if ("app".equals(protocol) && command != null) {
					// Assumed handled; only the final else of the chain resets it to false. Branch
					// order matters because matching uses startsWith, e.g. "gosearchpopup" before
					// "gosearch", "recentviewedproduct" before "recent" and "shareObject" before
					// "share".
					isParsed = true;

					// Ad screen capture
					if (command.startsWith("habitscreenshot")) {
						String[] actions = action.split("/");
						
						// app://habitscreenshot/[history_id]/[apiKey]/[server]/[url]
						String history_id = java.net.URLDecoder.decode(actions[0], "utf-8");
						String apiKey = java.net.URLDecoder.decode(actions[1], "utf-8");
						String server = java.net.URLDecoder.decode(actions[2], "utf-8");
						String url = java.net.URLDecoder.decode(actions[3], "utf-8");
						ListViewScreenShot.getInstance().screenShot(url, history_id, apiKey, server);
					}
					// app://location/goSetup, cLocation
					else if (command.startsWith("location")) {
						// Copied into a final local so the permission callback can read the action
						// after this method returns.
						final String finalAction = action;
						Intro.instance.requestPermissionsAndCallback(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new Intro.RequestPermissionCallback() {
							@Override
							public void onRequestPermisstion(boolean isOk) {
								try {
									if (isOk) {
										// The GPS result is pushed to the page as
										// setLocation(longitude, latitude, code), with longitude
										// first, into the popup browser when showing, else the
										// current browser.
										GpsManager.GpsCallback callback = new GpsManager.GpsCallback() {
											@Override
											public void onReceive(GpsManager.GpsStatusBO gpsStatus) {
												HBComponentManager.getInstance().getCurrentNativeViewItem();
												if (SPopupBrowserManager.getInstance().isShowing()) {
													SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:setLocation('" + gpsStatus.longitude + "','" + gpsStatus.latitude + "','" + gpsStatus.code + "');");
												} else if (HBComponentManager.getInstance().getCurrentBrowser() != null) {
													HBComponentManager.getInstance().getCurrentBrowser().loadScript("javascript:setLocation('" + gpsStatus.longitude + "','" + gpsStatus.latitude + "','" + gpsStatus.code + "');");
												}
											}
										};

										// Action "cLocation" starts GPS with a confirmation step,
										// "goSetup" without one, and any other action uses the
										// default start.
										if ("cLocation".equals(finalAction)) {
											GpsManager.getInstance().startWithConfirm(callback);
										} else if ("goSetup".equals(finalAction)) {
											GpsManager.getInstance().startWithoutConfirm(callback);
										} else {
											GpsManager.getInstance().start(callback);
										}
									}

									// 권한 없는 경우 처리
									else {
										// On denial an alert is shown and, further down, the page
										// is told at once that locating failed, without waiting
										// for the alert to be dismissed.
										AlertUtil alert = new AlertUtil(Intro.instance, "해당 기능을 사용하려면\n권한이 필요합니다.");
										alert.setPositiveButton(Intro.instance.getString(R.string.txt_button_title_confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													// The settings shortcut and the cancel button are
													// only added on API 23 and later, where runtime
													// permissions exist; on older versions the confirm
													// button just dismisses.
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
														// 설정 화면으로 이동
														Intent i = new Intent();
														// Opens the system application-details screen for
														// the package in the data URI so the user can grant
														// the permission by hand.
														i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
														i.addCategory(Intent.CATEGORY_DEFAULT);
														i.setData(Uri.parse("package:com.renvadex"));
														i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														Intro.instance.startActivity(i);
													}
												} catch (Exception e) {
													//app 앱 상세 시스템 설정 화면을 실행할수 없습니다.
													Trace.e(TAG, e);
												}
											}
										});
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											alert.setNegativeButton(Intro.instance.getString(R.string.txt_button_title_cancel));
										}
										alert.show(Intro.instance);

										// 위치 정보 관련 처리
										HBComponentManager.getInstance().getCurrentNativeViewItem();
										// Sends the fixed failure triple
										// ('0','0','LOCATION_GET_FAILURE') to the same target the
										// success path would use.
										if (SPopupBrowserManager.getInstance().isShowing()) {
											SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:setLocation('0','0','LOCATION_GET_FAILURE');");
										} else if (HBComponentManager.getInstance().getCurrentBrowser() != null) {
											HBComponentManager.getInstance().getCurrentBrowser().loadScript("javascript:setLocation('0','0','LOCATION_GET_FAILURE');");
										}
									}
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
							}
						});
					}
					// app://goproduct/{json} (a product view for GA); app://goproduct/[url] opens the product below
					else if (command.startsWith("goproduct") && java.net.URLDecoder.decode(action.split("/")[0], "utf-8").startsWith("{")) {
						String str = java.net.URLDecoder.decode(action.split("/")[0], "utf-8");
						JSONObject json = new JSONObject(str);
						GATracker.sendParseJsonProductView(json);
					}
					// app://goCommerce2
					else if (command.startsWith("goCommerce2")) {
						// The first segment is decoded and parsed as a JSON object; a parse
						// failure throws and is caught by the outer handler.
						String str = java.net.URLDecoder.decode(action.split("/")[0], "utf-8");
						JSONObject json = new JSONObject(str);
						GATracker.sendParseJsonCommerce2(json);

						// After a commerce event the cart count in the top bar is refreshed;
						// gaCommerce below sends the same event without the refresh.
						Intro.instance.updateGnbCartCount();
					}
					// app://gaCommerce
					else if (command.startsWith("gaCommerce")) {
						// Same JSON payload handling as goCommerce2 but with no cart count update.
						String str = java.net.URLDecoder.decode(action.split("/")[0], "utf-8");
						JSONObject json = new JSONObject(str);
						GATracker.sendParseJsonCommerce2(json);
					}
					// app://gaScreenView
					else if (command.startsWith("gaScreenView")) {
						// The decoded first segment is used as the screen name.
						GATracker.sendScreenView(java.net.URLDecoder.decode(action.split("/")[0], "utf-8"));
					}
					// app://gaSendEvent
					else if (command.startsWith("gaSendEvent")) {
						String[] actions = action.split("/");
						GATracker.sendParseJson(new JSONObject(java.net.URLDecoder.decode(actions[0], "utf-8")));
					}
					// app://sideMenu => 좌측 메뉴 닫기
					else if (command.startsWith("sideMenu")) {
						// The capital-M "sideMenu" command always closes the left menu, whatever
						// the action; startsWith is case-sensitive, so lowercase "sidemenu" goes
						// to the next branch.
						OpenMenuManager.getInstance().hideLeftMenu();
					} else if(command.startsWith("sidemenu")){
						String[] actions = action.split("/");

						if("open".equalsIgnoreCase(actions[0])) {
							OpenMenuManager.getInstance().openLeftMenu(activity);
						}

					}
					// app://rightsidemenu   => 우측 메뉴 닫기
					else if (command.startsWith("rightsidemenu")) {
                        // Only a "close" action is acted on; opening the right menu is done
                        // through other commands such as opensearchmenu or lastProduct.
                        if (action.startsWith("close")) {
                            OpenMenuManager.getInstance().hideRightMenu();
                        }
					}
					// app://gosearchpopup
					else if (command.startsWith("gosearchpopup")) {
						// Must stay before the gosearch branch, because "gosearchpopup" also
						// starts with "gosearch" and would otherwise be pushed as a page.
						SearchManager
								.getInstance()
								.startSearchMode(activity,
										HBComponentManager.getInstance().getGnbTopMode());
					}
					// app://departmentStore/[url]
					else if (command.startsWith("departmentStore")) {
						// Three forms: open/{json} pushes the json "url", open_menu/[param] opens
						// the right menu in department mode with the decoded param, and any other
						// first segment is itself the decoded URL to push. Errors are caught here,
						// so isParsed stays true.
						String[] actions = action.split("/");
						
						try {
							
							if("open".equalsIgnoreCase(actions[0])){
								JSONObject data = new JSONObject(java.net.URLDecoder.decode(actions[1], "utf-8"));
								// The suffix "/nopush" is appended to the url taken from the JSON
								// before it is handed to pushView; a missing url gives just
								// "/nopush" because optString returns an empty string.
								String faction = data.optString("url") + "/nopush";
								HBComponentManager.getInstance().pushView(command, faction, scheme);
							}
							else if("open_menu".equalsIgnoreCase(actions[0])){
								// The mode and parameter are set before openRightMenu so the menu
								// opens in department mode with that data.
								OpenMenuManager.getInstance().setRightMenuMode(OpenMenuManager.RIGHT_DEPARTMENT_MENU);
								OpenMenuManager.getInstance().setParam(java.net.URLDecoder.decode(actions[1], "utf-8"));
								OpenMenuManager.getInstance().openRightMenu(activity);
							}
							else {
								// app://departmentStore/[url]
								String faction = java.net.URLDecoder.decode(actions[0], "utf-8");
								// The whole scheme is passed as the third argument, as in the
								// other pushView calls here.
								HBComponentManager.getInstance().pushView(command, faction, scheme);
							}
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
					// app://billgroupbanner
					else if (command.startsWith("billgroupbanner")) {
						try {
							// Pushes a view whose second argument is a fixed label string rather
							// than anything taken from the scheme.
							HBComponentManager.getInstance().pushView(command ,"홈빌배너전체화면", scheme);
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
					// app://recentviewedproduct
					else if (command.startsWith("recentviewedproduct")) {
						try {
							// The action is passed still encoded, unlike most pushView callers
							// here, which decode the first segment.
							HBComponentManager.getInstance().pushView(command ,action, scheme);
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
					
					// app://gopui, app://goproduct, app://gosearch, app://gocategory, app://goimagesearch, app://gotourmain
					else if (command.startsWith("gopui") || command.startsWith("goproduct") || command.startsWith("gosearch")
							|| command.startsWith("gocategory") || command.startsWith("goimagesearch") || command.startsWith("gotourmain")) {
						// Product commands use a prefetch path only for "goproductnative" when the
						// current load is not a high-pass deep link; every other case, including
						// plain goproduct URLs, falls to the simple pushView at the end of this
						// branch.
						String[] actions = action.split("/");
						
						 // app://gopui/[url]
                        if (!HBComponentManager.getInstance().isHighPassDeepLink() && command.startsWith("goproductnative")) {
                            // Starts a timing measurement before the requests are issued.
                            GATracker.performanceTimeCheck();
                            // Debounces double taps: with the last open at 10000 ms, a tap at
                            // 10300 ms (300 < 500) is dropped without any action, and one at 10600
                            // ms proceeds. The initial value -1 lets the first tap through.
                            if (System.currentTimeMillis() - lastGoProductTime > 500) {
                                lastGoProductTime = System.currentTimeMillis();
                                // The decoded first segment is the product main API URL; its prdNo
                                // query parameter keys every cache call below.
                                final String faction = java.net.URLDecoder.decode(actions[0], "utf-8");
                                String fcommand = command;
                                final String fscheme = scheme;

								Uri uri = Uri.parse(faction);
								final String prdNo = uri.getQueryParameter("prdNo");

								// Registers prdNo with ProductFragment before any request is
								// queued, ahead of the cacheLiteJson and cacheJson calls made by
								// the callbacks.
								ProductFragment.waitJson(prdNo);
                        		Mobile11stApplication.printTimeStamp("Product http request start");

                                // One-shot flag shared by up to four asynchronous paths (image
                                // loaded, image failed, main response or error, and the delayed
                                // runnable). A path pushes the product view only while the map is
                                // empty and then adds an entry, so the view is pushed once; later
                                // paths update the shown fragment or do nothing.
                                final Map<String, String> moveComplete = new HashMap<>();

								// Check current screen is product view.
                                boolean fromProduct = false;
                                // When the user is already on a product screen, the lite request
                                // is skipped and the move is not delayed.
                                if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment) {
                                    fromProduct = true;
                                }

                                // From product page is no need to request product main info again.
								if (!fromProduct) {
									// Ready to cache image while requesting prouduct mobile main.
									String url = "http://shop.example/MW/api/app/shop/product/getProductDetailLite.tmall?prdNo=" + prdNo + "&appVCA=" + Mobile11stApplication.version;
									// Lite request: on a response with appDetail, the header image
									// URL is fetched at immediate priority, and when the bitmap
									// completes or fails the lite JSON is cached and the view is
									// pushed if no other path has moved yet. Errors of this lite
									// request are ignored; the main request and the timer still
									// move.
									StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, url, "UTF-8", new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {
												Trace.i("V-Request", "got resposnse lite api");

												final JSONObject json = new JSONObject(response);
												JSONObject appDetail = json.optJSONObject("appDetail");
												if (appDetail != null) {
													// An empty image URL means no prefetch, so the move
													// then depends on the main request or the timer.
													String imgUrl = appDetail.optJSONObject("prdImg").optString("headerImgUrl");
													if (!StringUtils.isEmpty(imgUrl)) {
														VolleyInstance.getInstance().getImageLoader().get(imgUrl, new ImageLoader.ImageListener() {
															@Override
															public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {

															}

															@Override
															public void onErrorResponse(VolleyError error) {
																Trace.i("V-Request", "error - " + prdNo);
																try {
																	// An image error still counts as ready: the lite
																	// JSON is cached and the view pushed if nobody else
																	// has moved.
																	if (moveComplete.size() == 0) {
																		moveComplete.put("complete", "complete");
																		ProductFragment.cacheLiteJson(prdNo, json);
																		HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
																	}
																} catch (Exception e) {
																	Trace.e(e);
																}
															}
														}, new ImageLoader.ImageListener2() {
															// Guard so this listener acts on its first
															// completion only.
															boolean responed = false;
															@Override
															public void onBitmapComplete() {
																try {
																	if (!responed) {
																		responed = true;
																		Trace.i("V-Request", "got resposnse image - " + prdNo);
																		if (moveComplete.size() == 0) {
																			moveComplete.put("complete", "complete");
																			ProductFragment.cacheLiteJson(prdNo, json);
																			HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
																		}
																	}
																} catch (Exception e) {
																	Trace.e(e);
																}
															}
														}, 0, 0, Request.Priority.IMMEDIATE, false);
													}
												}
											} catch (Exception e) {
												Trace.e(TAG, e);
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
										}
									});
									VolleyInstance.getInstance().getRequestQueue().add(request);
								}
                                // Request product mobile main page.
								StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, faction, "UTF-8", new Response.Listener<String>() {
									// Main request: the full JSON is cached under prdNo. If the
									// top screen is a product fragment whose view exists, the view
									// is pushed when nobody has moved yet, otherwise the shown
									// fragment is rebuilt from the JSON; if not, it is cached and
									// pushed only if nobody has moved.
									@Override
									public void onResponse(String response) {
                                        try {
                                            Trace.i("V-Request", "got resposnse main api");
											Mobile11stApplication.printTimeStamp("Product http request end");
											// A body that is not JSON throws here and goes to the
											// catch below, which caches an empty object instead.
											JSONObject resJson = new JSONObject(response);

											// When on top is ProductFragment, do constructResJson instead of pushView once moved.
                                            HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
                                            // Example: the timer has already pushed the product
                                            // screen at 1000 ms and this response arrives at 1400
                                            // ms; the map is non-empty, so constructResJson fills
                                            // the existing fragment rather than pushing a second
                                            // one.
                                            if (item != null && item.fragment instanceof ProductFragment && ((ProductFragment) item.fragment).isViewCreated()) {
                                                Trace.i("V-Request", "got resposnse main api - routine 1");
                                                ProductFragment.cacheJson(prdNo, resJson);
												if (moveComplete.size() == 0) {
                                                    HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
                                                } else {
                                                    ((ProductFragment) item.fragment).constructResJson(resJson, false);
                                                }
                                            } else {
                                                Trace.i("V-Request", "got resposnse main api - routine 2");
                                                ProductFragment.cacheJson(prdNo, resJson);
                                                if (moveComplete.size() == 0) {
                                                    HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
                                                }
                                            }
                                            // Marked after both routes, so the delayed runnable
                                            // will not push again once a response has arrived.
                                            moveComplete.put("complete", "complete");
										} catch(Exception e) {
                                            // The product number is the message of the logged
                                            // throwable so the failing product can be identified
                                            // in Crashlytics.
                                            Crashlytics.logException(new Throwable(prdNo, e));

                                            Trace.e(TAG, e);
                                            Trace.i("V-Request", "got resposnse main api - exception");
                                            try {
                                                // An empty JSON object is cached under prdNo on
                                                // parse failure; the move flag is not set here, so
                                                // the delayed runnable still pushes the view.
                                                ProductFragment.cacheJson(prdNo, new JSONObject());
                                            } catch (Exception e2) {
                                                Trace.e(TAG, e2);
                                            }
                                        }
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										try {
											// When network error
											JSONObject obj = new JSONObject();
											// Network failure is cached as {"networkErrorYn":"Y"}
											// and routed exactly like a successful response, so
											// the product screen still opens and can react to the
											// flag.
											obj.put("networkErrorYn", "Y");
											HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
                                            // When on top is ProductFragment and its view is created, do constructResJson instead of pushView once moved.
                                            if (item != null && item.fragment instanceof ProductFragment && ((ProductFragment) item.fragment).isViewCreated()) {
                                                ProductFragment.cacheJson(prdNo, obj);
                                                if (moveComplete.size() == 0) {
                                                    HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
                                                } else {
                                                    ((ProductFragment) item.fragment).constructResJson(obj, false);
                                                }
											} else {
                                                ProductFragment.cacheJson(prdNo, obj);
                                                if (moveComplete.size() == 0) {
                                                    HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
                                                }
											}
                                            // Marked so that the delayed runnable does not push a
                                            // second time.
                                            moveComplete.put("complete", "complete");
										} catch (Exception e) {
											Trace.e(TAG, e);
										}
									}
								});
								// Both requests run on the shared Volley queue; the method returns
								// right after the runnable below is posted.
								VolleyInstance.getInstance().getRequestQueue().add(request);

								// If request response is slower over 1sec, just pushView.
                                int delay = 1000;
                                // Fallback move after 1000 ms if no response has moved yet, or at
                                // once (0 ms) when coming from a product screen. Example: a
                                // response at 300 ms pushes and marks the map, so the runnable at
                                // 1000 ms does nothing.
                                if (fromProduct) {
                                	// From product page, move without waiting.
                                    delay = 0;
                                }
								// Posted on the main container view of the Intro screen, so it
								// runs on that view's UI thread.
								Intro.instance.findViewById(R.id.container).postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											if (moveComplete.size() == 0) {
												HBComponentManager.getInstance().pushView(fcommand, java.net.URLDecoder.decode(faction, "utf-8"), fscheme);
											}
											moveComplete.put("complete", "complete");
										} catch (Exception e) {
											Trace.e(TAG, e);
										}
									}
								}, delay);
                            }
                        } else {
                            // Default move for gopui, gosearch, gocategory, goimagesearch,
                            // gotourmain and goproduct URLs: the decoded first segment is pushed
                            // with the command name and full scheme.
                            HBComponentManager.getInstance().pushView(command, java.net.URLDecoder.decode(actions[0], "utf-8"), scheme);
                        }
					}
					else if (command.startsWith("gotoursearch")) {
						String[] actions = action.split("/");
						
						// app://gotoursearch/[url]
						SearchManager.getInstance().startSearchModeWithurl(
								Intro.instance, "tour",
								java.net.URLDecoder.decode(actions[0], "utf-8"));
					}
					
					else if (command.startsWith("goNowSearch")) {
						// Only the action "open" starts search in "nowDlv" mode; other actions do
						// nothing.
						if ("open".equals(action.split("/")[0])) {
							SearchManager.getInstance().startSearchMode(Intro.instance,
									"nowDlv");
						}
					}
					
					// 티켓 검색 url 처리
					else if (command.startsWith("goticketsearch")) {
						
						// The whole action, not just its first segment, is decoded and parsed as
						// JSON; a missing "url" yields an empty string from optString.
						String json = java.net.URLDecoder.decode(action, "utf-8");
						JSONObject jsonObject = new JSONObject(json);
						String ticketSearchUrl = jsonObject.optString("url");
						
						SearchManager.getInstance().startSearchModeWithurl(
								Intro.instance, "ticket",ticketSearchUrl);
						
					}
					
					// app://opensearchmenu/[mode]
					else if (command.startsWith("opensearchmenu")) {
						
						// On a department screen the right menu opens in mode 1 and the action is
						// ignored; otherwise the right menu is set to search mode and the action
						// chooses a sub-panel.
						if(HBComponentManager.getInstance().isCurrentDepartmentFragment()) {
							OpenMenuManager.getInstance().setRightMenuMode(1);
							OpenMenuManager.getInstance().openRightMenu(activity);
						} else {
							OpenMenuManager.getInstance().setRightMenuMode(OpenMenuManager.RIGHT_SEARCH_MENU);
							SearchFragment searchFragment = null;
							// Sub-panel selection: "category", "brand", "partner", "option" and
							// "attribute" map to modes 2, 3, 4, 10 and 12, and the full segment
							// array is passed along; any other first segment opens nothing.
							if (action != null) {
								if (HBComponentManager.getInstance().isCurrentSearchFragment()) {
									searchFragment = (SearchFragment) HBComponentManager
											.getInstance().getCurrentNativeViewItem().fragment;
									
									// The search screen's metadata, product count and current URL
									// are copied into the menu once, then the flag is cleared so
									// later opens reuse that copy until something sets the flag
									// again.
									if (OpenMenuManager.getInstance().needRightMenuMetaData) {
										OpenMenuManager.getInstance().needRightMenuMetaData = false;
										OpenMenuManager.getInstance().setRightMenuMetaData(searchFragment.mMetaData, 
																		String.valueOf(searchFragment.getStatus().productCount),
																			searchFragment.getStatus().curUrl);

									}
								}
								String[] actions = action.split("/");
								if ("category".equals(actions[0])) {
									RightSearchMenuNew.getInstance().setModeAndOpenSelect(activity,
												2, actions);
								} else if ("brand".equals(actions[0])) {
									RightSearchMenuNew.getInstance().setModeAndOpenSelect(activity,
											3,actions);
								} else if ("partner".equals(actions[0])) {
									RightSearchMenuNew.getInstance().setModeAndOpenSelect(activity,
											4,actions);
								}
								else if ("option".equals(actions[0])) {
									RightSearchMenuNew.getInstance().setModeAndOpenSelect(activity,
											10,actions);
								} else if ("attribute".equals(actions[0])) {
									RightSearchMenuNew.getInstance().setModeAndOpenSelect(activity,
											12,actions);
								}
							}
						}
						
						
					}
					else if (command.startsWith("localalarm")) {
						// Everything up to and including the first slash is dropped, so
						// "add/{"id":1}" leaves the JSON {"id":1} for the alarm manager.
						String json = java.net.URLDecoder.decode(action, "utf-8");
						json = json.substring(json.indexOf("/") + 1, json.length());
						// The raw action decides add or remove; the page is told the outcome
						// through finishedAddLocalAlarm or failedAddLocalAlarm (and the remove
						// counterparts).
						if (action.startsWith("add")) {
							try {
								LocalAlarmManager.getInstance().addAlarm(activity, json);
								HBComponentManager.getInstance().loadScript("finishedAddLocalAlarm()");
							} catch (Exception e) {
								HBComponentManager.getInstance().loadScript( "failedAddLocalAlarm();");
								Trace.e(e);
							}
						} else if (action.startsWith("remove")) {
							try {
								LocalAlarmManager.getInstance().removeAlarm(activity, json);
								HBComponentManager.getInstance().loadScript( "finishedRemoveLocalAlarm();");
							} catch (Exception e) {
								HBComponentManager.getInstance().loadScript( "failedRemoveLocalAlarm();");
								Trace.e(e);
							}
						}
					} else if (command.startsWith("contact")) {
						if (action.startsWith("open")) {
							// Decoded before the permission request; inside the callback "open/"
							// is removed to leave the payload passed to openContact.
							final String json = java.net.URLDecoder.decode(action, "utf-8");
							
							// READ_CONTACTS is requested first; denial shows the same settings
							// alert as the location and photo handlers.
							Intro.instance.requestPermissionsAndCallback(new String[] {Manifest.permission.READ_CONTACTS}, new Intro.RequestPermissionCallback() {
								@Override
								public void onRequestPermisstion(boolean isOk) {
									try {
										if (isOk) {
											Intro.instance.openContact(json.replaceAll("open/", ""));
										} else {
											// 권한 없는 경우 처리
											AlertUtil alert = new AlertUtil(Intro.instance,"해당 기능을 사용하려면 권한이 필요합니다.");
											alert.setPositiveButton(Intro.instance.getString(R.string.txt_button_title_confirm), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
															// 설정 화면으로 이동
															Intent i = new Intent();
															i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
															i.addCategory(Intent.CATEGORY_DEFAULT);
															i.setData(Uri.parse("package:com.renvadex"));
															i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															Intro.instance.startActivity(i);
														}
													} catch (Exception e) {
														Trace.e(TAG, e);
													}
												}
											});
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES .M) {
												alert.setNegativeButton(Intro.instance.getString(R.string.txt_button_title_cancel));
											}
											alert.show(Intro.instance);
										}
									} catch (Exception e) {
										Trace.e(TAG, e);
									}
								}
							});
						} else if (action.startsWith("close")) {
							Intro.instance.closeContact();
						}
					} else if (command.startsWith("homepopup")) {
						// App 레벨에서 팝업 열림/닫힘 처리
						if (action.startsWith("opened")) {
							// "opened" and "closed" add and remove a consumed back key on the
							// Intro screen so the popup's open state is tracked at app level.
							Intro.instance.addConsumedBackKey();
						} else if (action.startsWith("closed")) {
							Intro.instance.removeConsumedBackKey();
						}
					}
					else if (command.startsWith("recent")) {
						// "add/shoes" becomes the keyword "shoes", saved as a TEXT recent search
						// with the current date.
						if (action.startsWith("add")) {
							String param = URLDecoder.decode(action, "utf-8");
							param = param.replaceAll("add/", "");
							RecentSearchVO recentSearchVO = new RecentSearchVO();
							recentSearchVO.setSearchType(SearchType.TEXT);
							recentSearchVO.setSearchDate(new Date());
							recentSearchVO.setKeyword(param);
							SearchManager.getInstance().addRecentSearch(activity.getApplicationContext(), recentSearchVO);
						}
					} else if (command.startsWith("moviepopup")) {
						// Three forms: show/{json} shows a movie popup from JSON, url/[url] from a
						// page URL, and videourl/[url] from a direct video URL; "url" does not
						// prefix-match "videourl", so the order is safe.
						if (action.startsWith("show")) {
							String json = java.net.URLDecoder.decode(action, "utf-8");
							json = json.replaceAll("show/", "");
							JSONObject o = new JSONObject(json);
							MoviePopup.show(activity, o, true);
						} else if (action.startsWith("url")) {
							String url = java.net.URLDecoder.decode(action, "utf-8");
							url = url.replaceAll("url/", "");
							MoviePopup.show(activity, url, true);
						} else if (action.startsWith("videourl")) {
							// The decoded URL is placed into all eight quality slots (HQ, MQ, LQ
							// and C1 under both aMovies and iMovies) of a fixed JSON template with
							// zero counts and an empty image.
							String url = java.net.URLDecoder.decode(action, "utf-8");
							url = url.replaceAll("videourl/", "");
							
							// Requires API 16; older devices get a toast instead of the popup.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								String format = "{\"movie\":{\"aMovies\":{\"HQ\":\"<<REPLACE_URL>>\",\"MQ\":\"<<REPLACE_URL>>\",\"LQ\":\"<<REPLACE_URL>>\",\"C1\":\"<<REPLACE_URL>>\"},\"moviePlayCnt\":0,\"movieNo\":0,\"movieImgUrl\":\"\",\"movieRunningTime\":0,\"iMovies\":{\"HQ\":\"<<REPLACE_URL>>\",\"MQ\":\"<<REPLACE_URL>>\",\"LQ\":\"<<REPLACE_URL>>\",\"C1\":\"<<REPLACE_URL>>\"}}}";
								format = format.replace("<<REPLACE_URL>>", url);
								
								JSONObject o = new JSONObject(format);
								MoviePopup.show(activity, o, true);
							} else {
								Toast.makeText(activity, "OK캐쉬백 락 서비스는 Android 4.1 이상에서만 \n제공되는 서비스 입니다.", Toast.LENGTH_LONG).show();
							}
						}
					} else if (command.startsWith("gopage")) {
						// Splitting with limit 2 keeps later slashes in the URL: "event/a/b" gives
						// key "event" and URL "a/b" after decoding; with no slash the URL stays
						// null.
						String[] actions = action.split("/", 2);
						final String key = actions[0];
						String url = null;
						if (actions.length > 1) {
							url = java.net.URLDecoder.decode(actions[1], "utf-8");
						}
						HBComponentManager.getInstance().goPage(key, url);
					} else if (command.startsWith("move")) {
						// Exact matches only: "home" reloads the home screen, "homeOnly" goes home
						// without reloading.
						if (action.equals("home")) {
							HBComponentManager.getInstance().goHome();
						} else if (action.equals("homeOnly")) {
							HBComponentManager.getInstance().goHomeWithOutReload();
						}
					} else if (command.startsWith("viewPager")) {
						if (action.startsWith("dontIntercept")) {
							Intro.instance.blockIntercept();
						}
					} else if (command.startsWith("popover")) {
						// Acts as a toggle: an open popover is closed, otherwise the requested
						// popover is shown.
						if (SubToolBarManager.getInstance().isPopoverOpen()) {
							SubToolBarManager.getInstance().closePopover(activity);
						} else {
							popover(sender, action, activity);
						}
					}
					// app://lastProduct/show
					else if (command.startsWith("lastProduct")) {
							if ("show".equals(action)) {
								OpenMenuManager.getInstance().openRightMenu(activity);
							}
					} else if (command.startsWith("showAnimation")){
						// Any previous dialog is dismissed before a new one is shown so repeated
						// taps do not stack animations; "addLikeToolbar" animates only while the
						// sub toolbar is visible.
						if ("addBasket".equals(action)) {
							if(cartDialog != null){
								cartDialog.dismiss();
							}
							cartDialog = new CartAnimationDialog(activity);
							cartDialog.setFullAnimation(true);
							cartDialog.show();
						} else if ("addLike".equals(action)) {
							if(likeDialog != null){
								likeDialog.dismiss();
							}
							likeDialog = new LikeAnimationDialog(activity);
							likeDialog.show();
						} else if ("addLikeToolbar".equals(action)) {
							// 툴바가 보일 때에만 애니메이션 처리
							if (SubToolBarManager.getInstance().isShown(activity)) {
								SubToolBarManager.getInstance().startSubToolBarLikeAnimation(activity);
							}
						}
					} else if (command.startsWith("shoptalkToolbar")){
						updateShoptalkToolbar(sender, action, activity);
					} else if (command.startsWith("copyClipboardFrom")){
						clipboard(action, activity);
					} else if (command.startsWith("shareEtc")) {
						shareEtc(action, activity);
					} else if (command.startsWith("createshortcut")){
						// Home-screen shortcuts require API 19; older versions get a toast.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							ShortcutUtil.ShortcutIcon(action, activity);
						} else {
							Toast.makeText(activity, "바로가기 아이콘은 Android 4.4이상에서만 제공되는 기능 입니다.", Toast.LENGTH_LONG).show();
						}
					} else if (command.startsWith("photoSelect")){
						// The decoded action is a JSON object with Type, UploadUrl, ordNo and
						// MaxCount; missing values default to "CAMERA", "", "" and 4.
						final String json = java.net.URLDecoder.decode(action, "utf-8");
						final JSONObject jsonObj = new JSONObject(json);
						String reqType = jsonObj.optString("Type", "CAMERA");
						
						String[] permissonList;
						// Type "CAMERA" needs the camera and storage permissions; any other type
						// only storage.
						if ("CAMERA".equals(reqType)) {
							permissonList = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						} else {
							permissonList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
						}
						final String reqType2 = reqType;
						
						Intro.instance.requestPermissionsAndCallback(permissonList, new Intro.RequestPermissionCallback() {
							@Override
							public void onRequestPermisstion(boolean isOk) {
								try {
									if (isOk) {
										PhotoSelector.photoSelectRequest(reqType2, jsonObj.optString("UploadUrl", ""), jsonObj.optString("ordNo", ""), jsonObj.optInt("MaxCount", 4));
									} else {
										// 권한 없는 경우 처리
										AlertUtil alert = new AlertUtil(Intro.instance, "해당 기능을 사용하려면 권한이 필요합니다.");
										alert.setPositiveButton(Intro.instance.getString(R.string.txt_button_title_confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
														// 설정 화면으로 이동
														Intent i = new Intent();
														i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
														i.addCategory(Intent.CATEGORY_DEFAULT);
														i.setData(Uri.parse("package:com.renvadex"));
														i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														Intro.instance.startActivity(i);
													}
												} catch (Exception e) {
													Trace.e(TAG, e);
												}
											}
										});
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											alert.setNegativeButton(Intro.instance.getString(R.string.txt_button_title_cancel));
										}
										alert.show(Intro.instance);
									}
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
							}
						});
						
						
					} else if (command.startsWith("11stsnsoauth")) {
						// Only the "facebook" and "naver" actions start a social login; the result
						// is sent to the page as apptoappcallback(json), to the login activity's
						// own web view when that is the host, else to the current browser. A null
						// result is ignored.
						if ("facebook".equals(action) || "naver".equals(action)) {

							SNSLogin.getInstance().request(action, activity,
								new ISNSLogin() {
									@Override
									public void onCompleted(JSONObject data) {
										if (data != null) {
											try {
												String script = "javascript:apptoappcallback(" + data.toString() + ");";
												Trace.d(TAG, "Call script=" + script);
												if (activity instanceof AppLoginActivity) {
													((AppLoginActivity) activity).loadScript(script);
												} else {
													HBBrowser browser = HBComponentManager.getInstance().getCurrentBrowser();
													if (browser != null) {
														browser.loadScript(script);
													}
												}
											} catch (Exception e) {
												Trace.e(TAG, e);
											}
										}
									}
								}
							);
						}
					//Cart Count Change Event Handler.
					} else if (command.startsWith("didChangedBasketCounting")) {
						
						// Everything up to the first slash is dropped; "set/{"count":"3"}" sets
						// the cart badge to "3", and a missing or empty count shows "0".
						String json = java.net.URLDecoder.decode(action, "utf-8");
						json = json.substring(json.indexOf("/") + 1, json.length());
	
						JSONObject basketCountJson = new JSONObject(json);
						String cartCount = basketCountJson.optString("count");
						if(StringUtils.isEmpty(cartCount)){
							cartCount = "0";
						}
						((GnbTop) HBComponentManager.getInstance().getGnbTop()).setCartCount(cartCount);
					}
					// 페이 상단 메뉴 header 표시/숨김 처리
					else if (command.startsWith("11pay")) {
						// Acts only on a pure web page: no native screen on top, a current web
						// view and a top bar. "hide" hides the top bar and sub toolbar; any other
						// action shows the top bar and rebuilds the sub toolbar from the mallType
						// and commContNo parameters of the current URL.
						if(HBComponentManager.getInstance().getCurrentNativeViewItem() == null && HBComponentManager.getInstance().getCurrentWebView() != null && HBComponentManager.getInstance().getGnbTop() != null){
							if ("hide".equals(action)) {
								HBComponentManager.getInstance().getGnbTop().setVisibility(View.GONE);
								SubToolBarManager.getInstance().hideSubToolBar(Intro.instance);
							} else {
								HBComponentManager.getInstance().getGnbTop().setVisibility(View.VISIBLE);
								String url = HBComponentManager.getInstance().getCurrentWebView().getUrl();
								if (StringUtils.isNotEmpty(url)) {
									String mallType = HBBrowser.getParam(url, "mallType");
									String contentNo = HBBrowser.getParam(url, "commContNo");
									SubToolBarManager.getInstance().showSubToolBar(Intro.instance, mallType, contentNo);
								}
							}
							if( Intro.instance != null )
								Intro.instance.updateGnb();
						}
					}
					// app://sendVOC 
					else if (command.startsWith("sendVOC")) {
						try {
							String json = java.net.URLDecoder.decode(action,"utf-8");
							json = json.substring(json.indexOf("/") + 1, json.length());

							new JSONObject(json);
						} catch (Exception e) {
							Trace.e(e);
						}
					}
					// app://openSetting/
					else if (command.startsWith("openSetting") && activity instanceof Intro) {
						// Only when the host activity is Intro; from another activity the command
						// matches no branch and reaches the final else.
						try {
							openGlobalSetting(action, activity);
						} catch (Exception e) {
							Trace.e(e);
						}
					} else if (command.startsWith("setRecentProduct")) {
						try {
							// The decoded action is JSON; its imageUrl is saved in shared
							// preferences and the toolbar's recent-product button is refreshed to
							// read it.
							JSONObject obj = new JSONObject(URLDecoder.decode(action, "utf-8"));
							String imageUrl = obj.optString("imageUrl");
							UtilSharedPreferences.putString(Intro.instance, "SPF_TOOLBAR_RECENT_VIEW_PRODUCT_IMGURL", imageUrl);
							SubToolBarManager.getInstance().updateButton(activity);
						} catch (Exception e) {
							Trace.e(e);
						}
						
					} 
					// app://redirect/[url]
					else if (command.startsWith("redirect")) {
						redirect(action, activity);
					} 
					else if (command.startsWith("history")) {
						history(sender, action, activity);
					} else if (command.startsWith("browser")) {
						browser(sender, action, activity);
					} else if (command.startsWith("code")) {
						code(action, activity);
					} else if (command.startsWith("user")) {
						user(action, activity);
					} else if (command.startsWith("callapp")) {
						callapp(action, activity);
					} else if (command.equals("photoReview")) {
						// Exact match, unlike the surrounding startsWith tests.
						photoReview(action, activity);
					} else if (command.startsWith("ads")) {
						ads(action, activity);
					} else if (command.startsWith("changeBrowser")) {
					} else if (command.startsWith("shareItem")) {
						shareItem(action, activity);
					} else if (command.startsWith("sharePopup")) {
						sharePopup(action, activity);
					} else if (command.startsWith("shareObject")) {
						// shareItem, sharePopup and shareObject are tested before this, since they
						// all start with "share".
						shareObject(action, activity);
					} else if (command.startsWith("share")) {
						share(action, activity);
					} else if (command.startsWith("openBrowser")) {
						openBrowser(action, activity);
					} else if (command.startsWith("popupBrowser")) {
						popupBrowser(action, activity);
					} else if (command.startsWith("offering")) {
						offering(action, activity);
					} else if (command.startsWith("canOpenApp")) {
						canOpenApp(action, activity);
					} else if (command.startsWith("zoomViewer")) {
						if(action.startsWith("show")){
							// An action starting with "show" displays the zoom button; every other
							// action hides it.
							visibleAppZoomViewer(true, action, activity);
						}else{
							visibleAppZoomViewer(false, action, activity);
						}
					} else if (command.startsWith("shortcut")) {
					} else if (command.startsWith("shakemotion")) {
						shakemotion(action, activity);	
					} else if (command.startsWith("11talk")) {
						toc11(action, activity);
					} else if (command.startsWith("webViewLoadJavascript")) {
						webviewLoadJavascript(action, activity);
					} else if (command.startsWith("calendar")) {
						// Any open popup browser is closed first, then trimmed checkIn and
						// checkOut query values are given to the product screen if it is on top.
						if (SPopupBrowserManager.getInstance().isShowing()) {
							SPopupBrowserManager.getInstance().hideBrowser(null);
						}
						
						HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
						if (item.fragment instanceof ProductFragment) {
							Uri uri = Uri.parse(scheme);
							String checkIn = uri.getQueryParameter("checkIn");
							checkIn = checkIn.trim();
							String checkOut = uri.getQueryParameter("checkOut");
							checkOut = checkOut.trim();
							((ProductFragment) item.fragment).updateTourCalendarCheckInOut(checkIn, checkOut);
						}
					} else {
						isParsed = false;
					}
				}
			}
			
			// 처리되지 않은 app:// 스킴도 처리된 것으로 간주
			if (!isParsed) {
				if (scheme != null && scheme.startsWith("app://")) {
					isParsed = true;
				}
			}

			return isParsed;
		} catch (Exception e) {
			// On any exception the value as it stood is returned: true if a branch had already set
			// it (alert or a matched command), false for the coupon and smart_option branches and
			// earlier failures.
			Trace.e(TAG, e);
			return isParsed;
		}
	}
	
	/**
	 * Starts or stops shake detection through MotionManagerV2 for the given activity; other
	 * actions are ignored.
	 */
	public void shakemotion(String action, Activity activity) {
		if (action.startsWith("start")) {
			skt.tmall.mobile.hardware.MotionManagerV2.getInstance(activity).start();
		} else if (action.startsWith("stop")) {
			skt.tmall.mobile.hardware.MotionManagerV2.getInstance(activity).stop();
		}
	}
	
	/**
	 * The action is used as the URL without decoding, loaded in the popup browser when it is
	 * showing, else through HBComponentManager.
	 */
	public void redirect(String action, Activity activity) {
		if (SPopupBrowserManager.getInstance().isShowing()) {
			SPopupBrowserManager.getInstance().getBrowser().loadUrl(action);
		} else {
			HBComponentManager.getInstance().loadUrl(action);
		}
	}
	
	/**
	 * "back", "forward", "reload" and "refresh" are delegated to browser(); other actions do
	 * nothing.
	 */
	public void history(View sender, String action, Activity activity) {
		if ("back".equals(action)) {
			// When the flow came from the 11toc chat, back returns there instead of navigating the
			// browser; the flag is cleared on every back so this happens once.
			if (Intro.instance.from11toc) {
				Toc11Manager.getInstance().backToToc11Activity(activity);
				Intro.instance.from11toc = false;
			} else {
				Intro.instance.from11toc = false;
				browser(sender, action, activity);
			}
		} else if ("forward".equals(action)) {
			browser(sender, action, activity);
		} else if ("reload".equals(action)) {
			browser(sender, action, activity);
		} else if ("refresh".equals(action)) {
			browser(sender, action, activity);
		} else if ("snapshot".equals(action)) {

		}
	}

	
	/**
	 * Routes navigation actions to the first available target: the popup browser if showing, else
	 * the main view stack and current HBBrowser, else the sending CoreWebView.
	 */
	public void browser(View sender, String action, Activity activity) {
		if (SPopupBrowserManager.getInstance().isShowing()) {
			SPopupBrowser popupBrowser = SPopupBrowserManager.getInstance().getBrowser();
			if ("back".equals(action)) {
				popupBrowser.goBack();
			} else if ("forward".equals(action)) {
				popupBrowser.goForward();
			} else if ("top".equals(action)) {
				popupBrowser.scrollToTop();
			} else if ("reload".equals(action)) {
				popupBrowser.reload();
			} else if ("stop".equals(action)) {
				popupBrowser.stop();
			} else if ("refresh".equals(action)) {
				popupBrowser.reload();
			} else if ("external".startsWith(action)) {
				browserExternal(activity, popupBrowser.getCurrentUrl());
			} else if ("repair".equals(action)) {
				// On the failure page the entry before last in the history list is reloaded
				// instead of the failure page itself; with three entries, index 1 is loaded.
				// Otherwise the page is simply reloaded.
				if(popupBrowser.getWebView().getUrl().contains("fail.html")){
				try {
					WebBackForwardList wbfl = popupBrowser.getWebView().copyBackForwardList();
					String url = wbfl.getItemAtIndex(wbfl.getSize() - 2).getUrl();
					popupBrowser.loadUrl(url);
				} catch (Exception e) {
					Trace.e(TAG, e);
				}

				}else{
					popupBrowser.reload();
				}
			}
		} else {
			// Stack-level back, forward, reload and refresh are handled here; the code then still
			// checks the current browser for top, stop, external, repair and close.
			if ("back".equals(action)) {
				HBComponentManager.getInstance().backOfViewStack();
				
				Pokemon.getInstance().getPokemon(Intro.instance);
				

			} else if ("forward".equals(action)) {
				HBComponentManager.getInstance().forwardOfBrowserStack();
			} else if ("reload".equals(action)) {
				HBComponentManager.getInstance().refresh();
			} else if ("refresh".equals(action)) {
				HBComponentManager.getInstance().refresh();
			}
			HBBrowser browser = HBComponentManager.getInstance()
					.getCurrentBrowser();

			if (browser != null) {
				if ("top".equals(action)) {
					browser.scrollToTop();
				} else if ("stop".equals(action)) {
					browser.stop();
				} else if ("external".startsWith(action)) {
					final HBBrowser hbBrowser = HBComponentManager.getInstance()
							.getCurrentBrowser();
					final String currentBrowserURL = hbBrowser.getCurrentURL();
					browserExternal(activity, currentBrowserURL);
				} else if ("repair".equals(action)) {
					// Same failure-page recovery as the popup case, applied to the current main
					// browser.
					if(browser.getWebView().getUrl().contains("fail.html")){
						try {
							WebBackForwardList wbfl = browser.getWebView().copyBackForwardList();
							String url = wbfl.getItemAtIndex(wbfl.getSize() - 2).getUrl();
							browser.loadUrl(url);
						} catch (Exception e) {
							Trace.e(TAG, e);
						}

					}else {
						browser.reload();
					}

				} else if ("close".equals(action)) {
					// History is cleared before the view is popped from the stack.
					browser.clearHistory();
					HBComponentManager.getInstance().backOfViewStack();
				}
			} else if (sender instanceof CoreWebView) {
				// Used only when there is no current HBBrowser; the sender web view handles the
				// actions itself.
				CoreWebView webview = (CoreWebView) sender;

				if ("back".equals(action)) {
					webview.goBack();
				} else if ("forward".equals(action)) {
					webview.goForward();
				} else if ("top".equals(action)) {
					// The CoreWebView is scrolled to its origin directly, while the other targets
					// use scrollToTop.
					webview.scrollTo(0, 0);
				} else if ("reload".equals(action)) {
					webview.reload();
				} else if ("refresh".equals(action)) {
					webview.reload();
				} else if ("external".startsWith(action)) {
					String currentBrowserURL = webview.getUrl();
					browserExternal(activity, currentBrowserURL);
				} else if ("repair".equals(action)) {
					MainWebViewFragment.reloadWebView();
				}

			}
		}
	}
	
	/**
	 * Opens the URL in an outside app with ACTION_VIEW after hybrid parameters are removed; an
	 * empty or null URL shows a toast instead.
	 */
	public void browserExternal(Activity activity, String url) {
		if (url != null && url.length() != 0) {
			String targetURL = URLUtil.removeHybridParameters(activity, url);
			try {
				Uri uri = Uri.parse(targetURL);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						uri);
				// A RuntimeException here, such as no app able to handle the URI, is only logged.
				activity.startActivity(intent);
			} catch (RuntimeException e) {
				Trace.e(TAG, "Fail to handle browser external", e);
			}
		} else {
			Toast.makeText(activity, R.string.txt_alert_body_text_invalid_url,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * "voice" starts speech recognition only if some activity resolves the recognizer intent; the
	 * result goes back to the activity under request code 2001, and otherwise a toast asks the
	 * user to install the voice search app.
	 */
	public void code(String action, Activity activity) {
		if (action != null && activity != null) {
			if (action.startsWith("voice")) {
				PackageManager pm = activity.getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(
						new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				Integer hasVoiceRecognizer = Integer.valueOf(activities.isEmpty() ? 0
						: 1);
				if (hasVoiceRecognizer == 1) {
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "검색어를 말하세요.");
					// Free-form language model with the prompt "검색어를 말하세요.", shown by the
					// recognizer.
					activity.startActivityForResult(intent, 2001);
				} else {
					Toast.makeText(
							activity,
							"[Google 음성검색] 어플을 마켓에서 설치하셔야 합니다.",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Trace.e(TAG, "Invaild argument action:" + action + " activity:"
					+ activity);
		}
	}

	public void openBrowser(String action, Activity activity) {
		if (action != null && action.length() != 0) {
			try {
				// The action is decoded and opened as is; unlike browserExternal, hybrid
				// parameters are not removed.
				String targetURL = URLDecoder.decode(action, "UTF-8");
				Uri uri = Uri.parse(targetURL);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						uri);
				activity.startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				Trace.e(TAG, "Fail to handle browser external", e);
			} catch (RuntimeException e) {
				Trace.e(TAG, "Fail to handle browser external", e);
			}
		} else {
			Trace.e(TAG, "Fail to open external browser. action is null.");
		}
	}

	/**
	 * 플로팅 브러웃저 Open
	 * 
	 * @param action
	 * @param activity
	 */
	public void popupBrowser(String action, Activity activity) {
		if (action != null && action.length() != 0) {
			// Starts empty so a decoding failure leaves nothing to act on.
			String actionDecoded = "";
			try {
				actionDecoded = URLDecoder.decode(action, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Trace.e(TAG, "Fail to popupBrowser because of charactrer encoding.", e);
			}
			if (actionDecoded != null && actionDecoded.length() > 0) {
				// "open/[json]" shows the popup browser with the text after "open/" (such as the
				// JSON built by smart_option detail_view); "close/[arg]" hides it with the text
				// after "close/". replace removes every occurrence of the prefix, not only the
				// leading one.
				if (actionDecoded.startsWith("open")) {
					SPopupBrowserManager.getInstance().showBrowser(
							activity,
							actionDecoded.replace("open/", ""));
				} else if (actionDecoded.startsWith("close")) {
					SPopupBrowserManager.getInstance().hideBrowser(
							actionDecoded.replace("close/", ""));
				}
			}
		}
	}

	/**
	 * 현재 웹뷰에서 자바스크립트 실행
	 * 
	 * @param action
	 * @param activity
	 */
	public void webviewLoadJavascript(String action, Activity activity) {
		// Runs the decoded action as script in the search board browser while search input mode is
		// active and that browser exists, otherwise in the current page via HBComponentManager.
		if (action != null && action.length() != 0) {
			String actionDecoded = "";
			try {
				actionDecoded = URLDecoder.decode(action, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Trace.e(TAG, "Fail to popupBrowser because of charactrer encoding.", e);
			}
			if (actionDecoded != null && actionDecoded.length() > 0) {
				if (SearchManager.getInstance().isSearchInputMode() && SearchBoardControl.getHBBrowser() != null) {
					SearchBoardControl.getHBBrowser().loadScript(actionDecoded);
				} else {
					HBComponentManager.getInstance().loadScript(actionDecoded);
				}
			}
		}
	}
	
	/**
	 * The whole decoded action is the share JSON, shown with share type "json".
	 */
	public void sharePopup(String action, Activity activity) {
		try {
			JSONObject json = new JSONObject(java.net.URLDecoder.decode(action, "utf-8"));
			ShareManager.getInstance().show(activity, json, "json");
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	
	/**
	 * The share type comes from the payload's shareType field; an empty action does nothing.
	 */
	public void shareObject(String action, Activity activity) {
		try {
			if (action != null && action.length() > 0) {
				String param = java.net.URLDecoder.decode(action, "utf-8");
				JSONObject data = new JSONObject(param);
				
				String shareType = data.optString("shareType");
				ShareManager.getInstance().show(activity, data, shareType);
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	
	/**
	 * Shares the current web page with no payload, using the "web" type; the action is not read.
	 */
	public void share(String action, Activity activity) {
		ShareManager.getInstance().show(activity, null, "web");
	}
	
	public void shareItem(String action, Activity activity) {
	}
	
	/**
	 * Only "popoverSub" shows the "more" popover; other actions do nothing.
	 */
	public void popover(View sender, String action, Activity activity) {
		try {
			if (action != null && "popoverSub".equals(action)) {
				SubToolBarManager.getInstance().showPopoverMore(activity);
			}	
		} catch (Exception e) {
			Trace.e(TAG, "Fail to popover. " + e.getMessage(), e);
		}
		
	}
	
	/**
	 * The decoded action is parsed as JSON and passed to the sub toolbar's shop-talk update; empty
	 * actions are skipped.
	 */
	public void updateShoptalkToolbar(View sender, String action, Activity activity) {
		try {
			if (action != null && !"".equals(action)) {
				String actionDecoded = URLDecoder.decode(action, "UTF-8");
				JSONObject jo = new JSONObject(actionDecoded);
				SubToolBarManager.getInstance().updateShopTalkToolbar(activity, jo);
			}	
		} catch (Exception e) {
			Trace.e(e);
		}
		
	}
	
	/**
	 * Handles account actions. "setup" and "preference" open the same settings screen with request
	 * code 4323; exact "appLogin" and "appLogout" are handled before the prefix checks below.
	 */
	public void user(String action, Activity activity) {
		if ("setup".equals(action)) {
			Intent intent = new Intent(activity, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent, 4323);
			return;
		} else if ("preference".equals(action)) {
			Intent intent = new Intent(activity, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent, 4323);
			return;
		} else if ("appLogin".equals(action)) {
			// The login activity returns result 200 and finishes, then the page behind it reloads
			// so it reflects the new session: the current browser if there is one, else whatever
			// reloadCurrent picks.
			activity.setResult(200);
			activity.finish();
			final HBBrowser curBrowser = HBComponentManager.getInstance().getCurrentBrowser();
			if(curBrowser != null) {
				curBrowser.reload();
			} else {
				HBComponentManager.getInstance().reloadCurrent();				
			}
			
			try {
				Intro.instance.updateGnbCartCount();
			} catch (Exception e) {
				Trace.e(e);
			}
			
			// 처음 로그인시 전환 이벤트 전송
			String firstLogin = UtilSharedPreferences.getString(Intro.instance, "SPF_USER_FIRST_LOGIN", "");
			// A conversion event is sent the first time only: an empty stored flag means no
			// earlier login, and writing "false" afterwards stops it from being sent again.
			if (StringUtils.isEmpty(firstLogin)) {
				GATracker.getInstance();
				GATracker.sendEvent("conversion", "first_login");
				UtilSharedPreferences.putString(Intro.instance, "SPF_USER_FIRST_LOGIN", "false");
			}
		} else if ("appLogout".equals(action)) {
			// Logout only reloads the current browser and refreshes the cart count.
			final HBBrowser curBrowser = HBComponentManager.getInstance().getCurrentBrowser();
			if(curBrowser != null) {
				curBrowser.reload();
			}
			try {
				Intro.instance.updateGnbCartCount();
			} catch (Exception e) {
				Trace.e(e);
			}
		} else if (action.startsWith("notification")) {
			notification(action, activity);
		} else if (action.startsWith("fidoconfig")) {
			try {
				String authType = "";
				if (action.indexOf('/') >= 0) {
					String[] params = action.split("/");
					
					authType = params[1];
					
				}
			} catch (Exception e) {
				Trace.e(e);
			}
		} else if (action.startsWith("appLogin")) {
			// Reached only for "appLogin/[url]", since exact "appLogin" matched earlier. The URL
			// is taken from the second segment and used after the login check calls back, whether
			// or not it reports success.
			if (action.indexOf('/') >= 0) {
				String[] param = action.split("/");
				final String url = param[1];
				Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
					@Override
					public void onLogin(boolean success) {
							try {
								// The decoded URL goes to the popup browser if one exists;
								// otherwise a "javascript:" URL runs in the current browser when
								// no native screen is on top, and anything else is loaded through
								// HBComponentManager.
								if (StringUtils.isNotEmpty(url)) {
									String linkUrl = java.net.URLDecoder.decode(url, "utf-8");
									if (SPopupBrowserManager.getInstance().getBrowser() != null) {
										if (linkUrl.startsWith("javascript:")) {
											SPopupBrowserManager.getInstance().getBrowser().loadScript(linkUrl);
										} else {
											SPopupBrowserManager.getInstance().getBrowser().loadUrl(linkUrl);
										}
									} else {
										skt.tmall.mobile.hybrid.components.impl.HBBrowser cb = HBComponentManager.getInstance().getCurrentBrowser();
										if (HBComponentManager.getInstance().getCurrentNativeViewItem() == null
												&& cb != null
												&& StringUtils.isNotEmpty(linkUrl) 
												&& linkUrl.startsWith("javascript:")) {
											cb.loadScript(linkUrl);
										} else {
											HBComponentManager.getInstance().loadUrl(linkUrl);
										}
									}
								}
							} catch (Exception e) {
								Trace.e(e);
							}
					}
				});
			}
		}
	}
	
	/**
	 * Picks the payload format: JSON with "app-url" goes to callappOld, anything else to
	 * callappNew. The action is passed on undecoded because both methods decode it themselves.
	 */
	public void callapp(String action, Activity activity) {
		try {
			String actionDecoded = URLDecoder.decode(action, "UTF-8");
			JSONObject jo = new JSONObject(actionDecoded);
			if (jo.has("app-url")) {
				callappOld(action, activity);
			} else {
				callappNew(action, activity);
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	/**
	 * 다른 앱 실행. 패키지가 설치되어 있으면 앱을 실행하고, 아니면 storeUrl로 이동한다.
	 * 
	 * @param action
	 * @param activity
	 */
	public void callappOld(String action, Activity activity) {
		String pakageName;
		String storeURL = null;
		boolean isInstall = false;
		Intent intent;
		try {
			String actionDecoded = URLDecoder.decode(action, "UTF-8");
			JSONObject jo = new JSONObject(actionDecoded);
			if (jo.has("app-url")) {
				pakageName = jo.getString("app-url").replaceFirst("appexe://",
						"");
			} else {
				pakageName = "";
			}

			if (jo.has("store-url")) {
				storeURL = jo.getString("store-url");
			} else {
				storeURL = "";
			}

			Trace.d(TAG, "callapp pakageName : " + pakageName + " storeURL:"
					+ storeURL);

			if (pakageName.contains(".")) {
				if (HBProcessUtil.isInstallApp(activity, pakageName)) {
					isInstall = true;
					intent = activity.getPackageManager()
							.getLaunchIntentForPackage(pakageName);
				} else {
					intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(storeURL));
				}
			} else {
				intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(storeURL));
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			// isInstall is set only once the package is found, so a failure after that reports a
			// bad link, while before it a store-url containing "tstore" gets its own message.
			if (isInstall) {
				Toast.makeText(activity,
						"어플리케이션이 설치되어 있지 않거나 링크 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (storeURL != null && storeURL.contains("tstore")) {
					Toast.makeText(activity, "T Store 가 설치되어 있지 않습니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							"어플리케이션이 설치되어 있지 않거나 링크 정보가 올바르지 않습니다.",
							Toast.LENGTH_SHORT).show();
				}
			}
			Trace.e(TAG, "Fail to callapp. " + e.getMessage(), e);
		}

	}

	/**
	 * Newer payload: packageNm, url and storeUrl.android. If the package is installed the url is
	 * opened with ACTION_VIEW, else the Android store URL; a missing storeUrl object gives an
	 * empty string.
	 */
	public void callappNew(String action, Activity activity) {
		String pakageName;
		String url;
		String storeURL = null;
		Intent intent;
		try {
			String actionDecoded = URLDecoder.decode(action, "UTF-8");
			JSONObject jo = new JSONObject(actionDecoded);
			pakageName = jo.optString("packageNm");
			url = jo.optString("url");

			JSONObject storeUrlObj = jo.optJSONObject("storeUrl");
			storeURL = storeUrlObj != null ? storeUrlObj.optString("android") : "";

			Trace.d(TAG, "callapp pakageName : " + pakageName + " storeURL:"
					+ storeURL);

			if (HBProcessUtil.isInstallApp(activity, pakageName)) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL));
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure shows a toast: a store URL containing "tstore" gets its own message, all
			// others the generic link message.
			if (storeURL != null && storeURL.contains("tstore")) {
				Toast.makeText(activity, "T Store 가 설치되어 있지 않습니다.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity,
						"어플리케이션이 설치되어 있지 않거나 링크 정보가 올바르지 않습니다.",
						Toast.LENGTH_SHORT).show();
			}
			Trace.e(TAG, "Fail to callapp. " + e.getMessage(), e);
		}

	}

	/**
	 * Sets the static completion callback before starting the review screen, so each call replaces
	 * any earlier callback.
	 */
	public void photoReview(String action, Activity activity) {
		try {
			String actionDecoded = URLDecoder.decode(action, "UTF-8");
			PhotoMovieReviewActivity.photoMovieReviewActivityCallback = new PhotoMovieReviewActivityCallback() {
				@Override
				public void onCompleted(String strResponseJson) {
					try {

						JSONObject jb = new JSONObject(strResponseJson);
						// On completion the page is redirected to status.pageRedirect from the
						// response JSON.
						String pageRedirect = jb.optJSONObject("status").optString("pageRedirect");

						HBComponentManager.getInstance().loadUrl(pageRedirect);
					} catch (JSONException e) {
						Trace.e(TAG, e);
					}
				}

				@Override
				public void onCanceled() {
					Trace.i(TAG, "photoMovieReviewCanceled");
				}

				@Override
				public void onFailed() {
					Trace.i(TAG, "photoMovieReviewFailed");
				}

				@Override
				public void onClickLog(View v) {
					GAOnClickListener.onClick(v);
				}
			};
			// The app name and the fixed "pref" string are passed with the decoded action to start
			// the review screen.
			PhotoMovieReviewActivity.startPhotoMovieReview(activity.getResources()
					.getString(R.string.app_name), "pref", activity,
					actionDecoded);
			Trace.v(TAG, actionDecoded);
		} catch (Exception e) {
			Trace.e(TAG, "Fail to photoReview. " + e.getMessage(), e);
		}
	}

	/**
	 * Each action form is "[kind]/[encoded data]"; substring(kind length + 1) removes the kind and
	 * its slash, so "searchKeywords/abc" passes "abc" after decoding.
	 */
	public void ads(String action, Context context) {
		try {
			if (action.startsWith("popup")) {
				String action_str = action.substring("popup".length() + 1);
				String strDecoded = java.net.URLDecoder.decode(action_str,
						"UTF-8");
				AdsManager.getInstance().show(context, strDecoded);
			} else if (action.startsWith("searchKeywords")) {
				// Keyword ads are skipped in the "tour" and "lifeplus" top-bar modes; tour pages
				// use tourSearchKeywords, which always shows.
				if (!"tour".equals(HBComponentManager.getInstance().getGnbTopMode()) 
						&& !"lifeplus".equals(HBComponentManager.getInstance().getGnbTopMode())) {
					String action_str = action.substring("searchKeywords"
							.length() + 1);
					String strDecoded = java.net.URLDecoder.decode(action_str, "UTF-8");
					AdsSearchManager.getInstance().showSearchKeywords(context,strDecoded);
				} 
			} else if (action.startsWith("tourSearchKeywords")) {
				
				String action_str = action.substring("tourSearchKeywords"
						.length() + 1);
				String strDecoded = java.net.URLDecoder.decode(action_str, "UTF-8");
				AdsSearchManager.getInstance().showSearchKeywords(context,strDecoded);
			} else if (action.startsWith("searchText")) {
				// Text ads are skipped only in "lifeplus" mode.
				if( !"lifeplus".equals(HBComponentManager.getInstance().getGnbTopMode()) ){
					String action_str = action.substring("searchText".length()
							+ 1);
					String strDecoded = java.net.URLDecoder.decode(action_str,
							"UTF-8");
					AdsSearchManager.getInstance().showSearchText(context,
							strDecoded);
				}
			}
		} catch (RuntimeException e) {
			Trace.e(TAG, "Fail to ads. " + e.getMessage(), e);
		} catch (Exception e) {
			Trace.e(TAG, "Fail to ads. " + e.getMessage(), e);
		}

	}

	public void offering(String action, Activity activity) {
		Trace.i(TAG, "offering called : " + action);
		if (action.startsWith("initData")) {
		} else if (action.startsWith("mapData")) {
		} else if (action.startsWith("enableMapButton")) {
		} else if (action.startsWith("closeMap")) {
		} else if(action.startsWith("inputbasket")) {
		}
	}

	/**
	 * Replies to the page with canOpenApplication('true' or 'false', url), where url is still the
	 * encoded string that was received.
	 */
	private void canOpenApp(String url, Context context) {
		boolean packageAvailable = isAvailableIntent(url, context);
		HBComponentManager.getInstance().loadScript(
				"javascript:canOpenApplication('" + packageAvailable + "','"
						+ url + "')");
	}

	/**
	 * Decodes the URL, parses it as an intent URI and reports whether any default-category
	 * activity can handle it; a malformed URI or encoding failure gives false.
	 */
	public boolean isAvailableIntent(String url, Context context) {
		boolean packageAvailable = false;
		try {
			url = java.net.URLDecoder.decode(url, "UTF-8");
			Intent intent = Intent.parseUri(url, 0);
			List<ResolveInfo> list = context
					.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && !list.isEmpty()) {
				packageAvailable = true;
			}
		} catch (URISyntaxException e) {
			Trace.e(e);
		} catch (UnsupportedEncodingException e) {
			Trace.e(e);
		}
		return packageAvailable;
	}
	
	public void visibleAppZoomViewer(boolean isShow, String action, Activity activity) {
		
		if(HBComponentManager.getInstance().getCurrentBrowser() != null){
			if(isShow){
				// "show/..." is rewritten to "open/..." before being handed to the browser's zoom
				// button.
				String s = action.replace("show/", "open/");
				HBComponentManager.getInstance().getCurrentBrowser().showZoomButton(s);
			}else{
				HBComponentManager.getInstance().getCurrentBrowser().hideZoomButton();
			}
		}
	}
	
	/**
	 * Opens the settings screen with the extra push=notification; CLEAR_TOP and SINGLE_TOP reuse
	 * an existing settings screen in the task.
	 */
	public void notification(String action, Activity activity) {
		Intent intent = new Intent(activity, SettingActivity.class);
		intent.putExtra("push", "notification");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	public void clipboard(String action, Activity activity) throws Exception {
		
		// The whole action decoded is the text copied; the toast always says a URL was copied,
		// whatever the text is.
		String text = java.net.URLDecoder.decode(action, "utf-8");
		
		// API levels below 11 use the older text-only clipboard; newer ones set a plain-text
		// ClipData with no label.
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, text);
			clipboard.setPrimaryClip(clip);
		}
		
		Toast.makeText(activity, "클립보드에 URL이 복사되었습니다. 공유하고 싶은 곳에 붙여넣기 하세요.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Dispatch uses contains(), so the specific actions (openInvite, openConcierge, openAuthMdn,
	 * openChatRoom) must be tested before the final test for "open", which would match all of
	 * them.
	 */
	public void toc11(String action, Activity activity) throws Exception {
		if (action.contains("openInvite")) { 
			Toc11Manager.getInstance().startInviateAcitvityForPromotion();
		} else if(action.contains("openConcierge")) {  
			Toc11Manager.getInstance().openConcierge(); 
		} else if (action.contains("openAuthMdn")) {
			// Removes "openAuthMdn" and the following separator, then decodes the rest for the MDN
			// screen.
			String action_str = action.substring("openAuthMdn".length() + 1);
			String strDecoded = java.net.URLDecoder.decode(action_str,
					"utf-8");
			Toc11Manager.getInstance().startMdnAcitvityForPromotion(strDecoded);
		} else if (action.contains("openChatRoom")) {
			String action_str = action.substring("openChatRoom".length() + 1);
			String strDecoded = java.net.URLDecoder.decode(action_str,
					"utf-8");
			JSONObject jsonRoot = new JSONObject(strDecoded);

			String sellerNo  = jsonRoot.optString("sellerNo");
			// roomType defaults to "S"; a "C" room (any case) forces conciergeNew to "Y" and opens
			// a push chat, while any other type opens a product chat with the seller and product
			// fields.
			String roomType = jsonRoot.optString("roomType", "S");
			String prdNo = jsonRoot.optString("prdNo");
			String prdNm = jsonRoot.optString("prdNm");
			String prdImg = jsonRoot.optString("prdImg");
			String prdPrice = jsonRoot.optString("prdPrice");
			String conciergeNew = jsonRoot.optString("conciergeNew", "N");
			if("C".equalsIgnoreCase(roomType)){
				conciergeNew = "Y";
				Toc11Manager.getInstance().call11TocPushChat(activity, sellerNo, roomType, conciergeNew);
			}else {
				Toc11Manager.getInstance().call11TocChat(activity, sellerNo, 
						prdNo, prdNm, prdImg, prdPrice);
			}
		} else if (action.contains("chatRoomList") || action.contains("open") ||
				action.contains("friendList") || action.contains("sellerList")) {
			// The list actions, or any other action containing "open", only check that the 11toc
			// room is enabled.
			Toc11Manager.getInstance().check11TocEnabledRoom(activity);
		}
	}
	
	
	public void shareEtc(String action, Activity activity) throws Exception {
		try {
			JSONObject shareObject = new JSONObject(java.net.URLDecoder.decode(action, "utf-8"));
			// Hybrid parameters are removed from shareUrl before it is sent; title is used both as
			// the subject and as the chooser title.
			String url = URLUtil.removeHybridParameters(activity, shareObject.optString("shareUrl"));
			String title = shareObject.optString("title");
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, url);
			// A plain-text ACTION_SEND is wrapped in a chooser so the user picks the target app;
			// any failure shows a toast that the share data is invalid.
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
			Trace.e(e);
			Toast.makeText(activity, "공유 정보가 올바르지 않습니다", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Maps "language", "currency" and "country" to request actions 1001, 1002 and 1003 and opens
	 * the global settings screen with request code 2005; any other action leaves 0 and nothing
	 * opens.
	 */
	public void openGlobalSetting(String action, Activity activity) {
		int requestAction = 0;
		if ("language".equals(action)) { 
			requestAction = 1001;
		} else if("currency".equals(action)) {  
			requestAction = 1002; 
		} else if("country".equals(action)) {
			requestAction = 1003;
		}
		
		if (requestAction > 0) {
			Intent intent = new Intent(activity, GlobalSettingActivity.class);
			intent.putExtra("REQUEST_ACTION", requestAction);
			activity.startActivityForResult(intent, 2005);
		}
	}

	public interface LocaionAgreePopupCallback {
		public void onAgree();
	}
	/**
	 * Read and then cleared on every locationAgreePopup scheme, so it has to be set again before
	 * each popup.
	 */
	LocaionAgreePopupCallback locaionAgreePopupCallback;
	
	// 더블 클릭으로 인한 같은 상품 두번 넣기 방어
	long lastGoProductTime = -1;
	
	// 더블 클릭으로 인한 애니메이션 겹치기 방어
	CartAnimationDialog cartDialog = null;
	LikeAnimationDialog likeDialog = null;
}
