/*
 * Holds one tab's title, whether it starts selected, where its content comes from and the outputs
 * shown for it, all as plain settable fields.
 */
package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.common.SpidSource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of a {@link SpidTabs}. Identity equality on purpose: tabs are used as map keys.
 */
public class SpidTabView implements Serializable {

    private String title;
    /**
     * Several tabs can be flagged as selected; nothing here limits it to one.
     */
    private boolean selected;
    /**
     * The tab's content is reached through this source rather than stored on the tab itself.
     */
    private SpidSource source;
    private ArrayList<SpidOutput> outputs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SpidSource getSource() {
        return source;
    }

    public void setSource(SpidSource source) {
        this.source = source;
    }

    public ArrayList<SpidOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<SpidOutput> outputs) {
        this.outputs = outputs;
    }
}
