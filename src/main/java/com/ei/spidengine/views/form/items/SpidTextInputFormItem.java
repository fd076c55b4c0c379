/*
 * Binds a text field to a Spid item and picks the keyboard once, at construction, from the input's
 * type; SpidPasswordFormItem builds on this class.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * TEXT and NUMBER inputs; NUMBER gets the numeric keyboard.
 */
public class SpidTextInputFormItem extends EITextInputFormItem implements SpidFormItem {

	private final SpidItem spidItem;

	public SpidTextInputFormItem(EditText input, TextView title, View layout, SpidItem spidItem, SpidInput spidInput) {
		super(input, title, layout);
		this.spidItem = spidItem;
		// A NUMBER input gets NUMERIC; any other type keeps the parent's default input type.
		if (spidInput.getType() == SpidInput.SpidInputType.NUMBER) {
			applyType(EIInputType.NUMERIC);
		}
	}

	@Override
	public SpidItem getSpidItem() {
		return spidItem;
	}
}
