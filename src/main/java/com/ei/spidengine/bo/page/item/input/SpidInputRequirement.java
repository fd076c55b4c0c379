/*
 * Models a validation rule on an input and checks its own grammar: a CHECKED rule needs a boolean
 * value, every other type needs an integer, and a missing error message only warns. Problems go to
 * the caller's lists tagged with the path, and the method returns false only when it added an
 * error.
 */
package com.ei.spidengine.bo.page.item.input;

import android.text.TextUtils;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rule an input value must follow, with the message shown when it does not.
 * DATE: minimum age in years; CHECKED: "true"/"false"; MAX_LENGTH/MIN_LENGTH: a length.
 */
public class SpidInputRequirement implements Serializable, SpidGrammarChecker {

    public enum SpidInputRequirementType {
        DATE,
        CHECKED,
        MAX_LENGTH,
        MIN_LENGTH
    }

    private SpidInputRequirementType type;
    private String value;
    private String errorMessage;

    public SpidInputRequirementType getType() {
        return type;
    }

    public void setType(SpidInputRequirementType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "Item: requirement; Type: " + type + "; Value: " + value;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        boolean valid = true;
        // Without a type the value cannot be checked, so this is the only error reported for it.
        if (type == null) {
            errors.add(new SpidDebugError("Missing or invalid requirement type", this, path));
            valid = false;
        } else if (type == SpidInputRequirementType.CHECKED) {
            // The match is exact and case-sensitive, so "TRUE" or null fails.
            if (!"true".equals(value) && !"false".equals(value)) {
                errors.add(new SpidDebugError("Requirement value is not a boolean", this, path));
                valid = false;
            }
        } else {
            try {
                // Covers DATE, MAX_LENGTH and MIN_LENGTH; parseInt throws NumberFormatException
                // for null, "12a" or " 5", and each of these lands in the catch.
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                errors.add(new SpidDebugError("Requirement value is not an integer", this, path));
                valid = false;
            }
        }
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(errorMessage)) {
            warnings.add(new SpidDebugWarning("Missing requirement error message", this, path));
        }
        return valid;
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }
}
