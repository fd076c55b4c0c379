/*
 * Main menu grid that depends on the logged-in user stored in preferences. When no user is
 * available, isDataAvailable reports false and onViewCreated stops early. Otherwise the header
 * image is chosen from the user's bank, and a terms-and-conditions row is wired into the layout.
 */
package com.ei.cadrol.controls.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.cadrol.R;
import com.ei.cadrol.bo.ide.User;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.activities.TermsAndConditionsActivity;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.controls.fragments.menu.SMMMenuGridFragment;

public class MenuFragment extends SMMMenuGridFragment {

    /**
     * Returns null when preferences are missing, and also when they hold no user.
     */
    private User getUser() {
        try {
            return ((CadrolPreferences) getPreferences()).getUser();
        } catch (NullPreferencesException e) {
            return null;
        }
    }

    @Override
    public boolean isDataAvailable() {
        // Availability means only that a user object is stored; none of its fields are checked.
        return this.getUser() != null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        User user = getUser();
        // No user: the base class shows the empty view, which has no header to fill.
        if (user == null) {
            return;
        }
        // -1 marks "no header". Any bank other than CM or CIC, including a null bank, hides the
        // header image instead of leaving it empty.
        int headerDrawable = -1;
        if (User.BankType.CM.equals(user.getBank())) {
            headerDrawable = R.drawable.cm_menu_header;
        } else if (User.BankType.CIC.equals(user.getBank())) {
            headerDrawable = R.drawable.cic_menu_header;
        }
        if (headerDrawable == -1) {
            view.findViewById(R.id.header_image).setVisibility(View.GONE);
        } else {
            ImageView imageView = view.findViewById(R.id.header_image);
            imageView.setImageResource(headerDrawable);
        }
        addTermsAndConditionsEntry(view);
    }

    @Override
    public int getRecyclerLayout() {
        return R.layout.menu_view_layout;
    }

    /**
     * Sets up the row the same way as the identification form's terms link: visible title, chevron
     * when the layout has one, and theme touch feedback. Tapping it opens the terms screen in
     * informational mode.
     */
    private void addTermsAndConditionsEntry(View view) {
        final View root = view.findViewById(R.id.terms_and_conditions_entry);
        TextView titleTextView = root.findViewById(R.id.title);
        titleTextView.setText(R.string.terms_and_conditions_title);
        titleTextView.setVisibility(View.VISIBLE);
        View.OnClickListener listener = v -> {
            if (getActivity() != null) {
                startActivity(TermsAndConditionsActivity.newIntent(getActivity(), false));
            }
        };
        root.setOnClickListener(listener);
        View chevron = root.findViewById(R.id.spid_technical_chevron);
        if (chevron != null && listener != null) {
            chevron.setVisibility(View.VISIBLE);
        }
        TypedValue typedValue = new TypedValue();
        root.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        root.setBackgroundResource(typedValue.resourceId);
    }
}
