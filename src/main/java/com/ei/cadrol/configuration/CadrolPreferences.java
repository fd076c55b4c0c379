/*
 * Application-wide preference store backed by the private "CADROL" SharedPreferences file, held as
 * a singleton that createInstance must build before getInstance is used, since getInstance throws
 * otherwise. It defines the storage keys, keeps the logged-in user only in memory, and resolves
 * the authentication URL from a custom SPID value or the base URL plus a resource path. It also
 * reads and writes the terms-accepted flag and supplies the base class with a ten-minute session
 * length and the session-timeout receiver class; cleanSession also drops the user.
 */
package com.ei.cadrol.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ei.EIApplication;
import com.ei.cadrol.R;
import com.ei.cadrol.SpidsterUtils;
import com.ei.cadrol.bo.ide.User;
import com.ei.cadrol.controls.broadcast.SessionTimeoutBroadcastReceiver;
import com.ei.controls.broadcast.EIBroadcastReceiver;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

public class CadrolPreferences extends EIPreferences
{
    public static final String PREF_FILE_NAME = "CADROL";
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, so sessions last ten minutes.
     */
    private static final int SESSION_LENGTH = 10 * 60 * 1000;
    /**
     * Built once by createInstance and then returned by both accessors.
     */
    private static CadrolPreferences cadrolPreferences;

    //User name memorized
    public static final String USER_NAME = "com.ei.cadrol.configuration.SpidsterPreferences.USER_NAME";

    //Flag to know if the user choose to remember his user name
    public static final String MEMORIZE_USER_NAME = "com.ei.cadrol.configuration.SpidsterPreferences.MEMORIZE_USER_NAME";

    //Authentication cookie
    public static final String SPID_COOKIE = "com.ei.cadrol.configuration.SpidsterPreferences.SPID_COOKIE";

    //Last used password
    public static final String SPID_PASSWORD = "com.ei.cadrol.configuration.SpidsterPreferences.SPID_PASSWORD";

    //Root url
    public static final String ROOT_URL = "com.ei.cadrol.configuration.SpidsterPreferences.ROOT_URL";

    //Flag to know if authentication should be used
    public static final String SPID_USE_AUTH = "com.ei.cadrol.configuration.SpidsterPreferences.SPID_USE_AUTH";

    // The last mode that was chosen by the user
    public static final String SPID_LAST_MODE = "com.ei.cadrol.configuration.SpidsterPreferences.SPID_LAST_MODE";

    // The last url that was used
    public static final String SPID_LAST_URL = "com.ei.cadrol.configuration.SpidsterPreferences.SPID_LAST_URL";

    // The custom auth url
    public static final String SPID_CUSTOM_AUTH = "com.ei.cadrol.configuration.SpidsterPreferences.SPID_CUSTOM_AUTH";

    /**
     * Unlike the other keys, this one has no package-style prefix.
     */
    public static final String HAS_VALIDATED_TERMS_AND_CONDITIONS = "HAS_VALIDATED_TERMS_AND_CONDITIONS";

    /**
     * Kept only in memory, never stored; cleanSession resets it.
     */
    private User user = null;

    protected CadrolPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public static CadrolPreferences createInstance(Context context) {
        // Later calls ignore their context and return the first instance.
        if(cadrolPreferences == null) {
            // Fills the static sharedPreferences field inherited from EIPreferences before the
            // instance wraps it.
            sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            cadrolPreferences = new CadrolPreferences(sharedPreferences);
        }
        return cadrolPreferences;
    }

    public static CadrolPreferences getInstance() throws NullPreferencesException {
        if(cadrolPreferences == null) {
            throw new NullPreferencesException();
        }
        return cadrolPreferences;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /**
     * Example: in SPID mode with a non-empty custom auth value, that value is returned; otherwise
     * it is the base URL plus the ide_webservice_url resource, and if getBaseUrl failed and
     * returned an empty string, only the resource path.
     */
    public String getAuthenticationUrl() {
        String url = null;
        if (isSPIDVersion()) {
            url = retrieveObject(CadrolPreferences.SPID_CUSTOM_AUTH, (String) null);
        }
        if (TextUtils.isEmpty(url)) {
            url = SpidsterUtils. getBaseUrl() + EIApplication.getResourcesContext().getString(R.string.ide_webservice_url);
        }
        return url;
    }

    /**
     * Returns false when no instance exists or the flag was never stored.
     */
    public static boolean hasValidatedTermsAndConditions()
    {
        boolean hasValidated = false;
        try
        {
            hasValidated = getInstance().retrieveObject(HAS_VALIDATED_TERMS_AND_CONDITIONS, false);
        } catch (NullPreferencesException e)
        {
            Log.e(e);
        }

        return hasValidated;
    }

    public static void validateTermsAndConditions()
    {
        try
        {
            // Without an instance nothing is stored; the error is only logged.
            getInstance().storeObject(HAS_VALIDATED_TERMS_AND_CONDITIONS, true);
        } catch (NullPreferencesException e)
        {
            Log.e(e);
        }
    }

    @Override
    public int getSessionLength() {
        return SESSION_LENGTH;
    }

    @Override
    public String getProjectKey()
    {
        return "PROJECT_KEY_PLACEHOLDER";
    }

    @Override
    protected Class<? extends EIBroadcastReceiver> getSessionTimeoutBroadcastReceiver() {
        return SessionTimeoutBroadcastReceiver.class;
    }

    @Override
    public void cleanSession() {
        // The base cleanup runs first, then the in-memory user is cleared.
        super.cleanSession();
        setUser(null);
    }
}
