/*
 * Holds one input field of a page item: its type, display text, slider bounds, choice items and
 * requirements, all set through setters and kept mostly as strings. checkSpidValidity checks these
 * fields against the type, appends one SpidDebugError per problem to the caller's list, and
 * recurses into each input item and requirement with an indexed path. It returns false if any
 * check or child fails, but it keeps running the remaining checks after a failure. updateValueFrom
 * copies only the value-related fields from a newer instance, and equals and hashCode compare
 * every field except readOnly.
 */
package com.ei.spidengine.bo.page.item;

import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidInput implements Serializable, SpidGrammarChecker {

    /**
     * Only HIDDEN relaxes the position and layout checks. SLIDER adds integer checks on min, max,
     * step and value, and TEXT, PASSWORD, DATE and NUMBER are the only types whose requirements
     * are validated.
     */
    public enum SpidInputType {
        HIDDEN,

        TEXT,

        PASSWORD,

        DATE,

        LISTPICKER,

        SLIDER,

        CHECKBOX,

        NUMBER,

        SCAN,

        TIME,

        CHECKBOX_LINK,
    }

    private SpidInputType type;

    private boolean dynamicInput;

    /**
     * This field is not part of equals or hashCode, so two inputs that differ only here compare
     * equal and have the same hash.
     */
    private boolean readOnly;

    private String placeholder;

    private String name;

    private String value;

    private String position;

    /**
     * When this list is non-empty, inputItemLayout must name an available layout, and each item is
     * validated under path/inputItems[i], whatever the type.
     */
    private ArrayList<SpidInputItem> inputItems;

    private String inputItemLayout;

    private String layout;

    /**
     * Stored as a string; together with max and step it must parse as an int, but only when the
     * type is SLIDER.
     */
    private String min;

    private String max;

    private String step;

    /**
     * Validated only for TEXT, PASSWORD, DATE and NUMBER inputs; for any other type
     * checkSpidValidity skips it.
     */
    private ArrayList<SpidInputRequirement> requirements;

    /**
     * Copies min, max, step, value, inputItems and placeholder from input. The inputItems list is
     * shared by reference, so both inputs then point at the same list. Name, type, position,
     * layout, the flags and requirements are kept as they are.
     */
    public void updateValueFrom(SpidInput input) {
        this.min = input.min;
        this.max = input.max;
        this.step = input.step;
        this.value = input.value;
        this.inputItems = input.inputItems;
        this.placeholder = input.placeholder;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public ArrayList<SpidInputItem> getInputItems() {
        return inputItems;
    }

    public void setInputItems(ArrayList<SpidInputItem> inputItems) {
        this.inputItems = inputItems;
    }

    public String getInputItemLayout() {
        return inputItemLayout;
    }

    public void setInputItemLayout(String inputItemLayout) {
        this.inputItemLayout = inputItemLayout;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public SpidInputType getType() {
        return type;
    }

    public void setType(SpidInputType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDynamicInput() {
        return dynamicInput;
    }

    public void setDynamicInput(boolean dynamicInput) {
        this.dynamicInput = dynamicInput;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ArrayList<SpidInputRequirement> getRequirements() {
        return requirements;
    }

    /**
     * Sets the list that getRequirements returns and that checkSpidValidity reads.
     */
    public void setInputRequirementItems(ArrayList<SpidInputRequirement> requirements) {
        this.requirements = requirements;
    }

    @Override
    public String toString() {
        return "Item: input; Type: " + getType() + "; Value: " + value + "; Position: " + position + "; Layout: " + layout;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {

        // Starts true and only ever turns false, so one call reports every problem it finds
        // instead of stopping at the first.
        boolean valid = true;

        // A null type still takes this branch, because null != HIDDEN. The else-if runs only when
        // the type is HIDDEN (and then short-circuits) or the position is non-null, so trim cannot
        // hit null.
        if (getType() != SpidInputType.HIDDEN && getPosition() == null) {
            errors.add(new SpidDebugError("Missing input position", this, path));
            valid = false;
        } else if (getType() != SpidInputType.HIDDEN && getPosition().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty input position", this, path));
            valid = false;
        }

        // A name is required for every type, HIDDEN included; a whitespace-only name such as "  "
        // gives the Empty error.
        if (getName() == null) {
            errors.add(new SpidDebugError("Missing input name", this, path));
            valid = false;
        } else if (getName().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty input name", this, path));
            valid = false;
        }

        // Same HIDDEN exemption as position; a non-null layout must also pass
        // SpidDebugHelper.isLayoutAvailable.
        if (getType() != SpidInputType.HIDDEN && getLayout() == null) {
            errors.add(new SpidDebugError("Missing input layout", this, path));
            valid = false;
        } else if (getType() != SpidInputType.HIDDEN && !SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errors.add(new SpidDebugError("Incorrect input layout, this layout is not available or does not exist in the app.", this, path));
            valid = false;
        }

        // A null type gets only this error and skips the slider block. For example, min "0", max
        // "10", step "2.5" adds only "Slider step value is not an integer".
        if (getType() == null) {
            errors.add(new SpidDebugError("Missing or invalid input type", this, path));
            valid = false;
        } else if (getType().equals(SpidInputType.SLIDER)) {
            // Blank and non-numeric are separate errors. Only the blank test trims, so " 5" passes
            // it but then fails parseInt.
            if (getMin() == null || getMin().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider min value", this, path));
                valid = false;
            } else {
                try {
                    Integer.parseInt(getMin());
                } catch (NumberFormatException nfe) {
                    errors.add(new SpidDebugError("Slider min value is not an integer", this, path));
                    valid = false;
                }
            }

            if (getMax() == null || getMax().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider max value", this, path));
                valid = false;
            } else {
                try {
                    Integer.parseInt(getMax());
                } catch (NumberFormatException nfe) {
                    errors.add(new SpidDebugError("Slider max value is not an integer", this, path));
                    valid = false;
                }
            }

            if (getStep() == null || getStep().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider step value", this, path));
                valid = false;
            } else {
                try {
                    Integer.parseInt(getStep());
                } catch (NumberFormatException nfe) {
                    errors.add(new SpidDebugError("Slider step value is not an integer", this, path));
                    valid = false;
                }
            }

            // The preset value is optional and checked only when non-null; an empty string ""
            // reaches parseInt and fails it.
            if (getValue() != null) {
                try {
                    Integer.parseInt(getValue());
                } catch (NumberFormatException nfe) {
                    errors.add(new SpidDebugError("Slider preset value is not an integer", this, path));
                    valid = false;
                }
            }
        }

        if (getInputItems() != null && !getInputItems().isEmpty()) {
            if (getInputItemLayout() == null) {
                errors.add(new SpidDebugError("Missing inputItem layout", this, path));
                valid = false;
            } else if (!SpidDebugHelper.isLayoutAvailable(getInputItemLayout())) {
                errors.add(new SpidDebugError("Incorrect inputItem layout, this layout is not available or does not exist in the app.", this, path));
                valid = false;
            }
            for (int i = 0; i < getInputItems().size(); i++) {
                // &= does not short-circuit, so every item is validated and adds its errors even
                // after valid is already false.
                valid &= getInputItems().get(i).checkSpidValidity(errors, warnings, path + "/inputItems[" + i + "]");
            }
        }
        // Requirements on other types, for example CHECKBOX or SLIDER, are never checked.
        if ((getType() == SpidInputType.TEXT || getType() == SpidInputType.PASSWORD || getType() == SpidInputType.DATE || getType() == SpidInputType.NUMBER) && getRequirements() != null && !getRequirements().isEmpty()) {
            for (int i = 0; i < getRequirements().size(); i++) {
                valid &= getRequirements().get(i).checkSpidValidity(errors, warnings, path + "/requirements[" + i + "]");
            }
        }
        return valid;
    }

    @Override
    public String getSpidDescription() {
        return this.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // SpidInput.
        if (o == null || getClass() != o.getClass()) return false;

        SpidInput spidInput = (SpidInput) o;

        // readOnly is deliberately absent from the comparisons below, matching hashCode.
        if (dynamicInput != spidInput.dynamicInput) return false;
        if (type != spidInput.type) return false;
        if (placeholder != null ? !placeholder.equals(spidInput.placeholder) : spidInput.placeholder != null)
            return false;
        if (name != null ? !name.equals(spidInput.name) : spidInput.name != null) return false;
        if (value != null ? !value.equals(spidInput.value) : spidInput.value != null) return false;
        if (position != null ? !position.equals(spidInput.position) : spidInput.position != null)
            return false;
        if (layout != null ? !layout.equals(spidInput.layout) : spidInput.layout != null)
            return false;
        if (min != null ? !min.equals(spidInput.min) : spidInput.min != null) return false;
        if (max != null ? !max.equals(spidInput.max) : spidInput.max != null) return false;
        if (step != null ? !step.equals(spidInput.step) : spidInput.step != null) return false;
        if (inputItems != null ? !inputItems.equals(spidInput.inputItems) : spidInput.inputItems != null)
            return false;
        if (inputItemLayout != null ? !inputItemLayout.equals(spidInput.inputItemLayout) : spidInput.inputItemLayout != null)
            return false;
        return requirements != null ? requirements.equals(spidInput.requirements) : spidInput.requirements == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with the multiplier 31, using 0 for null, so equal
        // inputs always produce equal hashes.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (placeholder != null ? placeholder.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (layout != null ? layout.hashCode() : 0);
        result = 31 * result + (min != null ? min.hashCode() : 0);
        result = 31 * result + (max != null ? max.hashCode() : 0);
        result = 31 * result + (step != null ? step.hashCode() : 0);
        result = 31 * result + (inputItems != null ? inputItems.hashCode() : 0);
        result = 31 * result + (inputItemLayout != null ? inputItemLayout.hashCode() : 0);
        result = 31 * result + (requirements != null ? requirements.hashCode() : 0);
        result = 31 * result + (dynamicInput ? 1 : 0);
        return result;
    }
}
