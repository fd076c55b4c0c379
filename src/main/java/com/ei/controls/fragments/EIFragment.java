/*
 * Gives framework fragments a shared base. onCreateView wraps either the subclass's main view or
 * its empty view in a FrameLayout holder, and showErrorReloadView can later lay an error layout
 * over that holder. Dialogs, web-service calls and web-service callbacks are forwarded to one
 * EICommonImpl built with this fragment. The lifecycle order matters. commonImpl restores its
 * saved state in onCreate before the onCreateWithCache hook runs. It is registered with
 * ObserverService and resumed in onResume, and unregistered in onPause. Context and preferences
 * fall back to the application, or to its current activity, when the fragment is detached.
 */
package com.ei.controls.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;

/**
 * Base fragment of the framework: its main view sits in a holder that can also show an empty
 * view or an error-reload view; dialogs and web services go through {@link EICommonImpl}.
 */
public abstract class EIFragment extends Fragment implements com.ei.controls.common.EICommonInterface, EIFragmentCommonInterface {

    /**
     * Built once with this fragment and used by every forwarding method below; its state is
     * written in onSaveInstanceState and read back in onCreate.
     */
    protected final EICommonImpl commonImpl = new EICommonImpl(this);

    /* Holder of the main view, where the error-reload view is laid over it. */
    private FrameLayout fragmentViewHolder;
    /**
     * Non-null while an error layout is shown; showErrorReloadView checks it to avoid adding a
     * second copy, and the reload click sets it back to null.
     */
    private View errorReloadView;

    public EIFragment() {
        super();
    }

    /**
     * Requires the host to be an EIActivity; while detached getActivity() is null, and casting
     * null yields null.
     */
    public EIActivity getEIActivity() {
        return (EIActivity) getActivity();
    }

    /**
     * @return the activity when attached, else the application: never null.
     */
    public Context getEIResourcesContext() {
        // Falls back to the application's resources context while detached, so resource and string
        // lookups through getEIResources and getEIString still work before attach or after detach.
        FragmentActivity activity = getActivity();
        return activity != null ? activity : EIApplication.getResourcesContext();
    }

    public Resources getEIResources() {
        return getEIResourcesContext().getResources();
    }

    public String getEIString(int resId) {
        return getEIResources().getString(resId);
    }

