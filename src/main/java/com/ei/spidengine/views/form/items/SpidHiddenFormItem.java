/*
 * Holds a string value with no view (the layout passed up is null) that the form posts as is. The
 * value is set at construction or by setHiddenValue, and saveValue with setValueFrom carry it from
 * one item to another through the raw restore value.
 */
package com.ei.spidengine.views.form.items;

import android.text.TextUtils;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * HIDDEN inputs: no view, only a value posted with the form.
 */
public class SpidHiddenFormItem extends EIGenericFormItem implements SpidFormItem {

	private final SpidItem spidItem;
	private String value;

	public SpidHiddenFormItem(String value, SpidItem spidItem, SpidInput spidInput) {
		super(null);
		this.value = value;
		this.spidItem = spidItem;
	}

	public void setHiddenValue(String value) {
		this.value = value;
	}

	@Override
	public Object getObject() {
		return getValue();
	}

	@Override
	public Object getValue() {
		// A null value is posted as "", so getObject and getValue never return null.
		return value == null ? "" : value;
	}

	@Override
	public boolean isEmpty() {
		return TextUtils.isEmpty(value);
	}

	@Override
	public boolean isUserEditable() {
		return false;
	}

	@Override
	public void setValueFrom(EIGenericFormItem formItem) {
		setHiddenValue((String) formItem.getRawRestoreValue());
	}

	@Override
	public void saveValue() {
		setRawRestoreValue(value);
	}

	@Override
	public SpidItem getSpidItem() {
		return spidItem;
	}
}
