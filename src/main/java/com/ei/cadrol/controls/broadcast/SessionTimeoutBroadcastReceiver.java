/*
 * Reacts to a session-timeout broadcast while the app is in the foreground. It clears the stored
 * session, disconnects the current activity when one exists, and shows a long toast about the
 * expired session. If preferences are unavailable, the error is logged and neither the disconnect
 * nor the toast happens.
 */
package com.ei.cadrol.controls.broadcast;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ei.EIApplication;
import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.controls.broadcast.EIBroadcastReceiver;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

public class SessionTimeoutBroadcastReceiver extends EIBroadcastReceiver {

    @Override
    public void onReceiveInForeground(Context context, Intent intent) {
        try {
            // The session is cleared before disconnecting, so the screens reached after
            // disconnection do not see the old session data.
            CadrolPreferences.getInstance().cleanSession();

            // Disconnect the current activity, if any
            if (EIApplication.getApplication().getCurrentActivity() != null) {
                EIApplication.getApplication().getCurrentActivity().disconnect();
            }
            // Show a toast
            Toast.makeText(context, context.getString(R.string.commun_erreur_session), Toast.LENGTH_LONG).show();
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * A broadcast received in the background leaves the stored session and the current activity
     * untouched.
     */
    @Override
    public void onReceiveInBackground(Context context, Intent intent) {
        // Do nothing
    }
}
