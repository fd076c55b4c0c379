package com.ei.webservice.exceptions;

/**
 * The server answered with an error return code; resultMessage is the server's message.
 */
public class ServiceException extends WebServiceException {

    public final int resultCode;
    public final String resultMessage;

    public ServiceException(int resultCode, String resultMessage) {
        // Holds the server's message, so getMessage equals resultMessage. JSONUtils uses code -1
        // when the answer could not be read.
        super(resultMessage);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
}
