/*
 * Each activity gets its customizer from SMMApplication on first use and forwards its layout,
 * title, preferences, main menu intent, drawer fragment, disconnect web service and resume
 * handling to it. Configuration key/value pairs of the navigable content reach the customizer only
 * after the base configuration has run. The options menu is rebuilt on each creation and gets the
 * customizer's authenticated menu only for an authenticated user. Toolbar icons are tinted on
 * prepare. Default dialogs come from SMMDialogBuilder, and exceptions are turned into user-facing
 * messages by type.
 */
package com.ei.smm.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Menu;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.smm.dialog.SMMDialogBuilder;
import com.ei.smm.utils.MenuTintUtils;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for Activities in SMM projects. Most of its configuration is
 * delegated to the activity customizer provided by the application.
 */
public class SMMActivity extends SpidActivity
{
    /**
     * Null until getCustomizer first runs, so always read it through that method.
     */
    private SMMActivityCustomizer customizer;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean success = super.onPrepareOptionsMenu(menu);

        // When the base prepare returns false, the menu is returned untinted.
        if (success)
        {
            //Icons are only tinted when the onPrepareOptionsMenu call succeeded
            int color = getResources().getColor(R.color.toolbarIconTint);

            MenuTintUtils.tintAllIcons(menu, color);
        }

