/*
 * Wraps a CheckBox as a form item. Each time the box changes state, every item listener receives
 * the new value as the text "true" or "false". The item counts as empty while the box is
 * unchecked. saveValue stores the state as a Boolean, and setValueFrom copies that stored state
 * from another item.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Check box. Its object is a Boolean, its value the String "true" or "false"; it counts as empty
 * when unchecked.
 */
public class EICheckboxFormItem extends EIGenericFormItem implements EIWidgetInterface<CheckBox> {

    private final CheckBox checkBox;

    public EICheckboxFormItem(final CheckBox checkBox, final View layout) {
        this(checkBox, null, layout);
    }

    public EICheckboxFormItem(final CheckBox checkBox, final TextView title, final View layout) {
        super(layout, title);
        this.checkBox = checkBox;
        // A caller setting its own listener on the box replaces this one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked also goes through here when it changes the state, so restoring a
                // value notifies the listeners too.
                for (EIFormItemListener listener : getListeners()) {
                    listener.onItemValueChanged(getValue());
                }
            }
        });
    }

    @Override
    public CheckBox getWidget() {
        return checkBox;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(final boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public Object getObject() {
        return isChecked();
    }

    @Override
    public Object getValue() {
        return String.valueOf(isChecked());
    }

    @Override
    public boolean isEmpty() {
        return !isChecked();
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(isChecked());
    }

    @Override
    public void setValueFrom(final EIGenericFormItem eiGenericFormItem) {
        // Anything other than a stored Boolean true, including null or a value of another type,
        // leaves the box unchecked.
        setChecked(Boolean.TRUE.equals(eiGenericFormItem.getRawRestoreValue()));
    }
}
