/*
 * Wraps a requirement so that it carries an error message. Validity checks are passed unchanged to
 * the wrapped requirement, and callers read the message through the getter.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;

/**
 * A requirement paired with the message its failure gives; the check is the wrapped one's.
 */
public class EIRequirementErrorMessageHolder extends EIRequirement {

    private final EIRequirement requirement;
    private final EIRequirementErrorMessage eiRequirementErrorMessage;

    /**
     * Neither argument is checked; a null requirement fails only when isObjectValid runs.
     */
    public EIRequirementErrorMessageHolder(final EIRequirement requirement, final EIRequirementErrorMessage message) {
        this.requirement = requirement;
        this.eiRequirementErrorMessage = message;
    }

    public EIRequirementErrorMessage getEiRequirementErrorMessage() {
        return eiRequirementErrorMessage;
    }

    /**
     * The message plays no part in the check; the result and the error argument are exactly the
     * wrapped requirement's.
     */
    @Override
    public boolean isObjectValid(final Object value, final EIFormError errorWhenInvalid) {
        return requirement.isObjectValid(value, errorWhenInvalid);
    }
}
