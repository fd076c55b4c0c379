package com.ei.controls.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.annotations.Save;
import com.ei.cache.EICache;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Set;

/**
 * This common class implements the common methods between {@link EIFragment} and {@link EIActivity}.
 */
public class EICommonImpl implements EICommonInterface, EIPrivateDialogListener, ObserverService.ObserverInterface {
    /* TAG for saving states log. */
    private static final String TAG = "LISA_SAVE";
    /* Fragment link with this implementation. */
    private Fragment fragment = null;
    /* Activity link with this implementation. */
    private Activity activity = null;
    /* Main webservice. */
    private WebService mainWebService;
    /* Other webservices. */
    private final ArrayList<WebService> webServices = new ArrayList<>();
    /* Boolean to indicate if the loading dialog has to be handled automatically. */
    private boolean shouldHandleLoadingDialog = false;
    /* Boolean to indicate if error messages of the main webservice have to be handled. */
    private boolean shouldHandleErrorMessages = false;
    /* Boolean to indicate if the UI should be fully blocked while watching for the main webservice.*/
    private boolean shouldBlockUI = false;
    /* Boolean to indicate if the activity should do a back if an error occurs when watching main webservice.. */
    private boolean shouldDoBackOnError = false;
    /* Boolean true if we should not reload the EIActivity view on error (useful when we instantiate a new empty EI Activity container for the only purpose of doing a WS call)*/
    private boolean ignoreReloadView = false;
    /* Main loading dialog. */
    private EIDialog defaultLoadingDialog;
    /* Main loading webservice. */
    private WebService loadingWebService;
    /* Main dialog (loading or default dialog). */
    private EIDialog dialogFragment;
    /* Next dialog to display. */
    private EIDialog nextDialogFragment;
    /* Main error dialog. */
    private EIInfoDialog defaultInfoDialog;
    /* Boolean that indicates if the last dialog shown has been actually shown on view. */
    private boolean hasDisplayedLastDialog = true;
    /* Boolean that indicates if we should hide the displayed dialog on resume. */
    private boolean hideDialogOnResume = false;
    /* Boolean that indicates if we should show the dialog on resume. */
    private boolean showDialogOnResume = false;
    /* Dialog to display on resume. */
    private EIDialog dialogToDisplayOnResume = null;

    /**
     * Set just before a loading dialog is dismissed by this class, so the next dismiss callback
     * does not interrupt the loading webservice. dialogWasDismissed reads it once and clears it.
     */
    private boolean ignoreNextLoadingDismissCallback = false;

    /* True from showing the main error dialog until it is dismissed; guarded by that dialog. */
    private boolean errorDialogShowing = false;

    /**
     * Constructor by fragment.
     *
     * @param fragment Link with the fragment.
     */
    public EICommonImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Constructor by activity.
     *
     * @param activity Link with the activity.
     */
    public EICommonImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return EIActivity link
     */
    public EIActivity getEIActivity() {
        // The cast assumes the hosting activity is an EIActivity. It returns null when a fragment
        // is not attached.
        return fragment != null ? (EIActivity) fragment.getActivity() : (EIActivity) activity;
    }

    /**
     * Cancel current main call and start a new main call to the given webservice.
     *
     * @param mainWebService Main webservice to call.
     */
    @Override
    public void callMainWebService(WebService mainWebService) {
        //Interrupt previous main call if necessary.
        if (this.mainWebService != null) {
            // Only one main call runs at a time, so the earlier call is interrupted before it is
            // replaced.
            this.mainWebService.interrupt();
        }
        //Set given webservice to mainWebService.
        this.mainWebService = mainWebService;
        //Start the main webservice.
        startWebService(mainWebService);
    }

    /**
     * Handle the given flags, then start a new main call to the given webservice.
     *
     * @param mainWebService Main webservice to call.
     * @param wsOptions      {@link WebServiceCallPolicy} options.
     */
    @Override
    public void callMainWebService(WebService mainWebService, int wsOptions) {
        // The flags are applied first, so the loading dialog and UI blocking are in place before
        // the webservice starts. A call that the flags cancel, because a webservice of the same
        // class already blocks the UI, is not started.
        boolean blockedBySameClass = EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(mainWebService.getClass());
        handleMainWSFlags(mainWebService, wsOptions);
        if (!blockedBySameClass) {
            callMainWebService(mainWebService);
        }
    }

