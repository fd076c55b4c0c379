/*
 * Error message that ignores the failing item and returns one fixed text.
 */
package com.ei.form.requirements.message;

import com.ei.form.item.EIGenericFormItem;

/**
 * Always the same message.
 */
public class EIRequirementErrorMessageSimple extends EIRequirementErrorMessage {

    private final String message;

    public EIRequirementErrorMessageSimple(final String message) {
        this.message = message;
    }

    /**
     * The item is not read, so null is accepted.
     */
    @Override
    public String getMessage(final EIGenericFormItem item) {
        return message;
    }
}
