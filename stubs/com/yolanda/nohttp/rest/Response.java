/*
 * Stand-in for NoHttp's Response, written for this app (see com.yolanda.nohttp.NoHttp):
 * the result of a request as handed to SimpleResponseListener. get() is the parsed body, or
 * null when nothing could be read.
 */
package com.yolanda.nohttp.rest;

public class Response<T> {

	private final T result;

	Response(T result) {
		this.result = result;
	}

	public T get() {
		return result;
	}
}
