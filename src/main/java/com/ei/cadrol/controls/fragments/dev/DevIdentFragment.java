/*
 * A development screen that lets the user pick a URL type, root URL, path and HTTP method,
 * optionally log in, and then call a service through SpidUtils with the resulting link. fillForm
 * builds the items in a fixed order and runs setDefaultValues last, because the selection
 * listeners read items created by later add calls. On validation, either the credentials go to
 * IdentificationService, whose response stores the user and then calls the link, or the link is
 * called directly. callSpidService stores the last URL, mode, auth flag and root URL before
 * calling. A response that starts SpidActivity finishes the hosting activity, and errors for file
 * links are shown in a dialog.
 */
package com.ei.cadrol.controls.fragments.dev;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ei.EIApplication;
import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.webservices.listener.ide.IdentificationListener;
import com.ei.cadrol.webservices.response.ide.IdentificationResponse;
import com.ei.cadrol.webservices.services.ide.IdentificationService;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.utils.ManifestUtils;
import com.ei.utils.Phrase;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.WebServiceException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DevIdentFragment extends SMMFormTemplate implements IdentificationListener,
        SpidWebServiceListener {
    private EITextInputFormItem login = null;
    private EITextInputFormItem password = null;
    private EITextInputFormItem urlItem = null;
    private EITextInputFormItem rootUrlItem = null;
    private EITextViewFormItem computedUrlItem = null;
    private EICheckboxFormItem useLoginItem = null;
    /**
     * The listener on this spinner is the only place outside addModeChooser that writes
     * selectedPrefix.
     */
    private EISpinnerFormItem<StringUrlPrefix> callChooser = null;
    private EISpinnerFormItem<WebService.HTTP_METHOD> methodChooser = null;
    private StringUrlPrefix selectedPrefix = null;
    /**
     * Starts as POST to match the spinner's initial selection; it is applied to the link only when
     * the chosen prefix allows choosing a method.
     */
    private WebService.HTTP_METHOD selectedMethod = WebService.HTTP_METHOD.POST;

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        fillForm();
    }

    /**
     * The mode listener dereferences rootUrlItem, urlItem, computedUrlItem, login, password,
     * useLoginItem and methodChooser, all created after it here, so setDefaultValues must stay
     * last, after every item exists.
     */
    private void fillForm() {
        addModeChooser();
        addUrlItemsAndVisualizer();
        addMethodChooser();
        addLoginItems();
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, getEIString(R.string.commun_action_valider), getEIString(R.string.spid_url_help), getEIString(R.string.common_link_advanced));
        setDefaultValues();
    }

    private void addModeChooser() {
        // Preset so formWasValidated and onError have a prefix even if no selection event ever
        // arrives.
        selectedPrefix = StringUrlPrefix.RELATIVE;
        ArrayList<StringUrlPrefix> prefixes = new ArrayList<StringUrlPrefix>();
        // Constants are added in declaration order, so a spinner position equals the enum ordinal;
        // setDefaultValues relies on this when restoring the last mode.
        for (StringUrlPrefix p : StringUrlPrefix.values()) {
            prefixes.add(p);
        }

        callChooser = addSpinner(getEIString(R.string.spid_url_type),
                prefixes, new EISpinnerFormItem.OnItemSelectedListener<StringUrlPrefix>() {
            @Override
            public void onItemSelected(StringUrlPrefix stringUrlPrefix) {
                selectedPrefix = stringUrlPrefix;
                // This string is only a preview: for example, root "srv/" and path "a/b" show
                // "srv/a/b", but callSpidService builds the link from urlItem's text alone.
                String url = rootUrlItem.getInputText() + urlItem.getInputText();
                computedUrlItem.setInputText(Phrase.from(R.string.spid_computed_url)
                        .put(getEIString(R.string.spid_computed_url_replacement), url)
                        .toString());

                // Credentials show only when the type allows auth and the box is ticked; FILE
                // hides every auth item and the method chooser, while LOCAL shows the method
                // chooser but no auth items.
                login.setVisible(stringUrlPrefix.canUseAuth && useLoginItem.isChecked());
                password.setVisible(stringUrlPrefix.canUseAuth && useLoginItem.isChecked());
                useLoginItem.setVisible(stringUrlPrefix.canUseAuth);
                methodChooser.setVisible(stringUrlPrefix.canChooseHTTPMethod);
                rootUrlItem.setVisible(stringUrlPrefix != StringUrlPrefix.FILE);
            }
        });
    }

    private void addUrlItemsAndVisualizer() {
        rootUrlItem = addTextInput(getEIString(R.string.spid_root_url_hint));
        rootUrlItem.getWidget().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        rootUrlItem.getWidget().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers rebuild the same preview, so editing either field refreshes it.
                String url = rootUrlItem.getInputText() + urlItem.getInputText();
                computedUrlItem.setInputText(Phrase.from(R.string.spid_computed_url)
                        .put(getEIString(R.string.spid_computed_url_replacement), url)
                        .toString());
            }
        });

        urlItem = addTextInput(getEIString(R.string.spid_hint));
        // formValidationFailed still calls formWasValidated, so an empty path does not by itself
        // stop the call.
        urlItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement());
        urlItem.getWidget().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        urlItem.getWidget().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = rootUrlItem.getInputText() + urlItem.getInputText();
                computedUrlItem.setInputText(Phrase.from(R.string.spid_computed_url)
                        .put(getEIString(R.string.spid_computed_url_replacement), url)
                        .toString());
            }
        });
        // Shown with an empty replacement until the first text change or mode selection fills it.
        computedUrlItem = addText(R.layout.material_formitem_textview,
                Phrase.from(R.string.spid_computed_url)
                        .put(getEIString(R.string.spid_computed_url_replacement), "")
                        .toString());
    }

    private void addMethodChooser() {
        ArrayList<WebService.HTTP_METHOD> methods = new ArrayList<WebService.HTTP_METHOD>();
        methods.add(WebService.HTTP_METHOD.POST);
        methods.add(WebService.HTTP_METHOD.GET);
        methodChooser = addSpinner(getEIString(R.string.spid_http_type), methods,
                new EISpinnerFormItem.OnItemSelectedListener<WebService.HTTP_METHOD>() {
                    @Override
                    public void onItemSelected(WebService.HTTP_METHOD httpMethod) {
                        selectedMethod = httpMethod;
                    }
                });
        // POST sits at index 0, matching the initial value of selectedMethod.
        methodChooser.getWidget().setSelection(methods.indexOf(WebService.HTTP_METHOD.POST));

    }

    private void addLoginItems() {
        // The checkbox is ticked when the read throws, but it is unticked when no value is stored,
        // because false is the default passed to retrieveObject.
        boolean useAuth = true;

        try {
            useAuth = getPreferences().retrieveObject(CadrolPreferences.SPID_USE_AUTH, new TypeToken<Boolean>() {
            }, false);
        } catch (Exception e) {
            //noop
        }
        useLoginItem = addCheckbox(getEIString(R.string.spid_use_auth), useAuth);

        login = addLogin(getEIString(R.string.ident_username));
        login.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement());
        password = addPassword(getEIString(R.string.ident_password));
        password.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement());
        login.setVisible(useAuth);
        password.setVisible(useAuth);
        // This listener ignores the selected type, so toggling the box shows or hides the
        // credential fields whatever prefix is chosen.
        useLoginItem.getWidget().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                login.setVisible(isChecked);
                password.setVisible(isChecked);
            }
        });
    }

    private void setDefaultValues() {
        try {
            rootUrlItem.setInputText(getPreferences().retrieveObject(CadrolPreferences.ROOT_URL, new TypeToken<String>() {
            }, null));
            String user = getPreferences().retrieveObject(CadrolPreferences.USER_NAME, new TypeToken<String>() {
            }, null);
            // An empty stored user leaves the login field untouched.
            if (!TextUtils.isEmpty(user)) {
                this.login.setInputText(user);
            }
            String pwd = getPreferences().retrieveObject(CadrolPreferences.SPID_PASSWORD, new TypeToken<String>() {
            }, null);
            if (!TextUtils.isEmpty(pwd)) {
                this.password.setInputText(pwd);
            }

            String lastUrl = getPreferences().retrieveObject(CadrolPreferences.SPID_LAST_URL, new TypeToken<String>() {
            }, null);
            if (lastUrl != null && lastUrl.length() != 0) {
                urlItem.setInputText(lastUrl);
            }

            String lastMode = getPreferences().retrieveObject(CadrolPreferences.SPID_LAST_MODE, new TypeToken<String>() {
            }, null);
            // The mode is stored as the constant's display text, so it is matched against the
            // current toString values; no match or no stored mode keeps position 0, RELATIVE, and
            // if two texts were equal the later constant would win.
            int selection = 0;
            if (lastMode != null && lastMode.length() != 0) {
                for (int i = 0; i < StringUrlPrefix.values().length; i++) {
                    if (StringUrlPrefix.values()[i].toString().equals(lastMode)) {
                        selection = i;
                    }
                }
            }
            callChooser.getWidget().setSelection(selection);
        } catch (NullPreferencesException e) {
            // A single catch covers every read, so a failure on an early read also skips the
            // restoring of the URL and the spinner selection.
            Log.d("Preferences has been cleaned.");
        }
    }

    @Override
    public void formWasValidated() {
        // Values are trimmed first, so a password of only spaces counts as blank and shows the
        // dialog instead of calling.
        if (selectedPrefix.canUseAuth && useLoginItem.isChecked()
                && (password.getInputText() == null
                || password.getInputText().trim().length() == 0
                || login.getInputText() == null
                || login.getInputText().trim().length() == 0)) {

            showDefaultInfoDialog(getEIString(R.string.ident_password_or_username_empty));
        } else {
            try {
                // The session is cleaned before the root URL is stored and before either call
                // starts.
                getPreferences().cleanSession();
                getPreferences().storeObject(CadrolPreferences.ROOT_URL, rootUrlItem.getInputText());
                if (selectedPrefix.canUseAuth && useLoginItem.isChecked()) {
                    // This fragment is passed as the listener, so a successful login continues in
                    // onIdentificationResponse.
                    callIDE(this, login.getInputText(), password.getInputText());
                } else {
                    callSpidService();
                }
            } catch (NullPreferencesException e) {
                Log.d("Preferences has been cleaned.");
            }
        }
    }

    @Override
    public void formValidationFailed(ArrayList<EIFormError> errors) {
        // A failed validation still goes on with whatever was entered; blank credentials with
        // auth in use get the dialog there.
        formWasValidated();
    }

    @Override
    public void buttonClicked(Button button, EIButtonType buttonType) {
        // CANCEL shows the help text and MODIFY opens AdvancedConfigurationFragment on the back
        // stack; other types do nothing.
        if (buttonType == EIButtonType.CANCEL) {
            showDefaultInfoDialog(getEIString(R.string.spid_help));
        } else if (buttonType == EIButtonType.MODIFY) {
            getEIActivity().addOrReplaceSingleFragment(AdvancedConfigurationFragment.class, true);
        }
    }

    protected void callIDE(IdentificationListener identificationListener, String username, String password) {
        try {

            // The URL comes from the CadrolPreferences singleton rather than getPreferences(); if
            // it throws, the exception is logged and no request is made.
            String authenticationUrl = CadrolPreferences.getInstance().getAuthenticationUrl();
            IdentificationService identificationWebService = new IdentificationService(
                    authenticationUrl,
                    username,
                    password,
                    ManifestUtils.getVersionName(this.getActivity()),
                    identificationListener);

            callMainWebService(identificationWebService, WebServiceCallPolicy.DEFAULT);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * Each constant carries its display text, its link type and three flags; RELATIVE and LOCAL
     * share the RELATIVE link type and differ only in the auth and method-choice flags.
     */
    public enum StringUrlPrefix {
        RELATIVE(R.string.spid_scheme_relative_detail, SpidLink.SpidLinkType.RELATIVE, false, true, false),
        FILE(R.string.spid_scheme_file_detail, SpidLink.SpidLinkType.FILE, false, false, false),
        LOCAL(R.string.spid_scheme_local_detail, SpidLink.SpidLinkType.RELATIVE, true, false, true);

        private String detail;
        private SpidLink.SpidLinkType type;
        private boolean onlyInEmulator;
        private boolean canUseAuth;
        private boolean canChooseHTTPMethod;

        StringUrlPrefix(int detail, SpidLink.SpidLinkType type, boolean onlyInEmulator, boolean canUseAuth, boolean canChooseHTTPMethod) {
            this.canUseAuth = canUseAuth;
            this.canChooseHTTPMethod = canChooseHTTPMethod;
            // The text is resolved once, when the enum is initialised, so toString keeps the text
            // of the resources active at that time.
            this.detail = EIApplication.getResourcesContext().getString(detail);
            this.type = type;
            this.onlyInEmulator = onlyInEmulator;
        }

        @Override
        public String toString() {
            return detail;
        }
    }

    @Override
    public void onIdentificationResponse(IdentificationService webService,
                                         IdentificationResponse result) {
        try {

            // The login typed into the form becomes the user id before the user is stored.
            result.getUser().setUserId(login.getInputText());
            getPreferences().setUser(result.getUser());

            getPreferences().storeObject(CadrolPreferences.MEMORIZE_USER_NAME, true);
            getPreferences().storeObject(CadrolPreferences.USER_NAME, login.getInputText());

            getPreferences().setUser(result.getUser());
            try {
                // A timer failure is only logged, and the service call still goes ahead.
                getPreferences().initializeSessionTimer();
            } catch (Exception e) {
                Log.e(e);
            }
            // The link is called only after identification succeeds; an exception from preferences
            // earlier in this block skips it.
            callSpidService();
        } catch (NullPreferencesException e) {
            Log.d("Preferences has been cleaned.");
        }
    }

    @Override
    public CadrolPreferences getPreferences() throws NullPreferencesException {
        return (CadrolPreferences) super.getPreferences();
    }

    @Override
    public int getFormLayout() {
        return R.layout.holder_form_default;
    }

    private void callSpidService() {
        try {
            // These values are saved before the call, so they are restored on the next visit even
            // if the call fails.
            getPreferences().storeObject(CadrolPreferences.SPID_LAST_URL, this.urlItem.getInputText());
            getPreferences().storeObject(CadrolPreferences.SPID_LAST_MODE, this.selectedPrefix.toString());
            getPreferences().storeObject(CadrolPreferences.SPID_USE_AUTH, useLoginItem.isChecked());
            getPreferences().storeObject(CadrolPreferences.ROOT_URL, this.rootUrlItem.getInputText());
        } catch (NullPreferencesException e) {
            Log.e(e);
        }

        String uri = urlItem.getInputText();

        // The root URL is not part of the link itself; it is only stored in preferences above.
        SpidLink link = new SpidLink(uri, selectedPrefix.type);

        // Only LOCAL allows a method, so the other types leave the link's method as SpidLink sets
        // it.
        if (selectedPrefix.canChooseHTTPMethod) {
            link.setMethod(selectedMethod);
        }

        // The current view goes along with the call and comes back through
        // webService.getCallingView() in onSpidServiceResponse.
        SpidUtils.callSpidWebService(this, link, null, this, this.getView());
    }

    @Override
    public void onSpidServiceResponse(SpidResponse response, SpidWebservice webService) {
        // The activity is finished only when it is still attached and SpidActivity reports that it
        // started from this response.
        if (getEIActivity() != null && SpidActivity.startWithSpidResponse(response, this, webService.getCallingView())) {
            getEIActivity().finish();
        }
    }

    @Override
    public void onError(WebServiceException webServiceException, WebService webService) {
        super.onError(webServiceException, webService);
        // Only FILE links get the extra message dialog; other types get just the handling in
        // super.onError.
        if (selectedPrefix.type == SpidLink.SpidLinkType.FILE && getEIActivity() != null) {
            showDefaultInfoDialog(getEIActivity().getErrorMessageForException(webServiceException));
        }
    }
}
