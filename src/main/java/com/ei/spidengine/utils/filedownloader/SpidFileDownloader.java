/*
 * Runs each download on its own thread and reports through a main-thread Handler, keeping
 * per-download state in a static map keyed by an increasing id. newDownload registers the entry
 * and posts start; the worker then copies the body to the target file, posting progress per chunk,
 * then finished or error. cancel and the worker coordinate under the map lock: whichever first
 * sets cancelled or finished decides, so finished and interrupted are not both reported. Entries
 * stay in the map until freeDownloader removes them.
 */
package com.ei.spidengine.utils.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.ei.spidengine.SpidApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file over HTTP (GET, with the app's OkHttp client and so its cookies) to a target
 * file, reporting start, progress, end, error and cancellation on the main thread.
 */
public class SpidFileDownloader {

	/**
	 * Ids start at 1, and AtomicInteger hands out distinct ids across threads.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);
	/**
	 * Guarded by its own monitor, which also orders reads and writes of each entry's cancelled and
	 * finished flags.
	 */
	private static final HashMap<Integer, Download> downloads = new HashMap<>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class Download {
		Call call;
		SpidDownloadListener listener;
		boolean finished;
		boolean cancelled;
	}

	/**
	 * Starts a download in the background.
	 *
	 * @return the id to give to {@link #cancel(int)} and {@link #freeDownloader(int)}
	 */
	public static int newDownload(String url, final File target, final SpidDownloadListener listener) {
		final int id = nextId.getAndIncrement();
		final Download download = new Download();
		download.listener = listener;
		download.call = SpidApplication.getSpidApplication().getOkHttpClient()
				.newCall(new Request.Builder().url(url).get().build());
		synchronized (downloads) {
			downloads.put(id, download);
		}
		// Posted before the worker starts, so the start callback is queued ahead of any progress
		// callback.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadStart(id);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = download.call.execute();
					try {
						if (!response.isSuccessful()) {
							throw new IOException("Unexpected code: " + response.code());
						}
						// contentLength is -1 when the server sends no length, which matches the
						// listener's unknown total.
						final long total = response.body().contentLength();
						InputStream in = response.body().byteStream();
						OutputStream out = new FileOutputStream(target);
						try {
							byte[] buffer = new byte[8192];
							long done = 0;
							int read;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
								done += read;
								// Copied to a final local for the posted Runnable. There is one
								// callback per read, so a 20000 byte body read in full 8192 byte
								// chunks reports 8192, 16384, then 20000.
								final long progress = done;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onDownloadProgress(progress, total);
									}
								});
							}
						} finally {
							out.close();
						}
					} finally {
						response.close();
					}
					synchronized (downloads) {
						// A cancel that arrived during the copy wins: finished is not posted,
						// because cancel already posted interrupted.
						if (download.cancelled) {
							return;
						}
						download.finished = true;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadFinished(target);
						}
					});
				} catch (final Exception e) {
					synchronized (downloads) {
						// Cancelling the OkHttp call makes execute or the read throw, which lands
						// here. The partial file is deleted and no error is posted, since
						// interrupted was already reported.
						if (download.cancelled) {
							// partial file of a cancelled download
							target.delete();
							return;
						}
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadError(e);
						}
					});
				}
			}
		}).start();
		return id;
	}

	/**
	 * Stops a running download and reports it interrupted. Nothing happens once it has finished.
	 */
	public static void cancel(int downloadId) {
		final Download download;
		synchronized (downloads) {
			download = downloads.get(downloadId);
			// Unknown, freed, finished or already cancelled downloads are ignored, so a download
			// posts interrupted at most once.
			if (download == null || download.finished || download.cancelled) {
				return;
			}
			download.cancelled = true;
		}
		// Called outside the lock; the worker sees the cancelled flag once its blocking I/O fails.
		download.call.cancel();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				download.listener.onDownloadInterrupted();
			}
		});
	}

	/**
	 * Forgets the download.
	 */
	public static void freeDownloader(int downloadId) {
		synchronized (downloads) {
			downloads.remove(downloadId);
		}
	}
}
