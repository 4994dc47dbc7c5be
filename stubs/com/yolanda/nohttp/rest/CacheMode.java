/*
 * Stand-in for NoHttp's CacheMode, written for this app (see com.yolanda.nohttp.NoHttp).
 * A request without a cache mode neither stores nor reads the cache.
 */
package com.yolanda.nohttp.rest;

public enum CacheMode {
	/**
	 * Asks the network first and stores each successful reply; when the network call fails,
	 * the stored reply for the same URL is delivered as the success instead.
	 */
	REQUEST_NETWORK_FAILED_READ_CACHE,
	/** Asks the network only: a failed call is delivered as the failure, never a stored reply. */
	ONLY_REQUEST_NETWORK
}
