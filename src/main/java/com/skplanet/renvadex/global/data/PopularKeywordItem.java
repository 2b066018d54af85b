/*
 * Holds one popular-search entry filled from JSON by setData: setRankOrder turns the rank-change
 * text into a type code, and getSearchUrl puts the keyword into the link template.
 */
package com.skplanet.renvadex.global.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class PopularKeywordItem {

	private String keyword;
	private String rankOrder;
	private String linkUrl;
	private int rankOrderNumber;
	private int type = 0;	// up : 0, down : 1, same : 2, error : 3
	private String index;
	
	private JSONObject clickCodeObj;
	
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getRankOrder() {
		return rankOrder;
	}

	public void setRankOrder(String rankOrder) {
		this.rankOrder = rankOrder;
		// A null or empty rank string can't be parsed, so it is marked as the error type without
		// attempting a parse.
		if(rankOrder == null || rankOrder.length() < 1) {
			type = 3;
		}
		else {
			try {
				// The sign of the number picks the type: "3" gives 0 (up), "-2" gives 1 (down),
				// "0" gives 2 (same), and "abc" throws NumberFormatException, which gives 3.
				rankOrderNumber = Integer.parseInt(rankOrder);
				if(rankOrderNumber > 0) {
					type = 0;
				}
				else if(rankOrderNumber < 0) {
					type = 1;
				}
				else {
					type = 2;
				}
			}
			catch (Exception e) {
				Trace.e(e);
				type = 3;
			}
		}
	}
	
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	public int getType() {
		return type;
	}
	
	public String getIndex() {
		return index;
	}
	
	public void setIndex(String index) {
		this.index = index;
	}

	public void setClickCode(JSONObject clickCodeObj) {
		this.clickCodeObj = clickCodeObj;
	}

	/**
	 * optString returns "" for a missing key, so an entry without "rankOrder" ends up with type 3;
	 * null data leaves every field unchanged.
	 */
	public void setData(JSONObject data){
		if(data != null){
			setKeyword(data.optString("keyword"));
			setRankOrder(data.optString("rankOrder"));
			setLinkUrl(data.optString("linkUrl"));
			setClickCode(data.optJSONObject("clickCodeInfo"));
		}
	}
	
	public String getSearchUrl() {
		// Stays "" when the link has no {{keyword}} placeholder.
		String searchUrl = "";
		try {
			if(linkUrl.contains("{{keyword}}")) {
				// The keyword is URL-encoded twice, so a space becomes "+" and then "%2B" in the
				// final URL.
				searchUrl = linkUrl.replace("{{keyword}}", URLEncoder.encode(URLEncoder.encode(keyword, "UTF-8"), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			Trace.e(e);
		}
		return searchUrl;
	}
	
}