        return success;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The base resume runs first. The customizer uses this call to reload content on later
        // resumes when refreshOnDisplay is set, but never on the first one.
        getCustomizer().onResume();
    }

    @Override
    public Intent getMainMenuIntent()
    {
        return (getCustomizer().getMainMenuIntent());
    }

    @Override
    public String getActivityTitle()
    {
        return (getCustomizer().getActivityTitle());
    }

    @Override
    public int getLayoutId()
    {
        return (getCustomizer().getLayoutId());
    }

    @Override
    public EIPreferences getPreferences() throws NullPreferencesException
    {
        return (getCustomizer().getPreferences());
    }

    @Override
    public Class<? extends EIFragment> getSlidingFragment()
    {
        // A menu disabled by the noMenu configuration means no drawer fragment. SMMMenuActivity
        // then adds no drawer toggle, and the customizer picks the single-fragment layout.
        if (getCustomizer().disableMenu() == true)
        {
            return null;
        }
        else
        {
            return (getCustomizer().getSlidingFragment());
        }
    }

    @Override
    protected void configureActivity(SpidNavigableContent spidNavigableContent, boolean displayHomeAsUp)
    {
        // The base configuration runs first. Then every configuration key and its value is handed
        // to the customizer, in key-set iteration order.
        super.configureActivity(spidNavigableContent, displayHomeAsUp);

        // Nothing is forwarded when the content or its configuration map is null.
        if (spidNavigableContent != null && spidNavigableContent.getConfigurations() != null)
        {
            Iterator<String> itKey = spidNavigableContent.getConfigurations().keySet().iterator();

            while (itKey.hasNext() == true)
            {
                String key = itKey.next();
                getCustomizer().configureActivity(key, spidNavigableContent.getConfigurations().get(key));
            }
        }
    }

    @Override
    public int getActionBarMenuId()
    {
        // Always the NO_MENU constant; the customizer's authenticated menu is inflated separately
        // in onCreateOptionsMenu.
        return (NO_MENU);
    }

    /**
     * Clears the menu and inflates the customizer's authenticated menu when
     * the user is authenticated.
     *
     * @return Always true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first keeps items from piling up when the menu is rebuilt, for example after
        // SMMMenuActivity calls invalidateOptionsMenu on drawer open or close.
        menu.clear();
        super.onCreateOptionsMenu(menu);
        // The customizer returns NO_MENU by default, which skips the preferences lookup and
        // inflation entirely.
        if (getCustomizer().getAuthenticatedMenuId() != NO_MENU)
        {
            try
            {
                if (getPreferences().isAuthenticated() == true)
                {
                    getMenuInflater().inflate(getCustomizer().getAuthenticatedMenuId(), menu);
                }
            }
            catch (NullPreferencesException e)
            {
                // If the preferences are gone, only the authenticated menu is left out; the method
                // still returns true.
                Log.d("Preferences object has been cleaned.");
            }
        }

        return true;
    }

    @Override
    public void disconnect()
    {
        // The customizer's disconnect service, null by default, is called before the base
        // disconnect runs.
        WebService disconnectWS = getCustomizer().getDisconnectWebservice();
        if (disconnectWS != null)
        {
            callWebService(disconnectWS);
        }
        super.disconnect();
    }

    @Override
    protected void configureHomeMenuAppearance()
    {
        super.configureHomeMenuAppearance();
    }

    /**
     * One customizer per activity, so that its state (first resume) lasts as long as the activity.
     */
    protected SMMActivityCustomizer getCustomizer()
    {
        if (customizer == null)
        {
            // The application builds the customizer with this activity as its argument.
            customizer = getSMMApplication().getSpidActivityCustomizer(this);
        }
        return customizer;
    }

    protected SMMApplication getSMMApplication()
    {
        // Throws ClassCastException when the running Application is not an SMMApplication.
        return ((SMMApplication) getApplication());
    }

    /**
     * @return The loading dialog built by SMMDialogBuilder.
     */
    @Override
    public EILoadingDialog getDefaultLoadingDialog()
    {
        return (SMMDialogBuilder.buildLoadingDialog(this));
    }

    /**
     * @return The info dialog built by SMMDialogBuilder.
     */
    @Override
    public EIInfoDialog getDefaultInfoDialog()
    {
        return (SMMDialogBuilder.buildInfoDialog(null, this));
    }

    /**
     * @return The error dialog built by SMMDialogBuilder.
     */
    @Override
    public EIInfoDialog getDefaultErrorDialog()
    {
        return (SMMDialogBuilder.buildErrorDialog(null, this));
    }

    /**
     * @return The validate dialog built by SMMDialogBuilder.
     */
    @Override
    public EIValidateDialog getDefaultValidateDialog()
    {
        return (SMMDialogBuilder.buildValidateDialog(null, this, null));
    }

    @Override
    public EIListDialog getDefaultListDialog()
    {
        return null;
    }

    /**
     * @return The date picker dialog built by SMMDialogBuilder.
     */
    @Override
    public EIDatePickerDialog getDefaultDatePickerDialog(Date initDate)
    {
        return (SMMDialogBuilder.buildDatePickerDialog(initDate, this, null));
    }

    /**
     * @return The time picker dialog built by SMMDialogBuilder.
     */
    @Override
    public EITimePickerDialog getDefaultTimePickerDialog(Date initTime)
    {
        return (SMMDialogBuilder.buildTimePickerDialog(initTime, this, null));
    }

    @Override
    public String getErrorMessageForException(Throwable exception)
    {
        // Service errors show the server's result message, while connection and session failures
        // use localized strings. Any other throwable shows its own message, which can be null.
        if (exception instanceof ServiceException)
        {
            return (((ServiceException) exception).resultMessage);
        }
        else if (exception instanceof ConnectionException)
        {
            return (getString(R.string.common_network_error));
        }
        else if (exception instanceof SessionException)
        {
            return (getString(R.string.common_session_timeout));
        }
        else
        {
            getString(R.string.common_network_error);
            return (exception.getMessage());
        }
    }

    /**
     * @return true if this activity handles user disconnection.
     */
    @Override
    public boolean disconnectUser()
    {
        // Delegates to the customizer, whose default answer is true.
        return (getCustomizer().disconnectImmediatelyOnActionBarIconTap());
    }

    @Override
    public Intent getHomeIntent()
    {
        return null;
    }

    @Override
    public int getActionBarItemProgressViewLayout()
    {
        return 0;
    }

    @Override
    protected Intent newPermissionIntent(Context context, ArrayList<EIPermission> deniedPermissions)
    {
        return null;
    }

    @Override
    public Pair<Intent, Bundle> newPermissionIntent(Context context, Intent intent, Bundle extras, ArrayList<EIPermission> grantedPermissions)
    {
        return null;
    }
}
