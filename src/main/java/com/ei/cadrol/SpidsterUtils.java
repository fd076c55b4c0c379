/*
 * Resolves the server root URL: in SPID mode from the stored ROOT_URL preference, otherwise from
 * the url_root string resource, and an empty string on any failure.
 */
package com.ei.cadrol;

import com.ei.EIApplication;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

public class SpidsterUtils {

    public static String getBaseUrl() {
        try
        {
            // Throws NullPreferencesException if CadrolPreferences.createInstance has not run yet.
            CadrolPreferences preferences = CadrolPreferences.getInstance();
            if(preferences.isSPIDVersion())
                return preferences.retrieveObject(CadrolPreferences.ROOT_URL, new TypeToken<String>(){}, null);
            else
                return EIApplication.getResourcesContext().getString(R.string.url_root);
        }catch (NullPreferencesException e)
        {
            Log.e(e);
            // Callers that concatenate onto this result then get only the suffix.
            return "";
        }
        catch (Throwable throwable)
        {
            // Any other failure also yields an empty string, without logging.
            return "";
        }
    }
}
