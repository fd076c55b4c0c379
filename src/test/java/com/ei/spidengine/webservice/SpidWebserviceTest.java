/*
 * Checks SpidWebservice against a MockWebServer: the method, URL, query or body parameters and
 * version header it sends, and how the JSON answer becomes a SpidResponse. Tests either subclass
 * the service through relativeService, to fix its base URL and version and switch off
 * authentication, or take the service the app builds. Recorder captures the callbacks, and
 * TestSupport.settle lets the call finish before the server's recorded request and the recorder
 * are inspected.
 */
package com.ei.spidengine.webservice;

import android.os.Looper;

import com.ei.TestSupport;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** SpidWebservice against a mock server: the request it sends and how the answer is parsed. */
@RunWith(RobolectricTestRunner.class)
public class SpidWebserviceTest {

	/** Records what the listener gets, and on which thread. */
	static class Recorder implements SpidWebServiceListener {
		SpidResponse response;
		SpidWebservice responseService;
		WebServiceException error;
		boolean finished;
		/**
		 * This starts true and is ANDed on each callback, so a single callback off the main looper
		 * leaves it false for good.
		 */
		boolean onMainThread = true;

		@Override
		public void onSpidServiceResponse(SpidResponse response, SpidWebservice webservice) {
			this.response = response;
			this.responseService = webservice;
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onServiceStarted(WebService webService) {
		}

		@Override
		public void onServiceFinished(WebService webService) {
			finished = true;
		}

		@Override
		public void onError(WebServiceException exception, WebService webService) {
			error = exception;
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
		}
	}

	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestSupport.resetSingletons();
	}

	private SpidWebservice relativeService(SpidLink link, HashMap<String, Object> params, Recorder recorder) {
		final String base = server.url("/spid").toString().replaceAll("/$", "");
		return new SpidWebservice(link, params, recorder) {
			@Override
			public String getSpidBaseUrl() {
				return base;
			}

			@Override
			public String getSpidVersion() {
				return "9.1";
			}

			@Override
			public boolean needsAuthentication() {
				return false;
			}
		};
	}

	@Test
	public void relativeGetLinkSendsItsParametersAndParsesAView() throws Exception {
		server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(
				"{\"view\":{\"type\":\"LIST\",\"title\":\"Comptes\",\"layout\":\"holder_list_default\",\"navigationType\":\"REPLACE\","
						+ "\"sections\":[{\"items\":[{\"layout\":\"item_generic_simple\","
						+ "\"outputs\":[{\"type\":\"TEXT\",\"position\":\"title\",\"value\":\"Compte 1\"}]}]}]}}"));
		SpidLink link = new SpidLink("/accounts", SpidLink.SpidLinkType.RELATIVE);
		// The method is set to GET here; the app-service test shows that a link without a method
		// is sent as POST.
		link.setMethod(WebService.HTTP_METHOD.GET);
		HashMap<String, String> linkParams = new HashMap<>();
		linkParams.put("accountId", "1");
		link.setParameters(linkParams);
		HashMap<String, Object> params = new HashMap<>();
		params.put("page", 2);
		Recorder recorder = new Recorder();

		// Both the link's own parameters and the service parameters must end up in the GET query,
		// next to _media=AN.
		SpidWebservice ws = relativeService(link, params, recorder);
		ws.start();
		TestSupport.settle(5000);

		RecordedRequest request = server.takeRequest();
		assertEquals("GET", request.getMethod());
		HttpUrl url = request.getRequestUrl();
		assertEquals("/spid/accounts", url.encodedPath());
		assertEquals("AN", url.queryParameter("_media"));
		assertEquals("1", url.queryParameter("accountId"));
		assertEquals("2", url.queryParameter("page"));
		// The header carries whatever getSpidVersion returns, here the overridden "9.1".
		assertEquals("9.1", request.getHeader(SpidWebservice.SPID_VERSION_HEADER));

		assertNull(recorder.error);
		assertSame(ws, recorder.responseService);
		SpidView view = recorder.response.getView();
		assertEquals(SpidView.SpidViewType.LIST, view.getType());
		// When the answer holds a view, getContent returns that same view object.
		assertSame(view, recorder.response.getContent());
		assertEquals("Compte 1", view.getSections().get(0).getItems().get(0).getOutputs().get(0).getValue());
		assertEquals(com.ei.spidengine.bo.SpidNavigationType.REPLACE, view.getNavigationType());
		assertSame(link, recorder.response.getFromLink());
		assertEquals(ws.getUuid(), recorder.response.getUuid());
		assertTrue(recorder.onMainThread);
	}

	@Test
	public void appServicePostsByDefaultAndParsesTabs() throws Exception {
		server.enqueue(new MockResponse().setBody(
				"{\"tabs\":{\"title\":\"Offres\",\"layout\":\"zdev_holder_tabs_rich\",\"tabViews\":["
						+ "{\"title\":\"Mobile\",\"selected\":true,\"source\":{\"view\":{\"type\":\"DETAIL\",\"layout\":\"holder_detail_default\"}}},"
						+ "{\"title\":\"Internet\",\"source\":{\"link\":{\"url\":\"/offers/internet\",\"type\":\"RELATIVE\"}}}]}}"));
		// An ABSOLUTE link is used as given, so the path is "/offers" without the "/spid" prefix.
		SpidLink link = new SpidLink(server.url("/offers").toString(), SpidLink.SpidLinkType.ABSOLUTE);
		HashMap<String, Object> params = new HashMap<>();
		params.put("dynamic_loading", true);
		Recorder recorder = new Recorder();

		SpidWebservice ws = SpidApplication.getSpidApplication().getSpidWebservice(link, params, recorder);
		// Passing dynamic_loading as true is what makes isDynamicLoading report true.
		assertTrue(ws.isDynamicLoading());
		ws.start();
		TestSupport.settle(5000);

		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("/offers", request.getPath());
		String body = request.getBody().readUtf8();
		// With POST the parameters travel in the form body instead of the query; the body is
		// passed as the message so a failure shows it.
		assertTrue(body, body.contains("_media=AN") && body.contains("dynamic_loading=true"));
		assertEquals("2.0.0", request.getHeader(SpidWebservice.SPID_VERSION_HEADER));

		// When the answer holds tabs, the view is null and getContent returns the tabs instead.
		assertNull(recorder.response.getView());
		assertSame(recorder.response.getTabs(), recorder.response.getContent());
		assertEquals(2, recorder.response.getTabs().getTabViews().size());
		assertTrue(recorder.response.getTabs().getTabViews().get(0).isSelected());
		assertEquals(SpidView.SpidViewType.DETAIL, recorder.response.getTabs().getTabViews().get(0).getSource().getView().getType());
		assertEquals("/offers/internet", recorder.response.getTabs().getTabViews().get(1).getSource().getLink().getUrl());
	}

	/**
	 * The two queued answers are served in order, one per loop round: a JSON object with neither
	 * view nor tabs, then a body that is not JSON. Each must produce only an error, still call
	 * onServiceFinished, and report on the main thread.
	 */
	@Test
	public void answerWithoutViewNorTabsIsAnError() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"other\":{}}"));
		server.enqueue(new MockResponse().setBody("not json"));
		for (int i = 0; i < 2; i++) {
			Recorder recorder = new Recorder();
			// The service parameters may be null.
			relativeService(new SpidLink("/empty", SpidLink.SpidLinkType.RELATIVE), null, recorder).start();
			TestSupport.settle(5000);

			assertNull(recorder.response);
			assertNotNull(recorder.error);
			assertTrue(recorder.finished);
			assertTrue(recorder.onMainThread);
		}
	}
}
