/*
 * Abstract form fragment base that builds material-styled text inputs, checkboxes, spinners and
 * button rows on top of SpidFormFragmentTemplate. It forwards view, error-layout and web-service
 * callbacks to a shared SMMFragCommonImpl helper. The text-input adders form a chain: convenience
 * methods fix an input type, icon or unit, then call addTextInput(label, hint, type). That method
 * inflates the material text-input layout through addTextInput(layoutId, ...) and getTextInput,
 * then applies the type to the returned item. getTextInput configures the views and wraps them in
 * an SMMTextInputFormItem; validateForm clears every item's error message before the parent
 * validation runs.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextInputFormItem.EIInputType;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.form.SMMSpinnerAdapter;
import com.ei.smm.form.item.SMMTextInputFormItem;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.List;

public abstract class SMMFormTemplate extends SpidFormFragmentTemplate {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper is called only after the parent has finished its own view setup.
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    /**
     * The dynamic-refresh callbacks and the visibility and error state hooks below are left empty,
     * so these events change nothing in this form's UI.
     */
    @Override
    public void onDynamicRefreshRunning() {

    }

    @Override
    public void onDynamicRefreshOver() {

    }

    @Override
    public void onDynamicRefreshError(View.OnClickListener listener) {

    }

    @Override
    public void updateVisibilityState(SpidItem spidItem, View view) {

    }

    @Override
    public void updateErrorState(SpidItem spidItem, View view) {

    }

    @Override
    public Integer getValidateButtonLayoutId() {
        // Forms use the accent variant of the validation button layout.
        return R.layout.common_formitem_button_validation_accent;
    }

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return commonFragImpl.willDisplayASpidView();
    }

    @Override
    public void onError(final WebServiceException ex, final WebService ws) {
        // For error, start and finish events, the shared helper is notified before the parent
        // template.
        commonFragImpl.onError(ex, ws);
        super.onError(ex, ws);
    }

    @Override
    public void onServiceStarted(final WebService ws) {
        commonFragImpl.onServiceStarted(ws);
        super.onServiceStarted(ws);
    }

    @Override
    public void onServiceFinished(final WebService ws) {
        commonFragImpl.onServiceFinished(ws);
        super.onServiceFinished(ws);
    }

    @Override
    protected void onValidateCancelButtonsRequested(SpidAction validateSpidAction, SpidAction cancelButtons) {

    }


    // region Adders (Spid Like methods)

    public EITextInputFormItem addTextInput(String labelContent) {
        // With a null hint, getTextInput uses the label as the TextInputLayout's floating hint.
        return addTextInput(labelContent, null,EIInputType.DEFAULT);
    }

    public EITextInputFormItem addTextInput(String labelContent, String hintContent) {
        return addTextInput(labelContent, hintContent, EIInputType.DEFAULT);
    }

    public EITextInputFormItem addAmountTextInput(String labelContent, String unitContent) {
        return addAmountTextInput(labelContent, null, unitContent);
    }

    public EITextInputFormItem addAmountTextInput(String labelContent, String hintContent, String unitContent) {
        // Amount inputs accept decimals; a unit such as a currency is shown beside the field in
        // unit_TV. Unlike getTextInput, an empty unit string here still makes unit_TV visible.
        EITextInputFormItem textInputFormItem = addTextInput(labelContent,hintContent,EIInputType.DECIMAL);
        if (unitContent != null){
            // Relies on the material text-input layout containing a view with id unit_TV.
            TextView unitTV = (TextView) textInputFormItem.getLayout().findViewById(R.id.unit_TV);
            unitTV.setVisibility(View.VISIBLE);
            unitTV.setText(unitContent);
        }
        return textInputFormItem;
    }

    public EITextInputFormItem addDecimalTextInput(String labelContent) {
        return addTextInput(labelContent, null,EIInputType.DECIMAL);

    }

    public EITextInputFormItem addNumericTextInput(String labelContent) {
        return addTextInput(labelContent, null,EIInputType.NUMERIC);
    }

    public EITextInputFormItem addMultiLineTextInput(String labelContent) {
        return addTextInput(labelContent,null,EIInputType.MULTILINE);
    }

    public EITextInputFormItem addEmail(String labelContent) {
        return addTextInput(labelContent, null,EIInputType.EMAIL);

    }

    public EITextInputFormItem addLogin(String labelContent) {
        // Login and password inputs also get a leading icon through the icon overload below.
        return addTextInput(labelContent, null, EIInputType.LOGIN, R.drawable.ic_person);
    }

    public EITextInputFormItem addPassword(String labelContent) {
        return addTextInput(labelContent, null, EIInputType.PASSWORD, R.drawable.ic_lock);
    }

    /**
     * The icon goes into picto_IV and is tinted with the textInputLayoutIconTint color, resolved
     * against getEIResourcesContext().
     */
    public EITextInputFormItem addTextInput(String labelContent, String hintContent, EIInputType type, int resIcon){
        EITextInputFormItem textInputFormItem = addTextInput(labelContent, hintContent, type);
        ImageView pictoIV = (ImageView) textInputFormItem.getLayout().findViewById(R.id.picto_IV);
        pictoIV.setImageResource(resIcon);
        pictoIV.setVisibility(View.VISIBLE);
        pictoIV.setColorFilter(ContextCompat.getColor(getEIResourcesContext(), R.color.textInputLayoutIconTint));
        return textInputFormItem;
    }

    public EITextInputFormItem addTextInput(String labelContent, String hintContent, EIInputType type) {
        // Every convenience adder above ends here, so all of them use material_formitem_textinput.
        EITextInputFormItem item = addTextInput(R.layout.material_formitem_textinput, labelContent, hintContent);
        item.applyType(type);
        return item;
    }

    @Override
    public EITextInputFormItem addTextInput(int layoutId, String labelContent, String hintContent) {
        // The unit is passed as null, so unit views are left untouched; addAmountTextInput sets
        // the unit afterwards.
        EITextInputFormItem item = getTextInput(layoutId, labelContent, hintContent, null);
        return addTextInputItem(item);
    }

    @Override
    public EITextInputFormItem getTextInput(int layoutId, String labelContent, String hintContent, String unitContent) {
        // Root view obtained for layoutId and the label; the child views below are looked up by id
        // inside it.
        View layoutFormItem = getViewRootAndSetTitle(layoutId, labelContent);
        final EditText inputET = (EditText) layoutFormItem.findViewById(R.id.input_ET);
        final TextView titleTV = (TextView) layoutFormItem.findViewById(R.id.title_TV);

        // A null unit leaves unit_TV as laid out, an empty unit also leaves it unchanged, and any
        // other text makes it visible with that text.
        if (unitContent != null){
            TextView unitTV = (TextView) layoutFormItem.findViewById(R.id.unit_TV);
            if (! "".equals(unitContent)){
                unitTV.setVisibility(View.VISIBLE);
                unitTV.setText(unitContent);
            }
        }

        final View textInputLayout = layoutFormItem.findViewById(R.id.input_TIL);
        // Material layouts contain input_TIL, and plain layouts fall back to the EditText hint and
        // an optional title. In the material case, hint animation is switched on only after
        // TEXT_INPUT_LAYOUT_ANIMATION_DELAY (500 ms) via a posted Runnable. The casts assume
        // input_TIL is a TextInputLayout.
        if (textInputLayout != null){
            // delays hint animation

            textInputLayout.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            ((TextInputLayout) textInputLayout).setHintAnimationEnabled(true);
                        }
                    },
                    TEXT_INPUT_LAYOUT_ANIMATION_DELAY
            );

            // With label "Name" and hint "Your name", hint_title shows "Name" and the layout hints
            // "Your name"; with no hint, "Name" itself becomes the floating hint.
            if (hintContent != null){
                final TextView hintTitleTV = (TextView) layoutFormItem.findViewById(R.id.hint_title);
                hintTitleTV.setVisibility(View.VISIBLE);
                hintTitleTV.setText(labelContent);
                ((TextInputLayout) textInputLayout).setHint(hintContent);
            } else {
                ((TextInputLayout) textInputLayout).setHint(labelContent);
            }
        } else {
            if (titleTV != null){
                titleTV.setText(labelContent);
            }
            // A null hint becomes an empty hint rather than keeping any hint from the layout.
            inputET.setHint(hintContent == null ? "" : hintContent);
        }
        // The wrapper binds the TextInputLayout's error display to the item's error state.
        return new SMMTextInputFormItem(inputET,titleTV, layoutFormItem);
    }

    public EICheckboxFormItem addCheckbox(String labelContent, Boolean checked){
        // The checkbox view inside the layout is found by id spid_technical_input.
        return addCheckbox(R.layout.material_formitem_checkbox,labelContent,checked, R.id.spid_technical_input);
    }

    public <T> EISpinnerFormItem<T> addSpinner(String labelContent, List<T> spinnerData, EISpinnerFormItem.OnItemSelectedListener<T> listener){
        // The raw data list is wrapped in an SMMSpinnerAdapter before the spinner is built.
        return addSpinner(R.layout.material_formitem_spinner, labelContent, new SMMSpinnerAdapter(spinnerData), listener );
    }

    @Override
    public void validateForm() {
        // Messages left from an earlier validation attempt are removed before super.validateForm()
        // evaluates the items again.
        for (EIGenericFormItem item : eiForm.getItems()){
            item.setErrorMessage(null);
        }
        super.validateForm();
    }

    public void addValidateCancelButtons(String titleValidateButton, String titleCancelButton){
        // Unlike getValidateButtonLayoutId, this row uses the non-accent validation button inside
        // the common button holder.
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, titleValidateButton, titleCancelButton, null);
    }

    /**
     * Created in the field initializer with this fragment, so it exists before any of the
     * lifecycle and service callbacks above can use it.
     */
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    public void addFloatingActionButton(int drawableID, SMMFragCommonImpl.FABListener listener){
        commonFragImpl.addFloatingActionButton(drawableID, listener);
    }

    // region Delay Management

    protected final long TEXT_INPUT_LAYOUT_ANIMATION_DELAY = 500;

    // endregion
}