    /**
     * Handle flags given to a webservice.
     *
     * @param wService  Given webservice (main or other).
     * @param wsOptions {@link WebServiceCallPolicy} options.
     */
    @Override
    public void handleMainWSFlags(WebService wService, int wsOptions) {
        //Handle loading dialog flag
        shouldHandleLoadingDialog = WebServiceCallPolicy.handleLoading(wsOptions);
        //Handle error message flag
        shouldHandleErrorMessages = WebServiceCallPolicy.handleErrors(wsOptions);
        // The previous blocking state is kept so the UI is freed only when a blocking call is
        // followed by a non-blocking one.
        boolean wasBlockingUI = shouldBlockUI;
        shouldBlockUI = WebServiceCallPolicy.blockUI(wsOptions);
        // If the UI is already blocked by a webservice of the same class, this returns before the
        // back-on-error flag, the reload flag and the loading dialog are set up.
        if (EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(wService.getClass())) {
            Log.w("Call to ws : " + wService + " cancelled. UI blocked by previous call of same class.");
            return;
        }
        if (shouldBlockUI) {
            EIApplication.blockUI(wService, getEIActivity());
        } else if (wasBlockingUI) {
            EIApplication.freeUI(getEIActivity());
        }
        //Handle back on error flag
        shouldDoBackOnError = WebServiceCallPolicy.doBackOnError(wsOptions);
        //Handle ignore reload flag.
        ignoreReloadView = WebServiceCallPolicy.ignoreReloadView(wsOptions);

        //If previous flags configure an automatic display of the loading dialog do it.
        if (shouldHandleLoadingDialog) {
            //Set loading webservice.
            loadingWebService = wService;
            //Display loading dialog.
            defaultLoadingDialog = getEIActivity().getDefaultLoadingDialog();
            if (defaultLoadingDialog != null) {
                // A loading dialog that blocks the UI cannot be dismissed by the user, so the
                // webservice cannot be interrupted from the dialog.
                defaultLoadingDialog.setDialogDismissable(!shouldBlockUI);
                ((EILoadingDialog) defaultLoadingDialog).setLoadingWebservice(loadingWebService);
                //Set dialog listener to handle dialog dismissed to interrupt loading webservice
                defaultLoadingDialog.setPrivateDialogListener(this);
                //Show loading dialog
                showDialog(defaultLoadingDialog);
            } else {
                Log.e("Unable to display loading dialog because (maybe) getDefaultLoadingDialog() has not been overriden.");
            }
        }
    }

    /**
     * @return True if error messages of the main webservice have to be handled.
     */
    public boolean isShouldHandleErrorMessages() {
        return shouldHandleErrorMessages;
    }

    /**
     * Launch a refresh to the given webservices.
     *
     * @param webService Webservice to call.
     */
    @Override
    public void callWebService(WebService webService) {
        // Other webservices are always started with the reload view ignored, whatever the
        // main-call flag says.
        webServices.add(webService);
        startWebService(webService, true);
    }

    /**
     * @return Other webservices
     */
    @Override
    public ArrayList<WebService> getWebServices() {
        return webServices;
    }

    /**
     * @return Main webservice.
     */
    @Override
    synchronized public WebService getMainWebService() {
        return mainWebService;
    }

    /**
     * Start the webservice
     *
     * @param wService Webservice to start.
     */
    private void startWebService(WebService wService) {
        startWebService(wService, ignoreReloadView);
    }

    /**
     * Start the webservice
     *
     * @param wService Webservice to start.
     */
    private void startWebService(WebService wService, boolean ignoreReloadView) {
        //Check if authentication is needed to start the current webservice
        if (wService.needsAuthentication()) {
            // An unauthenticated call is never started: its listener gets a SessionException, then
            // the end of the service, which releases the loading dialog and the UI block. A cleaned
            // preferences object counts as unauthenticated.
            try {
                //Check if user is authenticated
                if (!getEIActivity().getPreferences().isAuthenticated()) {
                    //Send error to webservice listener
                    if (wService.getWsListener() != null) {
                        wService.getWsListener().onError(new SessionException(), wService);
                        wService.getWsListener().onServiceFinished(wService);
                    }
                    //Cancel webservice if needed.
                    return;
                }
            } catch (NullPreferencesException ex) {
                // The preferences object has been cleaned before the webservice call.
                Log.d("Preferences object has been cleaned.");
                if (wService.getWsListener() != null) {
                    wService.getWsListener().onError(new SessionException(), wService);
                    wService.getWsListener().onServiceFinished(wService);
                }
                //Cancel webservice if needed.
                return;
            }

        }
        //Start webservice
        wService.start(ignoreReloadView);
    }

    /**
     * Method to be called in order to use integration with EILib
     */
    public void onResume() {
        //Hide the dialog if necessary.
        if (hideDialogOnResume) {
            // The previous dialog is hidden before the deferred one is shown, so the two are never
            // both up.
            hideMainAndLoadingDialogs();
        }
        //Show dialog if necessary
        if (showDialogOnResume) {
            showDialog(dialogToDisplayOnResume);
        }
    }

    /**
     * Method used to display the loading dialog or the default dialog fragment.
     */
    synchronized private void showDialog(EIDialog dialog) {
        // Show now if the last dialog is already attached to its window, or if there is no current
        // dialog, or if it is visible. Otherwise queue it; only the latest queued dialog is kept,
        // and dialogViewWasAttachedToWindow shows it later.
        if (hasDisplayedLastDialog || dialogFragment == null || dialogFragment.isVisible()) {
            Log.d("Showing dialog " + dialog);
            nextDialogFragment = null;
            showDialogImmediately(dialog);
        } else {
            Log.d("Storing dialog " + dialog);
            nextDialogFragment = dialog;
        }
    }

