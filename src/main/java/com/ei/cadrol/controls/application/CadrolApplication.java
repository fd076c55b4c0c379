/*
 * Application-level configuration for the SPID/SMM framework. It builds this app's activity
 * customizer, preferences and SPID web services, and it supplies the root URL and the
 * crash-reporting and analytics settings. It also handles native-function links, of which only
 * "home" is recognised; that link opens the main menu from the current activity.
 */
package com.ei.cadrol.controls.application;

import android.view.View;

import com.ei.cadrol.R;
import com.ei.cadrol.SpidsterUtils;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.activities.CadrolActivityCustomizer;
import com.ei.cadrol.controls.activities.MainMenuActivity;
import com.ei.cadrol.webservices.CadrolSpidWebservice;
import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.EIPreferences;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;

import java.util.HashMap;

public class CadrolApplication extends SMMApplication {

    /**
     * Names of native functions that SPID links may request. A link matches when its whole URL
     * equals the scheme.
     */
    public enum CadrolSpidNativeFunction {
        HOME("home");

        public String scheme;

        CadrolSpidNativeFunction(String scheme) {
            this.scheme = scheme;
        }
    }

    @Override
    public SMMActivityCustomizer getSpidActivityCustomizer(SpidActivity activity) {
        return new CadrolActivityCustomizer(activity);
    }

    @Override
    public String getSpidRootUrl() {
        return SpidsterUtils.getBaseUrl();
    }

    @Override
    protected EIPreferences createPreferences() {
        return CadrolPreferences.createInstance(this);
    }

    @Override
    public void nativeFunctionRequested(EIFragment fragment, SpidLink spidLink, View sender) {
        // The comparison is case-insensitive against the entire link URL, so "HOME" matches and
        // "home?x=1" does not. Any other native link is silently ignored.
        if (spidLink.getUrl().equalsIgnoreCase(CadrolSpidNativeFunction.HOME.scheme)) {
            getCurrentActivity().startActivity(MainMenuActivity.newIntent(getCurrentActivity()));
        }
    }

    @Override
    public String getLogcrashAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public String getLogcrashUsername() {
        // Any failure yields a null username for crash reports, whether from missing preferences,
        // a missing user or a missing id.
        try {
            return CadrolPreferences.getInstance().getUser().getUserId();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getLogcrashURL() {
        return getString(R.string.logcrash_url);
    }

    @Override
    public SpidWebservice getSpidWebservice(SpidLink link, HashMap<String, Object> params, SpidWebServiceListener listener) {
        // Every SPID request made through the framework uses this app's web service subclass,
        // built with the link, parameters and listener it is given.
        return new CadrolSpidWebservice(link, params, listener);
    }

    /**
     * Media downloads (PDF, VIDEO links) land in this folder under the app files directory, which
     * the manifest's FileProvider shares.
     */
    @Override
    public String getProviderPath() {
        return "media";
    }

    @Override
    public String getFlurryKey() {
        return getString(R.string.flurry_key);
    }
}
