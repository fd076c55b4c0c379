/*
 * Reuses the text input item and applies the PASSWORD input type last, after any NUMERIC type the
 * parent constructor sets for a NUMBER input.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * PASSWORD inputs: a text input whose characters are hidden.
 */
public class SpidPasswordFormItem extends SpidTextInputFormItem {

	public SpidPasswordFormItem(EditText input, TextView title, View layout, SpidItem spidItem, SpidInput spidInput) {
		super(input, title, layout, spidItem, spidInput);
		applyType(EIInputType.PASSWORD);
	}
}
