/*
 * Tests two SMM widgets. SMMBBTextView turns bracket tags into spans and leaves untagged text
 * unspanned. SMMTemplateMappingConfig writes text for priced phone numbers and product amounts:
 * for a pricing output it reads the sibling outputs of the whole item, not just the output being
 * mapped. Views are inflated with the application context.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ei.TestSupport;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.smm.views.widgets.bbcode.SMMBBTextView;
import com.ei.smm.views.widgets.bbcode.SMMTypefaceTextAppearanceSpan;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SMMWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SMMTemplateMappingConfig config = new SMMTemplateMappingConfig();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Builds an item with the DEFAULT template. The caller's outputs are spliced raw into the JSON
     * array, so several outputs are passed comma-separated.
     */
    private static SpidItem item(String layout, String outputs) {
        return new Gson().fromJson("{\"layout\":\"" + layout + "\",\"template\":\"DEFAULT\",\"outputs\":[" + outputs + "]}", SpidItem.class);
    }

    @Test
    public void bbCodeTagsBecomeStyledSpans() {
        SMMBBTextView textView = new SMMBBTextView(context, null);
        // Tags are removed from the visible text. [em] should give a bold span, and [alert] should
        // give the alert colour.
        textView.setText("Solde [em]positif[/em], [alert]retard[/alert]");

        Spanned text = (Spanned) textView.getText();
        assertEquals("Solde positif, retard", text.toString());
        SMMTypefaceTextAppearanceSpan[] bold = text.getSpans(0, text.length(), SMMTypefaceTextAppearanceSpan.class);
        // There is only one [em] tag but two typeface spans: the [alert] text gets one too,
        // besides its colour span.
        assertEquals(2, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getTextStyle());
        assertEquals("positif", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
        ForegroundColorSpan[] alert = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, alert.length);
        assertEquals(context.getColor(R.color.alert), alert[0].getForegroundColor());
        assertEquals("retard", text.subSequence(text.getSpanStart(alert[0]), text.getSpanEnd(alert[0])).toString());

        textView.setText("sans balise");
        // Text without any tag is expected to be set as-is, not as a Spanned.
        assertFalse(textView.getText() instanceof Spanned);
    }

    @Test
    public void bbCodeTagAroundALineBreakIsStyled() {
        SMMBBTextView textView = new SMMBBTextView(context, null);
        textView.setText("[em]ligne 1\nligne 2[/em]");

        Spanned text = (Spanned) textView.getText();
        assertEquals("ligne 1\nligne 2", text.toString());
        SMMTypefaceTextAppearanceSpan[] bold = text.getSpans(0, text.length(), SMMTypefaceTextAppearanceSpan.class);
        assertEquals(1, bold.length);
        // The span must reach the very end of the text, across the line break.
        assertEquals(text.length(), text.getSpanEnd(bold[0]));
    }

    @Test
    public void phonePricingShowsTheMinuteCostTheCallCostOrThePaidServiceText() {
        String layout = "item_generic_phonenumber_sva_paid_service_paid_call";
        View view = LayoutInflater.from(context).inflate(R.layout.item_generic_phonenumber_sva_paid_service_paid_call, null);
        TextView cost = (TextView) view.findViewById(R.id.cost_label);
        String minute = "{\"type\":\"TEXT\",\"position\":\"cost_per_minute\",\"value\":\"0,34\"}";
        String call = "{\"type\":\"TEXT\",\"position\":\"cost_per_call\",\"value\":\"1.5\"}";

        // The item has both a per-call and a per-minute cost. The per-minute one is shown: "0,34"
        // with a decimal comma is read as 0.34 and formatted with the currency symbol.
        config.onOutputWillBeMapped(view, item(layout, minute).getOutputs().get(0), item(layout, call + "," + minute));
        assertEquals("Service " + Amount.parse("0.34").format(Amount.SYMBOL_AMOUNT_FORMATTER) + "/min + prix appel", cost.getText().toString());

        // With only a per-call cost, "1.5" is shown as 1.50 per call.
        config.onOutputWillBeMapped(view, item(layout, call).getOutputs().get(0), item(layout, call));
        assertEquals("Service " + Amount.parse("1.50").format(Amount.SYMBOL_AMOUNT_FORMATTER) + "/appel + prix appel", cost.getText().toString());

        SpidItem noCost = item(layout, "{\"type\":\"TEXT\",\"position\":\"title\",\"value\":\"08 99 00 00 00\"}");
        // An item with no cost output falls back to the fixed paid-service text.
        config.onOutputWillBeMapped(view, noCost.getOutputs().get(0), noCost);
        assertEquals("Service payant + prix appel", cost.getText().toString());
    }

    @Test
    public void productAmountIsSplitIntoIntegerAndCentsWithTheCurrency() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_card_product, null);
        SpidItem product = item("item_detail_card_product", "{\"type\":\"TEXT\",\"position\":\"amount\",\"value\":\"12,5 EUR\"}");

        // "12,5 EUR" is split at the decimal comma. The cents are padded to two digits ("5"
        // becomes "50"), and the currency code becomes the symbol after them.
        assertTrue(config.onOutputWillBeMapped(view, product.getOutputs().get(0), product));
        assertEquals("12", ((TextView) view.findViewById(R.id.integer)).getText().toString());
        assertEquals(",50€", ((TextView) view.findViewById(R.id.fractional)).getText().toString());
    }
}
