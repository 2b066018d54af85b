/*
 * Holds a fixed table of server endpoint URLs keyed by name and hands them out by key. A single
 * instance is created on the first getInstance call, and its constructor fills the map once;
 * nothing else in the class writes to it, so lookups return the same values for the life of that
 * instance. Keys come in two styles, upper-case URL_ names and short camel-case names, and getURL
 * must be called with the exact key.
 */
package skt.tmall.mobile.manager;

import java.util.HashMap;
import java.util.Map;

public class PropertiesManager {
	
	/**
	 * Created lazily by getInstance; it stays null until the first call.
	 */
	private static PropertiesManager instance = null;
	
	/**
	 * Maps a key name to its full URL; filled only in the constructor and read only by getURL.
	 */
	private Map<String,String> urls;
	
	/**
	 * Singleton pattern 준수를 위한 정적함수
	 * @return PropertiesManager 객체
	 */
	public static PropertiesManager getInstance() {
		// Only the first call constructs; later calls return the same instance and its
		// already-filled map.
		if (instance == null) {
			instance = new PropertiesManager();
		}

		return instance;
	}
	
	private PropertiesManager()
	{
		urls = new HashMap<String, String>();
		// The HTML and JSP preload keys map to the same address, so either lookup yields an
		// identical URL.
		urls.put("URL_PRELOAD_HTML", "https://global.m.mall.example/MW/App/getPreloadJson.tmall");
		
		// These two entries differ only in the GLOBAL_CHARSET query value, en or zh.
		urls.put("URL_LANG_CHANGE_ENGLISH", "https://global.m.mall.example/MW/App/setGlblCookieInfo.tmall?GLOBAL_CHARSET=en");
		urls.put("URL_LANG_CHANGE_CHINA", "https://global.m.mall.example/MW/App/setGlblCookieInfo.tmall?GLOBAL_CHARSET=zh");
		urls.put("URL_PRELOAD_JSP", "https://global.m.mall.example/MW/App/getPreloadJson.tmall");
		urls.put("URL_APP_VERSION", "https://global.m.mall.example/MW/api/app/version/getAppVersionInfo.tmall");
		
		//WEB 
		urls.put("uploadImage", "https://global.m.mall.example/MS/Common/uploadImage.jsp");
		urls.put("checkAgency","https://global.m.mall.example/MW/Hybrid/check_agency.jsp");
		urls.put("snsCheck","https://global.m.mall.example/MW/MyPage/snsCheck.jsp");
		urls.put("snsPost","https://global.m.mall.example/MW/MyPage/snsPost.jsp");
		urls.put("snsMain","https://global.m.mall.example/sns/snsMain.tmall");
		urls.put("allMenu","https://global.m.mall.example/MW/Common/getAllMenuAjaxXML.tmall");
		urls.put("customerMain", "https://global.m.mall.example/MW/Customer/customerMain.tmall");
		// orderISP and orderBankTransfer share one address.
		urls.put("orderISP", "https://global.m.mall.example/MW/Order/viewOrderDetailInfo.tmall");
		urls.put("orderMPI", "https://global.m.mall.example/MW/Order/ccHanaReturn.tmall");
		urls.put("orderPayPin", "https://global.m.mall.example/MW/Order/ccPayPinReceiveData.jsp");
		urls.put("orderBankTransfer", "https://global.m.mall.example/MW/Order/viewOrderDetailInfo.tmall");
		urls.put("updateUserAgentDt", "https://global.m.mall.example/MW/App/updateUserAgentDt.tmall");
		urls.put("device", "https://global.m.mall.example/MW/App/device.tmall");
 
		//Settings  
		urls.put("key", "https://global.m.mall.example/MW/App/key.tmall");
		urls.put("set", "https://global.m.mall.example/MW/App/set.tmall");
		urls.put("pointplus_set", "https://global.m.mall.example/MW/App/setPointPlus.tmall");
		urls.put("pointplus_first_join", "https://global.m.mall.example/MW/Advert/pointPlusFirstJoin.tmall");
		urls.put("noticeDevice", "https://global.m.mall.example/MW/App/noticeDevice.tmall");
		urls.put("loginInfo", "https://global.m.mall.example/MW/App/loginInfo.tmall");
		urls.put("noticeInfo", "https://global.m.mall.example/MW/App/noticeInfo.tmall");
		urls.put("contentsCountInfo","https://global.m.mall.example/MW/App/contentsCountInfo.tmall");
		urls.put("inAppPop", "https://global.m.mall.example/MW/App/inAppPop.tmall");
		urls.put("appLogin", "https://global.m.mall.example/MW/App/appLogin.tmall");

		//MyPage 
		urls.put("todayProductList", "https://global.m.mall.example/MW/MyPage/todayProductList.tmall");
		urls.put("interestList", "https://global.m.mall.example/MW/MyPage/interestList.tmall");
		urls.put("URL_PRIVATE", "https://global.m.mall.example/MW/MyPage/mypageArea.tmall");

		
		urls.put("URL_SEARCH_RISING", "https://global.m.mall.example/MW/Common/getPopularKeywordAjax.tmall?type=rise");
		urls.put("URL_SEARCH_POPULAR_BRAND", "https://global.m.mall.example/MW/Brand11/getPopularBrandAjax.tmall");
		urls.put("URL_SEARCH_POPULAR", "https://global.m.mall.example/MW/Common/getPopularKeywordAjax.tmall?type=day");

		// Values with tokens in double braces are templates; getURL returns them with the tokens
		// intact, so any substitution has to be done on the returned string.
		urls.put("URL_SEARCH_LIFEPLUS", "https://global.m.mall.example/MW/lifeplus/lifePlusSearchMain.tmall?mallType=lifeplus&decSearchKeyword={{decSearchKeyword}}&searchKeyword={{searchKeyword}}");
		urls.put("URL_SEARCH_TICKET", "http://ticket.m.mall.example/Search/List?searchText={{searchText}}");
		
		//Autocomplete url
		urls.put("URL_AUTO_COMPLETE", "https://global.m.mall.example/MW/Common/getSearchAutoCompleteNewAjax.tmall");
		urls.put("URL_AUTO_COMPLETE_MART", "https://global.m.mall.example/MW/Common/getMartSearchAutoCompleteAjax.tmall");
		urls.put("URL_AUTO_COMPLETE_BRAND11", "https://global.m.mall.example/MW/Common/getSearchAutoCompleteAjax.tmall");
		// The tour and ticket entries point to hosts other than the main one.
		urls.put("URL_AUTO_COMPLETE_TOUR", "http://tour.m.mall.example/MW/api/app/renvadex/tour/common/getSearchAutoCompleteJSON.tmall");
		urls.put("URL_AUTO_COMPLETE_LIFEPLUS", "https://global.m.mall.example/MW/Common/getSearchAutoCompleteAjax.tmall?getAutoCompleteKey={{key}}");
		urls.put("URL_AUTO_COMPLETE_TICKET", "http://ticket.m.mall.example/Search/Index/GetAutoComplete?pSearchStr={{key}}");
		
		urls.put("URL_NOTICE", "https://global.m.mall.example/MW/notice.json");

		// The two banner entries share a path prefix and differ only in the final action.
		urls.put("URL_MDN_SELECT", "https://global.m.mall.example/MW/Offer/Banner/getBanners.tmall");
		urls.put("URL_MDN_UPDATE", "https://global.m.mall.example/MW/Offer/Banner/updateCookie.tmall");
	}
	
	/**
	 * Plain HashMap lookup: it returns null for an unknown or misspelled key, and for a null key,
	 * since no entry is stored under null.
	 */
	public String getURL(String key)
	{
		return urls.get(key);
	}
}
