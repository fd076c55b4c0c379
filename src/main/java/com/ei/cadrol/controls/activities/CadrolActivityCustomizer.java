/*
 * Supplies the app-specific answers the base activity customizer asks for: where "main menu"
 * leads, the title, the preferences singleton, the logged-in menu resource, and how disconnection
 * is confirmed and reported. Tapping the action bar disconnect icon does not disconnect at once.
 * It opens a confirmation dialog, and only the dialog's OK button calls the activity's disconnect.
 * The web service built for disconnection only logs its outcome.
 */
package com.ei.cadrol.controls.activities;

import android.content.Intent;

import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.webservices.listener.ide.DisconnectionListener;
import com.ei.cadrol.webservices.response.ide.DisconnectionResponse;
import com.ei.cadrol.webservices.services.ide.DisconnectionService;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.impl.EISimpleValidateDialogListener;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

public class CadrolActivityCustomizer extends SMMActivityCustomizer {

    public CadrolActivityCustomizer(SpidActivity activity) {
        super(activity);
    }

    @Override
    public Intent getMainMenuIntent() {
        // The main menu intent points at IdentificationActivity, not MainMenuActivity. With
        // CLEAR_TOP, an existing IdentificationActivity in the task is brought forward and every
        // activity above it is finished.
        Intent intent = new Intent(activity, IdentificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    public String getActivityTitle() {
        return activity.getResources().getString(R.string.app_name);
    }

    @Override
    public CadrolPreferences getPreferences() throws NullPreferencesException {
        return CadrolPreferences.getInstance();
    }

    @Override
    public boolean disconnectImmediatelyOnActionBarIconTap() {
        // Confirmation comes first. Disconnection happens only in okWasPressed, so dismissing the
        // dialog keeps the session. Returning false tells the base class the tap was not handled
        // as an immediate disconnect.
        activity.showDefaultValidateDialog(activity.getString(R.string.commun_message_conf_deco), new EISimpleValidateDialogListener() {
            @Override
            public void okWasPressed(EIDialog dialog) {
                activity.disconnect();
            }
        });
        return false;
    }

    @Override
    public WebService getDisconnectWebservice() {
        // The URL comes from a string resource. The listener only writes to the log, so neither
        // success nor failure is shown to the user.
        return new DisconnectionService(activity.getString(R.string.disconnect_webservice_url), new DisconnectionListener() {
            @Override
            public void onDisconnectionResponse(DisconnectionService sender, DisconnectionResponse response) {
                Log.d("User successfully disconnected");
            }

            @Override
            public void onError(WebServiceException exception, WebService webService) {
                Log.w(exception);
            }

            @Override
            public void onServiceStarted(WebService webService) {
                // Do nothing
            }

            @Override
            public void onServiceFinished(WebService webService) {
                // Do nothing
            }
        });
    }

    @Override
    public int getAuthenticatedMenuId() {
        return R.menu.common_menu_logged;
    }
}
