/*
 * Wraps a CheckBox as a Spid form item whose value is the checked state as text, "true" or
 * "false", so a SpidFormCondition can test it with == or as a bare name. It keeps the SpidItem
 * that holds the input for getSpidItem.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.CheckBox;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * CHECKBOX inputs; the posted value is "true" or "false".
 */
public class SpidCheckboxFormItem extends EICheckboxFormItem implements SpidFormItem {

	protected SpidItem item;

	public SpidCheckboxFormItem(CheckBox input, View layout, SpidItem spidItem, SpidInput spidInput) {
		super(input, layout);
		this.item = spidItem;
	}

	@Override
	public Object getValue() {
		return String.valueOf(getWidget().isChecked());
	}

	@Override
	public SpidItem getSpidItem() {
		return item;
	}
}
