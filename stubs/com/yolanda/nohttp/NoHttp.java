/*
 * Stand-in for the NoHttp library, written for this app: a working replacement that makes real
 * HTTP calls with HttpURLConnection on worker threads and reports to listeners on the main thread.
 * NoHttp is the entry point: it remembers the application context (for the response cache) and
 * creates string requests, download requests and the queues that run them.
 */
package com.yolanda.nohttp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import android.content.Context;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

public final class NoHttp {

	private static Context sContext;

	private NoHttp() {
	}

	/** Keeps the application context; the response cache lives in its cache directory. */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** A queue that runs string requests; without initialize() it runs them without a cache. */
	public static RequestQueue newRequestQueue() {
		File cacheDir = sContext == null ? null : new File(sContext.getCacheDir(), "nohttp");
		return new RequestQueue(cacheDir);
	}

	/** A GET request whose reply body is read as text (charset from Content-Type, else UTF-8). */
	public static Request<String> createStringRequest(String url) {
		return createStringRequest(url, RequestMethod.GET);
	}

	/** A request sent with the method, whose reply body is read as text, as above. */
	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new Request<String>(escapeUrl(url), method) {
			@Override
			protected String parse(byte[] body, String charset) {
				try {
					return new String(body, charset);
				} catch (UnsupportedEncodingException e) {
					return new String(body, Charset.forName("UTF-8"));
				}
			}
		};
	}

	/**
	 * A GET request that saves the reply body as fileDir/fileName. With range, a partly written
	 * earlier download of the same file is resumed; with deleteOld, an existing file of that name
	 * is replaced (otherwise it is reported as finished without downloading).
	 */
	public static DownloadRequest createDownloadRequest(String url, String fileDir, String fileName,
			boolean range, boolean deleteOld) {
		return new DownloadRequest(escapeUrl(url), fileDir, fileName, range, deleteOld);
	}

	/** A queue that runs download requests. */
	public static DownloadQueue newDownloadQueue() {
		return new DownloadQueue();
	}

	/**
	 * The app builds URLs by concatenation, so query values may hold spaces or Chinese text.
	 * Those characters are sent percent-encoded as UTF-8; everything else (including existing
	 * %xx escapes) is kept as written.
	 */
	private static String escapeUrl(String url) {
		StringBuilder sb = new StringBuilder(url.length() + 16);
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			int end = i + 1;
			if (Character.isHighSurrogate(c) && end < url.length()) {
				end++;
			}
			byte[] bytes = url.substring(i, end).getBytes(Charset.forName("UTF-8"));
			for (byte b : bytes) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			i = end - 1;
		}
		return sb.toString();
	}
}
