/*
 * Routes each received broadcast to one of two subclass hooks, depending on whether the
 * application currently has an activity.
 */
package com.ei.controls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.EIApplication;

/**
 * A receiver that tells apart an application showing an activity (foreground) from one without.
 */
public abstract class EIBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When getApplication() returns null, the broadcast is handled as background, the same as
        // having no current activity.
        if (EIApplication.getApplication() != null && EIApplication.getApplication().getCurrentActivity() != null) {
            onReceiveInForeground(context, intent);
        } else {
            onReceiveInBackground(context, intent);
        }
    }

    public abstract void onReceiveInForeground(Context context, Intent intent);

    public abstract void onReceiveInBackground(Context context, Intent intent);
}
