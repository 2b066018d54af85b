package com.quavifen.api;

/**
 * Where the API server is: protocol, host, port and the path of its requests. One shared instance
 * that the app sets at start.
 */
public class Property {
	private static final Property defaultInstance = new Property();

	private String protocol = "http";
	private String host = "";
	private int port = -1;
	private String query = "";

	public static Property getDefaultInstance() {
		return defaultInstance;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
