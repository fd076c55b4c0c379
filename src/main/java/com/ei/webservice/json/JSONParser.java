package com.ei.webservice.json;

import com.ei.webservice.WebServiceResponse;

/**
 * Tells JSONUtils which class the JSON answer maps to, and holds the parsed answer.
 */
public abstract class JSONParser<T extends WebServiceResponse> {

    private T webServiceResponse;

    public JSONParser() {
    }

    /**
     * The class Gson builds from the answer; its fields decide what is read.
     */
    public abstract Class<T> getWSResponseClass();

    public T getWebServiceResponse() {
        return webServiceResponse;
    }

    /**
     * Set by JSONUtils as soon as the answer is read, even when its return code is an error.
     */
    public void setWebServiceResponse(T webServiceResponse) {
        this.webServiceResponse = webServiceResponse;
    }
}
