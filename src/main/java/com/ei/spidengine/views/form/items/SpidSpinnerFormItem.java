/*
 * Wraps a spinner of SpidInputItem choices and turns the current selection into the string posted
 * with the form.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.Spinner;

import com.ei.form.item.EISpinnerFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * LISTPICKER inputs; the posted value is the value of the selected choice.
 */
public class SpidSpinnerFormItem extends EISpinnerFormItem<SpidInputItem> implements SpidFormItem {

	private final SpidItem spidItem;

	public SpidSpinnerFormItem(Spinner spinner, View layout, SpidItem spidItem, SpidInput spidInput) {
		super(spinner, layout);
		this.spidItem = spidItem;
	}

	@Override
	public Object getValue() {
		// Gives "" when nothing is selected, when the selected entry is not a SpidInputItem, or
		// when its value is null, so the posted value is never null.
		Object selected = getWidget().getSelectedItem();
		if (selected instanceof SpidInputItem && ((SpidInputItem) selected).getValue() != null) {
			return ((SpidInputItem) selected).getValue();
		}
		return "";
	}

	@Override
	public SpidItem getSpidItem() {
		return spidItem;
	}
}
