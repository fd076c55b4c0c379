package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.form.item.EIGenericFormItem;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * DATE inputs: a click on the value opens the activity's date picker. The value is posted as
 * yyyy-MM-dd, or "" when no date is set. Only a date picked by the user notifies the listeners,
 * so a date set by a dynamic refresh does not start another refresh.
 */
public class SpidDateChooserFormItem extends EIGenericFormItem implements SpidFormItem {

	private final SpidItem spidItem;
	private final TextView valueTV;
	private EIFragment fragment;
	private Date date;

	public SpidDateChooserFormItem(TextView valueTV, View layout, SpidItem spidItem, SpidInput spidInput) {
		super(layout);
		this.valueTV = valueTV;
		this.spidItem = spidItem;
		valueTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled view means a read-only date. The picker then never opens, and
				// isUserEditable reads the same enabled state.
				if (v.isEnabled()) {
					showInputMethod();
				}
			}
		});
	}

	public void setFragment(EIFragment fragment) {
		this.fragment = fragment;
	}

	protected EIFragment getFragment() {
		return fragment;
	}

	public void setDate(Date date) {
		this.date = date;
		// The shown text uses the display pattern and getValue uses the value pattern, so one date
		// shows as 25/12/2024 and posts as 2024-12-25.
		valueTV.setText(date == null ? "" : date.format(getDisplayPattern()));
	}

	protected String getDisplayPattern() {
		return "dd/MM/yyyy";
	}

	protected String getValuePattern() {
		return "yyyy-MM-dd";
	}

	/**
	 * The picker the activity provides for this date, or null.
	 */
	protected EIDialog getPickerDialog(Date initialDate) {
		return fragment.getEIActivity().getDefaultDatePickerDialog(initialDate);
	}

	@Override
	public void showInputMethod() {
		// With no fragment or activity there is nothing to show the picker in, so the click is
		// dropped.
		if (fragment == null || fragment.getEIActivity() == null) {
			return;
		}
		EIDialog dialog = getPickerDialog(date);
		if (dialog == null) {
			return;
		}
		dialog.setDialogListener(new EIValidateDialogListener() {
			@Override
			public void okWasPressed(EIDialog dialog) {
				// setDate updates the field before the loop, so listeners read the new date. This
				// is the only path that notifies them; setDate alone never does.
				setDate(new Date(dialog.getDate()));
				for (EIFormItemListener listener : getListeners()) {
					listener.onItemValueChanged(date);
				}
			}

			@Override
			public void cancelWasPressed(EIDialog dialog) {
			}

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
			}
		});
		fragment.showCustomDialog(dialog);
	}

	@Override
	public Object getObject() {
		return date;
	}

	@Override
	public Object getValue() {
		// An unset date posts "" rather than null.
		return date == null ? "" : date.format(getValuePattern());
	}

	@Override
	public boolean isEmpty() {
		return date == null;
	}

	@Override
	public boolean isUserEditable() {
		return valueTV.isEnabled();
	}

	@Override
	public void setValueFrom(EIGenericFormItem formItem) {
		// Expects the raw restore value written by saveValue: a Date or null.
		setDate((Date) formItem.getRawRestoreValue());
	}

	@Override
	public void saveValue() {
		setRawRestoreValue(date);
	}

	@Override
	public SpidItem getSpidItem() {
		return spidItem;
	}
}
