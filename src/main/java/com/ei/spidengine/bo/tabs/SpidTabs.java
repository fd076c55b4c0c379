package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.common.SpidNavigableContent;

import java.util.ArrayList;

/**
 * A tabbed page: each tab shows a view given inline or fetched from a link.
 */
public class SpidTabs extends SpidNavigableContent {

    /**
     * There is no setter, so the list comes from outside this class and may be null.
     */
    private ArrayList<SpidTabView> tabViews;

    public ArrayList<SpidTabView> getTabViews() {
        return tabViews;
    }

}
