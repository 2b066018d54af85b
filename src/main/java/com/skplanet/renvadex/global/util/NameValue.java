package com.skplanet.renvadex.global.util;

/**
 * One name=value pair of a URL's query.
 */
public class NameValue {
	private final String name;
	private final String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
