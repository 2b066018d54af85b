package com.quavifen.api.http;

import com.quavifen.api.Property;

/**
 * Mutable URL builder. Strings default to empty and the port to -1, which leaves the port out.
 */
public class URL implements Cloneable {
	private String protocol_ = "";
	private String host_ = "";
	private int port_ = -1;
	private String path_ = "";
	private String query_ = "";

	public void setProtocol(String protocol) {
		this.protocol_ = protocol;
	}

	public void setHost(String host) {
		this.host_ = host;
	}

	public void setPort(int port) {
		this.port_ = port;
	}

	public void setPath(String path) {
		this.path_ = path;
	}

	public void setQuery(String query) {
		this.query_ = query;
	}

	@Override
	public String toString() {
		String uri = new String();

		if (this.protocol_ != null && this.protocol_.length() > 0) {
			uri += this.protocol_ + "://";
		}

		if (this.host_ != null && this.host_.length() > 0) {
			uri += this.host_;
		}

		// Default ports 80 for http and 443 for https are left out of the text.
		if (this.port_ > 0) {
			if (this.protocol_.equals("http")) {
				if (this.port_ != 80) {
					uri += ":" + this.port_;
				}
			} else if (this.protocol_.equals("https")) {
				if (this.port_ != 443) {
					uri += ":" + this.port_;
				}
			} else {
				uri += ":" + this.port_;
			}
		}

		uri += "/";
		if (this.path_ != null && this.path_.length() > 0) uri += this.path_;

		if (this.query_ != null && this.query_.length() > 0) {
			uri += "?" + this.query_;
		}

		return uri;
	}

	/**
	 * The fields are immutable Strings, so the shallow super.clone already holds equal values. The
	 * class is Cloneable, so the catch is not expected to run.
	 */
	@Override
	public URL clone() {
		URL clone = null;

		try {
			clone = (URL)super.clone();

			clone.setProtocol(this.protocol_);
			clone.setHost(this.host_);
			clone.setPort(this.port_);
			clone.setPath(this.path_);
			clone.setQuery(this.query_);
		}
		catch( CloneNotSupportedException e ){
			e.printStackTrace();
		}

		return clone;
	}

	/**
	 * The query stays empty.
	 */
	public static URL make(String protocol, String host, int port, String path)
	{
		URL url = new URL();

		url.setProtocol(protocol);
		url.setHost(host);
		url.setPort(port);
		url.setPath(path);

		return url;
	}

	public static URL make(Property property)
	{
		return URL.make(property.getProtocol(), property.getHost(), property.getPort(), property.getQuery());
	}
}
