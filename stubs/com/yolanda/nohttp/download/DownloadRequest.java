/*
 * Stand-in for NoHttp's DownloadRequest, written for this app (see com.yolanda.nohttp.NoHttp):
 * a GET of url saved as fileDir/fileName. With range, a partly written earlier download (kept
 * beside the file as fileName + ".part") is resumed with a Range header; with deleteOld an
 * existing file of that name is replaced, otherwise it counts as already downloaded.
 */
package com.yolanda.nohttp.download;

public class DownloadRequest {

	final String url;
	final String fileDir;
	final String fileName;
	final boolean range;
	final boolean deleteOld;

	public DownloadRequest(String url, String fileDir, String fileName, boolean range, boolean deleteOld) {
		this.url = url;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.range = range;
		this.deleteOld = deleteOld;
	}
}
