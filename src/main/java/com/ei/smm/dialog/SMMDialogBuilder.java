/*
 * Static factories for the app's standard dialogs, filling titles and button labels from common
 * string resources and choosing one layout per dialog kind. Info and error dialogs differ only in
 * their title. The validate, date and time picker dialogs share the confirm and give-up labels and
 * pass the caller's listener through.
 */
package com.ei.smm.dialog;

import android.content.Context;

import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.smm.R;

import java.util.Calendar;

public class SMMDialogBuilder {

    /**
     * Titled with the common info string and closed with a single OK button.
     */
    public static EIInfoDialog buildInfoDialog(String message, Context context){
        return EIInfoDialog.newInstance(
                context.getString(R.string.common_message_info),
                message,
                context.getString(R.string.common_ok),
                R.layout.dialog_info);
    }

    public static EIInfoDialog buildErrorDialog(String message, Context context){
        return EIInfoDialog.newInstance(
                context.getString(R.string.common_error),
                message,
                context.getString(R.string.common_ok),
                R.layout.dialog_info);
    }

    /**
     * Warning-titled confirmation whose confirm and give-up choices are reported to the listener.
     */
    public static EIValidateDialog buildValidateDialog(String message, Context context, EIValidateDialogListener listener){
        return EIValidateDialog.newInstance(
                context.getString(R.string.common_warning),
                message,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_validate,
                listener);
    }

    public static EILoadingDialog buildLoadingDialog(Context context){
        return EILoadingDialog.newInstance(context.getString(R.string.common_loading_message), R.layout.dialog_loading);
    }

    public static EIDatePickerDialog buildDatePickerDialog(Date defaultDate, Context context, EIValidateDialogListener listener) {
        // The date picker shows day, month and year fields and starts at defaultDate.
        return EIDatePickerDialog.newInstance(
                defaultDate,
                null,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_datepicker,
                listener,
                EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
    }

    public static EITimePickerDialog buildTimePickerDialog(Date defaultTime, Context context, EIValidateDialogListener listener) {
        // Splits defaultTime into hour of day (0–23) and minute in the device's default time zone;
        // for example, 14:30 yields 14 and 30. defaultTime must be non-null.
        Calendar cal = Calendar.getInstance();
        cal.setTime(defaultTime.getDate());

        return EITimePickerDialog.newInstance(
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_timepicker,
                listener);
    }
}
