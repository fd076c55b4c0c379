/*
 * Form page fragment that places validate and cancel controls, turns text inputs into
 * floating-hint fields, shows dynamic refresh progress or error, and reflects each item's error
 * and visibility state. When buttons are not configured for validation, the actions are stored
 * instead: cancel becomes the toolbar navigation icon and invalidating the options menu makes
 * onCreateOptionsMenu add the validate item. The three dynamic refresh callbacks each set a state
 * and then updateDynamicDisplayView maps it onto two views.
 */
package com.ei.smm.controls.fragments.spid;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.smm.R;
import com.ei.smm.configuration.ProjectConfiguration;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;

public class SMMFormFragment extends SMMFormTemplate {

    /**
     * IDLE hides both indicators, LOADING shows only the running view and ERROR shows only the
     * retry view.
     */
    public enum DynamicLoadingState {
        IDLE, LOADING, ERROR
    }

    private SpidAction validateAction;
    private SpidAction cancelAction;

    /**
     * Kept on the fragment so a callback that arrives with no view still records its state; it is
     * shown on the next update that finds a view.
     */
    private DynamicLoadingState dynamicLoadingState = DynamicLoadingState.IDLE;
    /**
     * Holds the listener from the last error callback; it is not cleared when the state returns to
     * IDLE, but the error view is hidden then.
     */
    private View.OnClickListener dynamicRetryListener = null;

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        SMMFragCommonImpl.addFirstSubHeaderMargin(getSpidView(), view);

