/*
 * Stand-in for NoHttp's DownloadQueue, written for this app (see com.yolanda.nohttp.NoHttp):
 * runs downloads with HttpURLConnection on worker threads, writes each to its file and reports
 * start, progress, the finished file's path or the error to the listener on the main thread.
 */
package com.yolanda.nohttp.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

/**
 * Each add() runs download() on one of two daemon threads, which writes the reply to fileName +
 * ".part" and renames it only once the body is fully read, so an interrupted download is left as a
 * .part file; any exception thrown along the way reaches onDownloadError through add()'s catch,
 * and no code here ever calls onCancel.
 */
public class DownloadQueue {

	private static final int THREADS = 2;
	private static final int TIMEOUT_MS = 10000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor;

	public DownloadQueue() {
		executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "NoHttp-download");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(what, request, listener);
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadError(what, e);
						}
					});
				}
			}
		});
	}

	/** Drops the downloads that have not started; one that is running goes on to its end. */
	public void cancelAll() {
		((ThreadPoolExecutor) executor).getQueue().clear();
	}

	/** Lets the worker threads end once the running download is done; nothing more runs. */
	public void stop() {
		executor.shutdown();
	}

	private void download(final int what, DownloadRequest request, final DownloadListener listener)
			throws IOException {
		File dir = new File(request.fileDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		final File target = new File(dir, request.fileName);
		File part = new File(dir, request.fileName + ".part");
		if (target.exists()) {
			if (!request.deleteOld) {
				finish(what, target, listener);
				return;
			}
			if (!target.delete()) {
				throw new IOException("cannot replace " + target);
			}
		}
		long have = request.range && part.isFile() ? part.length() : 0;
		if (have == 0) {
			part.delete();
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			final boolean resume = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!resume) {
				if (code < 200 || code >= 300) {
					if (have > 0 && code == 416) {
						// the kept part no longer matches the server's file
						part.delete();
					}
					throw new IOException("HTTP " + code + " for " + request.url);
				}
				have = 0;
			}
			long length = parseLength(conn.getHeaderField("Content-Length"));
			final long rangeSize = have;
			final long allCount = length < 0 ? 0 : have + length;
			final Headers headers = new Headers(conn.getHeaderFields());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart(what, resume, rangeSize, headers, allCount);
				}
			});

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, resume);
			try {
				byte[] buf = new byte[8192];
				long written = have;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					written += n;
					if (allCount > 0) {
						final int percent = (int) Math.min(100, written * 100 / allCount);
						if (percent != lastPercent) {
							lastPercent = percent;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProgress(what, percent, allCount);
								}
							});
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		if (!part.renameTo(target)) {
			throw new IOException("cannot write " + target);
		}
		finish(what, target, listener);
	}

	private void finish(final int what, File file, final DownloadListener listener) {
		final String path = file.getAbsolutePath();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(what, path);
			}
		});
	}

	private static long parseLength(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
