/*
 * Developer settings screen that edits two extra dev-ident preferences: an additional cookie and a
 * custom authentication URL. Both are read into text inputs when the view is built and written
 * back when the form is validated. Pressing back asks whether to save. Confirming runs the same
 * save path, and cancelling leaves the screen without storing. SMMDevIdentFragment reads the
 * custom authentication URL stored here when it logs in through the IDE.
 */
package com.ei.smm.controls.fragments.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.utils.Log;

public class SMMAdvancedConfigFragment extends SMMFormTemplate {

    private EITextInputFormItem cookieInput;
    private EITextInputFormItem customAuthInput;

    @Override
    public void onViewCreatedWithCache(final View view, final Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);

        cookieInput = addTextInput(getEIString(R.string.smm_devident_cookie));
        customAuthInput = addTextInput(getEIString(R.string.smm_devident_ide_url));

        // If preferences have been cleaned, the inputs stay as created and the exception is only
        // logged.
        try {
            // Null is the default when nothing has been stored under the key.
            cookieInput.setInputText(getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.ADDITIONAL_COOKIE", (String) null));
            customAuthInput.setInputText(getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.CUSTOM_AUTH_URL", (String) null));
        } catch (final NullPreferencesException e) {
            Log.e(e);
        }

        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, getEIString(R.string.common_action_validate), getEIString(R.string.smm_devident_help), null);
    }

    @Override
    public void formWasValidated() {
        super.formWasValidated();

        try {
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.ADDITIONAL_COOKIE", cookieInput.getInputText());
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.CUSTOM_AUTH_URL", customAuthInput.getInputText());
        } catch (final NullPreferencesException e) {
            Log.e(e);
        }
        // The screen is left even when storing failed and only a log entry was written.
        getEIActivity().popToLastBackStack();
    }

    /**
     * The button type is not checked, so every button reported here opens the same advanced help
     * dialog.
     */
    @Override
    public void buttonClicked(final Button buttonClicked, final EIButtonType buttonType) {
        showDefaultInfoDialog(getEIString(R.string.smm_devident_advanced_help));
    }

    /**
     * Returning true consumes the back press, so the screen is left only through the dialog's
     * buttons. Dismissing the dialog keeps the user here.
     */
    @Override
    public boolean onBackPressed() {
        showDefaultValidateDialog(getEIString(R.string.smm_devident_advanced_save), new EIValidateDialogListener() {
            @Override
            public void okWasPressed(final EIDialog dialog) {
                formWasValidated();
            }

            @Override
            public void cancelWasPressed(final EIDialog dialog) {
                getEIActivity().popToLastBackStack();
            }

            @Override
            public void dialogWasDismissed(final EIDialog dialog) {
                // Do nothing
            }
        });

        return true;
    }
}
