package com.ei.spidengine.bo.page;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Analytics event sent by the server, handed as is to SpidApplication.onAnalyticsReceived.
 */
public class SpidAnalytics implements Serializable {

    private String name;
    private String type;
    /**
     * There are no setters, so this class never changes the fields; parameters may be null.
     */
    private HashMap<String, String> parameters;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }
}
