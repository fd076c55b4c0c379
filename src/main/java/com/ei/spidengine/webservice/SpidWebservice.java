package com.ei.spidengine.webservice;

import android.view.View;

import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.json.JSONUtils;

import org.xml.sax.InputSource;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Web service calling a Spid link and parsing its answer into a {@link SpidResponse}.
 * The URL is the Spid base URL + the link URL for RELATIVE links, the link URL as is otherwise;
 * the method is the link's one (POST when unset); the parameters are _media=AN, the link's and the
 * caller's; the Spid version goes in the {@link #SPID_VERSION_HEADER} header.
 */
public abstract class SpidWebservice extends WebService {

    public static final String SPID_VERSION_HEADER = "X-Spid-Version";

    private final SpidLink link;
    private final HashMap<String, Object> params;
    private final SpidWebServiceListener spidListener;
    private final String uuid;
    private View callingView;

    public SpidWebservice(SpidLink link, HashMap<String, Object> params, SpidWebServiceListener listener) {
        // The superclass gets only the link's own URL; getBaseUrl supplies the Spid root in front
        // of it for RELATIVE links.
        super(link != null ? link.getUrl() : null, listener);
        this.link = link;
        this.params = params;
        this.spidListener = listener;
        // One uuid per call instance, copied into its response, so a response can be matched to
        // the call that produced it.
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * @return root URL of the Spid server, put before RELATIVE link URLs
     */
    public abstract String getSpidBaseUrl();

    /**
     * @return version of the Spid grammar the app understands, sent with each request
     */
    public abstract String getSpidVersion();

    @Override
    protected String getBaseUrl() {
        if (link != null && link.getType() == SpidLink.SpidLinkType.RELATIVE) {
            return getSpidBaseUrl();
        }
        // Empty base for absolute links and for a null link, so the URL is used unchanged.
        return "";
    }

    @Override
    public HTTP_METHOD getHttpMethod() {
        if (link != null && link.getMethod() != null) {
            return link.getMethod();
        }
        return super.getHttpMethod();
    }

    @Override
    protected void addDefaultParameters() {
        // Adding order: superclass defaults, then the link's parameters, then the caller's.
        super.addDefaultParameters();
        if (link != null && link.getParameters() != null) {
            for (Map.Entry<String, String> entry : link.getParameters().entrySet()) {
                addParameter(entry.getKey(), entry.getValue());
            }
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                addParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    protected void addDefaultHeaders() {
        super.addDefaultHeaders();
        addHeaderParameters(SPID_VERSION_HEADER, getSpidVersion());
    }

    /**
     * Parses the answer; one with neither view nor tabs is an error. The listener gets the answer
     * through the publish handler, on the thread that started the call.
     */
    @Override
    public boolean parseResponse(InputSource is) {
        final SpidResponse response;
        try {
            // The byte stream is decoded as UTF-8 when the source declares no encoding.
            String encoding = is.getEncoding() != null ? is.getEncoding() : "UTF-8";
            response = JSONUtils.getEIGsonParser().fromJson(new InputStreamReader(is.getByteStream(), encoding), SpidResponse.class);
        } catch (Exception e) {
            Log.e(e);
            notifyErrorToListener(new WebServiceException("Invalid SPID answer: " + e.getMessage(), e), this);
            return false;
        }
        // Gson gives null for an empty body, and a body with neither key gives no content; both
        // are errors.
        if (response == null || response.getContent() == null) {
            notifyErrorToListener(new WebServiceException("SPID answer without view nor tabs", null), this);
            return false;
        }
        // Set before the post so that the debug check, the application and the listener all see
        // them.
        response.setFromLink(link);
        response.setUuid(uuid);
        SpidDebugHelper.checkAndLog(response);

        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                // The application handles the view before the listener receives the response.
                if (response.getView() != null) {
                    SpidApplication.getSpidApplication().onSpidViewProcessed(response.getView());
                }
                // With no listener, the application still processes the view.
                if (spidListener != null) {
                    spidListener.onSpidServiceResponse(response, SpidWebservice.this);
                }
            }
        });
        return true;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCallingView(View callingView) {
        this.callingView = callingView;
    }

    public View getCallingView() {
        return callingView;
    }

    /**
     * @return true for a form's dynamic loading call (parameter "dynamic_loading" set to true)
     */
    public boolean isDynamicLoading() {
        // Only a Boolean TRUE counts; the String "true" does not.
        return params != null && Boolean.TRUE.equals(params.get("dynamic_loading"));
    }
}
