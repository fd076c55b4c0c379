/*
 * Displays the terms and conditions, either as a first-connection gate or as a screen reached from
 * a link. The boolean passed to newIntent travels as an intent extra and is copied into the
 * fragment's arguments. The fragment then uses it to label its button and to choose where to go
 * after validation.
 */
package com.ei.cadrol.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ei.cadrol.R;
import com.ei.cadrol.controls.fragments.TermsAndConditionsFragment;
import com.ei.controls.fragments.EIFragment;
import com.ei.smm.controls.activities.SMMMenuActivity;

public class TermsAndConditionsActivity extends SMMMenuActivity {

    public static final String EXTRA_FIRST_CONNECTION = "EXTRA_FIRST_CONNECTION";

    public static Intent newIntent(Context context, boolean firstConnection) {
        Intent intent = new Intent(context, TermsAndConditionsActivity.class);
        intent.putExtra(EXTRA_FIRST_CONNECTION, firstConnection);
        // Only the first-connection flow clears the activities above an existing instance. The
        // informational flow opened from the identification form or the menu stacks normally, so
        // finishing it returns to the previous screen.
        if (firstConnection) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return intent;
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.terms_and_conditions_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // A missing extra reads as false, which treats the screen as informational.
            bundle.putBoolean(EXTRA_FIRST_CONNECTION, getIntent().getBooleanExtra(EXTRA_FIRST_CONNECTION, false));
            addOrReplaceSingleFragment(TermsAndConditionsFragment.class, bundle, false);
        }
    }

    @Override
    public Class<? extends EIFragment> getSlidingFragment() {
        return null;
    }
}