    /**
     * Uses the host activity, or, when detached, the application's current activity. Throws
     * NullPreferencesException when neither exists, including when the application itself is null.
     */
    public EIPreferences getPreferences() throws NullPreferencesException {
        EIActivity activity = getEIActivity();
        if (activity == null && EIApplication.getApplication() != null) {
            activity = EIApplication.getApplication().getCurrentActivity();
        }
        if (activity == null) {
            throw new NullPreferencesException();
        }
        return activity.getPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commonImpl is restored before the subclass hook, so onCreateWithCache runs with
        // commonImpl already restored.
        commonImpl.onRestoreInstanceState(savedInstanceState);
        onCreateWithCache(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder is built with the resources context, so it can be created even when
        // getActivity() is null.
        fragmentViewHolder = new FrameLayout(getEIResourcesContext());
        // When isDataAvailable() is false, the main view is never built and getEmptyView() fills
        // the holder instead; either one may return null, which leaves the holder empty.
        View content = isDataAvailable() ? onCreateMainViewWithCache(inflater, fragmentViewHolder, savedInstanceState) : getEmptyView();
        // A view that already has a parent (for example, one inflated with attachToRoot true into
        // the holder) is not added again, since addView throws IllegalStateException for a view
        // with a parent.
        if (content != null && content.getParent() == null) {
            fragmentViewHolder.addView(content);
        }
        return fragmentViewHolder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hook receives the holder, not the main view, because onCreateView returns the
        // holder.
        onViewCreatedWithCache(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause mean commonImpl gets ObserverService
        // notifications only while the fragment is resumed.
        ObserverService.addObserver(commonImpl);
        commonImpl.onResume();
    }

    @Override
    public void onPause() {
        ObserverService.removeObserver(commonImpl);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // commonImpl writes into the bundle before the superclass saves its own state; onCreate
        // passes the same bundle back to commonImpl.
        commonImpl.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Hook run from onCreate with the saved state.
     */
    public void onCreateWithCache(Bundle savedInstanceState) {
    }

    /**
     * The default ignores the saved state and delegates to onCreateMainView; a subclass may
     * override either method.
     */
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateMainView(inflater, container);
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup fragmentViewHolder) {
        // Returning null leaves the holder empty even when data is available.
        return null;
    }

    /**
     * Hook run from onViewCreated with the saved state.
     */
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
    }

    @Override
    public boolean isDataAvailable() {
        // Defaults to true, so the main view is built unless a subclass overrides this.
        return true;
    }

    @Override
    public View getEmptyView() {
        return null;
    }

    /**
     * @return the layout laid over the main view when the main web service fails; 0 for none.
     */
    protected int getErrorReloadLayoutId() {
        // With the default 0, showErrorReloadView never shows anything.
        return 0;
    }

    /**
     * Lays the error-reload layout over the main view (from any thread). Its reload button calls
     * the main web service again.
     */
    public void showErrorReloadView() {
        // The activity is captured before posting, so the Runnable inflates with the same activity
        // even if the fragment detaches meanwhile.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread. The call does nothing when no layout is configured,
                // no view has been created, the fragment is no longer added, or an error view is
                // already shown. As a result, repeated calls never stack error views.
                if (getErrorReloadLayoutId() == 0 || fragmentViewHolder == null || !isAdded() || errorReloadView != null) {
                    return;
                }
                // With attachToRoot false the layout gets FrameLayout params without being
                // attached; it is added after the content, so it is drawn over it.
                errorReloadView = LayoutInflater.from(activity).inflate(getErrorReloadLayoutId(), fragmentViewHolder, false);
                fragmentViewHolder.addView(errorReloadView);
                // The reload button is optional; in this class, only its click removes the error
                // view.
                View reload = errorReloadView.findViewById(R.id.reload_BT);
                if (reload != null) {
                    reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view is removed and the field cleared before the retry, so a new
                            // failure from that call can show the error view again.
                            fragmentViewHolder.removeView(errorReloadView);
                            errorReloadView = null;
                            // getMainWebService() is read from commonImpl at click time, so the
                            // current main web service is retried; with none set, the click only
                            // hides the error view.
                            if (getMainWebService() != null) {
                                callMainWebService(getMainWebService());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @return true when the fragment consumed the back press.
     */
    @Override
    public boolean onBackPressed() {
        // The default returns false, leaving the back press unconsumed.
        return false;
    }

    /**
     * This and every dialog method below pass their arguments unchanged to commonImpl and return
     * its dialog.
     */
    @Override
    public EIDialog showCustomDialog(EIDialog customDialog) {
        return commonImpl.showCustomDialog(customDialog);
    }

    @Override
    public EILoadingDialog showLoadingDialog(int dialogLayout, String waitMessage) {
        return commonImpl.showLoadingDialog(dialogLayout, waitMessage);
    }

    @Override
    public EILoadingDialog showDefaultLoadingDialog(String waitMessage) {
        return commonImpl.showDefaultLoadingDialog(waitMessage);
    }

    @Override
    public EIInfoDialog showInfoDialog(int dialogLayout, String title, String message, String btnTxt) {
        return commonImpl.showInfoDialog(dialogLayout, title, message, btnTxt);
    }

    @Override
    public void showInfoDialogAndKillMe(int dialogLayout, String title, String message, String btnTxt) {
        commonImpl.showInfoDialogAndKillMe(dialogLayout, title, message, btnTxt);
    }

    @Override
    public void showDefaultInfoDialogAndGoHome(String message) {
        commonImpl.showDefaultInfoDialogAndGoHome(message);
    }

    @Override
    public void showDefaultInfoDialogAndKillMe(String message) {
        commonImpl.showDefaultInfoDialogAndKillMe(message);
    }

    @Override
    public EIInfoDialog showDefaultInfoDialog(String message) {
        return commonImpl.showDefaultInfoDialog(message);
    }

    @Override
    public EIInfoDialog showDefaultErrorDialog(String message) {
        return commonImpl.showDefaultErrorDialog(message);
    }

    @Override
    public EIValidateDialog showValidateDialog(int dialogLayout, String title, String message, String validateText, String cancelText, EIValidateDialogListener listener) {
        return commonImpl.showValidateDialog(dialogLayout, title, message, validateText, cancelText, listener);
    }

    @Override
    public EIValidateDialog showDefaultValidateDialog(String message, EIValidateDialogListener listener) {
        return commonImpl.showDefaultValidateDialog(message, listener);
    }

    @Override
    public EIListDialog showDefaultListDialog(String title, String message, ArrayList<RecyclerItem> list, EIListDialogListener listener) {
        return commonImpl.showDefaultListDialog(title, message, list, listener);
    }

    @Override
    public EIListDialog showListDialog(int dialogLayout, String title, String message, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        return commonImpl.showListDialog(dialogLayout, title, message, items, listener);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, String validateText, String cancelText, int dialogLayout, EIValidateDialogListener listener) {
        return commonImpl.showDefaultDatePickerDialog(initialDate, validateText, cancelText, dialogLayout, listener);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, String titleDateFormat, String validateText, String cancelText, int dialogLayout, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields) {
        return commonImpl.showDefaultDatePickerDialog(initialDate, titleDateFormat, validateText, cancelText, dialogLayout, listener, fields);
    }

    public EITimePickerDialog showDefaultTimePickerDialog(int hour, int minute, String validateText, String cancelText, int dialogLayout, EIValidateDialogListener listener) {
        return commonImpl.showDefaultTimePickerDialog(hour, minute, validateText, cancelText, dialogLayout, listener);
    }

    /**
     * The main web service and the list of services are held by commonImpl, not by the fragment.
     */
    @Override
    public WebService getMainWebService() {
        return commonImpl.getMainWebService();
    }

    @Override
    public void forceHideMainAndLoadingDialogs() {
        commonImpl.forceHideMainAndLoadingDialogs();
    }

    @Override
    public void hideMainAndLoadingDialogs() {
        commonImpl.hideMainAndLoadingDialogs();
    }

    /**
     * Also the call made by the reload button in showErrorReloadView.
     */
    @Override
    public void callMainWebService(WebService mainWebService) {
        commonImpl.callMainWebService(mainWebService);
    }

    @Override
    public void callMainWebService(WebService mainWebService, int mainWebServiceFlags) {
        commonImpl.callMainWebService(mainWebService, mainWebServiceFlags);
    }

    /**
     * The flags are passed unchanged; their meaning is handled inside commonImpl.
     */
    @Override
    public void handleMainWSFlags(WebService webService, int flags) {
        commonImpl.handleMainWSFlags(webService, flags);
    }

    @Override
    public ArrayList<WebService> getWebServices() {
        return commonImpl.getWebServices();
    }

    @Override
    public void callWebService(WebService webService) {
        commonImpl.callWebService(webService);
    }

    @Override
    public void waitForErrorDialogDismissed() {
        commonImpl.waitForErrorDialogDismissed();
    }

    /**
     * Web-service callbacks reach the fragment through this interface and are handed straight to
     * commonImpl.
     */
    @Override
    public void onError(WebServiceException e, WebService webService) {
        commonImpl.onError(e, webService);
    }

    @Override
    public void onServiceStarted(WebService webService) {
        commonImpl.onServiceStarted(webService);
    }

    @Override
    public void onServiceFinished(WebService webService) {
        commonImpl.onServiceFinished(webService);
    }
}
