package com.ei.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.ei.EIApplication;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.utils.ThreadUtils;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.interceptors.EICookieInterceptor;
import com.ei.webservice.utils.WebServiceUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.acra.ACRA;
import org.xml.sax.InputSource;

/**
 * Base class to manage callWS...
 */
public abstract class WebService implements Callback {

    protected final static MediaType MEDIA_TYPE_URL_ENCODED_UTF8 = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    private static final long CONNECT_TIMEOUT = 20000;
    private static final long READ_TIMEOUT = 20000;
    private static final long WRITE_TIMEOUT = 20000;
    /**
     * A single client is shared by every service, so the cookie interceptor and the 20-second
     * timeouts apply to all calls.
     */
    private static final OkHttpClient client;
    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new EICookieInterceptor());
        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }
    protected boolean dontNotifyError = false;
    protected Handler publishHandler = null;
    protected boolean canBeFile = false;
    private volatile boolean running = false;
    private Headers responseHeaderFields;
    private int responseHttpCode;
    private final WebServiceListener wsListener;
    private volatile Call call;
    private boolean synchronousCall = false;
    private final List<Pair<String,String>> headerParameters = new ArrayList<>();
    private boolean disconnect = false; // force to disconnect after the ws call
    private final List<Pair<String,String>> requestParameters;
    private final List<Pair<String,String>> optionalUrlParameters;
    private final List<Pair<String,String>> resourcesIds;
    protected String url;

    public OkHttpClient getOkhttpClient() {
        return client;
    }

    protected List<Pair<String,String>> getResourcesIds() {
    	return resourcesIds;
    }
    
    protected List<Pair<String,String>> getRequestParameters() {
    	return requestParameters;
    }
    
    protected List<Pair<String,String>> getOptionalUrlParameters() {
    	return optionalUrlParameters;
    }
    
    public WebService(String url, WebServiceListener webServiceListener) {
        this(url, webServiceListener, false);
    }

    /**
     * @param disconnect if true, we'll force the ws' call not to reuse connection
     */
    public WebService(String url, WebServiceListener webServiceListener, boolean disconnect) {
        this.wsListener = webServiceListener;
        this.url = url;
        this.disconnect = disconnect;
        requestParameters = new ArrayList<>();
        optionalUrlParameters = new ArrayList<>();
        resourcesIds = new ArrayList<>();
    }

    /**
     * Add default parameters for all web services
     */
    protected void addDefaultParameters() {
        getRequestParameters().add(new Pair<>("_media", "AN"));
    }

    /**
     * A null value is kept as a null header value rather than skipped.
     */
    public void addHeaderParameters(String name, Object object) {
    	if (object == null) {
    		headerParameters.add(new Pair<>(name, (String) null));
    	} else {
    		headerParameters.add(new Pair<>(name, object.toString()));
    	}
    }
    
    protected void addDefaultHeaders() {
    	headerParameters.add(new Pair<>("Accept", "text/html,application/xml,application/json"));
    }

    /**
     * @return the media type of the request. Override this method to change it.
     */
    protected MediaType getMediaType() {
        return MEDIA_TYPE_URL_ENCODED_UTF8;
    }

    /**
     * @return the default User-Agent. Override this method to change it.
     */
    protected String getUserAgent() {
        return "AndroidVersion:"+ Build.VERSION.RELEASE +";Model:"+ Build.MODEL;
    }

    /**
     * Override this to specify the return code that need to reset the session if any
     */
    public Integer getExpireReturnCode() {
        return 1;
    }

    /**
     * Adds a parameter to this web service.
     *
     * @param key   the parameter key
     * @param value the parameter value
     */
    public void addParameter(String key, Object value) {
        WebServiceUtils.addParameter(getRequestParameters(), key, value);
    }
    
    public void addOptionalUrlParameter(String key, Object value) {
    	WebServiceUtils.addOptionalUrlParameter(getOptionalUrlParameters(), key, value);
    }

    public void addResourceIdentifier(String resourceAbbreviation, String resourceId) {
    	WebServiceUtils.addResourceIdentifier(getResourcesIds(), resourceAbbreviation, resourceId);
    }

    /**
     * Methods that allow a body, such as POST and PUT, keep request parameters out of the URL. GET
     * and DELETE move them into the query string. A URL that cannot be parsed gives null.
     */
    public HttpUrl getHttpUrl() {
        HttpUrl tmp = HttpUrl.parse(WebServiceUtils.getCompleteURL(getBaseUrl(), this.url, getResourcesIds()));

        List<Pair<String,String>> optionalUrlParameters = getOptionalUrlParameters();
        if (tmp == null || HttpMethod.permitsRequestBody(getHttpMethod().toString()) && (optionalUrlParameters == null || optionalUrlParameters.isEmpty())) {
            return tmp;
        }
        HttpUrl.Builder builder = tmp.newBuilder();

        if(!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            for (Pair<String, String> parameter : getRequestParameters()) {
                // Pairs with a null or empty key or value are dropped from the query. For example,
                // ("a", "") is not sent.
                if(parameter.first!=null && parameter.first.length()!=0 && parameter.second !=null && parameter.second.length()!=0) {
                    builder.addQueryParameter(parameter.first, parameter.second == null ? "" : parameter.second);
                }
            }
        }

        if (optionalUrlParameters != null && !optionalUrlParameters.isEmpty()) {
            for (Pair<String,String> parameter : optionalUrlParameters) {
                // Optional URL parameters are added for every method, after any request
                // parameters.
                builder.addQueryParameter(parameter.first, parameter.second);
            }
        }
        return builder.build();
    }

    /**
     * Se questo lancia un'eccezione, vuol dire che la prima parte non e' formattata correttamente 
     * @throws Exception
     */
    private void checkHttpPrefixPresence() throws Exception {
    	WebServiceUtils.getCompleteURL(getBaseUrl(), url, getResourcesIds());
    }
    
    /**
     * GET and DELETE send no body. If there are no parameters, a method that requires a body, such
     * as POST or PUT, gets an empty one.
     */
    protected RequestBody getRequestBody() {
        if(!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            return null;
        }
        List<Pair<String,String>> requestParameters = getRequestParameters();
        if (requestParameters == null || requestParameters.isEmpty()) {
            if(HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
                return RequestBody.create(null, new byte[0]);
            } else {
                return null;
            }
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Pair<String,String> parameter : requestParameters) {
            // A null value is sent as an empty string, so the key is still present in the form.
            formBodyBuilder.add(parameter.first, parameter.second == null ? "" : parameter.second);
        }
        return new EIFormBody(formBodyBuilder.build(), getMediaType());
    }

    /**
     * A null listener is replaced by a new logging-only listener on each call, so callbacks never
     * hit null.
     */
    public WebServiceListener getWsListener() {
        // Return a fake webServiceListener that only logs in that case.
        return wsListener != null ? wsListener : new WebServiceListener() {
            @Override
            public void onServiceStarted(WebService webService) {
                Log.w("Sending onServiceStarted to a fake webServiceListener for service " + webService.getClass().getName());
            }

            @Override
            public void onServiceFinished(WebService webService) {
                Log.w("Sending onServiceFinished to a fake webServiceListener for service " + webService.getClass().getName());
            }

            @Override
            public void onError(WebServiceException exception, WebService webService) {
                Log.e("Sending onError to a fake webServiceListener for service " + webService.getClass().getName());
                Log.e(exception);
            }
        };
    }

    /**
     * @return the header fields of a response.
     */
    public Headers getResponseHeaderFields() {
        return responseHeaderFields;
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }

    private boolean hasNetworkConnectivity() {
    	ConnectivityManager cm = (ConnectivityManager) EIApplication.getResourcesContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null) { 
	        if(activeNetwork.isConnected()) {
	            return true;
	        }
        }
        return false;
    }


    /**
     * Never call this method on the UI thread, it throws an IllegalThreadStateException there.
     */
    public void startSynchronous() {
        if(ThreadUtils.isMainThread()) {
            throw new IllegalThreadStateException("Cannot run a synchronous WebService in the MainThread");
        }
        // This check happens outside the lock in start(), so it does not exclude a concurrent
        // start.
        if(isRunning()){
            throw new IllegalStateException("WebService is already Running, cannot start it twice in a synchronous call");
        }
        synchronousCall = true;
        start();
        synchronousCall = false;
    }
    
    public void start(boolean dontNotify) {
    	dontNotifyError = dontNotify;
    	start();
    }

    /**
     * Synchronized so two starts cannot interleave while setting up the call. A second start while
     * running only logs and returns.
     */
    public synchronized void start() {
        try{
            if(running) {
                Log.w("this instance of " + this.getClass().getSimpleName() + " is already running");
                return;
            }
            //Init handler, on the main looper when this thread has none
            publishHandler = Looper.myLooper() != null ? new Handler() : new Handler(Looper.getMainLooper());

            // This sets running before any early return below, so the no-network path has to reset
            // it itself.
            serviceStarted();
            // Defaults are appended on every start. Request and header parameters are cleared in
            // serviceFinished.
            addDefaultParameters();
            addDefaultHeaders();
            // Loads the url to call
            if (!hasNetworkConnectivity()) {
                running = false;
                NetworkException exception = new NetworkException("Device has no network connectivity.", null);
                Log.e(exception);
                notifyErrorToListener(exception, WebService.this);
                serviceFinished(true);
                return;
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(getHttpUrl());
            for(Pair<String, String> headerPair : headerParameters) {
                requestBuilder.addHeader(headerPair.first, headerPair.second == null ? "" : headerPair.second);
            }
            // Asks the server to close the connection instead of keeping it for reuse by the
            // shared client.
            if (disconnect) {
                requestBuilder.addHeader("connection", "close");
            }
            requestBuilder.addHeader("User-Agent", getUserAgent());
            requestBuilder.method(getHttpMethod().name(), getRequestBody());

            // Open connection and checks for success
            call = getOkhttpClient().newCall(requestBuilder.build());

            // In synchronous mode, the response or failure is handled on this thread through the
            // same callbacks used by enqueue.
            if(synchronousCall) {
                Response response;
                try {
                    response = call.execute();
                    onResponse(call, response);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            } else {
                call.enqueue(this);
            }

        } catch (Throwable t) {
            // Any throwable from building or sending the request ends here; getHttpUrl is called
            // again, and gives null for a URL that failed to parse.
            handleConnectionExceptions(t, running, getHttpUrl());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handleConnectionExceptions(e, running, getHttpUrl());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        //Here we are in background thread
        try {
            responseHeaderFields = response.headers();
            responseHttpCode = response.code();
            boolean success = true;
            // Non-2xx codes go to the error path unless allowAllHttpCodes() is overridden to
            // accept them.
            if (!response.isSuccessful() && !allowAllHttpCodes()) {
                throw new IOException("Unexpected code: " + response);
            }

            // Encoding precedence is the subclass override, then the response charset, then UTF-8.
            InputSource input = new InputSource(new BufferedInputStream(response.body().byteStream()));
            String encoding = getEncoding();
            if (encoding != null) {
                input.setEncoding(encoding);
            } else if(response.body().contentType() != null && response.body().contentType().charset() != null) {
                input.setEncoding(response.body().contentType().charset().name());
            } else {
                input.setEncoding("UTF-8");
            }
            // With disconnect set, the body is never parsed and the call always counts as a
            // success.
            if (!disconnect) {
                success = parseResponse(input);
            }

            running = false;
            serviceFinished(!success);
        } catch (Exception e) {
            handleConnectionExceptions(e, running, getHttpUrl());
        } finally {
            // Closing the response, read or not, gives its connection back to the shared client.
            response.close();
        }
    }

    /**
     * Cancelling makes the pending call fail with running already false, so
     * handleConnectionExceptions treats it as cancelled. Not synchronized with start(), so it can
     * cancel a synchronous call that start() is still executing.
     */
    public void interrupt() {
        if(running) {
            running = false;
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * @return true if running, false otherwise
     */
    public boolean isRunning() {
        return running;
    }

    protected void serviceFinished(final boolean onError) {
        publishHandler.post(new Runnable() {

            public void run() {
                getWsListener().onServiceFinished(WebService.this);
                if (onError) {
                    if (!dontNotifyError) {
                        // Notify errors only if they're not ignored
                        ObserverService.notifyError(WebService.this.getClass().getName());
                    }
                } else {
                    ObserverService.notify(WebService.this.getClass().getName());
                }
            }
        });
        // Clearing the request and header parameters lets the instance be started again without
        // carrying over old parameters, a duplicate "_media" or a duplicate Accept header.
        if (requestParameters != null) requestParameters.clear();
        headerParameters.clear();
    }

    protected void serviceStarted() {
        // This must be done in this Thread
        running = true;
        publishHandler.post(new Runnable() {
            public void run() {
                getWsListener().onServiceStarted(WebService.this);
            }
        });

    }

    /**
     * Notifies an exception to the Listener on the same Thread as this object
     *
     * @param webServiceException the exception to notify to the listener
     */
    public void notifyErrorToListener(final WebServiceException webServiceException, final WebService webService) {
        publishHandler.post(new Runnable() {
            public void run() {
                getWsListener().onError(webServiceException, webService);
            }
        });
    }

    /**
     * Always ends the service on error. The crash report is sent unless a subclass declines it.
     * The listener hears of the error only if the call was still running and disconnect is off, so
     * a call stopped by interrupt() finishes quietly apart from the report.
     */
    protected void handleConnectionExceptions(final Throwable t, final boolean wasRunning, HttpUrl url) {
        if (shouldReportConnectionException(t, wasRunning, url)) {
            // The report text is framed by "-_" and "_-" markers and tagged "CANCELLED" when the
            // call was no longer running.
            final String errorString = "-_"
                    + getClass().getSimpleName() + " "
                    + (wasRunning ? "" : "CANCELLED ")
                    + t.getMessage() + " "
                    + getLogcrashAdditionalInfo() + "_-";
            // The report is sent from a fresh thread so the calling thread is not held up. The
            // custom data is set and removed around the single silent report.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", errorString);
                    ACRA.getErrorReporter().putCustomData("-_LEVEL_-", "-_WARNING_-");
                    ACRA.getErrorReporter().handleSilentException(t);
                    ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
                    ACRA.getErrorReporter().removeCustomData("-_LEVEL_-");
                }
            });
            thread.start();
        }
        // The check uses the running value captured by the caller, not the current field, since
        // running is reset just below.
        if (wasRunning) {
            Log.e(t);
            if (!disconnect) {
                ConnectionException exception = new ConnectionException(t.getMessage() != null ? t.getMessage() : "Could not connect to " + url, t);
                notifyErrorToListener(exception, WebService.this);
            }
        }
        running = false;
        serviceFinished(true);
    }

    protected abstract String getBaseUrl();

    // Overrides this method to add information to the web service exception being logged
    protected String getLogcrashAdditionalInfo() {
        return "";
    }

    protected boolean shouldReportConnectionException(Throwable t, boolean wasRunning, HttpUrl url) {
        return true;
    }

    protected String getEncoding() {
        return null;
    }

    /**
     * @return if the webservice needs authentication or not
     */
    public abstract boolean needsAuthentication();

    /**
     * Parse the response. If the method returns false, the service finishes on error.
     */
    public abstract boolean parseResponse(InputSource is);

    public enum HTTP_METHOD {
        GET, POST, PUT, DELETE;
    }

    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.POST;
    }

    /**
     * Creates only the Handler, so the post-based notifications work without running a request.
     */
    public void mockStart() {
        publishHandler = new Handler();
    }

    public boolean allowAllHttpCodes() {
        return false;
    }

    public WebServiceException handleCustomWebServiceException(WebServiceResponseInterface ignored) {
    	return null;
    }
    
    /**
     * Return code 0 means success unless overridden; getExpireReturnCode defaults to 1.
     */
    public boolean isReturnCodeSuccess(int code) {
        return code == 0;
    }

    public boolean isReturnCodeRequestingNewSession(int returnCode) {
        return false;
    }
}
