/*
 * Abstract developer-identification form that builds a URL from a root part and a relative part,
 * with a live preview. The user picks a link mode, an HTTP method and optional credentials. On
 * validation it either calls the subclass's callIDE for an authenticated login or calls the SPID
 * web service directly. fillForm creates the items in a fixed order and restores saved preferences
 * last, because the listeners read the other items. The spinner listeners keep the chosen mode and
 * method in fields, which are read at validation and in onError. Subclasses supply callIDE and
 * setRootUrl, and SPID responses are handed to SpidActivity.
 */
package com.ei.smm.controls.fragments.dev;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.ei.EIApplication;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EISpinnerFormItem.OnItemSelectedListener;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidLink.SpidLinkType;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.utils.Phrase;
import com.ei.webservice.WebService;
import com.ei.webservice.WebService.HTTP_METHOD;
import com.ei.webservice.exceptions.WebServiceException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class SMMDevIdentFragment extends SMMFormTemplate implements SpidWebServiceListener {

	/**
	 * Link modes offered in the spinner. Each one maps to a SpidLinkType and says whether
	 * credentials and an HTTP method choice apply. RELATIVE and LOCAL both produce RELATIVE links:
	 * RELATIVE allows authentication, while LOCAL allows choosing the method instead.
	 */
	public enum StringUrlPrefix {
		RELATIVE(R.string.smm_devident_scheme_relative_detail, SpidLinkType.RELATIVE, true, false),
		FILE(R.string.smm_devident_scheme_file_detail, SpidLinkType.FILE, false, false),
		LOCAL(R.string.smm_devident_scheme_local_detail, SpidLinkType.RELATIVE, false, true);

		private String detail;
		private SpidLinkType type;
		private boolean canUseAuth;
		private boolean canChooseHTTPMethod;

		private StringUrlPrefix(final int detailRes, final SpidLinkType type, final boolean canUseAuth, final boolean canChooseHTTPMethod) {
			this.canUseAuth = canUseAuth;
			this.canChooseHTTPMethod = canChooseHTTPMethod;
			// The label is resolved once, when the enum class initializes. toString returns it,
			// and it is also the text stored under LAST_MODE and matched when restoring.
			this.detail = EIApplication.getResourcesContext().getString(detailRes);
			this.type = type;
		}

		@Override
		public String toString() {
			return detail;
		}
	}

	protected EITextViewFormItem computedUrlItem;
	protected EITextInputFormItem login = null;
	protected EITextInputFormItem password = null;
	protected EITextInputFormItem urlItem = null;
	protected EITextInputFormItem rootUrlItem = null;
	protected EICheckboxFormItem useLoginItem = null;
	protected EISpinnerFormItem<StringUrlPrefix> callChooser = null;
	protected EISpinnerFormItem<HTTP_METHOD> methodChooser = null;

	/**
	 * Starts as RELATIVE in addModeChooser and is changed only by the mode spinner's listener.
	 */
	private StringUrlPrefix selectedPrefix;

	/**
	 * Applied to the link only in modes that allow choosing the method.
	 */
	private HTTP_METHOD selectedMethod = HTTP_METHOD.POST;

	@Override
	public int getFormLayout() {
		return R.layout.holder_form_default;
	}

	@Override
	public void onViewCreatedWithCache(final View view, final Bundle savedInstanceState) {
		super.onViewCreatedWithCache(view, savedInstanceState);

		fillForm();
	}

	private void fillForm() {
		// setDefaultValues runs last so that every item the listeners touch already exists when
		// saved values and the restored mode are applied.
		addModeChooser();
		addUrlItemsAndVisualizer();
		addMethodChooser();
		addLoginItems();
		addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, getEIString(R.string.common_action_validate), getEIString(R.string.smm_devident_help), getEIString(R.string.smm_devident_advanced));
		setDefaultValues();
	}

	private void addModeChooser() {
		selectedPrefix = StringUrlPrefix.RELATIVE;

		ArrayList<StringUrlPrefix> choices = new ArrayList<StringUrlPrefix>();

		// Spinner order equals declaration order, which setDefaultValues relies on when it turns a
		// saved label into an index.
		for (StringUrlPrefix choice : StringUrlPrefix.values()) {
			choices.add(choice);
		}

		callChooser = addSpinner(getEIString(R.string.smm_devident_url_type), choices, new OnItemSelectedListener<StringUrlPrefix>() {
			@Override
			public void onItemSelected(final StringUrlPrefix item) {
				selectedPrefix = item;
				// The preview is rebuilt on a mode change. It always joins the root and relative
				// text as typed, even for FILE, whose root field is hidden.
				String url = rootUrlItem.getInputText() + urlItem.getInputText();
				computedUrlItem.setInputText(Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement), url).toString());
				// Credentials show only if the mode allows authentication and the checkbox is
				// ticked. The checkbox itself is hidden for FILE and LOCAL.
				login.setVisible(item.canUseAuth && useLoginItem.isChecked());
				password.setVisible(item.canUseAuth && useLoginItem.isChecked());
				useLoginItem.setVisible(item.canUseAuth);
				methodChooser.setVisible(item.canChooseHTTPMethod);

				// File links take no root url
				rootUrlItem.setVisible(item != StringUrlPrefix.FILE);
			}
		});
	}

	/**
	 * Both watchers rebuild the preview by plain concatenation. For example, root "base/" and
	 * relative "page" put "base/page" into the computed-URL phrase, so a missing separator is not
	 * added.
	 */
	private void addUrlItemsAndVisualizer() {
		rootUrlItem = addTextInput(getEIString(R.string.smm_devident_root_url_hint));
		// Both URL parts are mandatory fields, checked by the form's requirement mechanism.
		rootUrlItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));
		rootUrlItem.getWidget().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		rootUrlItem.getWidget().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {
				String url = rootUrlItem.getInputText() + urlItem.getInputText();
				computedUrlItem.setInputText(Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement), url).toString());
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				// nothing to do
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// nothing to do
			}
		});

		urlItem = addTextInput(getEIString(R.string.smm_devident_url_hint));
		urlItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));
		urlItem.getWidget().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		urlItem.getWidget().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {
				String url = rootUrlItem.getInputText() + urlItem.getInputText();
				computedUrlItem.setInputText(Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement), url).toString());
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				// nothing to do
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// nothing to do
			}
		});

		// The preview starts with an empty URL and is refreshed by the watchers above on each text
		// change.
		computedUrlItem = addText(R.layout.material_formitem_textview, Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement), "").toString());
	}

	private void addMethodChooser() {
		ArrayList<HTTP_METHOD> choices = new ArrayList<HTTP_METHOD>();
		choices.add(HTTP_METHOD.POST);
		choices.add(HTTP_METHOD.GET);

		methodChooser = addSpinner(getEIString(R.string.smm_devident_http_type), choices, new OnItemSelectedListener<HTTP_METHOD>() {
			@Override
			public void onItemSelected(final HTTP_METHOD item) {
				selectedMethod = item;
			}
		});

		// POST is preselected, matching the selectedMethod default.
		methodChooser.getWidget().setSelection(choices.indexOf(HTTP_METHOD.POST));
	}

	private void addLoginItems() {
		boolean useLogin = true;

		try {
			// A missing stored value yields false. If reading throws, the exception is swallowed
			// and credentials stay shown, since useLogin keeps true.
			useLogin = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.USE_AUTH", new TypeToken<Boolean>() {}, false);
		} catch (final Exception e) {}

		useLoginItem = addCheckbox(getEIString(R.string.smm_devident_use_auth), useLogin);
		login = addLogin(getEIString(R.string.smm_devident_login));
		password = addPassword(getEIString(R.string.smm_devident_password));
		login.setVisible(useLogin);
		password.setVisible(useLogin);

		// Ticking toggles only the credential fields and does not check the mode. Hiding them for
		// modes without authentication is left to the mode listener.
		useLoginItem.getWidget().setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				login.setVisible(isChecked);
				password.setVisible(isChecked);
			}
		});
	}

	/**
	 * Restores the last session's values. An empty username, password or URL leaves that input
	 * untouched. A cleaned-preferences exception stops restoring at that point, so later fields
	 * and the mode selection keep their defaults.
	 */
	private void setDefaultValues() {
		try {
			rootUrlItem.setInputText(getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", new TypeToken<String>() {}, null));

			String username = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.USERNAME", new TypeToken<String>() {}, null);

			if (!TextUtils.isEmpty(username)) {
				login.setInputText(username);
			}

			String password = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.PASSWORD", new TypeToken<String>() {}, null);

			if (!TextUtils.isEmpty(password)) {
				this.password.setInputText(password);
			}

			String lastUrl = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.LAST_URL", new TypeToken<String>() {}, null);

			if (lastUrl != null && lastUrl.length() != 0) {
				urlItem.setInputText(lastUrl);
			}

			String lastMode = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.LAST_MODE", new TypeToken<String>() {}, null);
			// Falls back to index 0, RELATIVE, when no label matches. For example, a saved label
			// equal to FILE's detail text gives index 1.
			int choiceIndex = 0;

			if (lastMode != null && lastMode.length() != 0) {
				for (int i = 0; i < StringUrlPrefix.values().length; i++) {
					if (StringUrlPrefix.values()[i].toString().equals(lastMode)) {
						choiceIndex = i;
					}
				}
			}

			callChooser.getWidget().setSelection(choiceIndex);
		} catch (final NullPreferencesException e) {
			Log.d("Preferences has been cleaned.");
		}
	}

	@Override
	public void formWasValidated() {
		// Credentials are required only when the mode allows authentication and the checkbox is
		// ticked. Null or whitespace-only values count as empty, and in that case nothing is
		// stored or called.
		if (selectedPrefix.canUseAuth && useLoginItem.isChecked() && (password.getInputText() == null || password.getInputText().trim().length() == 0 || login.getInputText() == null || login.getInputText().trim().length() == 0)) {
			showDefaultInfoDialog(getEIString(R.string.smm_devident_empty_field));
		} else {
			try {
				// The session is cleaned before each attempt. The root URL is then stored, so it
				// is kept even on the authenticated path, which does not go through
				// callSpidService.
				getPreferences().cleanSession();
				getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", rootUrlItem.getInputText());
				if (selectedPrefix.canUseAuth && useLoginItem.isChecked()) {
					String customAuthUrl = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.CUSTOM_AUTH_URL", (String) null);
					// An empty stored URL is treated as none, so callIDE receives null as its
					// documented contract expects.
					customAuthUrl = "".equals(customAuthUrl) ? null : customAuthUrl;

					callIDE(customAuthUrl, login.getInputText(), password.getInputText());
				} else {
					callSpidService();
				}
			} catch (final NullPreferencesException e) {
				Log.d("Preferences has been cleaned.");
			}
		}
	}

	@Override
	public void buttonClicked(final Button buttonClicked, final EIButtonType buttonType) {
		// CANCEL shows emulator usage help, and MODIFY opens the advanced config screen as a
		// single fragment. Any other type is ignored here.
		if (buttonType == EIButtonType.CANCEL) {
			showDefaultInfoDialog(getEIString(R.string.smm_devident_emulator_usage));
		} else if (buttonType == EIButtonType.MODIFY) {
			getEIActivity().addOrReplaceSingleFragment(SMMAdvancedConfigFragment.class, true);
		}
	}

	/**
	 * Stores the URL, mode label, auth flag and root URL so that setDefaultValues can restore them
	 * next time. A failed store is logged and the call still goes ahead.
	 */
	protected void callSpidService() {
		try {
			getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.LAST_URL", urlItem.getInputText());
			getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.LAST_MODE", selectedPrefix.toString());
			getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.USE_AUTH", useLoginItem.isChecked());
			getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", rootUrlItem.getInputText());
		} catch (final NullPreferencesException e) {
			Log.e(e);
		}

		// The subclass receives the root URL separately, and the link itself carries only the
		// relative part.
		setRootUrl(rootUrlItem.getInputText());

		SpidLink link = new SpidLink(urlItem.getInputText(), selectedPrefix.type);

		// Only LOCAL allows a method choice. The other modes keep whatever method the link has by
		// default.
		if (selectedPrefix.canChooseHTTPMethod) {
			link.setMethod(selectedMethod);
		}

		// This fragment is passed both as caller and as listener, so the result comes back to
		// onSpidServiceResponse or onError.
		SpidUtils.callSpidWebService(this, link, null, this, getView());
	}

	@Override
	public void onSpidServiceResponse(final SpidResponse response, SpidWebservice webservice) {
		// The response is dropped if the fragment is no longer attached to an activity.
		if (getEIActivity() != null) {
			SpidActivity.startWithSpidResponse(response, this, webservice.getCallingView());
		}
	}

	@Override
	public void onError(final WebServiceException exception, final WebService webService) {
		super.onError(exception, webService);

		// Only FILE mode gets this extra dialog, added after the parent's own error handling.
		if (selectedPrefix.type == SpidLinkType.FILE && getEIActivity() != null) {
			// For file links, show the exact error to the user
			showDefaultErrorDialog(getEIActivity().getErrorMessageForException(exception));
		}
	}

	/**
	 * Logs in through the IDE with the given credentials.
	 *
	 * @param customAuthUrl Optional custom authentication url. NULL otherwise
	 * @param login User login
	 * @param password User password
	 */
	protected abstract void callIDE(final String customAuthUrl, final String login, final String password);

	/**
	 * Sets the root url used for dev ident calls.
	 *
	 * @param rootUrl Root url to set
	 */
	public abstract void setRootUrl(final String rootUrl);
}
