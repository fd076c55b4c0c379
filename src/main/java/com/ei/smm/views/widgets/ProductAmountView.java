/*
 * Displays an Amount as two text parts: the integer digits, and a fractional part that carries a
 * decimal comma and the currency symbol. Child text views are looked up on the first setAmount
 * call, so the layout placed inside this container must provide the integer and fractional ids
 * before that call.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.smm.R;

import java.util.Currency;

/**
 * Container view to display a product amount split into an integer part and a fractional part with the currency symbol.
 */
public class ProductAmountView extends RelativeLayout {

    private TextView integerTextView;
    private TextView fractionalTextView;
    private TextView periodicityTextView;

    public ProductAmountView(Context context) {
        super(context);
    }

    public ProductAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductAmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProductAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called lazily from setAmount rather than from the constructors, so the lookups run once the
     * child views are present.
     */
    private void init() {
        integerTextView = (TextView) findViewById(R.id.integer);
        fractionalTextView = (TextView) findViewById(R.id.fractional);
        periodicityTextView = (TextView) findViewById(R.id.periodicity);
    }

    public void setAmount(Amount amount) {
        if (integerTextView == null) {
            init();
        }
        // The cast truncates toward zero, so 12.5 gives "12".
        String integerAmount = String.valueOf((long)amount.getAmount());
        // Takes what follows the integer digits in the number's string form, dot included: for
        // 12.5, "12.5" minus "12" leaves ".5".
        String fractionalAmount = String.valueOf(amount.getAmount()).substring(integerAmount.length(),String.valueOf(amount.getAmount()).length());
        // A length of 2 means one decimal digit, so ".5" becomes ".50" and 12.0 becomes ".00".
        if (fractionalAmount.length() == 2) {
            fractionalAmount += "0";
        }
        integerTextView.setText( integerAmount );
        // Swaps the dot for a comma, giving ",50" followed by the symbol that Currency reports for
        // the amount's currency code in the default locale.
        fractionalTextView.setText( fractionalAmount.replace(".",",") + Currency.getInstance(amount.getCurrency()).getSymbol());
    }
}
