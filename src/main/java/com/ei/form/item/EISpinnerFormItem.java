/*
 * Wraps a Spinner as a form item whose entries are of type T. Each selection callback first goes
 * to the optional typed listener and then to every item listener, which receive the selected
 * entry. A flag can swallow exactly one callback, so a selection the spinner makes on its own, or
 * one set by code, does not count as user input. The saved value is the selected position as an
 * Integer, and setValueFrom restores it from another item.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Drop-down list whose entries are of type T. The selected entry is passed to the selection
 * listener, then to the item listeners.
 */
public class EISpinnerFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<Spinner> {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    private final Spinner spinner;
    private OnItemSelectedListener<T> onItemSelectedListener;
    /**
     * Reset by the next callback it swallows, so it affects one callback at most.
     */
    private boolean ignoreNextInput = false;

    public EISpinnerFormItem(final Spinner spinner, final View layout) {
        this(spinner, null, layout);
    }

    public EISpinnerFormItem(final Spinner spinner, final TextView title, final View layout) {
        super(layout, title);
        this.spinner = spinner;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made by code, flagged beforehand, is swallowed once.
                if (ignoreNextInput) {
                    ignoreNextInput = false;
                    return;
                }
                if (onItemSelectedListener != null) {
                    // The entry is cast without a check, so T must match the type of the adapter's
                    // entries; otherwise the typed listener fails when it receives the entry.
                    onItemSelectedListener.onItemSelected((T) parent.getItemAtPosition(position));
                }
                for (EIFormItemListener listener : getListeners()) {
                    listener.onItemValueChanged(getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public Spinner getWidget() {
        return spinner;
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
        setOnItemSelectedListener(listener, false);
    }

    /**
     * With ignoreInitialSelection, the next selection callback (the one the spinner sends for its
     * first layout) does not reach the listener.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener, final boolean ignoreInitialSelection) {
        this.onItemSelectedListener = listener;
        if (ignoreInitialSelection) {
            // Passing false leaves a flag that is already set as it is.
            ignoreNextInput = true;
        }
    }

    public void setIgnoreNextInput(final boolean ignoreNextInput) {
        this.ignoreNextInput = ignoreNextInput;
    }

    @Override
    public Object getObject() {
        return spinner.getSelectedItem();
    }

    @Override
    public Object getValue() {
        // The value and the object are the same selected entry; both are null when nothing is
        // selected, for example when the adapter is empty.
        return spinner.getSelectedItem();
    }

    @Override
    public boolean isEmpty() {
        return spinner.getSelectedItem() == null;
    }

    @Override
    public void saveValue() {
        // The position is stored, not the entry, so a restore selects whatever entry sits at that
        // position in the current adapter.
        setRawRestoreValue(spinner.getSelectedItemPosition());
    }

    @Override
    public void setValueFrom(final EIGenericFormItem eiGenericFormItem) {
        if (eiGenericFormItem.getRawRestoreValue() instanceof Integer) {
            // setSelection reaches the listeners if it changes the position; calling
            // setIgnoreNextInput(true) before it swallows that callback.
            spinner.setSelection((Integer) eiGenericFormItem.getRawRestoreValue());
        }
    }
}
