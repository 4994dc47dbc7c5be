/*
 * Stand-in for NoHttp's Request, written for this app (see com.yolanda.nohttp.NoHttp):
 * a GET request for a URL (its parameters are in the query) with an optional cache mode.
 * NoHttp.createStringRequest makes the one kind the app uses, whose body is read as text.
 */
package com.yolanda.nohttp.rest;

public abstract class Request<T> {

	final String url;
	CacheMode cacheMode;

	public Request(String url) {
		this.url = url;
	}

	public void setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
	}

	/** Turns the reply body into the result handed to the listener. */
	protected abstract T parse(byte[] body, String charset);
}
