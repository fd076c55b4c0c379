/*
 * Runs SpidFileDownloader.newDownload against a MockWebServer and records each listener callback
 * in Recorder. Recorder.await waits until the download finishes or fails, then each test checks
 * the server request, the file on disk and the callbacks. tearDown shuts the server down and
 * resets the singletons.
 */
package com.ei.spidengine.utils.filedownloader;

import android.os.Looper;

import com.ei.TestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A media download writes its file and reports its progress; a failed one reports an error. */
@RunWith(RobolectricTestRunner.class)
public class SpidFileDownloaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MockWebServer server = new MockWebServer();

	/**
	 * A value of -1 in startedId and lastDownloaded means the matching callback has not run yet.
	 */
	static class Recorder implements SpidDownloadListener {
		int startedId = -1;
		long lastDownloaded = -1;
		long lastTotal;
		File finished;
		Throwable error;
		boolean interrupted;

		@Override
		public void onDownloadStart(int downloadId) {
			startedId = downloadId;
		}

		@Override
		public void onDownloadInterrupted() {
			interrupted = true;
		}

		@Override
		public void onDownloadProgress(long downloadedBytes, long totalBytes) {
			// Progress must strictly grow, and the -1 start lets a first report of 0 bytes pass.
			assertTrue(downloadedBytes > lastDownloaded);
			lastDownloaded = downloadedBytes;
			lastTotal = totalBytes;
		}

		@Override
		public void onDownloadError(Throwable exception) {
			error = exception;
		}

		@Override
		public void onDownloadFinished(File downloadedFile) {
			finished = downloadedFile;
		}

		/**
		 * Waits at most 250 × 20 ms, about 5 s, idling the main looper each round so callbacks
		 * posted to it run. On timeout it returns quietly and the assertions then fail.
		 */
		void await() throws InterruptedException {
			for (int i = 0; i < 250 && finished == null && error == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestSupport.resetSingletons();
	}

	@Test
	public void downloadWritesTheFileReportingProgressAndALateCancelKeepsIt() throws Exception {
		// The body is 50000 bytes of a known value, so the file contents and the final progress
		// can be compared exactly.
		byte[] pdf = new byte[50000];
		Arrays.fill(pdf, (byte) 7);
		server.enqueue(new MockResponse().setBody(new Buffer().write(pdf)));
		File target = new File(folder.getRoot(), "terms.pdf");
		Recorder recorder = new Recorder();

		// The id returned here must be the one reported in onDownloadStart.
		int id = SpidFileDownloader.newDownload(server.url("/docs/terms.pdf").toString(), target, recorder);
		recorder.await();

		assertEquals("GET", server.takeRequest().getMethod());
		assertEquals(id, recorder.startedId);
		assertNull(recorder.error);
		assertEquals(target, recorder.finished);
		assertArrayEquals(pdf, Files.readAllBytes(target.toPath()));
		assertEquals(pdf.length, recorder.lastDownloaded);
		// The total reported with the last progress must match the body length, and the downloaded
		// count must reach it.
		assertEquals(pdf.length, recorder.lastTotal);

		// what the media dialog does on dismiss, once the file is there
		SpidFileDownloader.cancel(id);
		// Idling after cancel and free delivers anything that was posted; a download that has
		// already finished must not report an interruption or lose its file.
		SpidFileDownloader.freeDownloader(id);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(recorder.interrupted);
		assertTrue(target.exists());
	}

	@Test
	public void httpErrorIsReported() throws Exception {
		// A 404 answer must end in onDownloadError and never in onDownloadFinished.
		server.enqueue(new MockResponse().setResponseCode(404));
		Recorder recorder = new Recorder();

		SpidFileDownloader.newDownload(server.url("/missing.pdf").toString(), new File(folder.getRoot(), "m.pdf"), recorder);
		recorder.await();

		assertNotNull(recorder.error);
		assertNull(recorder.finished);
	}
}
