package com.ei.webservice.exceptions;

/**
 * The device has no network connectivity.
 */
public class NetworkException extends ConnectionException {

    /**
     * Also a ConnectionException, so a handler must test for this type first to treat it apart.
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
