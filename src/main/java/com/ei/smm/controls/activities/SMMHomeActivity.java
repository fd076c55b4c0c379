package com.ei.smm.controls.activities;

/**
 * Activity hosting the first ROOT Spid content. While it is in the stack, later ROOT content opens
 * in SMMInvisibleMenuActivity; once it is finished, the next ROOT content opens here again.
 */
public class SMMHomeActivity extends SMMMenuActivity
{
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only a real finish removes the home activity from the stack, not a configuration change
        if (isFinishing())
        {
            // Without this reset, ROOT content would keep opening in SMMInvisibleMenuActivity
            // after the home activity is gone.
            getSMMApplication().resetHomeActivityInStack();
        }
    }
}
