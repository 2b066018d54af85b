/*
 * Shows one advertised search keyword or text in the top bar's search box and sends view and click
 * log requests for it. The public showSearchKeywords and showSearchText methods parse JSON and
 * record its type (0 for keywords, 1 for text) and raw string as the current state. The private
 * overloads then pick one list item and pass it to updateSearchbox, which shows it and sends the
 * view log. saveSearchKeyword keeps the current keyword state aside, and backToSearchKeyword
 * replays it later. Only keyword JSON sets the log URL templates, so text items use whatever
 * templates the last keyword JSON set.
 */
package com.skplanet.renvadex.global.ads;

import android.content.Context;

import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.gnb.GnbTop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class AdsSearchManager {
	/**
	 * URL templates with {{idx}}, {{name}} and {{link}} placeholders, filled by requestLog; while
	 * empty, no log is sent.
	 */
	private String mViewLogRegx = "";
	private String mClickLogRegx = "";
	
	private static AdsSearchManager instance = null;
	
	private AdsSearchManager() {};
	
	/**
	 * Created on the first call and shared from then on.
	 */
	public static AdsSearchManager getInstance() {
		if(instance == null) {
			instance = new AdsSearchManager();
		}
		return instance;
	}
	
	/**
	 * Type codes: -1 means no state, 0 means keyword JSON, 1 means text JSON; the strings hold the
	 * raw JSON to replay.
	 */
	int savedType = -1;
	int nowType = -1;
	String savedJson;
	String nowString;
	
	private void showSearchKeywords(Context context, JSONObject jsonObject) {
		mViewLogRegx = jsonObject.optString("viewLogUrl");
		mClickLogRegx = jsonObject.optString("clickLogUrl");
		JSONArray jarrList = jsonObject.optJSONArray("list");
		if (jarrList != null && jarrList.length() > 0) {
			// The random index is seeded with the current time; a list of 3 items gives 0, 1 or 2.
			int index = new Random(new Date().getTime()).nextInt(jarrList.length());
			
			JSONObject joItem = jarrList.optJSONObject(index);
			if(joItem != null) {
				String strName = joItem.optString("name");
				updateSearchbox(context, strName, joItem);
			}
		}
	
	} 
	
	public void saveSearchKeyword(Context context) {
		// Only keyword state (type 0) is stored; text state or no state leaves the saved slot as
		// it was.
		if(nowType != -1 && nowType != 1) {
			savedType = nowType;
			savedJson = nowString;
		}
	}
	
	public void backToSearchKeyword(Context context) {
		try {
			// Replaying through the public overloads parses the JSON again and re-sends the view
			// log; the slot is then cleared, so a second call does nothing until the next save.
			if(savedType != -1 ) {
				if(savedType == 0) {
					showSearchKeywords(context, savedJson);
				} else {
					showSearchText(context, savedJson);
				}
				
				nowType = savedType;
				nowString = savedJson;
				
				savedType = -1;
				savedJson = null;
			}
		} catch (Exception e) {
			Trace.e("11st-AdsSearchManager", e);
		}
	}
	
	
	public void showSearchKeywords(Context context, String jsonString) {
		try {
			// The state is recorded before parsing, so malformed JSON still becomes the current
			// state and can be saved.
			nowType= 0;
			nowString = jsonString;
			JSONObject jo = new JSONObject(jsonString);
			
			showSearchKeywords(context, jo);
		} catch (JSONException e) {
			Trace.e("11st-AdsSearchManager", "Fail to parse searchKeywords json.", e);
		}
	}
 	
	private void showSearchText(Context context, JSONObject jsonObject){
		if (jsonObject != null) {
			JSONArray jarrList = jsonObject.optJSONArray("list");
			if (jarrList != null && jarrList.length() > 0) {
				// Text JSON always uses the first list item.
				int index = 0;

				JSONObject joItem = jarrList.optJSONObject(index);
				if(joItem != null) {
					String strName = joItem.optString("name");
					updateSearchbox(context, strName, joItem);
				}
			}
		}
	}
	
	public void showSearchText(Context context, String jsonString) {
		try {
			
			nowType = 1;
			nowString = jsonString;
			JSONObject jo = new JSONObject(jsonString);
			
			showSearchText(context, jo);
		} catch (JSONException e) {
			Trace.e("11st-AdsSearchManager", "Fail to parse searchText json.", e);
		}
	}
	
	
	public boolean isKeywordAdvertising(String text, JSONObject joAdSearchData) {
		// True only when the trimmed name equals text exactly and link is non-empty.
		if (joAdSearchData != null && joAdSearchData.optString("name").trim().equals(text) && joAdSearchData.optString("link").length() > 0) {
			return true;
		}
		return false;
	}

	
	//
	// 서치 박스 업데이트
	//
	protected void updateSearchbox(Context context, String text, JSONObject joAdSearchData) {
		// Without a GnbTop, nothing is shown and no view log is sent.
		GnbTop gnbTop = (GnbTop)HBComponentManager.getInstance().getGnbTop();
		if(gnbTop != null) {
			gnbTop.showAdSearch(text, joAdSearchData);
			requestViewLog(context, joAdSearchData);
		}
	}
	
	protected void requestViewLog(Context context, JSONObject data) {
		requestLog(context, mViewLogRegx, data);
	}
	
	public void requestClickLog(Context context, JSONObject data) {
			requestLog(context, mClickLogRegx, data);
	}
	
	protected void requestLog(Context context, String url, JSONObject data) {
		if (url == null || url.length() == 0) return;
		
		String idx = data.optString("idx");
		// A placeholder is replaced only when its field is non-empty, otherwise it stays in the
		// URL; idx goes in raw, while name and link are URL-encoded, so "a b" becomes "a+b".
		if (idx.length() > 0) {
			url = url.replace("{{idx}}", idx);
		}
		
		String name = data.optString("name");
		if (name.length() > 0) {
			url = url.replace("{{name}}", encodeValue(name));
		}
		
		String link = data.optString("link");
		if (link.length() > 0) {
			url = url.replace("{{link}}", encodeValue(link));
		}
		
		AccessLogger.getInstance().sendUrlLog(context,url);
	}
	
	private String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the unencoded value.
			return value;
		}
	}
	
	
}
