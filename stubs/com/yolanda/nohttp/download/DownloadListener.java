/*
 * Stand-in for NoHttp's DownloadListener, written for this app (see com.yolanda.nohttp.NoHttp).
 * DownloadQueue calls it on the main thread with the `what` the download was added with:
 * onStart (resumed or not, bytes already on disk, reply headers, full size or 0 when unknown),
 * onProgress (percent, full size) as it writes, then onFinish with the saved file's path, or
 * onDownloadError. onCancel is for a download that is cancelled.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {

	void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

	void onProgress(int what, int progress, long fileCount);

	void onFinish(int what, String filePath);

	void onDownloadError(int what, Exception exception);

	void onCancel(int what);
}
