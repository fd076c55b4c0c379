package com.ei.spidengine.form;

import android.view.View;
import android.widget.SeekBar;

import com.ei.containers.Date;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manage the form dynamic loading.
 */
public class SpidFormDynamicLoading {

    /**
     * When true, every input update is logged.
     */
    private final boolean VERBOSE = true;

    /**
     * This is the base template fragment.
     */
    private SpidFormFragmentTemplate fragment;

    /**
     * The dynamic loading webservice.
     */
    private SpidWebservice refreshService = null;

    /**
     * The transmitted request
     */
    private DynamicRefreshRequest refreshRequest = null;

    /**
     * The refresh call rate
     */
    private static final long REFRESH_CALL_RATE = 3000;

    /**
     * Constructor.
     *
     * @param fragment the spid fragment template
     */
    public SpidFormDynamicLoading(SpidFormFragmentTemplate fragment) {
        this.fragment = fragment;
    }

    //##########
    // - MANAGE DYNAMIC LOADING
    //##########
    /**
     * When the user modifies one of these elements, a refresh should be launched.
     *
     * @param formItem the form item
     * @param input    the spid input
     */
    public void setUpDynamicLoading(EIGenericFormItem formItem, SpidInput input) {
        // Only inputs flagged as dynamic trigger a refresh when their value changes.
        if (input.isDynamicInput()) {
            formItem.addListener(new EIGenericFormItem.EIFormItemListener() {

                @Override
                public void onItemValueChanged(Object newObject) {
                    requestFormSubmission();
                }
            });
        }
    }

    /**
     * Refresh the form display with the received spid view.
     *
     * @param spidView the successfull spid View
     */
    public synchronized void refreshDisplay(SpidView spidView, SpidWebservice spidWebservice) {
        // Cleared first so that a submission fired next starts fresh rather than interrupting the
        // call that just finished.
        refreshService = null;

        // A change made while the last call was running was held in a pending timer. It is
        // submitted now instead of waiting out the delay.
        if (refreshRequest != null && !refreshRequest.hasRun) {
            refreshRequest.runImmediately();
        }

        //Allow the fragment to display stuff depending on the refresh status
        fragment.onDynamicRefreshOver();


        SpidFragmentCommon.processSpidView(fragment, spidView);

        if (spidView.getHeaderItem() != null) {
            findAndUpdateItem(spidView.getHeaderItem());
        }

        for (SpidSection section : spidView.getSections()) {
            if (section.getSectionHeaderItem() != null) {
                findAndUpdateItem(section.getSectionHeaderItem());
            }

            if (section.getItems() == null) {
                continue;
            }
            for (SpidItem sectionItem : section.getItems()) {
                findAndUpdateItem(sectionItem);
            }
        }

        if (spidView.getFooterItem() != null) {
            findAndUpdateItem(spidView.getFooterItem());
        }
    }

    /**
     * Search into the form views map for objects to update.
     *
     * @param itemToUpdate the item to update
     */
    private void findAndUpdateItem(SpidItem itemToUpdate) {
        // Every view whose item has the same uuid is updated, not just the first match. Items
        // without a uuid are never matched.
        for (View view : fragment.getFormViewsItemsMap().keySet()) {
            SpidItem formItem = fragment.getFormViewsItemsMap().get(view);
            if (itemToUpdate.getUuid() != null && itemToUpdate.getUuid().equals(formItem.getUuid())) {
                updateItem(itemToUpdate, formItem, view);
            }
        }
    }

    /**
     * Use the new input to update the form item.
     *
     * @param newItem  the new item
     * @param formItem the old item
     * @param view     the existing form view
     */
    private void updateItem(SpidItem newItem, SpidItem formItem, View view) {
        // The existing item is changed in place, so the views map keeps pointing at the same
        // object.
        formItem.updateValueFrom(newItem);
        SpidTemplateMapping.fillView(fragment, view, formItem);
        fragment.updateErrorState(formItem, view);
        fragment.updateVisibilityState(formItem, view);

        if (newItem.getInputs() != null) {
            updateInputs(formItem, newItem);
        }
    }

