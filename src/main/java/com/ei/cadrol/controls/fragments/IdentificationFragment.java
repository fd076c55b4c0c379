/*
 * Builds the login form and handles its submission. The form has a required username and password,
 * a "remember username" checkbox prefilled from preferences, a validate button, a
 * terms-and-conditions link and an accessibility notice. Once the form validates, an
 * identification web service call is made with this fragment as listener. A successful response
 * starts the session timer, saves or clears the remembered username, stores the returned user with
 * its id set to the typed login, and replaces this screen with the main menu. Validation errors
 * appear on each field's TextInputLayout, and editing a field clears its error again through
 * RemoveErrorWatcher.
 */
package com.ei.cadrol.controls.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.activities.MainMenuActivity;
import com.ei.cadrol.controls.activities.TermsAndConditionsActivity;
import com.ei.cadrol.webservices.listener.ide.IdentificationListener;
import com.ei.cadrol.webservices.response.ide.IdentificationResponse;
import com.ei.cadrol.webservices.services.ide.IdentificationService;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.utils.Log;
import com.ei.utils.ManifestUtils;
import com.ei.webservice.WebServiceCallPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IdentificationFragment extends SMMFormTemplate implements IdentificationListener {

    /**
     * These three form items are kept as fields because formValidationFailed compares error items
     * to them by identity and onIdentificationResponse reads their values.
     */
    private EITextInputFormItem loginFormItem;
    private EICheckboxFormItem checkboxFormItem;
    private EITextInputFormItem passwordFormItem;

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        loginFormItem = addLogin(getEIString(R.string.ident_username));
        // A "not null" length requirement makes an empty field fail validation, which routes it to
        // formValidationFailed.
        loginFormItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement());
        RemoveErrorWatcher removeErrorWatcher = new RemoveErrorWatcher(loginFormItem);
        loginFormItem.getWidget().addTextChangedListener(removeErrorWatcher);

        passwordFormItem = addPassword(getEIString(R.string.ident_password));
        passwordFormItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement());
        removeErrorWatcher = new RemoveErrorWatcher(passwordFormItem);
        passwordFormItem.getWidget().addTextChangedListener(removeErrorWatcher);

        boolean memorizeLogin = false;
        try {
            // A stored username is prefilled only when it is non-empty. The watcher is already
            // attached, so this prefill also runs afterTextChanged, which only disables an error
            // that is not yet shown.
            String userName = getPreferences().retrieveObject(CadrolPreferences.USER_NAME, new TypeToken<String>() {
            }, null);
            if (!TextUtils.isEmpty(userName)) {
                loginFormItem.setInputText(userName);
            }
            // With no stored choice the checkbox defaults to checked. If preferences are missing,
            // the exception skips this line and the checkbox starts unchecked.
            memorizeLogin = getPreferences().retrieveObject(CadrolPreferences.MEMORIZE_USER_NAME, true);
        } catch (NullPreferencesException notUsedCause) {
            Log.w("No preferences");
        }

        checkboxFormItem = addCheckbox(getEIString(R.string.ident_username_memorize), memorizeLogin);

        // Boutons valider
        addValidateCancelButtons(getEIString(R.string.common_validate), null);

        // The link opens the terms screen in informational mode (firstConnection false), so
        // closing it returns here. The null check covers a fragment that is no longer attached.
        addTextWithOnClickListener(R.layout.item_generic_simple, R.id.title, getEIString(R.string.terms_and_conditions_title),
                v -> {
                    if (getActivity() != null) {
                        startActivity(TermsAndConditionsActivity.newIntent(getActivity(), false));
                    }
                });

        addText(R.layout.text_view_layout, getString(R.string.common_accessiblity_not_compliant));
    }

    /**
     * Inflates a row, fills and shows its title, and makes the whole row clickable. The chevron
     * appears only when the layout contains one and a listener is given. The background resolves
     * the theme's selectableItemBackground attribute to get the standard touch feedback. The row
     * is registered through addTextItem, and the resulting item is returned.
     */
    private EITextViewFormItem addTextWithOnClickListener(int layoutResource, int titleId, CharSequence text, View.OnClickListener listener) {
        View v = getViewRoot(layoutResource);
        TextView titleTextView = (TextView) v.findViewById(titleId);
        titleTextView.setText(text);
        titleTextView.setVisibility(View.VISIBLE);
        v.setOnClickListener(listener);

        View chevron = v.findViewById(R.id.spid_technical_chevron);
        if (chevron != null && listener != null) {
            chevron.setVisibility(View.VISIBLE);
        }

        TypedValue typedValue = new TypedValue();
        v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        v.setBackgroundResource(typedValue.resourceId);

        return addTextItem(new EITextViewFormItem(titleTextView, v));
    }

    @Override
    public void formWasValidated() {
        super.formWasValidated();

        // The request carries the typed login and password plus the app version name from the
        // manifest. This fragment receives the response through IdentificationListener.
        IdentificationService identificationService = new IdentificationService(getEIString(R.string.ide_webservice_url),
                loginFormItem.getInputText(), passwordFormItem.getInputText(),
                ManifestUtils.getVersionName(getActivity()), this);
        callMainWebService(identificationService, WebServiceCallPolicy.DEFAULT);
    }

    @Override
    public void formValidationFailed(ArrayList<EIFormError> invalidItems) {
        // Each failing field gets its own error message and takes focus. When both fields fail,
        // focus ends on whichever of them comes last in invalidItems.
        for (EIFormError error : invalidItems) {
            if (error.getItem() == passwordFormItem) {
                // The TextInputLayout is the grandparent of the input widget, as in RemoveErrorWatcher.
                TextInputLayout textInputLayout = (TextInputLayout) passwordFormItem.getWidget().getParent().getParent();
                textInputLayout.setError(getEIString(R.string.ident_password_empty));
                textInputLayout.requestFocus();
            }
            if (error.getItem() == loginFormItem) {
                TextInputLayout textInputLayout = (TextInputLayout) loginFormItem.getWidget().getParent().getParent();
                textInputLayout.setError(getEIString(R.string.ident_username_empty));
                textInputLayout.requestFocus();
            }
        }
    }

    @Override
    public void onIdentificationResponse(IdentificationService service, IdentificationResponse response) {
        // The response can arrive after the fragment has been detached. In that case nothing is
        // stored and no navigation happens.
        if (!isAdded()) {
            return;
        }
        try {
            // After successful identification, start the session timer
            getPreferences().initializeSessionTimer();
            // The username is kept only when the checkbox is checked. Otherwise null is stored,
            // which removes any name remembered earlier.
            getPreferences().storeObject(CadrolPreferences.USER_NAME, checkboxFormItem.isChecked() ? loginFormItem.getInputText() : null);
            getPreferences().storeObject(CadrolPreferences.MEMORIZE_USER_NAME, checkboxFormItem.isChecked());
            // The user id is taken from the typed login before the user is saved.
            // getLogcrashUsername reads this id, and MenuFragment reads the saved user to choose
            // its header.
            response.getUser().setUserId(loginFormItem.getInputText());
            ((CadrolPreferences) getPreferences()).setUser(response.getUser());
        } catch (NullPreferencesException notUsedCause) {
            Log.w("No preferences");
        }
        // Afficher le menu principal unique
        startActivity(new Intent(getEIResourcesContext(), MainMenuActivity.class));
        // Fermer l'activité
        getEIActivity().finish();
    }

    /**
     * Clears the error shown on a field as soon as its text changes. The watcher holds the field's
     * TextInputLayout, which is looked up once in the constructor.
     */
    public class RemoveErrorWatcher implements TextWatcher {

        private TextInputLayout textInputLayout;

        public RemoveErrorWatcher(EITextInputFormItem item) {
            // The TextInputLayout is the grandparent of the input widget
            textInputLayout = (TextInputLayout) item.getWidget().getParent().getParent();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Disabling the error removes both the message and the space reserved for it.
            // formValidationFailed shows it again with setError on the next failed validation.
            textInputLayout.setErrorEnabled(false);
        }
    }
}
