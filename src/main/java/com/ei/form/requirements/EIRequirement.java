package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * A rule a form item's value must follow.
 */
public abstract class EIRequirement {

    public EIRequirement() {
    }

    /**
     * value may be null; each requirement decides how null is treated.
     */
    public abstract boolean isObjectValid(Object value, EIFormError errorWhenInvalid);
}
