/*
 * Holds app-wide constants and static helpers: the store name set when the class loads, URL
 * lookups and URL type checks. The static block runs once, on first use of the class, and writes
 * the same store name into both UserAgentManager.STORE_NAME and storeName. The URL getters read a
 * template from PropertiesManager by key. getPreloadURLHtml, getPreloadURLJsp and
 * getURLWithCommonParameter also add hybrid parameters through URLUtil. Every getter passes its
 * result through getTestModeURL while TEST_MODE is true, and TEST_MODE is a mutable public static
 * that any caller can flip for the whole process.
 */
package com.skplanet.renvadex.global.preferences;

import android.content.Context;

import skt.tmall.mobile.manager.PropertiesManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;

/**
 * 11번가 폰 앱 서비스와 관련하여 설정값을 정의합니다.<BR>
 */
public class Defines {
  
	public static boolean TEST_MODE = false ;
	public static String storeName;
	
	static { 
      // storeNumber is fixed at "06", so only the fourth branch runs; a code matching no branch
      // would leave storeName null and STORE_NAME unchanged.
      String storeNumber = "06";
		  if (storeNumber.equals("02")) {
		    UserAgentManager.STORE_NAME = "playstore"; 
        storeName = "playstore";
      }
		  else if (storeNumber.equals("04")) {
		    UserAgentManager.STORE_NAME = "direct";
        storeName = "direct";
      }
		  else if (storeNumber.equals("05")) {
		    UserAgentManager.STORE_NAME = "360store";
        storeName = "360store";
      }
      else if (storeNumber.equals("06")) {
        UserAgentManager.STORE_NAME = "mi";
        storeName = "mi";
      }
		  else if (storeNumber.equals("07")) {
        UserAgentManager.STORE_NAME = "huawei";
        storeName = "huawei";
      }
	}
	
  /**
   * Built by joining four parts with dots through String.format.
   */
  public final static String TEST_SERVER_IP = String.format("%s.%s.%s.%s", "10", "205", "10", "94");
    
  public static float        BROWSER_TOP_BUTTON_MARGIN_RIGHT = 13;

  public static String getDomain() {
    return "global.m.11st.co.kr" ;
  }
  
  // default 24 시간
  public static int EXPIRE_DAY = 1 ;

  /**
   * Returns true only for a non-null URL that contains either product path and lacks
   * productType=web; for example, a productBasicInfo.tmall URL carrying productType=web returns
   * false.
   */
  public static boolean isProductUrl(String productUrl) {
    if(productUrl != null) {
      if((productUrl.contains("MW/Product/productBasicInfo.tmall") 
     || productUrl.contains("product/SellerProductDetail.tmall"))
     && !productUrl.contains("productType=web")) {
        return true ;
      }
    }

    return false ;
  }
  
  public static String getPreloadURLHtml(Context context) {
  	String url =  PropertiesManager.getInstance().getURL("URL_PRELOAD_HTML");
  	url = URLUtil.addHybridParameters(context, url);
  	
  	if(Defines.TEST_MODE) {
	    url = getTestModeURL(url);
  	}
  	
  	return url;
  }
  
  public static String getPreloadURLJsp(Context context) {
  	String url = PropertiesManager.getInstance().getURL("URL_PRELOAD_JSP");
  	url = URLUtil.addHybridParameters(context, url);
  	
  	if(Defines.TEST_MODE) {
	    url = getTestModeURL(url);
  	}
  	
  	return url;
  }

  public static String getURLWithCommonParameter(String key, Context context) {
  	String url = PropertiesManager.getInstance().getURL(key);
  	url = URLUtil.addHybridParameters(context, url);
  	
  	if(Defines.TEST_MODE) {
	    url = getTestModeURL(url);
  	}
  	
  	return url;
  	
  }
  
  /**
   * Unlike getURLWithCommonParameter, this adds no hybrid parameters; only the test-mode rewrite
   * is applied.
   */
  public static String getURL(String key) {
  	String url = PropertiesManager.getInstance().getURL(key);
  	if(Defines.TEST_MODE) {
    	url = getTestModeURL(url);
  	}
  	
  	return url;
  }

  /**
   * replaceAll treats its first argument as a regular expression, so each dot matches any
   * character; a null url throws NullPointerException.
   */
  public static String getTestModeURL(String url) {
    return url.replaceAll("://global.m.11st.co.kr", "://" + Defines.getDomain());
  }

  /**
   * Any URL containing openLevel= counts as a tour search, whatever its path; null returns false.
   */
  public static boolean isTourSearchUrl(String tourSearchUrl) {
    if(tourSearchUrl != null) {
      if((tourSearchUrl.contains("MW/Tour/search.tmall") || tourSearchUrl.contains("MW/Tour/searchPage.tmall"))
    		  || tourSearchUrl.contains("openLevel=")) {
        return true ;
      }
    }

    return false ;
  }
  
	// MODEL NAME CONST
	public static String MODEL_GALAXY_S    	= "SHW-M110"; 
	public static String MODEL_GALAXY_NOTE 	= "SHV-E160"; 
	public static String MODEL_GALAXY_NEXUS    = "Galaxy Nexus";
	public static String MODEL_NEXUS_7         = "Nexus 7";	  
	
	public final static String[] PAY_URL_LIST = new String[] {
		"https://v3d.kcp.co.kr/XMPI/v3d/request_smart_comm.jsp",
		"https://v3dtest.kcp.co.kr/XMPI/v3d/request_smart_comm.jsp",
		"https://kspay.ksnet.to/store/11st/mcp_v3d_frm_tot_m.jsp",
	};

	public static long lastHttpTransTimeForSearch = 0; 
	public static int index = 0;
  
	public static String httpTrans(String url) {
	  return httpTrans(url, false) ;
	}
	
  // 요청은 보내지 않으며 항상 null 을 돌려준다.
  public static String httpTrans(String url, boolean isFullUrl) {
    String         httpStr      = null;
    
    if(url != null) {
      try{
        url.startsWith("http://");
      }catch(Exception e){
        Trace.e("Defines", e);
        httpStr = null;
      }
    }
    
    return httpStr;  
  }


}
