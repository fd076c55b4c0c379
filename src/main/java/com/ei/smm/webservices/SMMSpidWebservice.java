/*
 * Base for the app's Spid webservices, sending requests without authentication to the
 * application's Spid root URL. Every instance shares one OkHttp client, built once from the
 * parent's client with the cookie interceptor added.
 */
package com.ei.smm.webservices;

import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public abstract class SMMSpidWebservice extends SpidWebservice {
    /**
     * This field is static, so the first call builds the client and every instance after that
     * reuses it.
     */
    private static OkHttpClient spidsterClient;

    public SMMSpidWebservice(SpidLink spidLink, HashMap<String, Object> params, SpidWebServiceListener spidWebServiceListener) {
        super(spidLink, params, spidWebServiceListener);
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }


    @Override
    public abstract String getSpidVersion();

    @Override
    public String getSpidBaseUrl() {
        // The base URL comes from the running application, which must be an SMMApplication.
        return ((SMMApplication)SMMApplication.getApplication()).getSpidRootUrl();
    }

    @Override
    public OkHttpClient getOkhttpClient() {
        // The client carries the interceptor that adds the stored extra cookie
        if (spidsterClient == null) {
            // newBuilder keeps the parent client's settings and adds the interceptor on top of
            // them.
            spidsterClient = super.getOkhttpClient().newBuilder().addInterceptor(new SMMCookieOverrideInterceptor()).build();
        }
        return spidsterClient;
    }
}
