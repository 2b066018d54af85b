package com.skplanet.renvadex.global.subfragment.imagesearch;

import com.skplanet.renvadex.global.preferences.Defines;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import skt.tmall.mobile.util.Trace;

/**
 * 이미지 서치 api 호출 url 관리
 * @filename ImageSearchUrl.java
 */
public class ImageSearchUrl {
	/**
	 * 피사체정보 얻기위한 api url
	 */
	public static String getShootingInfUrl() {
		return "https://"+ Defines.getDomain() +"/MW/api/app/renvadex/imgSrch/getDetectRoiInfo.tmall";
	}
	
	/**
	 * 이미지 업로드api url
	 */
	public static String getUploadImageUrl() {
		return "https://"+ Defines.getDomain() +"/MW/api/app/renvadex/imgSrch/uploadImage.tmall";
	}
	
	
	/**
	 * 이미지의 유사상품 정보를 얻기위한 api url
	 */
	private static String getSimilarPrdInfoUrl(boolean pushFlag, ImageSearchData data) {
		// Remains empty if any encoding step throws, in which case the deeplink carries only the
		// type.
		String retStr= "";
		try {
			String url = "https://"+ Defines.getDomain() +"/MW/api/app/renvadex/imgSrch/getSimilarPrdInfoV3.tmall?";

			// 서버샷의 경우 searchType=serverShot적용
			if (ImageSearchType.SERVER_SHOT.getValue().equals(data.type.getValue()) || ImageSearchType.HISTORY_SHOT.getValue().equals(data.type.getValue())){
				url += "searchType="+URLEncoder.encode(ImageSearchType.SERVER_SHOT.getValue(), "utf-8") + "&";
			}
			
			// 카테고리 설정
			if (data.category != null && data.category.length() > 0) {
				url += "imgCategory="+URLEncoder.encode(data.category, "utf-8") + "&";

				// A category of "none" is still sent as imgCategory=none, but with a blank
				// userCategory.
				if ("none".equals(data.category)) {
					url += "userCategory=&";	// 미지정의 경우 userCategory를 비워준다
				} else {
					url += "userCategory="+URLEncoder.encode(data.category, "utf-8") + "&";
				}
			}

			// 이미지 패스 (global)
			if (data.imgPath != null && data.imgPath.length() > 0) {
				url += "imgPath="+URLEncoder.encode(data.imgPath, "utf-8") + "&";
			}

			// 서버샷 선택영역 위치, 크기...
			if (data.width > 0 && data.height > 0) {
				url += "rect="+URLEncoder.encode(data.left+","+data.top+","+data.width+","+data.height, "utf-8") + "&";
			}
			
			// api ver 3
			retStr = url + "," + URLEncoder.encode(data.category != null ? data.category : "", "utf-8")
				    			  + "," + URLEncoder.encode(data.imgPath != null ? data.imgPath : "", "utf-8")
				    			  + "," + URLEncoder.encode(data.appImgPath, "utf-8")
				    			  + "," + URLEncoder.encode(data.appCropImgPath, "utf-8");
			
			// 서버샷인 경우에만 추가
			if (data.type.equals(ImageSearchType.SERVER_SHOT)){
				// After the query, which still ends in '&', the tail fields are joined with raw
				// commas and each field is encoded, so a null category or imgPath becomes an empty
				// field. Server shots also append the rectangle here without the size check, and
				// append both ratios only when both are set.
				retStr = retStr + "," + URLEncoder.encode(data.left+","+data.top+","+data.width+","+data.height, "utf-8");
				if(data.ratio0 != null && data.ratio1 != null){
					retStr = retStr + "," + URLEncoder.encode(data.ratio0+","+data.ratio1, "utf-8");
				}
			}
			
			// The push flag adds an unencoded last field.
			if(pushFlag) {
				retStr = retStr + ",/nopush";
			}
		} catch (Exception e) {
			Trace.e("11st-ImageSearchUrl", e);
		}
		
		return retStr;
	}
	
	/**
	 * 유사상품 정보 요청하는 url을 deeplink 구조로 리턴한다
	 */
	public static String getDeepLinkSimilarPrdInfoUrl(boolean pushFlag, ImageSearchData data) {
		
		String deeplinkUrl = null;		
		try {
			// The inner URL is encoded a second time, so values that were already encoded are
			// encoded twice: a comma that became %2C becomes %252C. The method returns null only
			// if this encoding throws.
			deeplinkUrl = "app://goimagesearch/"
						+ URLEncoder.encode(data.type.getValue()+ "/" + getSimilarPrdInfoUrl(pushFlag, data), "utf-8");
		} catch (UnsupportedEncodingException e) {
			Trace.e("11st-ImageSearchUrl", e);
		}
		
		return deeplinkUrl;
	}
}
