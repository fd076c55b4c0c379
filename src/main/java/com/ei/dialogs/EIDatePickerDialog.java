/*
 * Shows a DatePicker in the base dialog's layout, keeps the chosen day in a Calendar and echoes it
 * in a title text, then reports the result to a validate listener. newInstance fills the inherited
 * fields. onCreateView formats the title, starts the picker with this object as its change
 * listener, and wires the two buttons. onDateChanged keeps lastDate and the title in step with the
 * spinners. onClick stores lastDate as the result and calls okWasPressed, or calls
 * cancelWasPressed, and dismisses in both cases. With a title pattern and MONTH_YEAR, the picker's
 * day views are hidden through reflection before the picker is started.
 */
package com.ei.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.utils.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EIDatePickerDialog extends EIDialog implements View.OnClickListener, DatePicker.OnDateChangedListener {

    /**
     * Each constant carries a SimpleDateFormat pattern string, and DAY_MONTH_YEAR carries null.
     * Within this class only MONTH_YEAR changes behaviour, by hiding the day field in
     * onCreateView.
     */
    public enum EIDatePickerFields {
        SHORT_DAY_MONTH_YEAR("EEE dd MMMM yyyy"), DAY_MONTH_YEAR(null), MONTH_YEAR("MMMM yyyy"), DATE_MONTH_YEAR("dd MMMM yyyy");

        private final String pattern;

        private EIDatePickerFields(final String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return this.pattern;
        }
    };

    /**
     * Becomes true on the first change event and is never reset. onClick uses it to decide whether
     * the picker's values still have to be copied into lastDate.
     */
    private boolean onDateChangedCalled;
    private TextView title_TV;

    Button validateButton = null;
    Button cancelButton = null;

    /**
     * Refers to the same Calendar object as the inherited date field (see onCreateView), so each
     * change the picker reports edits date in place.
     */
    private Calendar lastDate = null;
    private DatePicker datePicker = null;
    private String titleDateFormat = null;
    /**
     * Created lazily on first use and then reused, with applyPattern bringing it up to date with
     * the current title pattern.
     */
    private SimpleDateFormat format = null;
    private EIDatePickerFields fields = EIDatePickerFields.DAY_MONTH_YEAR;

    /**
     * A null date starts the picker at the current moment. Otherwise the Calendar takes the time
     * held by the wrapper's getDate().
     */
    public static EIDatePickerDialog newInstance(final Date date, final String titleDateFormat, final String validateText, final String cancelText, final int dialogLayout, final EIValidateDialogListener listener,
            final EIDatePickerFields fields) {

        EIDatePickerDialog newFragment = new EIDatePickerDialog();

        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date.getDate());
        }

        newFragment.setDate(calendar);
        newFragment.setLayoutId(dialogLayout);
        newFragment.setValidateText(validateText);
        newFragment.setCancelText(cancelText);
        newFragment.setDialogListener(listener);
        newFragment.setTitleDateFormat(titleDateFormat);
        newFragment.setFields(fields);

        return newFragment;
    }

    public String getTitleDateFormat() {
        return this.titleDateFormat;
    }

    public void setTitleDateFormat(final String titleDateFormat) {
        this.titleDateFormat = titleDateFormat;
    }

    public EIDatePickerFields getFields() {
        return this.fields;
    }

    public void setFields(final EIDatePickerFields fields) {
        this.fields = fields;
    }

    /**
     * Adds this class's two values to the base state. The keys must match those read in
     * restoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("this.titleDateFormat", this.titleDateFormat);
        outState.putSerializable("this.fields", this.fields);
    }

    /**
     * Restores the base fields first, then the title pattern and the field set; a null bundle
     * leaves them unchanged.
     */
    @Override
    public void restoreInstanceState(final Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.titleDateFormat = savedInstanceState.getString("this.titleDateFormat");
            this.fields = (EIDatePickerFields) savedInstanceState.getSerializable("this.fields");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restore from saved instance state if any set.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        final ViewGroup rootView = (ViewGroup) inflater.inflate(this.layoutId, container);

        this.datePicker = (DatePicker) rootView.findViewById(R.id.datepicker);

        // lastDate becomes an alias of date rather than a copy, and falls back to now when no date
        // was set.
        this.lastDate = this.date;
        if (this.lastDate == null) {
            this.lastDate = Calendar.getInstance();
        }

        // With a pattern the title comes from SimpleDateFormat, for example a month name and
        // four-digit year for MONTH_YEAR's pattern. Without one it comes from the Date wrapper.
        if (this.getTitleDateFormat() != null) {

            if (this.format == null) {
                this.format = new SimpleDateFormat(this.getTitleDateFormat());
            }
            else {
                this.format.applyPattern(this.getTitleDateFormat());
            }
            this.title = this.format.format(this.lastDate.getTime());

            // The day field is hidden only inside this branch, so MONTH_YEAR without a title
            // pattern keeps the day spinner. It runs before datePicker.init.
            if (this.getFields().equals(EIDatePickerFields.MONTH_YEAR)) {
                this.removeDayField();
            }
        }
        else {
            this.title = new Date(this.lastDate).getFullDate();
        }

        this.title_TV = (TextView) rootView.findViewById(R.id.title);

        final TextView message_TV = (TextView) rootView.findViewById(R.id.message);

        // The title view is optional in the layout; the title is skipped if it is missing.
        if (this.title_TV != null && this.title != null) {
            this.title_TV.setText(this.title);
        }

        // A layout message view with no text is collapsed with GONE instead of being left empty.
        if (message_TV != null) {
            if (this.message != null) {
                message_TV.setText(this.message);
            }
            else {
                message_TV.setVisibility(View.GONE);
            }
        }

        if (this.datePicker != null) {
            // Calendar.MONTH is zero-based like the picker's month argument, so the values pass
            // straight through. Passing this makes onDateChanged receive every change.
            this.datePicker.init(this.lastDate.get(Calendar.YEAR), this.lastDate.get(Calendar.MONTH), this.lastDate.get(Calendar.DAY_OF_MONTH), this);

            // Avoid to display Calendar (Month and Year view) in DatePicker on Android >= 3.0
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // The version check keeps platforms older than Honeycomb from calling a method
                // they lack.
                this.datePicker.setCalendarViewShown(false);
            }

        }

        // Both buttons are dereferenced without a null check, so the layout must define validate
        // and cancel.
        this.validateButton = (Button) rootView.findViewById(R.id.validate);
        this.validateButton.setText(this.validateText);
        this.validateButton.setOnClickListener(this);

        this.cancelButton = (Button) rootView.findViewById(R.id.cancel);
        this.cancelButton.setText(this.cancelText);
        this.cancelButton.setOnClickListener(this);

        // The layout must define dialog_root. The added child reports window attachment back to
        // the base dialog.
        this.addDummyView((ViewGroup) (rootView.findViewById(R.id.dialog_root)));

        return rootView;
    }

    /**
     * Returns null when the listener does not implement the validate interface, and onClick then
     * only dismisses.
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

                this.date = this.lastDate;

                // Focus is cleared before the picker's values are read below, letting the picker
                // finish any edit in progress first.
                this.datePicker.clearFocus();

                // If the picker never reported a change, its current year, month and day are
                // copied into lastDate so the result matches what is shown.
                if (!this.onDateChangedCalled) {
                    this.lastDate.set(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
                }

                // The listener reads the result from this dialog, for example through getDate().
                dialogListener.okWasPressed(this);

            }
            else {
                dialogListener.cancelWasPressed(this);
            }
        }
        // Dismissal happens for every click, whether or not a validate listener is set.
        this.dismiss();
    }

    /**
     * Sets year, month and day one field at a time on the shared Calendar, then redraws the title.
     */
    @Override
    public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        this.onDateChangedCalled = true;
        this.lastDate.set(Calendar.YEAR, year);
        this.lastDate.set(Calendar.MONTH, monthOfYear);
        this.lastDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        this.updateDayText();
    }

    /**
     * Uses the same formatting rules as onCreateView, and does nothing when the layout has no
     * title view.
     */
    private void updateDayText() {
        if (this.title_TV != null) {
            if (this.getTitleDateFormat() != null) {
                if (this.format == null) {
                    this.format = new SimpleDateFormat(this.getTitleDateFormat());
                }
                else {
                    this.format.applyPattern(this.getTitleDateFormat());
                }
                this.title_TV.setText(this.format.format(this.lastDate.getTime()));
            }
            else {
                this.title_TV.setText(new Date(this.lastDate).getFullDate());
            }
        }
    }

    /**
     * Looks for three private DatePicker field names, each in its own try block so that a failure
     * for one name still lets the others run. A name absent on the running platform is simply
     * never matched. A matching field's view is hidden with GONE, and reflection errors are logged
     * and swallowed.
     */
    private void removeDayField() {

        try {
            for (Field field : DatePicker.class.getDeclaredFields()) {
                if ("mDaySpinner".equals(field.getName())) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(this.datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException e) {
            Log.d(e.getMessage());
        }
        catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }

        try {
            for (Field field : DatePicker.class.getDeclaredFields()) {
                if ("mDaySpinnerInput".equals(field.getName())) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(this.datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException e) {
            Log.d(e.getMessage());
        }
        catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }

        try {
            for (Field field : DatePicker.class.getDeclaredFields()) {
                if ("mDayPicker".equals(field.getName())) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(this.datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException e) {
            Log.d(e.getMessage());
        }
        catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }
    }

}
