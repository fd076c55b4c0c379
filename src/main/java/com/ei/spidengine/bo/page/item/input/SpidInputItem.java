/*
 * Models one picker choice: the value posted when it is chosen, whether it starts selected, and
 * the outputs that display it. Its validity check warns on a missing value, delegates to each
 * output, and combines their results.
 */
package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A choice of a list picker input: the posted value and the outputs shown for it.
 */
public class SpidInputItem implements Serializable, SpidGrammarChecker {

    private String value;
    private boolean selected;
    private ArrayList<SpidOutput> outputs;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<SpidOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<SpidOutput> outputs) {
        this.outputs = outputs;
    }

    @Override
    public String toString() {
        return "Item: inputItem; Value: " + value + "; Selected: " + selected;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        boolean valid = true;
        // A missing value only warns, so it never makes the item invalid.
        if (value == null) {
            warnings.add(new SpidDebugWarning("Missing input item value", this, path));
        }
        // Null outputs are skipped, and the item is then valid.
        if (outputs != null) {
            for (int i = 0; i < outputs.size(); i++) {
                // &= still calls each output's check after one has failed, so every problem is
                // reported; with path "p", the third output is checked as "p/outputs[2]".
                valid &= outputs.get(i).checkSpidValidity(errors, warnings, path + "/outputs[" + i + "]");
            }
        }
        return valid;
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }
}
