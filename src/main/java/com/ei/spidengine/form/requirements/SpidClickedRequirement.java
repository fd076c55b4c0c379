/*
 * Form requirement that passes a SpidLink value only once it has been clicked; any other value,
 * including null, is accepted.
 */
package com.ei.spidengine.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;
import com.ei.spidengine.bo.common.SpidLink;

public class SpidClickedRequirement extends EIRequirement {

	public SpidClickedRequirement() {
		super();
	}
	
	@Override
	public boolean isObjectValid(Object valueToValidate, EIFormError error) {
		if (valueToValidate instanceof SpidLink) {
			SpidLink link = (SpidLink)valueToValidate;
			return link.isHasBeenClicked();
		}
		return true;
	}

}
