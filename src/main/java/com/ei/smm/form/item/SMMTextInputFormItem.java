/*
 * Text-input form item that mirrors the base item's error state onto a TextInputLayout, found by
 * id input_TIL in the item's layout when one exists. While the user edits, it re-validates after
 * each text change and shows the first error or clears the message, so the error line updates
 * live. Adding any requirement switches the layout's error area on up front.
 */
package com.ei.smm.form.item;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;
import com.ei.smm.R;

import java.util.ArrayList;
import java.util.List;

public class SMMTextInputFormItem extends EITextInputFormItem {

    /**
     * Stays null when the layout is null or holds no input_TIL; every override checks it before
     * use.
     */
    TextInputLayout til = null;

    public SMMTextInputFormItem(EditText inputView, TextView titleView, View layout) {
        super(inputView, titleView, layout);
        if (layout != null){
            til = (TextInputLayout) layout.findViewById(R.id.input_TIL);
        }
        if (til != null){
            // clears the errMsg after at least one change of text
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do not check yet the next CharSequence
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do not check yet the current CharSequence
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // isValid fills the list with every failed requirement, but only the first
                    // one's message is displayed.
                    final List<EIFormError> errorList = new ArrayList<>();
                    isValid(errorList);
                    if ( errorList.isEmpty() ){
                        setErrorMessage(null);
                    } else {
                        final EIFormError firstError = errorList.get(0);
                        setInError(true);
                        setErrorMessage(firstError.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void setInError(boolean inError) {
        // The layout's error area is enabled or disabled together with the item's in-error flag.
        super.setInError(inError);
        if (til != null){
            til.setErrorEnabled(inError);
        }
    }

    @Override
    public void setErrorMessage(CharSequence message) {
        // Passing null removes the error text from the TextInputLayout as well as from the base
        // item.
        super.setErrorMessage(message);
        if (til != null){
            til.setError(message);
        }
    }

    @Override
    public void addRequirement(EIRequirement requirement, EIRequirementErrorMessage errMsg) {
        // Each addRequirement overload enables the error area at once, so the layout already has
        // room for a message before the first validation.
        super.addRequirement(requirement, errMsg);
        if (til != null){
            til.setErrorEnabled(true);
        }
    }

    @Override
    public void addRequirement(EIRequirement requirement, String emptyMessage, String badMessage) {
        super.addRequirement(requirement, emptyMessage, badMessage);
        if (til != null){
            til.setErrorEnabled(true);
        }
    }

    @Override
    public void addRequirement(EIRequirement requirement, String message) {
        super.addRequirement(requirement, message);
        if (til != null){
            til.setErrorEnabled(true);
        }
    }

}
