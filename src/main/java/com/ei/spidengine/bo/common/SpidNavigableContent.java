/*
 * Holds the fields shared by views and tab pages: title, layout, uuid, navigation type and a
 * string map of configurations. isRoot and toString are built from these fields.
 */
package com.ei.spidengine.bo.common;

import com.ei.spidengine.bo.SpidNavigationType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Common part of a displayable Spid content ({@link com.ei.spidengine.bo.SpidView} or
 * {@link com.ei.spidengine.bo.tabs.SpidTabs}).
 */
public abstract class SpidNavigableContent implements Serializable {

    private String title;
    private String layout;
    private String uuid;
    private SpidNavigationType navigationType;
    private HashMap<String, String> configurations;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public SpidNavigationType getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(SpidNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public HashMap<String, String> getConfigurations() {
        return configurations;
    }

    /**
     * A null navigation type counts as not root.
     */
    public boolean isRoot() {
        return navigationType == SpidNavigationType.ROOT;
    }

    @Override
    public String toString() {
        // getClass gives the runtime subclass, and the uuid part is dropped when it is null: a
        // SpidView titled Home with no layout or uuid gives "SpidView; Title: Home; Layout: null"
        // here.
        return getClass().getSimpleName() + "; Title: " + title + "; Layout: " + layout
                + (uuid != null ? "; UUID: " + uuid : "");
    }
}
