/*
 * Stand-in for NoHttp's Request, written for this app (see com.yolanda.nohttp.NoHttp):
 * a GET request for a URL (its parameters are in the query), or a POST request whose added
 * parameters are sent as a URL-encoded form, with an optional cache mode.
 * NoHttp.createStringRequest makes the one kind the app uses, whose body is read as text.
 */
package com.yolanda.nohttp.rest;

import java.util.LinkedHashMap;
import java.util.Map;

import com.yolanda.nohttp.RequestMethod;

public abstract class Request<T> {

	final String url;
	final RequestMethod method;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	CacheMode cacheMode;

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	/** A parameter of the form a POST request sends. */
	public void add(String key, String value) {
		params.put(key, value);
	}

	public void setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
	}

	/** Turns the reply body into the result handed to the listener. */
	protected abstract T parse(byte[] body, String charset);
}
