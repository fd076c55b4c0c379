package com.ei.webservice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of every JSON answer: the envelope {"returnCode": 0, "returnMessage": "..."}.
 * An absent return code stays 0, that is a success.
 */
public class WebServiceResponse implements WebServiceResponseInterface, Serializable {

    /**
     * Gson fills these by reflection under the JSON names given here, not the Java field names.
     */
    @SerializedName("returnCode")
    protected int returnCode;

    @SerializedName("returnMessage")
    protected String returnMessage;

    /**
     * No-argument constructor that Gson needs for subclasses.
     */
    public WebServiceResponse() {
    }

    @Override
    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public String getReturnMessage() {
        return returnMessage;
    }
}
