package com.ei.form.error;

import com.ei.form.item.EIGenericFormItem;
import com.ei.form.requirements.message.EIRequirementErrorMessage;

/**
 * One failed requirement of a form item.
 */
public class EIFormError {

    private final EIGenericFormItem item;
    private EIRequirementErrorMessage requirementErrorMessage;
    /**
     * When set, takes precedence over requirementErrorMessage.
     */
    private String errorMessage;

    public EIFormError(final EIGenericFormItem item) {
        this.item = item;
    }

    public EIGenericFormItem getItem() {
        return item;
    }

    public void setRequirementErrorMessage(final EIRequirementErrorMessage requirementErrorMessage) {
        this.requirementErrorMessage = requirementErrorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The message set on the error itself, else the one of the requirement's message holder, else
     * null.
     */
    public String getErrorMessage() {
        if (errorMessage != null) {
            return errorMessage;
        }
        if (requirementErrorMessage != null) {
            // The message is built for the item on each call.
            return requirementErrorMessage.getMessage(item);
        }
        return null;
    }
}
