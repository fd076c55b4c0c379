package com.ei.smm.controls.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

/**
 * Activity showing Spid content without access to the side menu: its drawer, if the layout has
 * one, stays locked closed.
 */
public class SMMInvisibleMenuActivity extends SMMActivity
{
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Menu activities keep their drawer unlocked; a layout without a drawer has nothing to
        // lock.
        if (!isMenuAccessible() && getDrawerLayout() != null)
        {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Only the menu activities (SMMMenuActivity and SMMHomeActivity) open their side menu.
     */
    protected boolean isMenuAccessible()
    {
        // Also true for SMMHomeActivity, which extends SMMMenuActivity.
        return this instanceof SMMMenuActivity;
    }
}
