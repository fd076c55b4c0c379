package com.ei.spidengine.bo.common;

import com.ei.spidengine.bo.SpidView;

import java.io.Serializable;

/**
 * Where a content comes from: a link to fetch, or a view given inline.
 */
public class SpidSource implements Serializable {

    /**
     * Both fields start null, and nothing here requires either one to be set.
     */
    private SpidLink link;
    private SpidView view;

    public SpidLink getLink() {
        return link;
    }

    public void setLink(SpidLink link) {
        this.link = link;
    }

    public SpidView getView() {
        return view;
    }

    public void setView(SpidView view) {
        this.view = view;
    }
}
