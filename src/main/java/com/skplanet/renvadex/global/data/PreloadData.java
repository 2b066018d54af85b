/*
 * Keeps the server's preload JSON in one shared instance and answers app-wide questions from it.
 * setPreloadJson stores the JSON and calls constructTabAndPaser, which gets the tab list from
 * getPageInfoArray (new "mainTabData" format converted to the older shape, or a legacy key),
 * reorders it by the tab order saved in shared preferences, and builds the tabs and pagers arrays.
 * The two position methods map between tab and view-pager indexes by walking that same page list.
 * Other methods read the stored JSON for URL matching, image URLs, feature switches and event
 * settings. Most of them expect setPreloadJson to have been called with non-null data first.
 */
package com.skplanet.renvadex.global.data;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class PreloadData {
	/**
	 * Raw preload JSON; every query reads from it, and constructTabAndPaser writes the merged tab
	 * order back into it.
	 */
	JSONObject data = null;
	/**
	 * One entry per view-pager page; a "multiple" tab adds one entry for each web or native child.
	 */
	JSONArray pagers;
	/**
	 * Top-level tabs in display order; only the five recognised types are kept.
	 */
	JSONArray tabs;
	private JSONObject featureSwitch;

	static PreloadData instance = null;

	/**
	 * Static and shared by all callers; setPreloadJson clears it and getMainTabDataName sets it
	 * again.
	 */
	private static String mainTabDataName;

	/**
	 * Legacy tab keys, checked in array order; the first key present in the data is used.
	 */
	private String[] preloadMainTabList = new String[] { "mainTab_v732", "mainTab_v730", "mainTab_v725", "mainTab_v723", "mainTab_v720", "mainTab_v716", "mainTab_v714", "mainTab_v710", "mainTab_v699",
			"mainTab_v685", "mainTab_v684", "mainTab_v680" };

	/**
	 * 이미지 사이즈 조절
	 */
	private static boolean mImgResize = false;

	/**
	 * On first creation this also reads the INT_IMAGE_RESIZE preference into mImgResize, which
	 * makes the createImgUrl methods ask for smaller images; later calls never read the preference
	 * again.
	 */
	public static PreloadData getInstance() {
		if (instance == null) {
			instance = new PreloadData();
			mImgResize = UtilSharedPreferences.getBoolean(Intro.instance, "INT_IMAGE_RESIZE", false);
		}
		return instance;
	}

	/**
	 * mainTabDataName and the converted tab cache are cleared on every call; null data also clears
	 * tabs and pagers.
	 */
	public void setPreloadJson(JSONObject data) {
		this.data = data;
		mainTabDataName = null;
		if (data == null) {
			tabs = null;
			pagers = null;
			convertedMainTabData = null;
		} else {
			convertedMainTabData = null;
			// The cache is cleared before the rebuild so that getPageInfoArray converts the new
			// data and does not return the previous result.
			constructTabAndPaser();
		}
	}

	public JSONObject getPreloadJson() {
		return data;
	}

	/**
	 * Linear search of pagers by "key", returning null if there is no match; pagers must already
	 * be built.
	 */
	public JSONObject getPageData(String key) {
		for (int i = 0; i < pagers.length(); i++) {
			JSONObject object = pagers.optJSONObject(i);
			if (object.optString("key").equals(key))
				return object;
		}
		return null;
	}

	/**
	 * 메인Url 포함여부
	 * @param url
	 * @return
	 */
	public boolean isMainUrl(String url) {
		if (url != null && !"".equals(url.trim())) {
			try {
				JSONArray exceptionallist = data.optJSONArray("mainUrls");
				for (int i = 0; i < exceptionallist.length(); i++) {
					JSONObject json = exceptionallist.getJSONObject(i);
					String compare = json.getString("compare");
					String subUrl = json.getString("url");

					boolean match = false;
					if ("start".equals(compare)) {
						match = url.startsWith(subUrl);
					} else if ("equal".equals(compare)) {
						match = url.equals(subUrl);
					} else {
						match = url.contains(subUrl);
					}

					if (match)
						return true;
				}
			} catch (Exception e) {
				Trace.e(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * 예외인 url 체크
	 * 
	 * @param url
	 * @return
	 */
	public boolean isExceptionalUrl(String url) {
		if (url != null && !"".equals(url.trim())) {
			try {
				JSONArray exceptionallist = data.optJSONArray("exceptionUrls");
				for (int i = 0; i < exceptionallist.length(); i++) {
					JSONObject json = exceptionallist.getJSONObject(i);
					String compare = json.getString("compare");
					String exceptionalUrl = json.getString("url");

					// Catalog entries are skipped, so catalog URLs are never treated as
					// exceptional by a list match.
					if (exceptionalUrl.startsWith("http://global.m.shop.example/MW/Catalog"))
						continue; // 카탈로그는 예외로 보지 않는다.

					boolean match = false;
					if ("start".equals(compare)) {
						match = url.startsWith(exceptionalUrl);
					} else if ("equal".equals(compare)) {
						match = url.equals(exceptionalUrl);
					} else {
						match = url.contains(exceptionalUrl);
					}

					if (match)
						return true;
				}

				// 결제 도메인 예외처리
				if (url.contains("pay.example")) {
					// This is reached only when no list entry matched and the list itself parsed;
					// a URL containing the payment domain is then also treated as exceptional.
					return true;
				}
			} catch (Exception e) {
				Trace.e(e);
				return false;
			}
		}
		return false;
	}

	public JSONArray getPager() {
		return pagers;
	}

	public JSONArray getTab() {
		return tabs;
	}

	public void saveTabOrder(List<String> keys) {
		// Joins the keys with "|", so ["A","B","C"] is stored as "A|B|C"; constructTabAndPaser
		// splits it back on the same character.
		String order = "";
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0)
				order += "|";
			order += keys.get(i);
		}
		UtilSharedPreferences.putString(Intro.instance, "PreloadDataTabOrder", order);
	}

	public void constructTabAndPaser() {
		// Runs three stages: merge the saved order, then filter the tabs, then flatten into
		// pagers. With no saved order the server order is used unchanged.
		JSONArray pageInfo = getPageInfoArray();

		String strTabOrder = UtilSharedPreferences.getString(Intro.instance, "PreloadDataTabOrder", null);
		if (strTabOrder != null) {
			try {
				// Map from key to page; if two pages share a key, the later one wins.
				Map<String, JSONObject> temp = new HashMap<String, JSONObject>();
				for (int i = 0; i < pageInfo.length(); i++) {
					temp.put(pageInfo.optJSONObject(i).optString("key"), pageInfo.optJSONObject(i));
				}

				// 서버로 부터 받은 데이터와 클라이언트에 저장되어 있는 정보를 merge
				List<JSONObject> newTabs = new ArrayList<JSONObject>();
				// Saved keys come first, in saved order; saved keys the server no longer sends are
				// ignored, and each page that is matched is removed from the map.
				String strTabs[] = strTabOrder.split("\\|");
				for (int i = 0; i < strTabs.length; i++) {
					if (temp.get(strTabs[i]) != null) {
						newTabs.add(temp.get(strTabs[i]));
						temp.remove(strTabs[i]);
					}
				}
				// strTabs와 매칭이 되지 않은 객체들은 들어간 이후의 순서대로 맞춰서 삽입.
				Object[] tempKey = temp.keySet().toArray();
				// Leftover pages, except hidden_native, go in at their server index, clamped to
				// the last slot. For example, server [A,B,C] with saved "B|A" gives [B,A], then C
				// (index 2, clamped to 1) gives [B,C,A]. HashMap iteration makes the insertion
				// order of several leftovers unspecified.
				for (int i = 0; i < tempKey.length; i++) {

					String thisKey = temp.get(tempKey[i]).optString("key");
					int thisIndex = -1;
					for (int j = 0; j < pageInfo.length(); j++) {
						if (pageInfo.optJSONObject(j).optString("key").equals(thisKey)) {
							thisIndex = j;
							break;

						}
					}

					// When newTabs is empty the clamp leaves -1, so the page is not inserted here
					// and is appended by the next loop.
					if (thisIndex >= 0) {
						if (thisIndex >= newTabs.size())
							thisIndex = newTabs.size() - 1;
						JSONObject page = temp.get(tempKey[i]);

						// hidden_native는 여기서 중간에 끼워넣지 않음.
						if ("hidden_native".equals(page.optString("type"))) {

						} else {
							if (thisIndex >= 0) {
								newTabs.add(thisIndex, page);
								temp.remove(tempKey[i]);
							}

						}
					}
				}

				// 여기까지 왔는데 temp에 계속 남아있는 데이터는 순서 모름.. 그냥 맨뒤로.
				Object[] tempKey1 = temp.keySet().toArray();
				// Pages still left (hidden_native, or pages with no place to go) are appended at
				// the end.
				for (int i = 0; i < tempKey1.length; i++) {
					newTabs.add(temp.get(tempKey1[i]));
					temp.remove(tempKey1[i]);
				}
				JSONArray newJsonTabs = new JSONArray();
				for (int i = 0; i < newTabs.size(); i++) {
					newJsonTabs.put(newTabs.get(i));
				}
				pageInfo = newJsonTabs;

				String tabNm = "mainTab";

				// The merged order is written back under the first legacy key found, or "mainTab".
				for (int i = 0; i < preloadMainTabList.length; i++) {
					if (data.has(preloadMainTabList[i])) {
						tabNm = preloadMainTabList[i];
						break;
					}
				}

				data.put(tabNm, newJsonTabs);
			} catch (Exception e) {
				Trace.e(e);
			}
		}
		// 초기화
		tabs = new JSONArray();
		for (int i = 0; i < pageInfo.length(); i++) {
			String type = pageInfo.optJSONObject(i).optString("type");
			if ("web".equals(type) || "native".equals(type) || "multiple".equals(type) || "hidden".equals(type) || "hidden_native".equals(type)) {
				tabs.put(pageInfo.optJSONObject(i));
			}
		}

		// 초기화
		pagers = new JSONArray();

		// 파싱
		for (int i = 0; i < pageInfo.length(); i++) {
			JSONObject item = (JSONObject) pageInfo.opt(i);
			String type = item.optString("type");

			if ("web".equals(type)) {
				pagers.put(item);
			} else if ("native".equals(type)) {
				pagers.put(item);
			} else if ("hidden".equals(type) || "hidden_native".equals(type)) {
				pagers.put(item);
			} else if ("multiple".equals(type)) {
				// 멀티 형식인 경우 펼침
				JSONArray childs = item.optJSONArray("child");
				// Only web and native children become pages; a multiple item with no "child" array
				// throws, and the outer catch does not cover this loop.
				for (int j = 0; j < childs.length(); j++) {
					JSONObject child = (JSONObject) childs.opt(j);
					String childType = child.optString("type");

					// 2depth는 무조건 1depth로 펼침
					if ("web".equals(childType)) {
						pagers.put(child);
					} else if ("native".equals(childType)) {
						pagers.put(child);
					}
				}
			}
		}

		// If the new data has no featureSwitch, the value from an earlier preload stays in place.
		if (data.has("featureSwitch"))
			featureSwitch = data.optJSONObject("featureSwitch");
	}

	/**
	 * Filled by getPageInfoArray and cleared by setPreloadJson; calls in between return the same
	 * array.
	 */
	JSONArray convertedMainTabData = null; // 신형 탭 데이터를 이전 형식으로 변환한 결과

	/**
	 * 신형 데이터(mainTabData)와 이전 데이터(mainTab_v...)를 모두 지원.
	 */
	private JSONArray getPageInfoArray() {
		// "mainTabData" is converted once and the result cached; each setPreloadJson call clears
		// that cache. Without it, the first legacy key in preloadMainTabList order is used, or
		// "mainTab", and the result may be null.
		String mMainTabDataName = getMainTabDataName();
		// getMainTabDataName always returns "mainTabData", so this branch is the legacy path.
		if (!data.has(mMainTabDataName)) {
			String tabNm = "mainTab";

			for (int i = 0; i < preloadMainTabList.length; i++) {
				if (data.has(preloadMainTabList[i])) {
					tabNm = preloadMainTabList[i];
					break;
				}
			}
			return data.optJSONArray(tabNm);
		} else {
			if (convertedMainTabData == null) {
				convertedMainTabData = new JSONArray();

				JSONArray mainTabData = data.optJSONArray(mMainTabDataName);

				// 디폴트 탭 입력
				for (int i = 0; i < mainTabData.length(); i++) {
					try {
						JSONObject item = mainTabData.optJSONObject(i);
						JSONArray versionInfoArr = item.optJSONArray("versionInfo");

						JSONObject versionInfo = null;

						// 앱 버전 이하 중 가장 높은 버전 정보를 선택한다.
						int version = 0;
						// Picks the highest version that does not exceed the app version: with
						// entries 700, 720 and 740 and app version 730, it picks 720. An item with
						// no qualifying entry is skipped, and a version of 0 or less is never
						// chosen.
						for (int j = versionInfoArr.length() - 1; j >= 0; j--) {
							int vv = versionInfoArr.optJSONObject(j).optInt("version");
							if (vv <= Mobile11stApplication.version && vv > version) {
								versionInfo = versionInfoArr.optJSONObject(j);
								version = vv;
							}
						}
						if (versionInfo != null) {
							JSONObject converted = new JSONObject();

							// The versionInfo appUrl is preferred over the item's. Template
							// "/tab/{{tabId}}?v={{version}}" with tabId "HOME" and version 720
							// gives "/tab/HOME?v=720".
							String url = versionInfo.optString("appUrl", item.optString("appUrl"));
							url = url.replace("{{tabId}}", item.optString("tabId"));
							url = url.replace("{{version}}", String.valueOf(version));

							converted.put("url", url);
							converted.put("title", item.optString("tabNm"));

							// Without an explicit type, the tab id "HOME" would give "native" and
							// "HIDDEN" gives "hidden_native".
							if (item.has("type"))
								converted.put("type", item.optString("type"));
							else {
								if ("HIDDEN".equals(item.optString("tabId")))
									converted.put("type", "hidden_native");
								else
									converted.put("type", "native");
							}
							// Only the exact value "Y" gives "Y"; anything else, including a
							// missing value, gives "N".
							if ("Y".equals(versionInfo.optString("puiYn")))
								converted.put("isPui", "Y");
							else
								converted.put("isPui", "N");
							converted.put("key", item.optString("tabId"));
							converted.put("isNew", item.optString("newMarkYn"));

							// pattern_url is added only when the chosen versionInfo has a
							// non-empty one.
							if (!"".equals(versionInfo.optString("pattern_url"))) {
								String pattern_url = versionInfo.optString("pattern_url");
								pattern_url = pattern_url.replace("{{tabId}}", item.optString("tabId"));
								pattern_url = pattern_url.replace("{{version}}", String.valueOf(version));
								converted.put("pattern_url", pattern_url);
							}

							convertedMainTabData.put(converted);
						}
					} catch (Exception e) {
						// A failing item is logged and skipped, and the rest are still converted.
						Trace.e(e);
					}
				}

				// 숨김 탭
				try {
					// Hidden tabs are appended only when the preference is 1 and the data has
					// mainTabHiddenData.
					int hiddenTab = UtilSharedPreferences.getInt(Intro.instance.getApplicationContext(), "INT_MAINTAB_HIDDEN_DATA", 0);
					JSONArray hiddenData = data.optJSONArray("mainTabHiddenData");

					if (hiddenTab == 1 && hiddenData != null) {
						for (int i = 0; i < hiddenData.length(); i++) {
							try {
								JSONObject item = hiddenData.optJSONObject(i);
								JSONArray versionInfoArr = item.optJSONArray("versionInfo");

								JSONObject versionInfo = null;

								// 앱 버전 이하 중 가장 높은 버전 정보를 선택한다.
								int version = 0;
								for (int j = versionInfoArr.length() - 1; j >= 0; j--) {
									int vv = versionInfoArr.optJSONObject(j).optInt("version");
									if (vv <= Mobile11stApplication.version && vv > version) {
										versionInfo = versionInfoArr.optJSONObject(j);
										version = vv;
									}
								}
								if (versionInfo != null) {
									JSONObject converted = new JSONObject();

									String url = versionInfo.optString("appUrl", item.optString("appUrl"));
									url = url.replace("{{tabId}}", item.optString("tabId"));
									url = url.replace("{{version}}", String.valueOf(version));

									converted.put("url", url);
									converted.put("title", item.optString("tabNm"));

									if (item.has("type"))
										converted.put("type", item.optString("type"));
									else {
										if ("HIDDEN".equals(item.optString("tabId")))
											converted.put("type", "hidden_native");
										else
											converted.put("type", "native");
									}
									if ("Y".equals(versionInfo.optString("puiYn")))
										converted.put("isPui", "Y");
									else
										converted.put("isPui", "N");
									converted.put("key", item.optString("tabId"));
									converted.put("isNew", item.optString("newMarkYn"));

									// Unlike the default tabs, pattern_url here is taken from the
									// item rather than versionInfo, and it is always set, as ""
									// when missing.
									String pattern_url = item.optString("pattern_url");
									pattern_url = pattern_url.replace("{{tabId}}", item.optString("tabId"));
									pattern_url = pattern_url.replace("{{version}}", String.valueOf(version));
									converted.put("pattern_url", pattern_url);

									convertedMainTabData.put(converted);
								}
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}

			return convertedMainTabData;
		}
	}

	private String getMainTabDataName() {
		// Always "mainTabData"; the static field is overwritten on each call.
		mainTabDataName = "mainTabData";

		return mainTabDataName;
	}

	public boolean isDataValidate() {
		try {
			// True only when data exists and the page list is non-empty; a conversion failure or a
			// null list gives false.
			if (data != null && getPageInfoArray() != null) {
				JSONArray arr = getInstance().getPageInfoArray();
				if (arr.length() > 0)
					return true;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
		return false;
	}

	public String createImgUrlLarge(String path) {
		// Absolute URLs pass through unchanged. Other paths fill urlInfo.imgUrlPrefix at 500 by
		// 500, or at 170 when the resize flag is set.
		String imgUrl = "";
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// 옛날 이미지
			imgUrl = path;
		} else {
			// 신형 이미지
			imgUrl = getUrl("imgUrlPrefix");
			imgUrl = imgUrl.replace("{{img_width}}", (mImgResize) ? "170" : "500");
			imgUrl = imgUrl.replace("{{img_height}}", (mImgResize) ? "170" : "500");
			imgUrl = imgUrl.replace("{{imgUrl}}", path);
		}
		return imgUrl;
	}

	public String createImgUrlForProduct(String path) {
		// Uses a fixed host template at 600, or 200 when resized, and appends the path instead of
		// filling an {{imgUrl}} placeholder.
		String imgUrl = "";
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// 옛날 이미지
			imgUrl = path;
		} else {
			// 신형 이미지
			imgUrl = "http://img.shop.example/ex_t/R/{{img_width}}x{{img_height}}";

			imgUrl = imgUrl.replace("{{img_width}}", (mImgResize) ? "200" : "600");
			imgUrl = imgUrl.replace("{{img_height}}", (mImgResize) ? "200" : "600");
			imgUrl += path;
		}
		return imgUrl;
	}

	public String createImgUrl(String path) {
		// Same as createImgUrlLarge at 300, or 100 when resized.
		String imgUrl = "";
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// 옛날 이미지
			imgUrl = path;
		} else {
			// 신형 이미지
			imgUrl = getUrl("imgUrlPrefix");
			imgUrl = imgUrl.replace("{{img_width}}", (mImgResize) ? "100" : "300");
			imgUrl = imgUrl.replace("{{img_height}}", (mImgResize) ? "100" : "300");
			imgUrl = imgUrl.replace("{{imgUrl}}", path);
		}
		return imgUrl;
	}

	public String createImgUrlSmall(String path) {
		// Same as createImgUrlLarge at 150, or 50 when resized.
		String imgUrl = "";

		if (path.startsWith("http://") || path.startsWith("https://")) {
			// 옛날 이미지
			imgUrl = path;
		} else {
			// 신형 이미지...
			imgUrl = getUrl("imgUrlPrefix");
			imgUrl = imgUrl.replace("{{img_width}}", (mImgResize) ? "50" : "150");
			imgUrl = imgUrl.replace("{{img_height}}", (mImgResize) ? "50" : "150");
			imgUrl = imgUrl.replace("{{imgUrl}}", path);
		}
		return imgUrl;
	}

	public String getUrl(String key) {
		// Returns null before any data is set. "login" is built from the current domain, and any
		// other key missing from urlInfo gives "".
		String value = null;
		if (data == null)
			return value;
		JSONObject o;
		o = data.optJSONObject("urlInfo");
		if ("login".equals(key)) {
			value = "https://" + Defines.getDomain() + "/MW/App/appLogin.tmall";
		} else {
			value = o.optString(key);
		}
		return value;
	}

	/**
	 * Adds up the pages of each tab before tabPosition. With [web, multiple(web, web), native],
	 * tab 2 gives 1 + 2 = 3. Unknown types add nothing, and a position past the last tab gives the
	 * total page count.
	 */
	public int getViewPagerPositionFromTabPosision(int tabPosition) {

		JSONArray pagerInfo = getInstance().getPageInfoArray();
		int tabIndex = 0;
		int cursorIndex = 0;
		for (int i = 0; i < pagerInfo.length(); i++) {
			if (tabIndex == tabPosition)
				break;
			JSONObject o = pagerInfo.optJSONObject(i);
			if ("web".equals(o.optString("type")) || "native".equals(o.optString("type")) || "hidden".equals(o.optString("type")) || "hidden_native".equals(o.optString("type"))) {
				tabIndex++;
				cursorIndex++;

			} else if ("multiple".equals(o.optString("type"))) {
				JSONArray childs = o.optJSONArray("child");
				for (int j = 0; j < childs.length(); j++) {
					String childtype = childs.optJSONObject(j).optString("type");
					if ("web".equals(childtype) || "native".equals(childtype)) {
						cursorIndex++;
					}
				}
				tabIndex++;
				// 멀티인 경우는 한개의 탭이 n개의 pager를 가지고 있으므로 후행처리
			}
		}
		return cursorIndex;
	}

	public int getTabPositionFromViewPagerPosision(int viewPagerPosition) {
		JSONArray pagerInfo = getInstance().getPageInfoArray();
		JSONArray pager = getInstance().getPager();
		// Taking the modulo makes positions wrap. With the layout above and 4 pagers, position 5
		// becomes 1: after web the cursor is 1, after multiple it is 3 > 1, so the result is tab
		// 1.
		int targetIndex = viewPagerPosition % pager.length();
		int cursorIndex = 0;
		int tabIndex = 0;
		for (int i = 0; i < pagerInfo.length(); i++) {
			JSONObject o = pagerInfo.optJSONObject(i);
			if ("web".equals(o.optString("type")) || "native".equals(o.optString("type")) || "hidden".equals(o.optString("type")) || "hidden_native".equals(o.optString("type"))) {
				cursorIndex++;
				tabIndex++;
			} else if ("multiple".equals(o.optString("type"))) {
				JSONArray childs = o.optJSONArray("child");
				for (int j = 0; j < childs.length(); j++) {
					String childtype = childs.optJSONObject(j).optString("type");
					if ("web".equals(childtype) || "native".equals(childtype)) {
						cursorIndex++;
					}
				}
				tabIndex++;
			}
			// The first tab whose pages pass the target owns that page, so the index it just
			// counted is undone.
			if (cursorIndex > targetIndex) {
				tabIndex--;
				break;
			}
		}
		return tabIndex;
	}

	// 11톡 스위치 확인.
	public boolean is11TocSwitchOn() {
		// Only "on", in any letter case, enables it; a missing switch means off.
		try {

			if (featureSwitch != null && featureSwitch.has("tictocSwitch")) {
				String on = featureSwitch.optString("tictocSwitch");
				if ("on".equalsIgnoreCase(on))
					return true;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
		return false;
	}

	// 이미지 검색 스위치 확인.
	public boolean isImageSearchSwitchOn() {
		// Only "on", in any letter case, enables it; a missing switch means off.
		try {

			if (featureSwitch != null && featureSwitch.has("imgSrchSwitch")) {
				String on = featureSwitch.optString("imgSrchSwitch");
				if ("on".equalsIgnoreCase(on))
					return true;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
		return false;
	}

	// PHC 좌측메뉴 보여주기 스위치 확인.
	public boolean isLeftProductMenuOn() {
		// On by default; only "off", in any letter case, hides the menu.
		try {

			if (featureSwitch != null && featureSwitch.has("prdDtlListingSwitch")) {
				String on = featureSwitch.optString("prdDtlListingSwitch");
				if ("off".equalsIgnoreCase(on))
					return false;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
		return true;
	}

	// 포켓몬 이벤트 처리

	public int getPokemonCallTime() {
		// Uses 1000000 when there is no floatingEvent; if floatingEvent exists without callTime,
		// optInt gives 0.
		int calltime = 1000000;
		if (data != null && data.has("floatingEvent")) {
			calltime = data.optJSONObject("floatingEvent").optInt("callTime");
		}
		return calltime;
	}

	public String getPokemonUrl() {
		// Null without floatingEvent, and "" if apiUrl is missing from it.
		String url = null;
		if (data != null && data.has("floatingEvent")) {
			url = data.optJSONObject("floatingEvent").optString("apiUrl");
		}
		return url;

	}

	public boolean isCookieSyncUrl(String url) {
		// Prefix match against each listed URL.
		if (url != null && data != null && data.has("cookieSyncUrls")) {
			JSONArray cookieSyncUrls = data.optJSONArray("cookieSyncUrls");
			for (int i = 0; i < cookieSyncUrls.length(); i++) {
				String cookieUrl = cookieSyncUrls.optString(i);
				if (url.startsWith(cookieUrl))
					return true;
			}
		}

		return false;
	}

	// Log 2.0 적용 여부 스위치 확인.
	public boolean isLog20On() {
		// Logging stays on unless rakeLogSwitch is exactly "off" (case-sensitive).
		if (data == null || !data.has("featureSwitch")) {
			return true;
		} else {
			String on = data.optJSONObject("featureSwitch").optString("rakeLogSwitch");

			if ("off".equals(on))
				return false;
			else
				return true;
		}
	}

	/**
	 * -1 means not yet read, 1 means on, 0 means off. It is decided on the first call and not
	 * reset by setPreloadJson.
	 */
	private int rakeLogSwitchForImpression = -1;

	// 노출 로그 전송 on/ off
	// preLoad 데이터 > featureSwitch > rakeLogSwitchForImpression 값이 "off"일때만 전송 X
	// 그 외에는 전송
	public boolean isLog20ImpresssionOn() {
		if (rakeLogSwitchForImpression == 1) {
			return true;
		} else if (rakeLogSwitchForImpression == 0) {
			return false;
		} else {
			if (data != null && data.has("featureSwitch")) {
				String on = data.optJSONObject("featureSwitch").optString("rakeLogSwitchForImpression");
				if ("off".equals(on)) {
					rakeLogSwitchForImpression = 0;
					return false;
				}
			}
			rakeLogSwitchForImpression = 1;
			return true;
		}
	}

	/**
	 * Filled once from the first data that has a non-empty list; later preloads don't change it.
	 */
	private List<String> serviceAccessDomainList = new ArrayList<String>();

	public List<String> getServiceAccessDomain() {
		try {
			if (data.has("serviceAccessDomain")) {
				JSONArray serviceAccessDomainJson = data.optJSONArray("serviceAccessDomain");
				if (serviceAccessDomainList.isEmpty()) {
					int size = serviceAccessDomainJson.length();
					for (int i = 0; i < size; ++i) {
						serviceAccessDomainList.add(i, serviceAccessDomainJson.optString(i));
					}
				}
			}

		} catch (Exception e) {
			Trace.e(e);
		}
		return serviceAccessDomainList;
	}

	/**
	 * Description : footer 데이터 반환.<br>
	 */
	public JSONObject getFooterData() {
		JSONObject object;
		try {
			// Null when there is no "footer"; with no data at all, the exception is caught and an
			// empty object is returned.
			object = data.optJSONObject("footer");
		} catch (Exception e) {
			Trace.e(e);
			object = new JSONObject();
		}
		return object;

	}
	

}
