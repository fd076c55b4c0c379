package com.ei.webservice;

/**
 * The server envelope: a return code (0 = OK) and a message.
 */
public interface WebServiceResponseInterface {

    /**
     * JSONUtils does not compare the code with 0; it asks the service whether the code is a
     * success.
     */
    int getReturnCode();

    String getReturnMessage();
}
