/*
 * Carries one server page. Its type picks the fragment class in
 * SpidFragmentCommon.instantiateSpidViewFragment, its sections, header and footer are rendered by
 * the templates, and its actions other than SUBMIT and CANCEL become options menu entries. Title,
 * layout, uuid and navigation type come from SpidNavigableContent, and the object is Serializable
 * so it can travel in a fragment's Bundle arguments.
 */
package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.common.SpidSource;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;

import java.util.ArrayList;

/**
 * A page sent by the server, rendered by the template matching its type.
 */
public class SpidView extends SpidNavigableContent {

    /**
     * LIST, DETAIL and FORM each map to their own template class; WEB_VIEW, like any unmatched
     * case, gets the web view template.
     */
    public enum SpidViewType {
        LIST,
        DETAIL,
        FORM,
        WEB_VIEW
    }

    private SpidViewType type;
    private ArrayList<SpidSection> sections;
    private SpidItem headerItem;
    private SpidItem footerItem;
    private ArrayList<SpidAction> actions;
    private ArrayList<FormParameter> formParameters;
    private ArrayList<SpidAnalytics> analytics;
    private SpidSource source;

    public SpidViewType getType() {
        return type;
    }

    public void setType(SpidViewType type) {
        this.type = type;
    }

    public ArrayList<SpidSection> getSections() {
        return sections;
    }

    public SpidItem getHeaderItem() {
        return headerItem;
    }

    public SpidItem getFooterItem() {
        return footerItem;
    }

    public ArrayList<SpidAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<SpidAction> actions) {
        this.actions = actions;
    }

    /**
     * @return the first action of the given type, or null if there is none
     */
    public SpidAction getAction(SpidAction.SpidActionType type) {
        // A null action list returns null, the same as no match.
        if (actions != null) {
            for (SpidAction action : actions) {
                // The first match wins: with actions [MENU "Help", SUBMIT, MENU "Info"],
                // getAction(MENU) returns "Help".
                if (action.getType() == type) {
                    return action;
                }
            }
        }
        return null;
    }

    public ArrayList<FormParameter> getFormParameters() {
        return formParameters;
    }

    public void setFormParameters(ArrayList<FormParameter> formParameters) {
        this.formParameters = formParameters;
    }

    public ArrayList<SpidAnalytics> getAnalytics() {
        return analytics;
    }

    public void setAnalytics(ArrayList<SpidAnalytics> analytics) {
        this.analytics = analytics;
    }

    public SpidSource getSource() {
        return source;
    }

    public void setSource(SpidSource source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Appends the type to the parent's title, layout and uuid text.
        return super.toString() + "; Type: " + type;
    }
}
