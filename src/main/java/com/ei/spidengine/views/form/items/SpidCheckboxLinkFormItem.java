/*
 * Checkbox form item bound to a SpidItem's link: the checkbox is disabled until that link has been
 * clicked, and the field counts as empty until then.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.CheckBox;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidCheckboxLinkFormItem extends SpidCheckboxFormItem implements SpidFormItem {

	public SpidCheckboxLinkFormItem(CheckBox input, View viewRep, SpidItem spidItem, SpidInput spidInput) {
		super(input, viewRep, spidItem, spidInput);
		// spidItem must carry a non-null link here and in isEmpty.
		input.setEnabled(spidItem.getLink().isHasBeenClicked());
	}

	@Override
	public void setValueFrom(EIGenericFormItem formItem) {
		if (formItem instanceof SpidCheckboxLinkFormItem) {
			// Copies only the item reference, which carries the link's clicked flag; items of
			// other types are ignored.
			this.item = ((SpidCheckboxLinkFormItem)formItem).getSpidItem();
		}
	}

	@Override
	public void saveValue() {
		
	}

	@Override
	public boolean isEmpty() {
		// Empty until the link has been clicked, whatever the checkbox's checked state.
		return !item.getLink().isHasBeenClicked();
	}
	

}
