package com.ei.containers;

import com.ei.containers.amount.formatter.SymbolAmountFormatter;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;

import java.io.Serializable;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Un montant et sa devise (code ISO 4217)
 */
public class Amount extends Container implements Serializable {

    // format avec le symbole de la devise, ex: 0,35 €
    public final static Formatter SYMBOL_AMOUNT_FORMATTER = new SymbolAmountFormatter();

    private static final String DEFAULT_CURRENCY = "EUR";
    // devise avant ou apres le nombre, ex: "0,35 €", "EUR 12.5", "3"
    private static final Pattern AMOUNT_PATTERN = Pattern.compile("\\s*(€|[A-Za-z]{3})?\\s*([-+]?\\d+(?:[.,]\\d+)?)\\s*(€|[A-Za-z]{3})?\\s*");

    private final double amount;
    private final String currency;

    public Amount(final double amount, final String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Lit un montant, avec '.' ou ',' comme separateur decimal et une devise facultative
     * (code ISO ou €, EUR par defaut); null si la chaine n'est pas un montant.
     */
    public static Amount parse(final String s) {
        if (s == null) {
            return null;
        }
        final Matcher matcher = AMOUNT_PATTERN.matcher(s);
        if (!matcher.matches() || (matcher.group(1) != null && matcher.group(3) != null)) {
            return null;
        }
        String currency = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
        if (currency == null || "€".equals(currency)) {
            currency = DEFAULT_CURRENCY;
        }
        currency = currency.toUpperCase(Locale.US);
        try {
            Currency.getInstance(currency);
        } catch (IllegalArgumentException e) {
            // pas une devise ISO 4217
            return null;
        }
        return new Amount(Double.parseDouble(matcher.group(2).replace(',', '.')), currency);
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
