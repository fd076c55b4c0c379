package com.ei.spidengine.utils.filedownloader;

import java.io.File;

/**
 * Callbacks of a {@link SpidFileDownloader} download, called on the main thread.
 */
public interface SpidDownloadListener {

	/**
	 * The id newDownload returned, to use with cancel and freeDownloader.
	 */
	void onDownloadStart(int downloadId);

	/**
	 * Follows a cancel; neither onDownloadFinished nor onDownloadError comes after it.
	 */
	void onDownloadInterrupted();

	/**
	 * @param totalBytes size of the file, -1 when unknown
	 */
	void onDownloadProgress(long downloadedBytes, long totalBytes);

	void onDownloadError(Throwable exception);

	void onDownloadFinished(File downloadedFile);
}
