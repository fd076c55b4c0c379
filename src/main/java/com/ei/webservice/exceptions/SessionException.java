package com.ei.webservice.exceptions;

/**
 * The server session has expired.
 */
public class SessionException extends WebServiceException {

    public SessionException() {
        // Carries no code or server message. JSONUtils raises it for session-expiry codes.
        super("Session expired");
    }
}
