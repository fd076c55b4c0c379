/*
 * Describes one page item: its layout, its lists of outputs, inputs, sub-items and actions, a
 * navigation target given by link or nextContent, and display state such as visibility, divider
 * and template. checkSpidValidity checks the layout, then delegates to each output, input and
 * action with an indexed path, collecting errors in the caller's lists; subItems, link and
 * nextContent are not validated here. updateValueFrom merges a refreshed item into this one: it
 * replaces outputs and navigation, but updates existing inputs in place by name, so the input
 * objects stay the same.
 */
package com.ei.spidengine.bo.page.item;

import android.text.TextUtils;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.spidengine.webservice.SpidResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidItem implements Serializable, SpidGrammarChecker {

    public enum SpidVisibility {
        HIDDEN,
        VISIBLE
    }

    public enum Template {
        DEFAULT,
        TEMPLATE_1,
        TEMPLATE_2,
        TEMPLATE_3,
        TEMPLATE_4,
        TEMPLATE_5,
        TEMPLATE_6,
        TEMPLATE_7,
    }

    private String layout;

    private ArrayList<SpidOutput> outputs;

    private ArrayList<SpidInput> inputs;

    private ArrayList<SpidItem> subItems;

    /**
     * Together with link, this decides isClickable: the item is clickable when either one is
     * non-null.
     */
    private SpidResponse nextContent;

    private SpidLink link;

    private String error;

    private String uuid;

    private boolean drawDivider = false;

    private String condition;

    /**
     * A null value is read as VISIBLE by getVisibility.
     */
    private SpidVisibility visibility;

    private ArrayList<SpidItemAction> actions;

    /**
     * Defaults to DEFAULT, but setTemplate can still store null.
     */
    private Template template = Template.DEFAULT;

    /**
     * Replaces link, error, nextContent, outputs and visibility by reference. Layout, uuid,
     * condition, actions, subItems, template and drawDivider are left untouched.
     */
    public void updateValueFrom(SpidItem item) {
        this.link = item.link;
        this.error = item.error;
        this.nextContent = item.nextContent;
        this.outputs = item.outputs;
        // Inputs are matched by name, not by index. A new input with no matching name is dropped,
        // a current input with no match keeps its old values, and duplicate names are each
        // updated. A current input with a null name makes equals throw.
        if (item.inputs != null && this.inputs != null) {
            for (SpidInput newInput : item.inputs) {
                for (SpidInput currentInput : this.inputs) {
                    if (currentInput.getName().equals(newInput.getName())) {
                        currentInput.updateValueFrom(newInput);
                    }
                }
            }
        }
        // Copied even when null, which getVisibility then reports as VISIBLE.
        this.visibility = item.visibility;
    }

    public SpidLink getLink() {
        return link;
    }

    public void setLink(SpidLink link) {
        this.link = link;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public ArrayList<SpidOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<SpidOutput> outputs) {
        this.outputs = outputs;
    }

    public ArrayList<SpidInput> getInputs() {
        return inputs;
    }

    public void setInputs(ArrayList<SpidInput> inputs) {
        this.inputs = inputs;
    }

    public SpidResponse getNextContent() {
        return nextContent;
    }

    public void setNextContent(SpidResponse nextContent) {
        this.nextContent = nextContent;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean hasCondition() {
        // TextUtils.isEmpty treats both null and "" as having no condition.
        return !TextUtils.isEmpty(getCondition());
    }

    public boolean hasInputs() {
        return getInputs() != null && !getInputs().isEmpty();
    }

    public SpidVisibility getVisibility() {
        return visibility == null ? SpidVisibility.VISIBLE : visibility;
    }

    public void setVisibility(SpidVisibility visibility) {
        this.visibility = visibility;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ArrayList<SpidItemAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<SpidItemAction> actions) {
        this.actions = actions;
    }

    public ArrayList<SpidItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<SpidItem> subItems) {
        this.subItems = subItems;
    }

    @Override
    public String toString() {
        return "Item: item; " +
                "Layout: " + layout +
                (getUuid() != null ? "; UUID: " + getUuid() : "");
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(getError());
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {

        boolean valid = true;
        // Unlike SpidInput, there is no HIDDEN exemption here: every item must name an available
        // layout.
        if (getLayout() == null) {
            errors.add(new SpidDebugError("Missing item layout", this, path));
            valid = false;
        } else if (!SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errors.add(new SpidDebugError("Incorrect item layout, this layout is not available or does not exist in the app.", this, path));
            valid = false;
        }

        if (getOutputs() != null && !getOutputs().isEmpty()) {
            for (int i = 0; i < getOutputs().size(); i++) {
                // &= keeps validating the remaining children after a failure, so all their errors
                // are collected.
                valid &= getOutputs().get(i).checkSpidValidity(errors, warnings, path + "/outputs[" + i + "]");
            }
        }

        if (getInputs() != null && !getInputs().isEmpty()) {
            for (int i = 0; i < getInputs().size(); i++) {
                valid &= getInputs().get(i).checkSpidValidity(errors, warnings, path + "/inputs[" + i + "]");
            }
        }

        if (getActions() != null && !getActions().isEmpty()) {
            for (int i = 0; i < getActions().size(); i++) {
                valid &= getActions().get(i).checkSpidValidity(errors, warnings, path + "/actions[" + i + "]");
            }
        }

        return valid;
    }

    @Override
    public String getSpidDescription() {
        return this.toString();
    }

    public boolean isDrawDivider() {
        return drawDivider;
    }

    public void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    public boolean isClickable() {
        return getLink() != null || getNextContent() != null;
    }

    public boolean hasInput() {
        // Same test as hasInputs: true only for a non-null, non-empty list.
        return getInputs() != null && !getInputs().isEmpty();
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }
}
