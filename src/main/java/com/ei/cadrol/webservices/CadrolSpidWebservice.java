/*
 * Sets up the spid engine's web service for this app. Requests go to the base URL from
 * SpidsterUtils, report version 2.0.0 and skip authentication. They run on one OkHttp client, made
 * once from the parent's client with SpidsterCookieOverrideInterceptor added.
 */
package com.ei.cadrol.webservices;

import com.ei.cadrol.SpidsterUtils;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class CadrolSpidWebservice extends SpidWebservice
{
    public final static String SPID_VERSION = "2.0.0";
    /**
     * Null until the first getOkhttpClient call; being static, it is then reused by every
     * instance.
     */
    private static OkHttpClient spidsterClient = null;

    public CadrolSpidWebservice(final SpidLink link,
                                final HashMap<String, Object> params,
                                final SpidWebServiceListener listener)
    {
        super(link, params, listener);
    }

    @Override
    public String getSpidBaseUrl()
    {
        return SpidsterUtils.getBaseUrl();
    }



    @Override
    public OkHttpClient getOkhttpClient()
    {
        // The shared client plus the interceptor that adds the cookie of the advanced configuration.
        if (spidsterClient == null)
        {
            // newBuilder keeps the parent client's settings and only appends the interceptor.
            spidsterClient = super.getOkhttpClient().newBuilder().addInterceptor(new SpidsterCookieOverrideInterceptor()).build();
        }
        return spidsterClient;
    }

    @Override
    public String getSpidVersion()
    {
        return SPID_VERSION;
    }

    @Override
    public boolean needsAuthentication()
    {
        return false;
    }
}
