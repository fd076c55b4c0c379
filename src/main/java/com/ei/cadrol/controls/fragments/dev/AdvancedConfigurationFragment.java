/*
 * A form screen that edits two stored string preferences, a cookie value and a custom
 * authentication URL. When the view is built, it adds two text inputs, fills them from
 * preferences, and adds a validate button and a help button. Validating writes both inputs back
 * and pops the back stack. Pressing back asks whether to save: confirming runs the same save path,
 * and cancelling pops without storing anything.
 */
package com.ei.cadrol.controls.fragments.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.utils.Log;

public class AdvancedConfigurationFragment extends SMMFormTemplate {

    private EITextInputFormItem cookieInput;
    private EITextInputFormItem customAuthInput;

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        cookieInput = addTextInput(getEIString(R.string.spid_cookie));
        customAuthInput = addTextInput(getEIString(R.string.spid_ide_url));

        try {
            // Both reads share one try block, so if the first read throws, the second field is not
            // filled either; the exception is only logged.
            cookieInput.setInputText(getPreferences().retrieveObject(CadrolPreferences.SPID_COOKIE, (String)null));
            customAuthInput.setInputText(getPreferences().retrieveObject(CadrolPreferences.SPID_CUSTOM_AUTH, (String)null));
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, getEIString(R.string.commun_action_valider), getEIString(R.string.spid_url_help), null);
    }

    @Override
    public void formWasValidated() {
        super.formWasValidated();
        try {
            getPreferences().storeObject(CadrolPreferences.SPID_COOKIE, cookieInput.getInputText());
            getPreferences().storeObject(CadrolPreferences.SPID_CUSTOM_AUTH, customAuthInput.getInputText());
        } catch (NullPreferencesException e) {
            Log.e(e);
        }

        // The back stack is popped whether or not the stores above succeeded.
        getEIActivity().popToLastBackStack();
    }

    @Override
    public void buttonClicked(Button button, EIButtonType buttonType) {
        // The button type is not checked, so any button routed here shows the advanced help text.
        showDefaultInfoDialog(getEIString(R.string.spid_advanced_help));
    }

    @Override
    public boolean onBackPressed() {

        showDefaultValidateDialog(getEIString(R.string.spid_advanced_save),
                new EIValidateDialogListener() {
                    @Override
                    public void okWasPressed(EIDialog dialog) {
                        AdvancedConfigurationFragment.this.formWasValidated();
                    }

                    @Override
                    public void cancelWasPressed(EIDialog dialog) {
                        getEIActivity().popToLastBackStack();
                    }

                    @Override
                    public void dialogWasDismissed(EIDialog dialog) {
                    }
                });
        // Returning true consumes the back press, so the screen is left only through a dialog
        // button; dismissing the dialog keeps the screen open, because dialogWasDismissed does
        // nothing.
        return true;
    }
}
