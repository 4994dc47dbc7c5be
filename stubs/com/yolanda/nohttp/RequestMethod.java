/*
 * Stand-in for NoHttp's RequestMethod, written for this app (see com.yolanda.nohttp.NoHttp): the
 * two HTTP methods its string requests are sent with.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
	GET, POST
}
