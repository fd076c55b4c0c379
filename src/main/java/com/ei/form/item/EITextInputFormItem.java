/*
 * Text-entry form item that wraps an EditText. Every edit, whether typed or set in code, passes
 * the whole current text to each item listener. The value, the object and the saved restore value
 * are all that text. Input type and soft keyboard control work directly on the wrapped widget.
 */
package com.ei.form.item;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.error.EIFormError;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field. Its value is the typed text, never null; every change is passed to the item
 * listeners.
 */
public class EITextInputFormItem extends EIGenericFormItem implements EIWidgetInterface<EditText>, EIFormItemEditableInterface {

    /**
     * Chooses the keyboard and content rules that applyType sets on the widget.
     */
    public enum EIInputType {
        DEFAULT, DECIMAL, NUMERIC, MULTILINE, EMAIL, LOGIN, PASSWORD
    }

    private final EditText input;

    /**
     * The watcher is attached once, here, so listeners hear about every later change, including
     * those made through setInputText and setValueFrom.
     */
    public EITextInputFormItem(final EditText input, final TextView title, final View layout) {
        super(layout, title);
        this.input = input;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getValue is read again for each listener; each one receives the full text after
                // the edit, not the changed part.
                for (EIFormItemListener listener : getListeners()) {
                    listener.onItemValueChanged(getValue());
                }
            }
        });
    }

    @Override
    public EditText getWidget() {
        return input;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    /**
     * Null becomes the empty text, so a missing restore value clears the field.
     */
    public void setInputText(final String text) {
        input.setText(text == null ? "" : text);
    }

    /**
     * Each case replaces the whole input type rather than adding flags. DECIMAL accepts "3.5",
     * while NUMERIC accepts only digits such as "35". A null type throws NullPointerException at
     * the switch.
     */
    public void applyType(final EIInputType type) {
        switch (type) {
            case DECIMAL:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case NUMERIC:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case MULTILINE:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // Without this the widget can stay limited to one line even with the multi-line
                // flag set.
                input.setSingleLine(false);
                break;
            case EMAIL:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case LOGIN:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case PASSWORD:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * Same check as the ArrayList form, for callers holding any List.
     */
    public boolean isValid(final List<EIFormError> eiFormErrors) {
        // The argument's static type is ArrayList, so the ArrayList overload runs rather than this
        // method. Its errors are then appended to the caller's list, which keeps whatever it
        // already held.
        final ArrayList<EIFormError> errors = new ArrayList<>();
        final boolean valid = isValid(errors);
        eiFormErrors.addAll(errors);
        return valid;
    }

    @Override
    public Object getObject() {
        return getInputText();
    }

    @Override
    public Object getValue() {
        return getInputText();
    }

    @Override
    public boolean isEmpty() {
        return getInputText().isEmpty();
    }

    @Override
    public void saveValue() {
        // Paired with setValueFrom: saveValue on one item, then setValueFrom on another, copies
        // the text.
        setRawRestoreValue(getInputText());
    }

    @Override
    public void setValueFrom(final EIGenericFormItem eiGenericFormItem) {
        // The restore value must be a String or null; any other type throws ClassCastException.
        setInputText((String) eiGenericFormItem.getRawRestoreValue());
    }

    @Override
    public EIInputMethod getInputMethod() {
        return EIInputMethod.KEYBOARD;
    }

    @Override
    public void showInputMethod() {
        // The soft keyboard is shown for the focused view, so focus is requested first.
        input.requestFocus();
        final InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void hideInputMethod() {
        final InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden through the widget's window token; flag 0 hides it whether it
            // was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isUserEditable() {
        // A disabled widget counts as not editable by the user.
        return input.isEnabled();
    }
}
