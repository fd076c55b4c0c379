/*
 * Read-only form item that wraps a TextView. Its value, object and saved restore value are all the
 * displayed text, and the user can never edit it.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

/**
 * Read-only text shown among the form items; its value is the shown text.
 */
public class EITextViewFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView> {

    private final TextView text;

    /**
     * It has no title view; only the layout goes to the parent.
     */
    public EITextViewFormItem(final TextView text, final View layout) {
        super(layout);
        this.text = text;
    }

    @Override
    public TextView getWidget() {
        return text;
    }

    public String getInputText() {
        return text.getText().toString();
    }

    /**
     * The value goes straight to the widget; TextView shows null as empty text.
     */
    public void setInputText(final String value) {
        text.setText(value);
    }

    @Override
    public boolean isUserEditable() {
        return false;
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
        setRawRestoreValue(getInputText());
    }

    @Override
    public void setValueFrom(final EIGenericFormItem eiGenericFormItem) {
        // The other item's restore value must be a String or null; any other type throws
        // ClassCastException.
        setInputText((String) eiGenericFormItem.getRawRestoreValue());
    }
}
