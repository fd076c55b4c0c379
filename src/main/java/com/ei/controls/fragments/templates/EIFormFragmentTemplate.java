package com.ei.controls.fragments.templates;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.form.EIForm;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.style.EIStyle;

import java.util.ArrayList;

/**
 * Form screen: items and buttons are added to the form container (holder_VG of the form layout);
 * validateForm checks every item against its requirements and calls formWasValidated or
 * formValidationFailed with the errors.
 */
public abstract class EIFormFragmentTemplate extends EIFragment {

    protected EIForm eiForm;
    private ViewGroup formContainer;
    private LayoutInflater formInflater;
    /* Form of the previous view, kept to restore its values into the new one (fixFormLifecycle). */
    private EIForm previousForm;
    private final SparseArray<EIRequestActivityForResultInterface> activityRequesters = new SparseArray<>();

    public int getFormLayout() {
        return R.layout.holder_form_default;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        formInflater = inflater;
        final View view = inflater.inflate(getFormLayout(), container, false);
        final View holder = view.findViewById(R.id.holder_VG);
        // Items go into holder_VG when the layout has one, else into the root if it is a
        // ViewGroup. With neither, items are registered but not shown.
        formContainer = holder instanceof ViewGroup ? (ViewGroup) holder : (view instanceof ViewGroup ? (ViewGroup) view : null);
        if (formContainer != null) {
            // Items share their layouts' ids, so their saved view states would cross; fixFormLifecycle restores values.
            formContainer.setSaveFromParentEnabled(false);
        }
        // A fresh form for each view. When fixFormLifecycle is true, onDestroyView keeps the old
        // one in previousForm.
        eiForm = new EIForm();
        return view;
    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        // Values are copied by position, old item i into new item i; extra items on either side
        // are left alone. Example: 5 old and 3 new items copy only the first 3.
        if (previousForm != null && fixFormLifecycle()) {
            final ArrayList<EIGenericFormItem> oldItems = previousForm.getItems();
            final ArrayList<EIGenericFormItem> newItems = eiForm.getItems();
            for (int i = 0; i < oldItems.size() && i < newItems.size(); i++) {
                newItems.get(i).setValueFrom(oldItems.get(i));
            }
        }
        // Cleared either way, so the old items are neither held nor restored twice.
        previousForm = null;
        if (shouldDisplayKeyboardOnCreation()) {
            // Only the first user-editable item gets the input method.
            for (EIGenericFormItem item : eiForm.getItems()) {
                if (item.isUserEditable()) {
                    item.showInputMethod();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Saves each item's value before the views go away, then keeps the form for the next
        // onViewCreatedWithCache.
        if (eiForm != null && fixFormLifecycle()) {
            for (EIGenericFormItem item : eiForm.getItems()) {
                item.saveValue();
            }
            previousForm = eiForm;
        }
        super.onDestroyView();
    }

    public EIForm getEiForm() {
        return eiForm;
    }

    /**
     * Registers the item; its layout is appended to the form container unless it already has a
     * parent.
     */
    public <T extends EIGenericFormItem> T addEiFormItem(T item) {
        // Registered even without a layout or a container, so the item still takes part in
        // validation.
        eiForm.addItem(item);
        final View layout = item.getLayout();
        if (layout != null && layout.getParent() == null && formContainer != null) {
            formContainer.addView(layout);
        }
        return item;
    }

    /**
     * Inflates a layout for the form container without attaching it.
     */
    public View getViewRoot(int layoutId) {
        // Before the first main view exists, this falls back to an inflater from the resources
        // context.
        final LayoutInflater inflater = formInflater != null ? formInflater : LayoutInflater.from(getEIResourcesContext());
        // The container supplies layout params; attaching is left to addEiFormItem.
        return inflater.inflate(layoutId, formContainer, false);
    }

    public View getViewRootAndSetTitle(int layoutId, String title) {
        final View view = getViewRoot(layoutId);
        final TextView titleView = findTitle(view);
        if (titleView != null) {
            titleView.setText(title);
        }
        return view;
    }

    private static TextView findTitle(View view) {
        // title_TV is looked up first, then title. A match that is not a TextView counts as none.
        View title = view.findViewById(R.id.title_TV);
        if (title == null) {
            title = view.findViewById(R.id.title);
        }
        return title instanceof TextView ? (TextView) title : null;
    }

    public EITextInputFormItem addTextInput(int layoutId, String label, String hint) {
        return addTextInputItem(getTextInput(layoutId, label, hint, null));
    }

    /**
     * Builds a text input from a layout holding input_ET (and optionally title_TV, unit_TV)
     * without adding it to the form.
     */
    public EITextInputFormItem getTextInput(int layoutId, String label, String hint, String unit) {
        final View view = getViewRootAndSetTitle(layoutId, label);
        // The layout must hold input_ET, or setHint fails on null.
        final EditText input = (EditText) view.findViewById(R.id.input_ET);
        // A null hint clears any hint set in the layout.
        input.setHint(hint == null ? "" : hint);
        final View unitView = view.findViewById(R.id.unit_TV);
        // The unit view is made visible only when a unit is given; otherwise it keeps its layout
        // visibility.
        if (unit != null && unitView instanceof TextView) {
            ((TextView) unitView).setText(unit);
            unitView.setVisibility(View.VISIBLE);
        }
        return new EITextInputFormItem(input, findTitle(view), view);
    }

    public EITextInputFormItem addTextInputItem(EITextInputFormItem item) {
        return addEiFormItem(item);
    }

    /**
     * Adds a text: the layout's title_TV, or its root when it is a TextView.
     */
    public EITextViewFormItem addText(int layoutId, String text) {
        final View view = getViewRoot(layoutId);
        // Without a title view the root must itself be a TextView, or the cast fails.
        final TextView textView = findTitle(view) != null ? findTitle(view) : (TextView) view;
        textView.setText(text);
        return addTextItem(new EITextViewFormItem(textView, view));
    }

    public EITextViewFormItem addTextItem(EITextViewFormItem item) {
        return addEiFormItem(item);
    }

    public EICheckboxFormItem addCheckbox(int layoutId, String label, Boolean checked, int checkboxViewId) {
        final View view = getViewRoot(layoutId);
        final CheckBox checkBox = (CheckBox) view.findViewById(checkboxViewId);
        checkBox.setText(label);
        // A null checked value leaves the box unchecked.
        checkBox.setChecked(checked != null && checked);
        return addEiFormItem(new EICheckboxFormItem(checkBox, view));
    }

    /**
     * Adds a spinner (spid_technical_input of the layout) over the adapter's entries; the listener
     * also gets the first selection.
     */
    public <T> EISpinnerFormItem<T> addSpinner(int layoutId, String label, SpinnerAdapter adapter, EISpinnerFormItem.OnItemSelectedListener<T> listener) {
        final View view = getViewRootAndSetTitle(layoutId, label);
        // The layout must hold a Spinner with id spid_technical_input.
        final Spinner spinner = (Spinner) view.findViewById(R.id.spid_technical_input);
        spinner.setAdapter(adapter);
        final EISpinnerFormItem<T> item = new EISpinnerFormItem<>(spinner, findTitle(view), view);
        item.setOnItemSelectedListener(listener);
        return addEiFormItem(item);
    }

    /**
     * Adds the holder layout to the form with one button per non-null title. Validate runs
     * validateForm; cancel and modify go to buttonClicked.
     */
    public void addValidateModifyCancelButtons(int holderLayoutId, int buttonLayoutId, String validateTitle, String cancelTitle, String modifyTitle) {
        // The holder is attached straight to the form container and is not a form item, so the
        // buttons take no part in validation.
        final ViewGroup holder = (ViewGroup) getViewRoot(holderLayoutId);
        formContainer.addView(holder);
        // Button order is validate, cancel, modify when the style puts validate on the left;
        // otherwise cancel, modify, validate.
        final boolean validateOnLeft = EIStyle.getInstance(getEIResourcesContext()).isValidateButtonOnLeft();
        final Integer validateLayoutId = getValidateButtonLayoutId();
        if (validateOnLeft) {
            addButton(holder, validateLayoutId != null ? validateLayoutId : buttonLayoutId, validateTitle, EIButtonType.VALIDATE);
        }
        addButton(holder, buttonLayoutId, cancelTitle, EIButtonType.CANCEL);
        addButton(holder, buttonLayoutId, modifyTitle, EIButtonType.MODIFY);
        if (!validateOnLeft) {
            addButton(holder, validateLayoutId != null ? validateLayoutId : buttonLayoutId, validateTitle, EIButtonType.VALIDATE);
        }
    }

    private void addButton(ViewGroup holder, int layoutId, String title, final EIButtonType type) {
        // A null title means no button of that type.
        if (title == null) {
            return;
        }
        final Button button = (Button) LayoutInflater.from(holder.getContext()).inflate(layoutId, holder, false);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate never reaches buttonClicked.
                if (type == EIButtonType.VALIDATE) {
                    validateForm();
                } else {
                    buttonClicked(button, type);
                }
            }
        });
        holder.addView(button);
    }

