/*
 * Validates a checkbox-style value: a Boolean, or a String parsed with Boolean.valueOf, passes
 * only when it equals the required checked state, while null or any other type always passes.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EICheckedRequirement extends EIRequirement {
	private final boolean mustBeChecked;

	public EICheckedRequirement(boolean mustBeChecked) {
		this.mustBeChecked = mustBeChecked;
	}

	@Override
	public boolean isObjectValid(Object value, EIFormError errorWhenInvalid) {
		if (value instanceof Boolean) return ((Boolean) value).equals(mustBeChecked);
		else if (value instanceof String) return Boolean.valueOf((String) value).equals(mustBeChecked);
		else return true;
	}

}
