/*
 * An edit text with the shared custom fonts that links any length limit from its input filters to
 * the character counter of a parent TextInputLayout. When the view is enabled and its direct
 * parent is a TextInputLayout, setFilters reads the maximum length from each LengthFilter, sets it
 * as the counter maximum and turns the counter on unless counting is disabled. The first time
 * counting starts, it also reduces the bottom margin of the nearest ancestor with the holder_VG
 * id. setEnabled then keeps the counter's visibility in step with the enabled state, and
 * setTypeface ignores monospace.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ei.smm.R;
import com.ei.utils.Log;
import com.ei.views.EITypefacedEditText;
import com.ei.views.typeface.EITypefaceInterface;

import java.lang.reflect.Field;

public class SMMEditText extends EITypefacedEditText {


    /**
     * Set to true once a readable maximum length is found; nothing in this class sets it back to
     * false.
     */
    private boolean useCharacterCounting = false;

    /**
     * When true, the counter stays hidden even if a maximum length is known.
     */
    private boolean disableCharacterCounting = false;

    public SMMEditText(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    @Override
    public String getCustomFont(EITypefaceInterface.EITypefaceType type) {
        // Delegates to SMMTextView's static mapping, so text views and edit texts resolve the same
        // font files.
        return SMMTextView.getSpidsterCustomFont(type);
    }

    @Override
    public void setFilters(final InputFilter[] filters) {
        // Filters are always applied, even when the counter setup below is skipped.
        super.setFilters(filters);

        if (isEnabled() && filters != null && getParent() instanceof TextInputLayout) {
            // Saved so the margin change below runs only when counting switches from off to on.
            final boolean wasCounting = useCharacterCounting;
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    Integer max = null;

                    InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;
                    // LengthFilter.getMax is available only from API 21; on older versions the
                    // private mMax field is read by reflection, and if that fails max stays null
                    // and no counter is set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        max = lengthFilter.getMax();
                    } else {
                        try {
                            Field f = lengthFilter.getClass().getDeclaredField("mMax");
                            f.setAccessible(true);
                            max = (Integer) f.get(lengthFilter);
                        } catch (Exception e) {
                            Log.d("Unable to retrieve filter max length. Character count will not be displayed.");
                        }
                    }
                    // With several LengthFilters, each readable one overwrites the counter
                    // maximum, so the last one wins.
                    if (max != null) {
                        ((TextInputLayout) getParent()).setCounterMaxLength(max);
                        ((TextInputLayout) getParent()).setCounterEnabled(!disableCharacterCounting);

                        useCharacterCounting = true;
                    }
                }
            }

            if (useCharacterCounting && !wasCounting) {
                if (getParent() instanceof TextInputLayout) {
                    // The search starts above the TextInputLayout and climbs until it finds the
                    // holder_VG id or runs out of parents.
                    ViewGroup parent = (ViewGroup) getParent().getParent();

                    while (parent != null && parent.getId() != R.id.holder_VG) {
                        parent = (ViewGroup) parent.getParent();
                    }

                    if (parent != null) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                        // Runs only on the call that first sets up the counter, so later calls
                        // keep the margin.
                        layoutParams.bottomMargin -= (int) getResources().getDimension(R.dimen.large_margin_v);

                        parent.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The counter is shown only when the view is enabled, a limit was found and counting is
        // not disabled.
        if (getParent() instanceof TextInputLayout) {
            ((TextInputLayout) getParent()).setCounterEnabled(enabled && useCharacterCounting && !disableCharacterCounting);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Calls that pass Typeface.MONOSPACE are dropped, so the current custom typeface stays.
        if (tf != Typeface.MONOSPACE){
            super.setTypeface(tf);
        }
    }
}
