package com.ei.spidengine.bo.page.section;

import com.ei.spidengine.bo.page.item.SpidItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of a page: an optional header item and its items.
 */
public class SpidSection implements Serializable {

    private SpidItem sectionHeaderItem;
    /**
     * May be null; SpidFragmentCommon skips sections without items.
     */
    private ArrayList<SpidItem> items;

    public SpidItem getSectionHeaderItem() {
        return sectionHeaderItem;
    }

    public ArrayList<SpidItem> getItems() {
        return items;
    }

}
