package com.ei.spidengine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.EIIntentUtils;
import com.ei.utils.Log;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Spid EIApplication class, wrapping needed methods for Spid API usage
 */

public abstract class SpidApplication extends EIApplication {

    private ArrayList<String> visibilityAwareLayoutNames = null;

    /**
     * Helper method returning EIApplication instance casted to a SpidApplication instance
     *
     * @return application instance, casted to a SpidApplication instance
     */
    public static SpidApplication getSpidApplication() {
        // Throws ClassCastException unless the running application extends SpidApplication.
        return (SpidApplication) EIApplication.getApplication();
    }

    private SpidTemplateMappingConfig templateMappingConfig;

    /**
     * Retrieve the loaded template mapping configuration from the SPID Application.
     *
     * @return Utility method to access the template mapping configuration
     */
    public static SpidTemplateMappingConfig getTemplateMapConf() {
        // Builds the template mapping config lazily on first access and then reuses it, so
        // overriding getTemplateMappingConfig takes effect only once per process.
        SpidApplication spidApp = getSpidApplication();

        if (spidApp.templateMappingConfig == null) {
            spidApp.templateMappingConfig = spidApp.getTemplateMappingConfig();
        }

        return spidApp.templateMappingConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Picasso singleton can be set only once, so this must run before anything uses
        // Picasso.with or Picasso.get; failures are logged and not rethrown.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .indicatorsEnabled(false)
                .loggingEnabled(false)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        Log.w("Picasso failed to load uri: " + uri);
                        Log.w(exception);
                    }
                })
                .build());
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return super.getOkHttpClient();
    }
    
    /**
     * Method to check whether a link is a supported native function (if handled by method {@link #nativeFunctionRequested(EIFragment, SpidLink, View)})
     *
     * @param spidLink Link to be checked
     *
     * @return {@link SpidLink.SpidNativeFunction} supported type, or null if none
     */
    public SpidLink.SpidNativeFunction getNativeFunctionSupport(SpidLink spidLink) {
        // Checks schemes in enum declaration order and returns the first prefix match, so a URL
        // matching two schemes resolves to the earlier one.
        SpidLink.SpidNativeFunction[] nativeFunctions = SpidLink.SpidNativeFunction.values();

        for(SpidLink.SpidNativeFunction nativeFunction : nativeFunctions) {
            // Throws NullPointerException if the link has no URL.
            if(spidLink.getUrl().startsWith(nativeFunction.scheme)) {
                return nativeFunction;
            }
        }

        return null;
    }

    /**
     * Method to execute native function triggered form a Spid Item URL
     *
     * @param owningFragment Fragment holding the clicked item
     * @param spidLink       Link triggered
     * @param clickedView    View clicked to trigger the native function call
     */
    public void nativeFunctionHandled(EIFragment owningFragment, SpidLink spidLink, View clickedView, SpidLink.SpidNativeFunction nativeFunctionType) {

        Log.i("SPID native call: " + nativeFunctionType);

        switch (nativeFunctionType) {
            case DIAL_PHONE:
                EIIntentUtils.fireDialerIntent(owningFragment.getEIActivity(), spidLink.getUrl().substring(nativeFunctionType.scheme.length()));
                break;
            case BROWSER:
                EIIntentUtils.fireWebIntent(owningFragment.getEIActivity(), spidLink.getUrl().substring(nativeFunctionType.scheme.length()));
                break;
            case DISCONNECT:
                // Uses the application's current activity, not the owning fragment's activity.
                getCurrentActivity().disconnect();
                break;
            case MAIL_TO:
                EIIntentUtils.fireEmailIntent(owningFragment.getEIActivity(), spidLink.getUrl().substring(nativeFunctionType.scheme.length()), null, null);
                break;
        }
    }

    /**
     * Method to execute native function triggered form an item URL
     *
     * @param owningFragment Fragment holding the clicked item
     * @param spidLink       Link triggered
     * @param clickedView    View clicked to trigger the native function call
     */
    public abstract void nativeFunctionRequested(EIFragment owningFragment, SpidLink spidLink, View clickedView);

    /**
     * Method to execute post processing on received Spid JSON
     *
     * @param spidView SpidView object representing the received JSON
     */
    public void onSpidViewProcessed(SpidView spidView) {

    }

    /**
     * Method to trigger a legacy webservice call on media file request
     *
     * @param mediafile      Link triggered
     * @param params         Parameters to be sent to the legacy webservice
     * @param owningFragment Fragment holding the clicked item
     */
    public void processMediaFile(SpidLink mediafile, HashMap<String, Object> params, EIFragment owningFragment, View clickedView) {
    }

    /**
     * API user location interception method on receiving SPID analytics before executing analytics tracking
     *
     * @param analyticsReceived ArrayList of SpidAnalytics received
     * @param isPageViewEvent   Flag to specify whether view event is the result of a page view or another event
     */
    public void onAnalyticsReceived(Activity sourceActivity, ArrayList<SpidAnalytics> analyticsReceived, boolean isPageViewEvent) {

    }

    /**
     * API users can add custom intents to the stack on creation of root fragment, by overriding this method.
     * Just create new instances of Intent, and the stack will be built automatically.
     *
     * @param intent   Intent to process
     * @param dataSourceObject Optional object containing the entire navigation structure, to return additional/missing parameters to rebuild the activity stack
     * @return A list of Intent to be added if any, or null
     */
    public List<Intent> onRootIntentCreated(Intent intent, SpidNavigableContent dataSourceObject) {
        // Returning null means no extra intents are added to the stack.
        return null;
    }

    /**
     * Returns the Spid Activity class to handle the new {@link SpidView} object
     *
     * @param receivedSpidObject      Source Spid Object received and converted from the webservice call
     * @param additionalParameters    HashMap of additional parameters to be sent to the spid Activity
     * @param clickedView             View clicked to trigger activity creation
     * @param activityOptions         Options bundle handed to startActivities, where transition options can be added
     * @param currentActivity         Reference of the application's current activity
     * @return Class of the {@link com.ei.spidengine.controls.SpidActivity} to use
     */
    public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidView receivedSpidObject, HashMap<String, Serializable> additionalParameters, View clickedView, Bundle activityOptions, EIActivity currentActivity);

    /**
     * Returns the Spid Activity class to handle the new {@link SpidTabs} object
     *
     * @param receivedSpidObject      Source Spid Object received and converted from the webservice call
     * @param additionalParameters    HashMap of additional parameters to be sent to the spid Activity
     * @param clickedView             View clicked to trigger activity creation
     * @param activityOptions         Options bundle handed to startActivities, where transition options can be added
     * @param currentActivity         Reference of the application's current activity
     * @return Class of the {@link com.ei.spidengine.controls.SpidActivity} to use
     */
    public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidTabs receivedSpidObject, HashMap<String, Serializable> additionalParameters, View clickedView, Bundle activityOptions, EIActivity currentActivity);

    /**
     * Returns the tabs fragment class to display a {@link SpidTabs} object
     *
     * @param receivedSpidObject SpidTabs Object received
     * @param additionalParameters Parameters received with the intent used to display the fragment
     * @return {@link SpidPagerFragmentTemplate} fragment class
     */
    public abstract Class<? extends SpidPagerFragmentTemplate> getSpidTabFragmentTemplateClass(SpidTabs receivedSpidObject, Bundle additionalParameters);

    /**
     * Returns the tabs loading fragment class to display a {@link SpidTabView} object
     *
     * @param receivedSpidObject SpidTabView Object received
     * @param additionalParameters Parameters received with the intent used to display the fragment
     * @return {@link SpidPlaceholderLoadingFragment} fragment class
     */
    public abstract Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView receivedSpidObject, Bundle additionalParameters);

    /**
     * Returns the detail fragment class to display a {@link SpidView} object
     *
     * @param receivedSpidObject      Source Spid Object received and converted from the webservice call
     * @return {@link SpidDetailFragmentTemplate} class to use
     */
    public abstract Class<? extends SpidDetailFragmentTemplate> getSpidDetailFragmentTemplateClass(SpidView receivedSpidObject, Bundle additionalParameters);

    /**
     * Returns the web fragment class to display a {@link SpidView} object
     *
     * @param receivedSpidObject      Source Spid Object received and converted from the webservice call
     * @return {@link SpidWebViewFragmentTemplate} class to use
     */
    public abstract Class<? extends SpidWebViewFragmentTemplate> getSpidWebViewFragmentTemplateClass(SpidView receivedSpidObject, Bundle additionalParameters);

    /**
     * Returns the list fragment class to display a {@link SpidView} object
     *
     * @param receivedSpidObject      Source Spid Object received and converted from the webservice call
     * @return {@link SpidListFragmentTemplate} class to use
     */
    public abstract Class<? extends SpidListFragmentTemplate> getSpidListFragmentTemplateClass(SpidView receivedSpidObject, Bundle additionalParameters);

    /**
     * Returns the form fragment class to display a {@link SpidView} object
     *
     * @param receivedSpidObject      Source Spid Object received and converted from the webservice call
     * @return {@link SpidFormFragmentTemplate} class to use
     */
    public abstract Class<? extends SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(SpidView receivedSpidObject, Bundle additionalParameters);

    /**
     * Initialization of the template mapping configuration. Override this method to provide the
     * initialized object with the contents of your JSON file to merge with the SPID configuration.
     *
     * @return Interface to be used during the mapping
     */
    public SpidTemplateMappingConfig getTemplateMappingConfig() {
        // The default is an empty config with nothing merged in.
        return new SpidTemplateMappingConfig();
    }

    /**
     * Generate a {@link SpidWebservice} object ready for execution
     *
     * @param spidLink            SpidLink to consume
     * @param params              Parameters to be posted with link request
     * @param spidWebServiceListener Callback methods to handle response
     * @return Newly created {@link SpidWebservice}
     */
    public abstract SpidWebservice getSpidWebservice(SpidLink spidLink, HashMap<String, Object> params, SpidWebServiceListener spidWebServiceListener);

    /**
     * Returns the array of layout ids that should use the onVisibilityAware method
     *
     * @return int[] containing ids of concerned layouts, or null if nothing
     */
    public abstract int[] getVisibilityAwareLayouts();

    /**
     * Root URL of the Spid server, put before the URL of RELATIVE links
     *
     * @return the root url
     */
    public abstract String getSpidRootUrl();

    /**
     * Provider path to use, if any
     *
     * @return the provider path, or null by default
     */
    public String getProviderPath() {
        return null;
    }

    /**
     * Resolves the resource ids to entry names once and caches them; later changes to
     * getVisibilityAwareLayouts are not seen. Never returns null; it is empty when there are no
     * layouts.
     */
    public ArrayList<String> getVisibilityAwareLayoutsNames() {
        if (visibilityAwareLayoutNames == null) {
            visibilityAwareLayoutNames = new ArrayList<>();

            // getVisibilityAwareLayouts is called twice here, so it should return the same array
            // each time.
            if (getVisibilityAwareLayouts() != null) {
                for (int resourceId : getVisibilityAwareLayouts()) {
                    // Throws Resources.NotFoundException for an id that is not a resource.
                    visibilityAwareLayoutNames.add(getResources().getResourceEntryName(resourceId));
                }
            }
        }

        return visibilityAwareLayoutNames;
    }

}
