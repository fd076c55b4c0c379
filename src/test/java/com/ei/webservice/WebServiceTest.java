package com.ei.webservice;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.TestSupport;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.json.JSONParser;
import com.ei.webservice.json.JSONUtils;
import com.ei.webservice.utils.WebServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A web service against a mock server: the request it builds and how the server envelope is handled. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    public static class AccountResponse extends WebServiceResponse {
        String owner;
    }

    /** A service of the framework's kind: posts (or gets) its parameters and parses the answer with JSONUtils. */
    static class AccountService extends WebService implements WebServiceListener {
        final String baseUrl;
        final HTTP_METHOD method;
        final JSONParser<AccountResponse> parser = new JSONParser<AccountResponse>() {
            @Override
            public Class<AccountResponse> getWSResponseClass() {
                return AccountResponse.class;
            }
        };
        AccountResponse response;
        WebServiceException error;
        boolean finished;

        AccountService(String baseUrl, HTTP_METHOD method) {
            super("/accounts/owner", null);
            this.baseUrl = baseUrl;
            this.method = method;
            addParameter("_cm_user", "jean dupont");
            addParameter("count", 2);
        }

        @Override
        public WebServiceListener getWsListener() {
            return this;
        }

        @Override
        protected String getBaseUrl() {
            return baseUrl;
        }

        @Override
        public HTTP_METHOD getHttpMethod() {
            return method;
        }

        @Override
        public boolean needsAuthentication() {
            return false;
        }

        @Override
        public boolean parseResponse(InputSource is) {
            if (JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, is, this, this)) {
                publishHandler.post(() -> response = parser.getWebServiceResponse());
                return true;
            }
            return false;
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

    private String base() {
        String base = server.url("/").toString();
        return base.substring(0, base.length() - 1);
    }

    private AccountService call(WebService.HTTP_METHOD method, String answer) {
        if (answer != null) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.replace('\'', '"')));
        }
        AccountService service = new AccountService(base(), method);
        service.start();
        TestSupport.settle(5000);
        assertTrue(service.finished);
        return service;
    }

    private static final WebService.HTTP_METHOD POST = WebService.HTTP_METHOD.POST;

    @Test
    public void requestIsBuiltAndSuccessReachesListener() throws Exception {
        AccountService post = call(POST, "{'returnCode':0,'returnMessage':'','owner':'Jean'}");
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/accounts/owner", request.getPath());
        assertEquals("application/x-www-form-urlencoded;charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("_cm_user=jean%20dupont&count=2&_media=AN", request.getBody().readUtf8());
        assertEquals("Jean", post.response.owner);
        assertNull(post.error);

        call(WebService.HTTP_METHOD.GET, "{'returnCode':0}");
        request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/accounts/owner?_cm_user=jean%20dupont&count=2&_media=AN", request.getPath());
        assertEquals(0, request.getBodySize());
    }

    @Test
    public void serverErrorCodeGivesServiceExceptionWithItsMessage() {
        AccountService refused = call(POST, "{'returnCode':3,'returnMessage':'Mot de passe incorrect'}");
        assertNull(refused.response);
        assertEquals(3, ((ServiceException) refused.error).resultCode);
        assertEquals("Mot de passe incorrect", ((ServiceException) refused.error).resultMessage);

        String defaultMessage = EIApplication.getResourcesContext().getString(R.string.common_default_ws_error);
        assertEquals(defaultMessage, ((ServiceException) call(POST, "{'returnCode':7}").error).resultMessage);
        assertEquals(defaultMessage, ((ServiceException) call(POST, "pas du json").error).resultMessage);
    }

    @Test
    public void codeOneMeansExpiredSession() {
        AccountService expired = call(POST, "{'returnCode':1,'returnMessage':'Session expirée'}");
        assertTrue(expired.error instanceof SessionException);
        assertNull(expired.response);
    }

    @Test
    public void noServerOrHttpErrorGivesConnectionException() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(call(POST, null).error instanceof ConnectionException);

        server.shutdown();
        AccountService unreachable = call(POST, null);
        assertTrue(unreachable.error instanceof ConnectionException);
        assertNull(unreachable.response);
    }

    @Test
    public void unreadAnswerGivesItsConnectionBack() {
        ConnectionPool pool = new AccountService(null, POST).getOkhttpClient().connectionPool();
        pool.evictAll();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("erreur"));
        call(POST, null);
        assertEquals(1, pool.idleConnectionCount());
    }

    @Test
    public void nullHeaderIsSentEmpty() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"returnCode\":0}"));
        AccountService service = new AccountService(base(), POST);
        service.addHeaderParameters("X-Agence", null);
        service.start();
        TestSupport.settle(5000);
        assertNull(service.error);
        assertEquals("", server.takeRequest().getHeader("X-Agence"));
    }

    @Test
    public void unparsableUrlEndsTheCallWithAConnectionError() {
        AccountService service = new AccountService("pas une url", WebService.HTTP_METHOD.GET);
        service.start();
        TestSupport.settle(5000);
        assertTrue(service.finished);
        assertFalse(service.isRunning());
        assertTrue(service.error instanceof ConnectionException);
    }

    /** Runs startSynchronous on a plain worker thread, which has no Looper; what it throws goes in thrown[0]. */
    private Thread startOnWorker(AccountService service, Throwable[] thrown) {
        Thread worker = new Thread(() -> {
            try {
                service.startSynchronous();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        return worker;
    }

    @Test
    public void synchronousCallFromAWorkerThreadReachesTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"returnCode\":0,\"owner\":\"Jean\"}"));
        AccountService service = new AccountService(base(), POST);
        Throwable[] thrown = new Throwable[1];
        startOnWorker(service, thrown).join(5000);
        TestSupport.settle(5000);
        assertNull(thrown[0]);
        assertTrue(service.finished);
        assertEquals("Jean", service.response.owner);
    }

    @Test
    public void interruptStopsASynchronousCallAtOnce() throws Exception {
        AccountService service = new AccountService(base(), POST); // the server never answers
        Throwable[] thrown = new Throwable[1];
        Thread worker = startOnWorker(service, thrown);
        server.takeRequest(5, TimeUnit.SECONDS);
        long begin = System.nanoTime();
        service.interrupt();
        assertTrue(System.nanoTime() - begin < 1_000_000_000L);
        worker.join(5000);
        TestSupport.settle(5000);
        assertNull(thrown[0]);
        assertTrue(service.finished);
        assertNull(service.response);
    }

    @Test
    public void jsonStringParameterKeepsItsCharacters() throws Exception {
        String note = "Il a dit \"oui\" \\ <b>\n";
        Map<String, Object> params = new HashMap<>();
        WebServiceUtils.addJSONParameter(params, "note", note);
        assertEquals(note, new JSONObject(WebServiceUtils.getJsonParameters(params, true)).getString("note"));
    }
}
