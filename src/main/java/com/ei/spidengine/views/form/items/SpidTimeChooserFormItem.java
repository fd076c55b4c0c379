/*
 * Reuses the date chooser's picker flow, value storage and listener notification, changing only
 * the patterns and the dialog, so times are shown and posted as HH:mm.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.dialogs.EIDialog;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * TIME inputs: the activity's time picker, a value posted as HH:mm.
 */
public class SpidTimeChooserFormItem extends SpidDateChooserFormItem {

	public SpidTimeChooserFormItem(TextView valueTV, View layout, SpidItem spidItem, SpidInput spidInput) {
		super(valueTV, layout, spidItem, spidInput);
	}

	@Override
	protected String getDisplayPattern() {
		return "HH:mm";
	}

	@Override
	protected String getValuePattern() {
		return "HH:mm";
	}

	@Override
	protected EIDialog getPickerDialog(Date initialDate) {
		// With no time set yet, the picker opens on a new Date instead of null.
		return getFragment().getEIActivity().getDefaultTimePickerDialog(initialDate != null ? initialDate : new Date());
	}
}
