package com.ei.form.requirements.message;

import com.ei.form.item.EIGenericFormItem;

/**
 * The message shown when a requirement of an item fails.
 */
public abstract class EIRequirementErrorMessage {

    /**
     * Given the failing item, so the text can depend on its state.
     */
    public abstract String getMessage(EIGenericFormItem item);
}
