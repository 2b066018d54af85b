/*
 * Kinds of image search, each with a fixed string value used in request parameters such as
 * searchType.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

public enum ImageSearchType {
	SERVER_LISTING("listing"),
	SERVER_SHOT("shooting"),
	HISTORY_SHOT("history");

	private String value;
	
	ImageSearchType(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
}
