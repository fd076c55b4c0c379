/*
 * Shows the price line for a paid-service phone item. setSpidItem keeps the item, scans its
 * outputs for the cost-per-call and cost-per-minute positions and parses each match into an
 * Amount, then calls updateText. updateText sets text only when the item's layout equals the
 * resource entry name of the paid-service, paid-call layout; for any other layout it logs a
 * warning and leaves the current text unchanged.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.utils.Log;
import com.ei.utils.Phrase;

/**
 * Text View displaying the call cost or the cost per minute of a phone service call
 *
 */
public class PhonePricingTextView extends SpecialTelephoneNumberTextView {


    /**
     * Matched exactly and case-sensitively against SpidOutput.getPosition().
     */
    public static final String COST_PER_CALL_POSITION = "cost_per_call";
    public static final String COST_PER_MINUTE_POSITION = "cost_per_minute";

    private SpidItem item;
    private Amount costPerCall;
    private Amount costPerMinute;

    public PhonePricingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpidItem(final SpidItem item){
        this.item = item;
        // Reset first so costs from a previously set item do not remain when the new item lacks
        // that output; if a position appears twice, the last value wins.
        costPerCall = null;
        costPerMinute = null;
        for (SpidOutput spidOutput: item.getOutputs()) {
            if (spidOutput.getPosition().equals(COST_PER_CALL_POSITION)) {
                costPerCall = Amount.parse(spidOutput.getValue());
            } else if (spidOutput.getPosition().equals(COST_PER_MINUTE_POSITION)) {
                costPerMinute = Amount.parse(spidOutput.getValue());
            }
        }
        updateText();
    }

    private void updateText(){
        // Compares the layout name stored on the item with the layout's resource entry name; item
        // must already be set, which holds because only setSpidItem calls this method.
        if (item.getLayout().equals(EIApplication.getApplication().getResources().getResourceEntryName(R.layout.item_generic_phonenumber_sva_paid_service_paid_call))){
            if (costPerMinute == null && costPerCall == null){
                setText(R.string.sva_paid_service_paid_call);
            } else if(costPerMinute != null){
                setText(Phrase.from(R.string.sva_paid_service_paid_call_minuteCost).put("minuteCost", costPerMinute.format(Amount.SYMBOL_AMOUNT_FORMATTER)).toString());
            } else {
                setText(Phrase.from(R.string.sva_paid_service_paid_call_callCost).put("callCost", costPerCall.format(Amount.SYMBOL_AMOUNT_FORMATTER)).toString());
            }
        } else {
            Log.w("PhonePricingTextView cannot be handled in other layouts than item_generic_phonenumber_sva_free_service_paid_call or item_generic_phonenumber_sva_paid_service_paid_call");
        }
    }

}
