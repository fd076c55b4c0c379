package com.ei.webservice;

import com.ei.webservice.exceptions.WebServiceException;

/**
 * Callbacks of a web service, all called on the thread that started it.
 */
public interface WebServiceListener {

    void onServiceStarted(WebService webService);

    void onServiceFinished(WebService webService);

    /**
     * Called instead of a result. The exception subclass tells connection, session and server
     * errors apart.
     */
    void onError(WebServiceException exception, WebService webService);
}
