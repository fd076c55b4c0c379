package com.ei.containers.amount.formatter;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Montant avec le symbole de sa devise dans la locale de l'application, ex: 0,35 €
 */
public class SymbolAmountFormatter implements Formatter {

    @Override
    public String format(final Container container, final String... rootDoms) {
        if (!(container instanceof Amount)) {
            return null;
        }
        final Amount amount = (Amount) container;
        final NumberFormat format = NumberFormat.getCurrencyInstance(EIApplication.getLocale());
        format.setCurrency(Currency.getInstance(amount.getCurrency()));
        return format.format(amount.getAmount());
    }
}
