/*
 * Checks that SpidUtils.callSpidWebService, given a FILE link, parses the local file into a
 * SpidResponse for the listener, and that a path with no file produces an error and no response. A
 * per-test temporary folder holds the page, and Recorder keeps whatever the listener is given.
 */
package com.ei.spidengine.utils;

import com.ei.TestSupport;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** A FILE link is answered from a local file by SpidMocker, through SpidUtils and the app's service. */
@RunWith(RobolectricTestRunner.class)
public class SpidMockerTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Only the response and the error are recorded; the start and finish callbacks are ignored.
	 */
	static class Recorder implements com.ei.spidengine.webservice.SpidWebServiceListener {
		SpidResponse response;
		WebServiceException error;

		@Override
		public void onSpidServiceResponse(SpidResponse response, SpidWebservice webservice) {
			this.response = response;
		}

		@Override
		public void onServiceStarted(WebService webService) {
		}

		@Override
		public void onServiceFinished(WebService webService) {
		}

		@Override
		public void onError(WebServiceException exception, WebService webService) {
			error = exception;
		}
	}

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	@Test
	public void fileLinkIsAnsweredFromTheFileAndAMissingFileIsAnError() throws Exception {
		File page = folder.newFile("page.json");
		// The title "Été" is written as UTF-8, so the check on the title also shows that the file
		// is decoded as UTF-8.
		Files.write(page.toPath(), "{\"view\":{\"type\":\"FORM\",\"title\":\"Été\",\"layout\":\"holder_form_default\"}}"
				.getBytes(StandardCharsets.UTF_8));
		SpidLink link = new SpidLink(page.getAbsolutePath(), SpidLink.SpidLinkType.FILE);
		Recorder recorder = new Recorder();

		// The returned service is kept so its uuid can be compared with the response's uuid, and
		// settle gives the delivery time to run.
		SpidWebservice ws = SpidUtils.callSpidWebService(null, link, null, recorder, null);
		TestSupport.settle(2000);

		assertNull(recorder.error);
		assertEquals(SpidView.SpidViewType.FORM, recorder.response.getView().getType());
		assertEquals("Été", recorder.response.getView().getTitle());
		// The response carries the very link object it was loaded from.
		assertSame(link, recorder.response.getFromLink());
		assertEquals(ws.getUuid(), recorder.response.getUuid());

		Recorder missing = new Recorder();
		// none.json is never created, so this call has no file to read.
		SpidUtils.callSpidWebService(null, new SpidLink(new File(folder.getRoot(), "none.json").getPath(), SpidLink.SpidLinkType.FILE), null, missing, null);
		TestSupport.settle(2000);

		assertNull(missing.response);
		assertNotNull(missing.error);
	}
}
