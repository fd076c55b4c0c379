package com.ei.spidengine.webservice;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;

import java.io.Serializable;

/**
 * A Spid answer: {"view": ...} or {"tabs": ...}. The link it came from and the uuid of the call
 * are set by {@link SpidWebservice}, never sent by the server.
 */
public class SpidResponse implements Serializable {

    /**
     * getContent prefers view when both view and tabs are present.
     */
    private SpidView view;
    private SpidTabs tabs;
    /**
     * These are absent from the JSON and stay null until SpidWebservice sets them after parsing.
     */
    private SpidLink fromLink;
    private String uuid;

    public SpidView getView() {
        return view;
    }

    public void setView(SpidView view) {
        this.view = view;
    }

    public SpidTabs getTabs() {
        return tabs;
    }

    /**
     * @return the view if there is one, otherwise the tabs
     */
    public SpidNavigableContent getContent() {
        // null only when both are absent; SpidWebservice reports such an answer as an error.
        return view != null ? view : tabs;
    }

    public SpidLink getFromLink() {
        return fromLink;
    }

    public void setFromLink(SpidLink fromLink) {
        this.fromLink = fromLink;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
