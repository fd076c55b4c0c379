package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view for the pricing label of a special (SVA) telephone number; its cartouche look comes
 * from the layout.
 */
public class SpecialTelephoneNumberTextView extends SMMTextView {

    public SpecialTelephoneNumberTextView(Context context, AttributeSet attrs) {
        // Adds nothing to SMMTextView; only the layout sets this label apart.
        super(context, attrs);
    }
}
