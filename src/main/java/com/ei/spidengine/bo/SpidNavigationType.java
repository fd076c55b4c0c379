package com.ei.spidengine.bo;

/**
 * How a new Spid screen joins the activity stack: pushed (ADD), in place of the current one
 * (REPLACE) or as a new task root (ROOT).
 */
public enum SpidNavigationType {
    ADD,
    REPLACE,
    /**
     * Only ROOT is tested here, by SpidNavigableContent.isRoot.
     */
    ROOT
}
