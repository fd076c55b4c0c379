package com.ei.preferences;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.broadcast.EIBroadcastReceiver;
import com.ei.webservice.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

/**
 * Application settings stored as Gson JSON strings, and the user session with its timeout.
 */
public abstract class EIPreferences {

    /**
     * Switch to the SPID (developer) version, stored like any setting; its default is R.bool.spid_version.
     */
    public static final String SPID_VERSION = "com.ei.preferences.EIPreferences.SPID_VERSION";

    protected static SharedPreferences sharedPreferences;

    private final SharedPreferences preferences;
    private boolean authenticated = false;
    // SystemClock.elapsedRealtime() at which the session ends
    private long sessionEnd;

    protected EIPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * @return the stored value, read as the class of defaultValue (String when defaultValue is null),
     * or defaultValue when nothing is stored under key
     */
    @SuppressWarnings("unchecked")
    public <T> T retrieveObject(String key, T defaultValue) {
        String raw = preferences.getString(key, null);
        if (raw == null) {
            return defaultValue;
        }
        // The type comes from the runtime class of defaultValue. Default Boolean.FALSE reads a
        // stored "true" as a Boolean. Generic element types are lost (an ArrayList default gives
        // untyped elements); use the TypeToken overload for those.
        Class<?> type = defaultValue != null ? defaultValue.getClass() : String.class;
        try {
            Object value = JSONUtils.getEIGsonParser().fromJson(raw, type);
            // Stored JSON "null" parses to null and yields defaultValue.
            return value != null ? (T) value : defaultValue;
        } catch (RuntimeException e) {
            // A String that is not valid JSON is returned as stored; other types fall back to
            // defaultValue.
            return type == String.class ? (T) raw : defaultValue;
        }
    }

    /**
     * @return the stored value, read as the given type, or defaultValue when nothing is stored under key
     */
    public <T> T retrieveObject(String key, TypeToken<T> type, T defaultValue) {
        String raw = preferences.getString(key, null);
        if (raw == null) {
            return defaultValue;
        }
        try {
            T value = JSONUtils.getEIGsonParser().fromJson(raw, type.getType());
            return value != null ? value : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Stores value as JSON; null removes the key.
     */
    public void storeObject(String key, Object value) {
        if (value == null) {
            // apply() writes asynchronously. A later retrieveObject for this key returns the
            // default.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, JSONUtils.getEIGsonParser().toJson(value)).apply();
        }
    }

    public boolean isSPIDVersion() {
        // Falls back to R.bool.spid_version until a value is stored under SPID_VERSION.
        return retrieveObject(SPID_VERSION, EIApplication.getResourcesContext().getResources().getBoolean(R.bool.spid_version));
    }

    /**
     * @return true from initializeSessionTimer until the session expires or is cleaned
     */
    public boolean isAuthenticated() {
        // authenticated is held in memory only. elapsedRealtime is unaffected by wall-clock
        // changes and keeps counting in deep sleep.
        return authenticated && (getSessionLength() <= 0 || SystemClock.elapsedRealtime() < sessionEnd);
    }

    /**
     * Starts the session: it lasts getSessionLength() milliseconds, then the session timeout receiver runs.
     */
    public void initializeSessionTimer() {
        authenticated = true;
        scheduleSessionEnd();
    }

    /**
     * Pushes the end of the running session back by a whole session length.
     */
    public void updateSessionTimer() {
        // Does nothing once the session has expired or was never started; it cannot revive a
        // session.
        if (isAuthenticated()) {
            scheduleSessionEnd();
        }
    }

    /**
     * Ends the session; the stored settings are kept.
     */
    public void cleanSession() {
        authenticated = false;
        // Cancelling matches the scheduled alarm because getSessionTimeoutIntent builds an equal
        // PendingIntent.
        getAlarmManager().cancel(getSessionTimeoutIntent());
    }

    private void scheduleSessionEnd() {
        AlarmManager alarmManager = getAlarmManager();
        PendingIntent intent = getSessionTimeoutIntent();
        // Cancelled first so at most one timeout alarm is pending. With a length of 0 or less, no
        // new alarm is set.
        alarmManager.cancel(intent);
        if (getSessionLength() > 0) {
            // For a length of 900000, the session ends 15 minutes after this call.
            sessionEnd = SystemClock.elapsedRealtime() + getSessionLength();
            // _WAKEUP delivers the timeout even while the device sleeps.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, sessionEnd, intent);
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) EIApplication.getResourcesContext().getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getSessionTimeoutIntent() {
        Context context = EIApplication.getResourcesContext();
        // FLAG_IMMUTABLE exists from API 23 (M); on older versions it is left out.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Request code 0 with the same receiver class always yields the same PendingIntent, so set
        // and cancel address one alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, getSessionTimeoutBroadcastReceiver()), flags);
    }

    /**
     * @return the session length in milliseconds, 0 or less for no timeout
     */
    public abstract int getSessionLength();

    public abstract String getProjectKey();

    protected abstract Class<? extends EIBroadcastReceiver> getSessionTimeoutBroadcastReceiver();
}
