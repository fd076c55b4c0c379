/*
 * Shows the main menu by hosting MenuFragment as its only fragment. The fragment is added on first
 * creation only, because after recreation the system restores it.
 */
package com.ei.cadrol.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ei.cadrol.R;
import com.ei.cadrol.controls.fragments.MenuFragment;
import com.ei.smm.controls.activities.SMMActivity;

public class MainMenuActivity extends SMMActivity {

    /**
     * CLEAR_TOP reuses an existing menu instance and finishes the activities above it. The
     * application's "home" native link starts this intent.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_layout_single_fragment;
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            addOrReplaceSingleFragment(MenuFragment.class, false);
        }
    }

    @Override
    protected void configureHomeMenuAppearance() {
        // Do nothing
    }
}