        return view;
    }

    // ------------------------------------------
    // Validation / Cancel buttons MANAGEMENT
    // ------------------------------------------
    @Override
    protected void onValidateCancelButtonsRequested(SpidAction validateAction, SpidAction cancelAction) {
        // Button mode draws in-form buttons; a null action leaves its title null, and no modify
        // title is ever passed.
        if (ProjectConfiguration.useButtonsForValidation()) {
            String validateTitle = null, cancelTitle = null, modifyTitle = null;
            if (validateAction != null) {
                validateTitle = validateAction.getTitle();
            }
            if (cancelAction != null) {
                cancelTitle = cancelAction.getTitle();
            }
            addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, validateTitle, cancelTitle, modifyTitle);
        } else {
            // Toolbar mode stores the actions because both addCancelAction and onCreateOptionsMenu
            // read them later, not the parameters.
            this.validateAction = validateAction;
            this.cancelAction = cancelAction;

            // Without an activity the stored actions still apply later, through onAttach and the
            // options menu callback.
            if (getEIActivity() == null)
                return;

            // Request ActionBar for fragment
            addCancelAction();

            // Set the option menu
            getEIActivity().invalidateOptionsMenu();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The validate item only appears once an action has been stored, which happens in toolbar
        // mode only.
        if (validateAction != null) {
            inflater.inflate(R.menu.menu_validate, menu);

            MenuItem validateItem = menu.findItem(R.id.validate);
            validateItem.setTitle(validateAction.getTitle());
            // The local icon is resolved to a drawable id through ResourcesUtils before being set
            // on the item.
            validateItem.setIcon(ResourcesUtils.getDrawableId(getEIActivity(), validateAction.getLocalIcon()));
            validateItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    validateForm();
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-applies the stored cancel action on a later attach; on a first attach the action is
        // still null and nothing happens.
        addCancelAction();
    }

    /**
     * Uses getEIActivity without a null check, so callers must only run it while attached. The
     * navigation click follows the cancel link relative to this fragment.
     */
    private void addCancelAction() {
        if (cancelAction != null) {
            getEIActivity().getToolbar().setNavigationIcon(ResourcesUtils.getDrawableId(getEIActivity(), cancelAction.getLocalIcon()));
            getEIActivity().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpidUtils.handleLinkClick(cancelAction.getLink(), null, SMMFormFragment.this, v);
                }
            });
        }
    }


    @Override
    protected void customizeInput(SpidItem spidItem, SpidInput spidInput, View inputView, SpidInput.SpidInputType spidInputType, int spidInputCount, View spidItemView, int spidItemCount) {
        super.customizeInput(spidItem, spidInput, inputView, spidInputType, spidInputCount, spidItemView, spidItemCount);
        // Only single-line text kinds get the floating-hint treatment; other input types keep the
        // template's customization.
        switch (spidInput.getType()) {
            case PASSWORD:
            case TEXT:
            case NUMBER:
                // With a placeholder, the placeholder becomes the hint and the title stays;
                // without one, the title is hidden and its text becomes the hint.
                final boolean hasPlaceHolder = !TextUtils.isEmpty(spidInput.getPlaceholder());
                final TextInputLayout textInputLayout = (TextInputLayout) inputView.findViewById(R.id.input_TIL);
                final TextView title = (TextView) spidItemView.findViewById(R.id.title);


                // The hint animation is switched on only after 500 ms, so setting the first hint
                // below does not animate. The task runs on the UI thread.
                textInputLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textInputLayout.setHintAnimationEnabled(true);
                    }
                }, TEXT_INPUT_LAYOUT_ANIMATION_DELAY);


                if (!hasPlaceHolder) {

                    title.setVisibility(View.GONE);

                    // Keeps the hint in step if the title text is set after this point, and hides
                    // the title again each time.
                    title.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            textInputLayout.setHint(s);
                            title.setVisibility(View.GONE);
                        }
                    });
                }

                // Sets the first hint, before the delayed animation switch has run.
                textInputLayout.setHint(hasPlaceHolder ? spidInput.getPlaceholder() : title.getText());


                break;
            default:
                break;
        }
    }

    // ------------------------------------------
    // Dynamic refresh MANAGEMENT
    // ------------------------------------------

    @Override
    public void onDynamicRefreshOver() {
        dynamicLoadingState = DynamicLoadingState.IDLE;
        updateDynamicDisplayView();
    }

    @Override
    public void onDynamicRefreshRunning() {
        dynamicLoadingState = DynamicLoadingState.LOADING;
        updateDynamicDisplayView();
    }

    @Override
    public void onDynamicRefreshError(View.OnClickListener retryListener) {
        dynamicLoadingState = DynamicLoadingState.ERROR;
        // Stored before the update so the error view gets this retry listener.
        dynamicRetryListener = retryListener;
        updateDynamicDisplayView();
    }

    private void updateDynamicDisplayView() {
        // Views can only be changed while the fragment has a view; the recorded state is kept
        // until then.
        if (getView() == null)
            return;

        int error = View.GONE;
        int running = View.GONE;
        switch (dynamicLoadingState) {
            case IDLE:
                error = View.GONE;
                running = View.GONE;
                break;
            case ERROR:
                error = View.VISIBLE;
                running = View.GONE;
                break;
            case LOADING:
                error = View.GONE;
                running = View.VISIBLE;
                break;
        }

        View errorView = getView().findViewById(R.id.dynamic_loading_error);
        // Attached on every update, including while hidden, so the error view always holds the
        // latest retry listener.
        errorView.setOnClickListener(dynamicRetryListener);
        errorView.setVisibility(error);

        View loadingView = getView().findViewById(R.id.dynamic_loading_running);
        loadingView.setVisibility(running);

    }

    // ------------------------------------------
    // Input state MANAGEMENT
    // ------------------------------------------

    @Override
    public void updateErrorState(SpidItem spidItem, View spidItemView) {
        // An item with exactly one text, number or password input shows its error in the input's
        // TextInputLayout; any other item, such as one with two inputs, uses its separate error
        // TextView.
        if (spidItemView != null) {

            boolean errorContainerAlternate = false;
            if (spidItem.getInputs() != null && spidItem.getInputs().size() == 1) {
                SpidInput spidInput = spidItem.getInputs().get(0);
                switch (spidInput.getType()) {
                    case NUMBER:
                    case PASSWORD:
                    case TEXT:
                        TextInputLayout textInputLayout = (TextInputLayout) spidItemView.findViewById(R.id.input_TIL);


                        textInputLayout.setError(spidItem.getError());
                        // An empty or null error disables the error slot, so the field takes back
                        // that space.
                        textInputLayout.setErrorEnabled(!TextUtils.isEmpty(spidItem.getError()));
                        errorContainerAlternate = true;
                        break;
                }
            }

            if (!errorContainerAlternate) {
                View error = spidItemView.findViewById(R.id.error);
                // The instanceof test also rejects a missing error view, so items without one are
                // skipped.
                if (error != null && error instanceof TextView) {
                    if (!TextUtils.isEmpty(spidItem.getError())) {
                        ((TextView) error).setText(spidItem.getError());
                        error.setVisibility(View.VISIBLE);
                    } else {
                        error.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void updateVisibilityState(SpidItem spidItem, View spidItemView) {
        if (spidItemView != null) {
            // Any state other than VISIBLE maps to GONE, so hidden items take no layout space.
            spidItemView.setVisibility(spidItem.getVisibility() == SpidItem.SpidVisibility.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

}
