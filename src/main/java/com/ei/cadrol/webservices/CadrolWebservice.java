/*
 * Base for the app's plain web services. It passes construction straight to WebService and picks
 * the base URL for each request. No base is added when the URL already parses as absolute;
 * relative paths get the SpidsterUtils base. Authentication is always off.
 */
package com.ei.cadrol.webservices;

import com.ei.cadrol.SpidsterUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

import okhttp3.HttpUrl;

public abstract class CadrolWebservice extends WebService
{

    public CadrolWebservice(String url,
                            WebServiceListener listener)
    {
        super(url, listener);
    }

    public CadrolWebservice(final String url,
                            final WebServiceListener listener,
                            final boolean addVersion)
    {
        // addVersion is handed to WebService unchanged; what it adds is decided there.
        super(url, listener, addVersion);
    }



    /*
     * (non-Javadoc)
     * @see com.ei.webservice.WebService#getBaseUrl()
     */
    @Override
    protected String getBaseUrl()
    {
        // An absolute URL (the developer login's authentication URL) already holds its base.
        return HttpUrl.parse(url) != null ? "" : SpidsterUtils.getBaseUrl();
    }


    /*
     * (non-Javadoc)
     * @see com.ei.webservice.WebService#needsAuthentication()
     */
    @Override
    public boolean needsAuthentication()
    {
        // DisconnectionService overrides this again with the same false.
        return false;
    }


}
