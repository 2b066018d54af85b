/*
 * Sends simple HTTP requests and returns the response body as text. An instance collects a URL,
 * form parameters, headers and a timeout, then delegates to the static execute, which can also be
 * called directly. That method creates a new Apache client per call that follows the system proxy
 * settings, builds a GET with parameters in the query string or a POST with a form-encoded body,
 * adds headers, reads the whole body and shuts the client down in all cases. I/O and protocol
 * errors are printed and rethrown to the caller.
 */
package com.quavifen.api.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Client {

	private URL url_ = null;
	private Method method_ = Method.GET;
	private List<NameValuePair> heads_ = null;
	private List<NameValuePair> params_ = null;
	/**
	 * Seconds; zero or negative leaves the client's default timeouts.
	 */
	private int timeout_ = -1;
	private String response_ = "";

	public Client() {
		this.heads_ = new ArrayList<NameValuePair>();
		this.params_ = new ArrayList<NameValuePair>();
	}

	public void setTimeout(int set) {
		this.timeout_ = set;
	}

	public void setURL(URL url) {
		this.url_ = url;
	}

	/**
	 * Replaces any earlier value for the name, e.g. adding a=1 then a=2 leaves only a=2; empty
	 * names are ignored.
	 */
	public void addParam(String name, String value) {
		if (name.length() >= 1) {
			this.removeParam(name);
			this.params_.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * Removes only the first match, which is enough because addParam keeps names unique.
	 */
	public void removeParam(String name) {
		if (name.length() >= 1) {
			for (int iFor = 0; iFor < this.params_.size(); iFor++) {
				if (name.equals(this.params_.get(iFor).getName())) {
					this.params_.remove(iFor);
					return;
				}
			}
		}
	}

	/**
	 * setURL must be called first; the body is also kept in response_.
	 */
	public String execute() throws Exception {
		this.response_ = Client.execute(this.url_.toString(), this.method_, this.heads_, this.params_, this.timeout_);
		return this.response_;
	}

	public static String execute(String url) throws Exception
	{
		return Client.execute(url, Method.GET, null, null, -1);
	}

	public static String execute(String url, Method method, List<NameValuePair> heads, List<NameValuePair> params, int timeout) throws Exception {
		String result = "";

		DefaultHttpClient client = null;

		try {
			client = new DefaultHttpClient();
			// Routes through the system's proxy settings, as Android's DefaultHttpClient does.
			client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

			// timeout is given in seconds
			int timeoutMs = timeout * 1000;

			if(timeout > 0) {
				HttpParams httpParameter = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameter, timeoutMs);
				HttpConnectionParams.setSoTimeout(httpParameter, timeoutMs);
				ConnManagerParams.setTimeout(httpParameter, timeoutMs);
			}

			HttpUriRequest request = null;

			if (method == Method.POST) {
				HttpPost http_post = new HttpPost(url);
				request = http_post;

				if(params != null && params.size() > 0) {
					http_post.setEntity(new UrlEncodedFormEntity(params));
				}
			} else if (method == Method.GET) {
				if(params != null && params.size() > 0) {
					String paramString = URLEncodedUtils.format(params, "utf-8");
					if (paramString.length() > 1) {
						if (url.contains("?")) {
							url += "&";
						} else {
							url += "?";
						}
						url += paramString;
					}
				}

				HttpGet http_get = new HttpGet(url);
				request = http_get;
			}

			// Headers are added after the request object exists, so they apply to both GET and
			// POST.
			if (heads != null) {
				for (int iFor = 0; iFor < heads.size(); iFor++)
				{
					request.addHeader(heads.get(iFor).getName(), heads.get(iFor).getValue());
				}
			}

			HttpResponse response = client.execute(request);
			if(response == null) {
				throw new IOException("not response");
			}

			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch(ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A fresh client is made per call, so its connections are released here even when an
			// exception is rethrown.
			if (client != null) try{client.getConnectionManager().shutdown();}catch (Exception ignoreEx) {}
		}

		return result;
	}
}
