/*
 * Decides the first screen of the app. If terms and conditions have not been validated, it
 * forwards to the terms screen in first-connection mode and closes itself. Otherwise it hosts a
 * single identification fragment: the developer variant when the preferences report the SPID
 * version, the regular form in all other cases.
 */
package com.ei.cadrol.controls.activities;

import android.os.Bundle;

import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.fragments.IdentificationFragment;
import com.ei.cadrol.controls.fragments.dev.DevIdentFragment;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.controls.activities.SMMActivity;
import com.ei.utils.Log;

public class IdentificationActivity extends SMMActivity {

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

        // On recreation the system restores the fragment it already holds, so this setup runs only
        // on first creation.
        if (savedInstanceState == null) {
            if (!CadrolPreferences.hasValidatedTermsAndConditions()) {
                startActivity(TermsAndConditionsActivity.newIntent(this, true));
                // Finishing here keeps an empty identification screen off the back stack. Once the
                // terms are validated, TermsAndConditionsFragment starts this activity again with
                // CLEAR_TOP.
                finish();
            } else {
                try {
                    if (getPreferences().isSPIDVersion()) {
                        addOrReplaceSingleFragment(DevIdentFragment.class, false);
                    } else {
                        addOrReplaceSingleFragment(IdentificationFragment.class, false);
                    }
                } catch (NullPreferencesException cause) {
                    // Without preferences no fragment is added and the single-fragment layout
                    // stays empty.
                    Log.e(cause);
                }
            }
        }
    }

    @Override
    protected void configureHomeMenuAppearance() {
        // Do nothing
    }
}
