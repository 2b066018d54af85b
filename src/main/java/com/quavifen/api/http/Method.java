package com.quavifen.api.http;

/**
 * HTTP request kinds Client can send, each with a numeric code.
 */
public enum Method {
	GET	(1),
	POST		(2);

	private final int value_;
	private Method(int val){
		this.value_= val;
	}
}
