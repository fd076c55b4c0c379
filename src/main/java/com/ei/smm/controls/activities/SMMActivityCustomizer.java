/*
 * Per-activity customization consumed by SMMActivity. Subclasses must supply the title, main menu
 * intent and preferences, and may override the drawer fragment, authenticated menu, disconnect web
 * service and handling of configuration keys. Two boolean flags are read from the activity's
 * navigable-content configurations: noMenu drops the drawer, and refreshOnDisplay reloads the
 * content on every resume after the first.
 */
package com.ei.smm.controls.activities;

import android.content.Intent;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.webservice.WebService;

public abstract class SMMActivityCustomizer
{
    /**
     * These are configuration keys, unrelated to EIActivity.NO_MENU. Their values go through
     * Boolean.valueOf, so only "true" in any letter case turns them on; a missing key or a null
     * value counts as false.
     */
    protected static final String NO_MENU = "noMenu";
    protected static final String REFRESH_ON_DISPLAY = "refreshOnDisplay";

    /**
     * Set to false at the end of the first onResume, so the initial display never triggers a
     * reload.
     */
    protected boolean firstResume = true;
    protected final SpidActivity activity;

    public SMMActivityCustomizer(SpidActivity activity)
    {
        this.activity = activity;
    }

    public int getLayoutId()
    {
        // Example: configurations {noMenu: "TRUE"} choose the single-fragment layout even when a
        // sliding fragment is defined. No sliding fragment also gives the single-fragment layout.
        if (getSlidingFragment() == null || disableMenu() == true)
        {
            return R.layout.activity_layout_single_fragment;
        }
        else
        {
            return R.layout.activity_drawer_single_fragment;
        }
    }

    public int getAuthenticatedMenuId()
    {
        return EIActivity.NO_MENU;
    }

    public abstract String getActivityTitle();

    public abstract Intent getMainMenuIntent();

    public Class<? extends EIFragment> getSlidingFragment()
    {
        return null;
    }

    public abstract <T extends EIPreferences> T getPreferences() throws NullPreferencesException;

    public WebService getDisconnectWebservice()
    {
        return null;
    }

    public boolean disconnectImmediatelyOnActionBarIconTap()
    {
        return true;
    }

    public void onResume()
    {
        // The reload runs only on later resumes and only when refreshOnDisplay parses as true; a
        // value such as "yes" parses as false.
        if (firstResume == false && activity != null && activity.getSpidContent() != null && activity.getSpidContent().getConfigurations() != null
                && activity.getSpidContent().getConfigurations().containsKey(REFRESH_ON_DISPLAY) == true &&
                Boolean.valueOf(activity.getSpidContent().getConfigurations().get(REFRESH_ON_DISPLAY)) == true)
        {
            activity.reloadSpidWebservice();
        }
        firstResume = false;
    }

    public void onPause()
    {
    }

    public boolean disableMenu()
    {
        return (activity != null && activity.getSpidContent() != null && activity.getSpidContent().getConfigurations() != null
                && activity.getSpidContent().getConfigurations().containsKey(NO_MENU) &&
                Boolean.valueOf(activity.getSpidContent().getConfigurations().get(NO_MENU)));
    }

    public void configureActivity(String key, String value)
    {
    }
}
