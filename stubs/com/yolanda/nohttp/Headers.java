/*
 * Stand-in for NoHttp's Headers, written for this app (see NoHttp): the header fields of an HTTP
 * reply, handed to DownloadListener.onStart.
 */
package com.yolanda.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Headers {

	private final Map<String, List<String>> fields;

	public Headers(Map<String, List<String>> fields) {
		this.fields = fields == null ? Collections.<String, List<String>>emptyMap() : fields;
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
