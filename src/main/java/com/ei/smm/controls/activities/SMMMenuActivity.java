/*
 * Adds a drawer toggle to the toolbar when a sliding fragment exists, and redraws the options menu
 * whenever the drawer opens or closes. The home button is enabled only in that same case. Home
 * clicks are reported as not handled.
 */
package com.ei.smm.controls.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

public class SMMMenuActivity extends SMMInvisibleMenuActivity
{
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        if (getSlidingFragment() != null)
        {
            addDrawerToggle();
        }
    }

    protected void addDrawerToggle()
    {
        // The two zeros are passed as the open and close content-description resource ids.
        drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(), getToolbar(), 0, 0)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);

                // Invalidating makes onCreateOptionsMenu run again, which clears and rebuilds the
                // menu for the new drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu();
            }
        };
        // Set the drawer toggle as the DrawerListener
        getDrawerLayout().setDrawerListener(drawerToggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected boolean onHomeClicked()
    {
        return false;
    }

    @Override
    protected void configureHomeMenuAppearance()
    {
        super.configureHomeMenuAppearance();
        // This matches the check in onCreate, so the home button is enabled only when a drawer
        // toggle was added.
        if (getSlidingFragment() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
