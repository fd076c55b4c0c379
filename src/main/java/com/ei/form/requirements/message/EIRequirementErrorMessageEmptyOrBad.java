package com.ei.form.requirements.message;

import com.ei.form.item.EIGenericFormItem;

/**
 * One message when the item is empty, another when its value is filled but wrong.
 */
public class EIRequirementErrorMessageEmptyOrBad extends EIRequirementErrorMessage {

    private final String emptyMessage;
    private final String badMessage;

    public EIRequirementErrorMessageEmptyOrBad(final String emptyMessage, final String badMessage) {
        this.emptyMessage = emptyMessage;
        this.badMessage = badMessage;
    }

    @Override
    public String getMessage(final EIGenericFormItem item) {
        // isEmpty is read when the message is asked for, so it reflects the item's value at that
        // moment.
        return item.isEmpty() ? emptyMessage : badMessage;
    }
}
