package com.ei.webservice.exceptions;

/**
 * Error of a web service call, handed to WebServiceListener.onError.
 */
public class WebServiceException extends Exception {

    public WebServiceException() {
        super();
    }

    public WebServiceException(String message) {
        super(message);
    }

    /**
     * The cause may be null, as SpidWebservice passes for an answer without content.
     */
    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