    /**
     * Display a dialog immediatly
     *
     * @param dialog dialog to be displayed
     */
    synchronized private void showDialogImmediately(EIDialog dialog) {
        // While the activity is not resumed, a fragment transaction cannot be used, so the dialog
        // waits for onResume. Only the last dialog asked for in that state is kept.
        if (getEIActivity() == null || !getEIActivity().isResumedEI()) {
            dialogToDisplayOnResume = dialog;
            showDialogOnResume = true;
            Log.d("Will show dialog " + dialogToDisplayOnResume + " on resume");
        } else {
            dialog.setPrivateDialogListener(this);
            showDialogOnResume = false;
            //The dialog has not been attached to the window yet.
            hasDisplayedLastDialog = false;
            //Store fragment locally.
            Fragment fragment = this.fragment != null ? this.fragment : getEIActivity().getCurrentDisplayedFragment();
            //Check that the fragment is valid.
            if ((fragment != null && getEIActivity().getSupportFragmentManager() != null) || fragment == null) {
                //Show dialog fragment.
                Log.d("Begin show dialog " + dialog);
                // The transaction is begun before the previous dialog is hidden, and it is
                // committed through show().
                FragmentTransaction fragmentTrans = getEIActivity().getSupportFragmentManager().beginTransaction();
                //Hide previous dialog
                hideMainAndLoadingDialogs();
                Log.d("Finish hiding dialog for  " + dialog);
                dialogFragment = dialog;
                try {
                    // If showing through the activity's manager throws, the dialog is shown again
                    // through the fragment's activity manager, with true as the last argument.
                    // When there is no fragment, the exception is logged, nothing is shown and the
                    // next dialog does not wait for this one.
                    dialogFragment.show(fragmentTrans, null, false);
                } catch (Exception ex) {
                    //Looks like something went wrong, try to display the dialog on the parent.
                    if (fragment != null) {
                        fragmentTrans = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                        dialogFragment.show(fragmentTrans, null, true);
                    } else {
                        Log.e(ex);
                        hasDisplayedLastDialog = true;
                    }
                }
            }
        }
    }

    /**
     * Display a dialog fragment on top of the current fragment.
     *
     * @param dialog Dialog to display.
     * @return Displayed dialog.
     */
    @Override
    public EIDialog showCustomDialog(EIDialog dialog) {
        showDialog(dialog);
        return dialog;
    }

    /**
     * Display a loading dialog with any given message.
     *
     * @param dialogLayout  Loading dialog layout.
     * @param message       Loading dialog message.
     * @return Displayed dialog.
     */
    @Override
    public EILoadingDialog showLoadingDialog(int dialogLayout, String message) {
        EILoadingDialog loadingDialog = EILoadingDialog.newInstance(message, dialogLayout);
        showDialog(loadingDialog);
        return loadingDialog;
    }

    @Override
    public EILoadingDialog showDefaultLoadingDialog(String message) {
        EILoadingDialog dialog = getEIActivity().getDefaultLoadingDialog();
        dialog.setTitle(message);
        showDialog(dialog);
        return dialog;
    }

    /**
     * Display an info dialog with any given message.
     *
     * @param dialogLayout    Info dialog layout.
     * @param title           Info dialog title.
     * @param content         Info dialog content.
     * @param buttonContent   Info dialog OK button content.
     * @return Displayed dialog.
     */
    @Override
    public EIInfoDialog showInfoDialog(int dialogLayout, String title, String content, String buttonContent) {
        EIInfoDialog infoDialog = EIInfoDialog.newInstance(title, content, buttonContent, dialogLayout);
        showDialog(infoDialog);
        return infoDialog;
    }

    /**
     * Display the default Info dialog given by the user with the {@link EIActivity#getDefaultInfoDialog()} method.
     *
     * @param message info message.
     * @return Displayed dialog.
     */
    @Override
    public EIInfoDialog showDefaultInfoDialog(String message) {
        EIInfoDialog infoDialog = getEIActivity().getDefaultInfoDialog();
        infoDialog.setMessage(message);
        showDialog(infoDialog);
        return infoDialog;
    }

    /**
     * Display the default Error dialog given by the user with the {@link EIActivity#getDefaultErrorDialog()} method.
     *
     * @param message error message.
     * @return Displayed dialog.
     */
    @Override
    public EIInfoDialog showDefaultErrorDialog(String message) {
        EIInfoDialog infoDialog = getEIActivity().getDefaultErrorDialog();
        infoDialog.setMessage(message);
        showDialog(infoDialog);
        return infoDialog;
    }