    /**
     * Layout of the validate button; null uses the layout given for all buttons.
     */
    public Integer getValidateButtonLayoutId() {
        return null;
    }

    /**
     * Checks every item, hidden ones included.
     */
    public void validateForm() {
        final ArrayList<EIFormError> errors = new ArrayList<>();
        // Each item adds its own errors to the shared list. The form is valid only if the list is
        // still empty after all items.
        for (EIGenericFormItem item : eiForm.getItems()) {
            item.isValid(errors);
        }
        if (errors.isEmpty()) {
            formWasValidated();
        } else {
            formValidationFailed(errors);
        }
    }

    public void formWasValidated() {
    }

    /**
     * By default each failing item shows its error message and goes into its error state.
     */
    public void formValidationFailed(ArrayList<EIFormError> errors) {
        for (EIFormError error : errors) {
            error.getItem().setErrorMessage(error.getErrorMessage());
            error.getItem().setInError(true);
        }
    }

    public void buttonClicked(Button button, EIButtonType buttonType) {
    }

    /**
     * True to keep the form values when the view is recreated (values are restored by item
     * position).
     */
    protected boolean fixFormLifecycle() {
        return false;
    }

    protected boolean shouldDisplayKeyboardOnCreation() {
        return false;
    }

    /**
     * Starts the activity for the requester, which gets the result for this request code.
     */
    public void requestStartActivityForResult(Intent intent, int requestCode, EIRequestActivityForResultInterface requester) {
        // A later request with the same code replaces the earlier requester.
        activityRequesters.put(requestCode, requester);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final EIRequestActivityForResultInterface requester = activityRequesters.get(requestCode);
        if (requester != null) {
            // Removed before the call, so each request delivers one result. Codes not registered
            // here get only the superclass handling.
            activityRequesters.remove(requestCode);
            requester.onActivityResult(requestCode, resultCode, data);
        }
    }
}
