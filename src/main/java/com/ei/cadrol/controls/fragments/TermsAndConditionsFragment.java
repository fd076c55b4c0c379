/*
 * Shows the terms and conditions in a web view loaded from a URL resource, with one button under
 * it. The first-connection flag from the arguments decides the button's label and its result.
 * Either way, tapping it validates the terms. In first-connection mode it then starts
 * IdentificationActivity with CLEAR_TOP; in both modes it finishes the hosting activity.
 */
package com.ei.cadrol.controls.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.cadrol.R;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.activities.IdentificationActivity;
import com.ei.cadrol.controls.activities.TermsAndConditionsActivity;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;

public class TermsAndConditionsFragment extends SMMWebViewFragment {

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateMainViewWithCache(inflater, viewGroup, savedInstanceState);

        // Load T&C
        setURL(getString(R.string.terms_and_conditions_url), true);

        // Missing arguments, or a missing key, count as informational mode.
        final boolean firstConnection = getArguments() != null && getArguments().getBoolean(TermsAndConditionsActivity.EXTRA_FIRST_CONNECTION, false);

        TextView button = (TextView) view.findViewById(R.id.button);
        // If the detail layout has no button, there is no way to validate from this screen.
        if (button != null) {
            // First connection shows "validate". The informational mode shows "back", yet it still
            // validates the terms on tap.
            button.setText(firstConnection ? R.string.common_action_validate : R.string.common_back);
            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Validate terms and conditions
                            CadrolPreferences.validateTermsAndConditions();

                            if (getActivity() != null) {
                                // In first-connection mode, IdentificationActivity is started
                                // again. Having finished itself earlier, it now finds the terms
                                // validated and shows the login form. In informational mode,
                                // finishing returns to the screen that opened the terms.
                                if (firstConnection) {
                                    // Navigate to identification activity
                                    Intent intent = new Intent(getActivity(), IdentificationActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                getActivity().finish();
                            }
                        }
                    });
        }

        return view;
    }

    @Override
    public int getDetailLayout() {
        return R.layout.terms_and_condition_layout;
    }

    @Override
    public boolean willDisplayASpidView() {
        return false;
    }
}
