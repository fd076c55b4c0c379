/*
 * Time picker dialog. newInstance builds a Calendar for the current moment with the given hour and
 * minute, and onCreateView shows them in a 24-hour TimePicker with validate and cancel buttons.
 * Validate writes the picked hour and minute back into date before calling okWasPressed, cancel
 * calls cancelWasPressed, and both then dismiss.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.util.Calendar;

public class EITimePickerDialog extends EIDialog implements View.OnClickListener {

    Button validateButton = null;
    Button cancelButton = null;

    private TimePicker timePicker = null;

    public static EITimePickerDialog newInstance(final int hourOfDay, final int minute, final String validateText, final String cancelText, final int dialogLayout, final EIValidateDialogListener listener) {

        EITimePickerDialog newFragment = new EITimePickerDialog();

        // Only hour and minute are overwritten, so day, seconds and milliseconds stay from the
        // current moment. For example, 14 and 5 give 14:05 today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        newFragment.setDate(calendar);
        newFragment.setLayoutId(dialogLayout);
        newFragment.setValidateText(validateText);
        newFragment.setCancelText(cancelText);
        newFragment.setDialogListener(listener);

        return newFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restore from saved instance state if any set.
        if (savedInstanceState != null) {
            this.restoreInstanceState(savedInstanceState);
        }

        final ViewGroup rootView = (ViewGroup) inflater.inflate(this.layoutId, container);

        this.timePicker = (TimePicker) rootView.findViewById(R.id.timepicker);

        if (this.timePicker != null) {
            // date must be non-null here. It is set by newInstance or restored from the saved
            // state.
            this.timePicker.setCurrentHour(this.date.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setCurrentMinute(this.date.get(Calendar.MINUTE));
            // The picker uses a 24-hour display regardless of locale.
            this.timePicker.setIs24HourView(true);
        }

        this.validateButton = (Button) rootView.findViewById(R.id.validate);
        this.validateButton.setText(this.validateText);
        this.validateButton.setOnClickListener(this);

        this.cancelButton = (Button) rootView.findViewById(R.id.cancel);
        this.cancelButton.setText(this.cancelText);
        this.cancelButton.setOnClickListener(this);

        this.addDummyView((ViewGroup) (rootView.findViewById(R.id.dialog_root)));

        return rootView;
    }

    /**
     * Returns null for a listener of another type, and onClick then only dismisses.
     */
    private EIValidateDialogListener getValidateDialogListener() {
        if (this.getDialogListener() instanceof EIValidateDialogListener) {
            return (EIValidateDialogListener) this.getDialogListener();
        }
        return null;
    }

    @Override
    public void onClick(final View v) {
        final EIValidateDialogListener dialogListener = this.getValidateDialogListener();

        if (dialogListener != null) {
            if (v.equals(this.validateButton)) {
                // Edits the same Calendar that getDate() returns, so callers holding it see the
                // new time.
                this.date.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
                this.date.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
                dialogListener.okWasPressed(this);
            }
            else {
                dialogListener.cancelWasPressed(this);
            }
        }
        // Dismissal happens for every click, with or without a validate listener.
        this.dismiss();
    }
}