    /**
     * Display an default date picker dialog.
     *
     * @param value         Birthdate to show.
     * @param validateText  OK button content.
     * @param cancelText    Cancel button content.
     * @return Displayed dialog.
     */
    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date value, String validateText, String cancelText, int dialogLayout, EIValidateDialogListener listener) {
        EIDatePickerDialog datePickerDialog = EIDatePickerDialog.newInstance(value, null, validateText, cancelText, dialogLayout, listener, EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
        showDialog(datePickerDialog);
        return datePickerDialog;
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date value, String titleDateFormat, String validateText,  String cancelText, int dialogLayout, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields) {
        EIDatePickerDialog datePickerDialog = EIDatePickerDialog.newInstance(value, titleDateFormat, validateText, cancelText, dialogLayout, listener, fields);
        showDialog(datePickerDialog);
        return datePickerDialog;
    }

    /**
     * Display an default time picker dialog.
     *
     * @param hour    hour to show.
     * @param minute  minute to show
     * @param validateText OK button content.
     * @param cancelText   Cancel button content.
     * @return Displayed dialog.
     */
    public EITimePickerDialog showDefaultTimePickerDialog(int hour, int minute, String validateText, String cancelText, int dialogLayout, EIValidateDialogListener listener) {
        EITimePickerDialog dialog = EITimePickerDialog.newInstance(hour, minute, validateText, cancelText, dialogLayout, listener);
        showDialog(dialog);
        return dialog;
    }

    /**
     * Display an info dialog and then, kill the activity when the dialog is dismissed.
     *
     * @param dialogLayout    Info dialog layout.
     * @param title           Info dialog title.
     * @param content         Info dialog content.
     * @param buttonContent   Info dialog OK button content.
     */
    @Override
    public void showInfoDialogAndKillMe(int dialogLayout, String title, String content, String buttonContent) {
        //Display an info dialog.
        EIInfoDialog dialog = showInfoDialog(dialogLayout, title, content, buttonContent);
        //Set interface implementation to a specific handling.
        dialog.setPrivateDialogListener(new EIPrivateDialogListener() {
            // This replaces the listener that showDialogImmediately set. Forwarding the attach
            // callback keeps the queue of pending dialogs moving.
            @Override
            public void dialogWasDismissed(EIDialog dialog) {
                //Kill the activity.
                if (getEIActivity() != null) {
                    getEIActivity().popToLastBackStack();
                }
            }

            @Override
            public void dialogViewWasAttachedToWindow(EIDialog dialog) {
                EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
            }
        });
    }

    /**
     * Display the default Info dialog given by the user and then, kill the activity when the dialog is dismissed.
     *
     * @param message info message.
     */
    @Override
    public void showDefaultInfoDialogAndKillMe(String message) {
        //Display an info dialog.
        EIInfoDialog dialog = showDefaultInfoDialog(message);
        //Set interface implementation to a specific handling.
        dialog.setPrivateDialogListener(new EIPrivateDialogListener() {
            // This replaces the listener that showDialogImmediately set. Forwarding the attach
            // callback keeps the queue of pending dialogs moving.
            @Override
            public void dialogWasDismissed(EIDialog dialog) {
                //Kill the activity.
                if (getEIActivity() != null) {
                    getEIActivity().popToLastBackStack();
                }
            }

            @Override
            public void dialogViewWasAttachedToWindow(EIDialog dialog) {
                EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
            }
        });
    }

    /**
     * Display the default Info dialog and then, go to home activity.
     *
     * @param message info message.
     */
    @Override
    public void showDefaultInfoDialogAndGoHome(String message) {
        //Display an info dialog.
        EIInfoDialog dialog = showDefaultInfoDialog(message);
        //Set interface implementation to a specific handling.
        dialog.setPrivateDialogListener(new EIPrivateDialogListener() {
            // This replaces the listener that showDialogImmediately set. Forwarding the attach
            // callback keeps the queue of pending dialogs moving.
            @Override
            public void dialogWasDismissed(EIDialog dialog) {
                //Start home activity.
                if (getEIActivity() != null) {
                    getEIActivity().startActivity(getEIActivity().getHomeIntent());
                }
            }

            @Override
            public void dialogViewWasAttachedToWindow(EIDialog dialog) {
                EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
            }
        });
    }

    /**
     * Display Validate dialog, composed of two buttons OK and Cancel.
     *
     * @param dialogLayout    Validate dialog layout.
     * @param title           Validate dialog title.
     * @param message         Message
     * @param validateText    Text for OK button.
     * @param cancelText      Text for Cancel button.
     * @param dialogListener  Interface that implements the different actions to do when user clicks on OK or Cancel.
     *
     * @return the Validate dialog
     */
    @Override
    public EIValidateDialog showValidateDialog(int dialogLayout, String title, String message, String validateText, String cancelText, EIValidateDialogListener dialogListener) {
        EIValidateDialog dialog = EIValidateDialog.newInstance(title, message, validateText, cancelText, dialogLayout, dialogListener);
        showDialog(dialog);
        return dialog;
    }

    /**
     * Display Validate dialog, composed of two buttons OK and Cancel.
     *
     * @param message        Message
     * @param dialogListener Interface that implements the different actions to do when user clicks on OK or Cancel.
     *
     * @return the Validate dialog
     */
    @Override
    public EIValidateDialog showDefaultValidateDialog(String message, EIValidateDialogListener dialogListener) {
        EIValidateDialog defaultDialog = getEIActivity().getDefaultValidateDialog();
        defaultDialog.setMessage(message);
        defaultDialog.setDialogListener(dialogListener);
        showDialog(defaultDialog);
        return defaultDialog;
    }

    /**
     * Display List dialog.
     *
     * @param dialogLayout    List dialog layout.
     * @param title           List dialog title.
     * @param message         Message
     * @param listItems       List items
     * @param dialogListener  Interface that implements the different actions to do when user clicks on list item.
     *
     * @return the List dialog
     */
    @Override
    public EIListDialog showListDialog(int dialogLayout, String title, String message, ArrayList<RecyclerItem> listItems, EIListDialogListener dialogListener) {
        EIListDialog dialog = EIListDialog.newInstance(title, message, listItems, dialogLayout, dialogListener);
        showDialog(dialog);
        return dialog;
    }

    /**
     * Display Default List dialog.
     *
     * @param title          List dialog title.
     * @param message        Message
     * @param listItems      List items
     * @param dialogListener Interface that implements the different actions to do when user clicks on list item.
     *
     * @return the Default List dialog
     */
    @Override
    public EIListDialog showDefaultListDialog(String title, String message, ArrayList<RecyclerItem> listItems, EIListDialogListener dialogListener) {
        EIListDialog listDialog = getEIActivity().getDefaultListDialog();
        listDialog.setTitle(title);
        listDialog.setMessage(message);
        listDialog.setDialogListener(dialogListener);
        listDialog.setListItems(listItems);
        showDialog(listDialog);
        return listDialog;
    }

    /**
     * Hide the current dialog if it should be dismissed by the next dialog and is visible.
     * If the activity is not resumed, the dialog will be hidden on resume.
     */
    @Override
    synchronized public void hideMainAndLoadingDialogs() {
        // A dialog that is dismissed while the activity is paused cannot go through the fragment
        // manager, so the hide is deferred to onResume.
        if (getEIActivity() != null && getEIActivity().isResumedEI()) {
            hideDialogOnResume = false;
            //If the dialog is loading, dismiss it.
            if ((dialogFragment != null) && dialogFragment.isShouldBeDismissedByNextDialog() && dialogFragment.isVisible()) {
                //If the loading dialog is not null, dismiss it.
                EIDialog dialog = dialogFragment;
                // The reference is cleared before dismiss(), so callbacks fired during the
                // dismissal already see no current dialog.
                dialogFragment = null;
                Log.w("Hiding " + dialog);
                if (dialog instanceof EILoadingDialog) {
                    // This marks the dismissal as coming from code, so the loading webservice
                    // keeps running.
                    ignoreNextLoadingDismissCallback = true;
                }
                // Dismissal is enabled again first, because UI-blocking dialogs are made
                // non-dismissable.
                dialog.setDialogDismissable(true);
                dialog.dismiss();
            }
        } else {
            hideDialogOnResume = true;
        }
    }

    @Override
    synchronized public void forceHideMainAndLoadingDialogs() {
        // Unlike hideMainAndLoadingDialogs, this dismisses the current dialog even if it should
        // not be dismissed by the next dialog or is not visible.
        if (getEIActivity() != null && getEIActivity().isResumedEI()) {
            hideDialogOnResume = false;
            //If the dialog is loading, dismiss it.
            if (dialogFragment != null) {
                //If the loading dialog is not null, dismiss it.
                EIDialog dialog = dialogFragment;
                dialogFragment = null;
                Log.w("Hiding " + dialog);
                if (dialog instanceof EILoadingDialog) {
                    ignoreNextLoadingDismissCallback = true;
                }
                dialog.setDialogDismissable(true);
                dialog.dismiss();
            }
        } else {
            hideDialogOnResume = true;
        }
    }

    /**
     * Wait for error dialog to be dismissed.
     */
    @Override
    public void waitForErrorDialogDismissed() {
        // This blocks the calling thread until dialogWasDismissed marks the same dialog dismissed
        // and wakes every waiting thread. In this class it is only called from background threads.
        // It returns at once if the error dialog was never resolved, is not added or is dismissed.
        if (defaultInfoDialog != null && defaultInfoDialog.isAdded()) {
            synchronized (defaultInfoDialog) {
                try {
                    while (errorDialogShowing) {
                        defaultInfoDialog.wait();
                    }
                } catch (InterruptedException ex) {
                    Log.w("Thread waiting for the info dialog to close was interrupted.");
                }
            }
        }
    }

    /**
     * Interface implementation : called when a private dialog is dismissed.
     */

    @Override
    public void dialogWasDismissed(EIDialog dialog) {
        // The UI is freed on every dismissal of a dialog that uses this listener, not only loading
        // dialogs.
        EIApplication.freeUI(getEIActivity());
        Log.w("Was dismissed " + dialog);
        if (shouldHandleLoadingDialog && (dialog instanceof EILoadingDialog)) {
            if (ignoreNextLoadingDismissCallback) {
                ignoreNextLoadingDismissCallback = false;
                Log.w("Loading dialog dismissed programmatically, will not interrupt webservice. ");
            } else if (loadingWebService != null && loadingWebService == ((EILoadingDialog) dialog).getLoadingWebservice()) {
                Log.e("dismissed and interrupted");
                loadingWebService.interrupt();
                loadingWebService = null;
            }
        } else if (dialog == defaultInfoDialog) {
            synchronized (defaultInfoDialog) {
                // This wakes every thread blocked in waitForErrorDialogDismissed.
                errorDialogShowing = false;
                defaultInfoDialog.notifyAll();
            }
        }
    }

    @Override
    public void dialogViewWasAttachedToWindow(EIDialog dialog) {
        // An attached dialog releases the queue by showing the dialog that was stored while it was
        // pending.
        hasDisplayedLastDialog = true;
        if (nextDialogFragment != null) {
            showDialog(nextDialogFragment);
        }
    }

    /**
     * Interface implementation : Notify an exception from a webservice.
     *
     * @param e          Exception send by the webservice.
     * @param webService Source webservice.
     */
    @Override
    public void onError(WebServiceException e, final WebService webService) {
        if (e instanceof SessionException) {
            // The disconnect must wait for the error dialog, and waiting blocks, so it runs on a
            // new thread and then goes back to the UI thread.
            new Thread(new Runnable() {
                /**
                 * Catch un authorize webservice error and disconnect the user.
                 */
                @Override
                public void run() {
                    waitForErrorDialogDismissed();
                    final EIActivity eiAct = getEIActivity();
                    if (eiAct != null) {
                        eiAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Log the disconnect.
                                Log.d("WebService " + webService.getClass().getName() + " throw SessionException, we disconnect the user.");
                                eiAct.disconnect();
                            }
                        });
                    }
                }
            }).start();
        } else if (webService == mainWebService && shouldHandleErrorMessages) {
            //Retrieve the error dialog if it has not been retrieved yet.
            if (defaultInfoDialog == null) {
                // The error dialog is resolved once and reused, so its identity is the same one
                // that dialogWasDismissed compares with.
                if (fragment != null && fragment.getActivity() != null) {
                    defaultInfoDialog = ((EIActivity) fragment.getActivity()).getDefaultErrorDialog();
                } else if (activity != null) {
                    defaultInfoDialog = ((EIActivity) activity).getDefaultErrorDialog();
                }
            }
            if (defaultInfoDialog != null && getEIActivity() != null) {
                //Set error message.
                defaultInfoDialog.setMessage(getEIActivity().getErrorMessageForException(e));
                //Set dialog listener, to be notified when the dialog is dismissed.
                defaultInfoDialog.setPrivateDialogListener(this);
                synchronized (defaultInfoDialog) {
                    errorDialogShowing = true;
                }
                //Show info (error) dialog.
                showDialog(defaultInfoDialog);
            }

            //Do a back on the current activity if shouldDoBackOnError is set.
            if (shouldDoBackOnError) {
                // The back step waits on a separate thread until the error dialog is closed, so
                // the user sees the error first.
                new Thread(new Runnable() {
                    /**
                     * Wait for the dialog error to be dissmissed and do a back on current activity stack.
                     */
                    public void run() {
                        waitForErrorDialogDismissed();
                        if (getEIActivity() != null) {
                            getEIActivity().popToLastBackStack();
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onServiceStarted(final WebService webService) {

    }

    /**
     * Interface implementation : do some post work after main webservice has finished or broadcasted after any other webservice.
     */
    @Override
    public void onServiceFinished(WebService webService) {
        // This runs for every finished webservice. Only the end of the main call frees the UI it
        // blocked.
        if (shouldBlockUI && webService == mainWebService) {
            EIApplication.freeUI(getEIActivity());
        }
        if (webService == mainWebService) {
            //Check if the loading dialog has to be hidden.
            if (shouldHandleLoadingDialog && (defaultLoadingDialog != null) && (webService == loadingWebService) && (dialogFragment == defaultLoadingDialog)) {
                //If the loading dialog is not null, dismiss it.
                if (getEIActivity() != null && getEIActivity().isResumedEI()) {
                    hideDialogOnResume = false;
                    if ((defaultLoadingDialog != null) && defaultLoadingDialog.isShouldBeDismissedByNextDialog() && defaultLoadingDialog.isVisible()) {
                        Log.v("Hiding loading dialog ons ervice finished.");
                        defaultLoadingDialog.setDialogDismissable(true);
                        defaultLoadingDialog.dismiss();
                    }
                } else {
                    hideDialogOnResume = true;
                }
            }
        }
    }

    /**
     * Function called to notify EIFragment that it has to show the default reload layout on error.
     */
    @Override
    public void notifyError(Object wsName) {
        //If the error was make by the main webservice, handle it
        if ((wsName == null) || mainWebService == null || wsName.equals(mainWebService.getClass().getName())) {
            //If the fragment is currently displayed and if it has to show the reload view, then show it.
            if (fragment != null) {
                // The reload view is shown only after any error dialog is closed, so the waiting
                // happens on a background thread.
                if (!ignoreReloadView) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            waitForErrorDialogDismissed();
                            if (fragment instanceof EIFragment) {
                                ((EIFragment) fragment).showErrorReloadView();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Method to save fields that can be serialized.
     * Fields annotated with {@link Save} are saved directly. For an activity, the parameters of its
     * {@link EICache} fields are also saved, by reading them through their getter methods.
     *
     * @param outState Bundle that will contains serializable fields.
     */
    public void onSaveInstanceState(Bundle outState) {

        // This is the object whose fields are read. The same choice is made in
        // onRestoreInstanceState, so the keys match.
        Object owner = (fragment != null) ? fragment : activity;
        //Save restorable fields.
        Class<?> currentClass = (fragment != null) ? fragment.getClass() : activity.getClass();
        // getDeclaredFields returns only the fields declared by the concrete class. @Save fields
        // of superclasses are not saved.
        Field[] fields = currentClass.getDeclaredFields();
        for (Field oField : fields) {
            if (oField.isAnnotationPresent(Save.class)) {
                String name = oField.getName();
                oField.setAccessible(true);
                Log.dWithTag("Saving field " + name + " for class " + currentClass.getName(), TAG);
                try {
                    // The key is "Save|" followed by the field name, for example "Save|userId". A
                    // null value is stored as null.
                    outState.putSerializable("Save|" + name, (Serializable) oField.get(owner));
                } catch (ClassCastException ex) {
                    Log.eWithTag("Could not save field " + name + " because it is not serializable.", TAG);
                } catch (IllegalArgumentException e) {
                    Log.eWithTag("Could not save field " + name + " because of an IllegalArgumentException.", TAG);
                    Log.eWithTag(e, TAG);
                } catch (IllegalAccessException e) {
                    Log.eWithTag("Could not save field " + name + " because it is neither public nor protected.", TAG);
                    Log.eWithTag(e, TAG);
                }
            }
        }

        // The EICache fields of an activity are read without setAccessible. A private cache field
        // throws IllegalAccessException, which is logged, and that cache is skipped.
        if (owner instanceof Activity) {
            // Handle the EICache class by asking for its serializable class.
            for (Field oField : fields) {
                String name = oField.getName();
                try {
                    Object fieldObject = oField.get(owner);
                    if (fieldObject instanceof EICache) {
                        //First ask for cache to get serializable fields
                        Log.dWithTag("Saving EICache " + name + " for class " + currentClass.getName(), TAG);
                        // Get the fields from within the cache class.
                        Field[] cacheFields = fieldObject.getClass().getDeclaredFields();

                        for (Field oCacheField : cacheFields) {
                            // Static final fields are constants, so they are never saved.
                            if (Modifier.isFinal(oCacheField.getModifiers()) && Modifier.isStatic(oCacheField.getModifiers())) {
                                Log.wWithTag(oCacheField.getName() + " is not saved as a static and final field.", TAG);
                            } else {
                                //Retrieve the value through its getter method.
                                String getterName = "";
                                if (oCacheField.getType() == boolean.class) {
                                    // The getter name is built from the field name. A primitive
                                    // boolean "loaded" gives "isLoaded". Any other type, including
                                    // Boolean, gives a name like "getCount" for "count".
                                    getterName = "is" + oCacheField.getName().substring(0, 1).toUpperCase() + oCacheField.getName().substring(1);
                                } else {
                                    getterName = "get" + oCacheField.getName().substring(0, 1).toUpperCase() + oCacheField.getName().substring(1);
                                }
                                Log.dWithTag("Saving EICache parameter " + oCacheField.getName() + " with method " + getterName + " for cache " + name, TAG);
                                try {
                                    // Method to use getter.
                                    Method m = fieldObject.getClass().getDeclaredMethod(getterName);
                                    Serializable result = (Serializable) m.invoke(fieldObject);
                                    // The key has three parts, for example
                                    // "EICache|userCache|count". onRestoreInstanceState splits it
                                    // on "|".
                                    outState.putSerializable("EICache|" + name + "|" + oCacheField.getName(), result);
                                } catch (ClassCastException ex) {
                                    Log.wWithTag("Could not save Parameter " + oCacheField.getName() + " because it is not serializable.", TAG);
                                } catch (IllegalArgumentException ex) {
                                    Log.wWithTag("Could not save Parameter " + oCacheField.getName() + " because of an IllegalArgumentException.", TAG);
                                } catch (IllegalAccessException ex) {
                                    Log.wWithTag("Could not save Parameter " + oCacheField.getName() + " because getter method it is not public.", TAG);
                                } catch (NoSuchMethodException ex) {
                                    Log.wWithTag("Could not save Parameter " + oCacheField.getName() + " because getter method does not exist.", TAG);
                                } catch (InvocationTargetException ex) {
                                    Log.wWithTag("Could not save Parameter " + oCacheField.getName() + " because of an invocationTargetException " + ex.getMessage(), TAG);
                                } catch (Exception ex) {
                                    Log.wWithTag("Could not save Parameter " + oCacheField.getName() + " because an unknown exception occured : " + ex.getMessage(), TAG);
                                }
                            }
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    Log.wWithTag("Could not retreive field " + name + ".", TAG);
                } catch (IllegalAccessException ex) {
                    Log.wWithTag("Could not retreive field " + name + ". Maybe because it is not public.", TAG);
                }
            }
        }
    }

    /**
     * Method to restore fields that can be serialized, See above for detailed doc.
     *
     * @param savedInstanceState Bundle that contains serializable fields.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        //Restore fields with annotation.
        Object owner = (fragment != null) ? fragment : activity;
        // A null bundle restores nothing.
        if (savedInstanceState != null) {
            Class<?> currentClass = (fragment != null) ? fragment.getClass() : activity.getClass();
            Set<String> keys = savedInstanceState.keySet();
            keyLoop:
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                if (key.startsWith("Save|")) {
                    // 5 is the length of "Save|".
                    String destName = key.substring(5);
                    Field destField;
                    try {
                        Log.dWithTag("Restoring field " + destName + " for class " + currentClass.getName(), TAG);
                        destField = currentClass.getDeclaredField(destName);
                        destField.setAccessible(true);
                        // A stored value whose type does not fit the field throws
                        // IllegalArgumentException, which is logged. The other keys are still
                        // restored.
                        destField.set(owner, savedInstanceState.get(key));
                    } catch (SecurityException e) {
                        Log.eWithTag("Could not restore field " + destName + " because of a SecurityException.", TAG);
                    } catch (NoSuchFieldException e) {
                        Log.eWithTag("Could not restore field " + destName + " because of a NoSuchFieldException.", TAG);
                    } catch (IllegalArgumentException e) {
                        Log.eWithTag("Could not restore field " + destName + " because of a IllegalArgumentException.", TAG);
                    } catch (IllegalAccessException e) {
                        Log.eWithTag("Could not restore field " + destName + " because of it is neither public nor protected.", TAG);
                    }
                }
                //Handle the EICache class by asking for its serializable class.
                else if (key.startsWith("EICache|")) {
                    // 8 is the length of "EICache|".
                    String keyName = key.substring(8);
                    String[] splitName = keyName.split("\\|");
                    // Only keys with exactly two parts are restored. A cache or parameter name
                    // that contains "|" is skipped.
                    if (splitName.length == 2) {
                        String cacheName = splitName[0];
                        String paramName = splitName[1];
                        try {
                            Field cacheField = currentClass.getDeclaredField(cacheName);
                            // A null cache field makes getClass() throw a NullPointerException,
                            // which is not caught here.
                            Object cacheHolder = cacheField.get(owner);
                            // The setter is matched by name only. For "count" it looks for
                            // "setCount", and the first method with that name is used, whatever
                            // its parameters.
                            String setterName = "set" + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);
                            //Look for field in cache.
                            Method[] methods = cacheHolder.getClass().getDeclaredMethods();
                            for (Method oMethod : methods) {
                                String currentMethodName = oMethod.getName();
                                if (currentMethodName.equals(setterName)) {
                                    Log.dWithTag("Restoring EICache parameter " + cacheField.getName() + " with method " + setterName + " for cache " + cacheName, TAG);
                                    // Method to use setter.
                                    oMethod.invoke(cacheHolder, savedInstanceState.get(key));
                                    // Once a setter is invoked, the loop moves on to the next
                                    // bundle key.
                                    continue keyLoop;
                                }
                            }
                        } catch (SecurityException ex) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because of a SecurityException.", TAG);
                        } catch (NoSuchFieldException ex) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because " + cacheName + " does not exist.", TAG);
                        } catch (IllegalArgumentException ex) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because of a IllegalArgumentException.", TAG);
                        } catch (IllegalAccessException ex) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because " + cacheName + " is not public nor protected.", TAG);
                        } catch (InvocationTargetException ex) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because of a InvocationTargetException.", TAG);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method does nothing.
     */
    @Override
    public void notifyObserver(Object args) {

    }

}
