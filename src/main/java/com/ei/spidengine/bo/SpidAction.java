package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;

import java.io.Serializable;

/**
 * An action of a view (form submit/cancel, menu entry) or of an item, leading to a link.
 */
public class SpidAction implements Serializable {

    /**
     * SUBMIT and CANCEL are left to the form; every other type, MENU included, becomes an options
     * menu entry.
     */
    public enum SpidActionType {
        SUBMIT,
        CANCEL,
        MENU
    }

    private SpidActionType type;
    private String title;
    private String icon;
    private SpidLink link;

    public SpidActionType getType() {
        return type;
    }

    public void setType(SpidActionType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the icon name without its "local://" prefix, or null without icon
     */
    public String getLocalIcon() {
        return icon == null ? null : icon.replace("local://", "");
    }

    public SpidLink getLink() {
        return link;
    }

    public void setLink(SpidLink link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "Item: action; Type: " + type + "; Title: " + title + "; Icon: " + icon;
    }

    public String getSpidDescription() {
        return toString();
    }
}
