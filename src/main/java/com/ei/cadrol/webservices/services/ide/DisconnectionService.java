/*
 * Sends a disconnection request as a POST, without authentication, to the given URL. The JSON
 * reply is parsed with DisconnectionParser, and the resulting DisconnectionResponse goes to a
 * DisconnectionListener. JSONUtils runs the parse and the error handling and is given both the
 * listener and this service. Only when it succeeds is the callback queued on publishHandler.
 */
package com.ei.cadrol.webservices.services.ide;

import com.ei.cadrol.webservices.CadrolWebservice;
import com.ei.cadrol.webservices.json.ide.DisconnectionParser;
import com.ei.cadrol.webservices.listener.ide.DisconnectionListener;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import org.xml.sax.InputSource;

/**
 * Classe de disconnection de l'ide
 */

public class DisconnectionService extends CadrolWebservice
{
    /** instance du listener. */
    public DisconnectionListener listener;

    /**
     * constructeur.
     * 
     * @param url
     *            variable de l'url à utiliser
     * @param listener
     *            variable liée au listener
     */
    public DisconnectionService(final String url,
            final DisconnectionListener listener)
    {
        super(url, listener);
        // Kept with its DisconnectionListener type so the callback below can call
        // onDisconnectionResponse without a cast.
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see com.ei.webservice.WebService#parseResponse(org.xml.sax.InputSource)
     */

    @Override
    public boolean parseResponse(final InputSource source)
    {
        // CHECKSTYLE:OFF
        final DisconnectionParser parser = new DisconnectionParser();
        // CHECKSTYLE:ON

        if (JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(
                parser, source, listener, this))
        {
            // The callback is queued on publishHandler, not called here. The parser is final so
            // the Runnable can still read its response when it runs.
            publishHandler.post(new Runnable()
            {
                /*
                 * (non-Javadoc)
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run()
                {
                    // The field is public and read only when the Runnable runs, so a listener set
                    // to null in between gets no call.
                    if (listener != null)
                    {
                        listener.onDisconnectionResponse(
                                DisconnectionService.this,
                                parser.getWebServiceResponse());
                    }
                }
            });
            return true;
        }
        // False when JSONUtils reports a failure; no onDisconnectionResponse is posted then.
        return false;
    }

    @Override
    public WebService.HTTP_METHOD getHttpMethod()
    {
        return HTTP_METHOD.POST;
    }

    @Override
    public boolean needsAuthentication()
    {
        return false;
    }

}