    /**
     * Update the item's inputs.
     *
     * @param formItem the old item
     * @param newItem  the new item
     */
    private void updateInputs(SpidItem formItem, SpidItem newItem) {
        if (formItem.getInputs() != null) {

            // Only inputs that also appear by name in the new item are touched. The others keep
            // their current value.
            for (SpidInput formInput : formItem.getInputs()) {

                boolean shouldUpdate = false;
                for (SpidInput input : newItem.getInputs()) {
                    if (input.getName().equals(formInput.getName())) {
                        shouldUpdate = true;
                    }
                }

                if (!shouldUpdate) {
                    continue;
                }

                String formInputName = formInput.getName();
                // Looked up by input name. This assumes the form registered a matching field
                // under that name.
                EIGenericFormItem fieldInput = fragment.getIdsFormItemsMap().get(formInputName);


                switch (formInput.getType()) {
                    case DATE:

                        if (formInput.getValue() != null && !fieldInput.getValue().equals(formInput.getValue())) {
                            if (VERBOSE) Log.d("Changes for " + formItem.getSpidDescription());
                            SpidDateChooserFormItem item = (SpidDateChooserFormItem) fieldInput;
                            Date date = Date.parse(formInput.getValue());
                            item.setDate(date);
                        } else {
                            if (VERBOSE) Log.v("No changes for " + formItem.getSpidDescription());
                        }
                        break;
                    case SLIDER:
                        EISeekBarFormItem seekbar = (EISeekBarFormItem) fieldInput;
                        SeekBar seekbarWidget = seekbar.getWidget();

                        //check if we need to change SeekBar's max/min/step values
                        int min = Integer.parseInt(formInput.getMin());
                        int max = Integer.parseInt(formInput.getMax());
                        int step = Integer.parseInt(formInput.getStep());
                        if (seekbar.getMaxSeekbarValue() != max
                                || seekbar.getMinSeekbarValue() != min
                                || seekbar.getStepSeekbarValue() != step) {
                            seekbar.resetMinMaxStep(min, max, step);
                        }

                        if (formInput.getValue() != null
                                && !fieldInput.getValue().equals(formInput.getValue())) {
                            if (VERBOSE) Log.d("Changes for " + formItem.getSpidDescription());
                            // Progress is offset from min. For example, min 10 and value 25 give
                            // progress 15.
                            int progress = Integer.parseInt(formInput.getValue()) - Integer.parseInt(formInput.getMin());
                            seekbarWidget.setProgress(progress);
                        } else {
                            if (VERBOSE) Log.v("No changes for " + formItem.getSpidDescription());
                        }
                        break;
                    case LISTPICKER:
                        fragment.updateSpinnerItem((SpidSpinnerFormItem) fieldInput, formInput);
                        break;
                    case CHECKBOX:
                        // Updated when either the checked value or the label text differs from the
                        // new input.
                        if ((formInput.getValue() != null
                                        && !fieldInput.getValue().equals(formInput.getValue().toString()))
                                ||
                                (formInput.getPlaceholder() != null &&
                                 !((EICheckboxFormItem) fieldInput).getWidget().getText().toString().equals(formInput.getPlaceholder()))) {
                            if (VERBOSE) Log.d("Changes for " + formItem.getSpidDescription());
                            EICheckboxFormItem checkbox = (EICheckboxFormItem) fieldInput;
                            if (formInput.getValue() != null) checkbox.getWidget().setChecked(Boolean.parseBoolean(formInput.getValue()));
                            if (formInput.getPlaceholder() != null) checkbox.getWidget().setText(formInput.getPlaceholder());
                        } else {
                            if (VERBOSE) Log.v("No changes for " + formItem.getSpidDescription());
                        }
                        break;
                    case HIDDEN:
                        SpidHiddenFormItem hiddenFormItem = (SpidHiddenFormItem) fieldInput;
                        // Hidden values are always overwritten, with no comparison.
                        hiddenFormItem.setHiddenValue(formInput.getValue());
                        break;
                    case NUMBER:
                    case PASSWORD:
                    case TEXT:
                        if (formInput.getValue() != null && !fieldInput.getValue().equals(formInput.getValue())) {
                            if (VERBOSE) Log.d("Changes for " + formItem.getSpidDescription());
                            ((EITextInputFormItem) fieldInput).getWidget().setText(formInput.getValue());
                        } else {
                            if (VERBOSE) Log.v("No changes for " + formItem.getSpidDescription());
                        }
                    // The text cases fall through to default, which only breaks.
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Request a form submission for a dynamic refresh.
     */
    private synchronized void requestFormSubmission() {

        //as soon as the user taps on an item that update the UI, update the screen status.
        fragment.onDynamicRefreshRunning();

        //If refreshService is null, we can directly call the submission
        if (refreshService == null) {
            // If no call is running, submit now. Otherwise, at most one delayed request is kept
            // pending.
            callFormSubmission();
        } else {

            //if we didn't have any request yet, or if the last one has been ran.
            if (refreshRequest == null || refreshRequest.hasRun) {
                // Further changes made while a request is pending reuse it, so a burst of edits
                // causes one call.
                refreshRequest = new DynamicRefreshRequest();
            }
        }
    }

    /**
     * Call the form submission for a dynamic loading.
     */
    private synchronized void callFormSubmission() {
        Log.e("Calling WS");
        if (fragment.getActivity() != null) {
            // The submission runs on the UI thread. If the fragment has no activity, the request
            // is dropped silently.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //If yet a service is running, cancel it
                    if (refreshService != null) {
                        // Only one refresh call is kept running; a newer submission replaces the
                        // older one.
                        refreshService.interrupt();
                    }

                    //call the submission again
                    refreshService = fragment.submitForm(true);
                }
            });
        }
    }

    /**
     * On the case the refresh webservice crashes, we need to warn the user.
     * @param webService the failing webservice
     */
    public void onError(WebService webService) {
        // Errors from other webservices are ignored here.
        if (webService != refreshService) {
            return;
        }
        refreshService = null;

        if (refreshRequest != null) {
            // A pending delayed refresh is dropped. The user retries through the listener passed
            // to the fragment.
            refreshRequest.cancel();
            refreshRequest = null;
        }
        fragment.onDynamicRefreshError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFormSubmission();
            }
        });
    }

    //#########
    // - DYNAMIC REFRESH REQUEST
    //#########
    /**
     * A dynamic refresh request is a timer: the form submission is called once the refresh call rate delay is over,
     * or immediately when asked to.
     */
    private class DynamicRefreshRequest {

        private TimerTask timerTask;

        private Timer timer;

        /**
         * Set when the task fires from the timer, so the next change creates a new request.
         */
        private boolean hasRun = false;

        private DynamicRefreshRequest() {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // When fired by the timer, nothing is sent if the fragment is no longer added,
                    // and hasRun stays false. The lock and the hasRun check keep the timer and
                    // runImmediately from both submitting; the timer's thread ends once it fired.
                    timer.cancel();
                    synchronized (SpidFormDynamicLoading.this) {
                        if (!hasRun && fragment.isAdded()) {
                            hasRun = true;
                            callFormSubmission();
                        }
                    }

                }
            };

            timer = new Timer();
            timer.schedule(timerTask, REFRESH_CALL_RATE);
        }

        public void runImmediately() {
            // Cancelling first keeps the timer from firing a second time. The task then runs on
            // the caller's thread.
            timer.cancel();
            timerTask.run();

        }

        public void cancel() {
            timer.cancel();
        }
    }
}
