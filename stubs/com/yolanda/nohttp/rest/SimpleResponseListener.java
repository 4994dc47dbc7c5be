/*
 * Stand-in for NoHttp's SimpleResponseListener, written for this app (see
 * com.yolanda.nohttp.NoHttp). RequestQueue calls these on the main thread with the `what` the
 * request was added with: onStart, then onSucceed or onFailed, then onFinish. Each does nothing
 * unless overridden.
 */
package com.yolanda.nohttp.rest;

public abstract class SimpleResponseListener<T> {

	public void onStart(int what) {
	}

	public void onSucceed(int what, Response<T> response) {
	}

	public void onFailed(int what, Response<T> response) {
	}

	public void onFinish(int what) {
	}
}
