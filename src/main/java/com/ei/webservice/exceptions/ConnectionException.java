package com.ei.webservice.exceptions;

/**
 * The server could not be reached or answered with an HTTP error.
 */
public class ConnectionException extends WebServiceException {

    /**
     * Base of NetworkException, so catching this also catches missing connectivity.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
