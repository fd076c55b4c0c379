/*
 * Tests SMMTemplateMappingConfig on views inflated with the application context, with no activity.
 * It checks the colour given to each item template and how onOutputWillBeMapped colours icon
 * backgrounds: it returns true when it handled an output, and false to leave the default mapping
 * in place. It also checks the tinting of product images and local icons, and drawable lookup by
 * name. The item and output helpers build SPID objects from small JSON strings through Gson.
 */
package com.ei.smm.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ei.TestSupport;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SMMTemplateMappingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SMMTemplateMappingConfig config = new SMMTemplateMappingConfig();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    static SpidItem item(String layout, String template) {
        // Values are spliced into the JSON without escaping, so they must not contain double
        // quotes.
        return new Gson().fromJson("{\"layout\":\"" + layout + "\",\"template\":\"" + template + "\"}", SpidItem.class);
    }

    static SpidOutput output(String type, String position, String value) {
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"position\":\"" + position + "\",\"value\":\"" + value + "\"}", SpidOutput.class);
    }

    /**
     * Reads the colour set on the icon background's GradientDrawable, using the default colour of
     * its ColorStateList.
     */
    private int iconBackgroundColor(View card) {
        return ((GradientDrawable) card.findViewById(R.id.icon_background).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void eachTemplateHasItsColourAndDefaultIsTransparent() {
        int[] colors = {R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6, R.color.color7};
        // Assumes the seven templates follow the enum's first constant in order. For i = 0,
        // values()[1] is checked against color1; for i = 6, values()[7] against color7.
        for (int i = 0; i < colors.length; i++) {
            assertEquals(context.getColor(colors[i]), SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.values()[i + 1]));
        }
        // The DEFAULT template yields 0, a fully transparent colour.
        assertEquals(0, SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.DEFAULT));
    }

    @Test
    public void iconOutputColoursTheIconBackgroundWithTheIconOrItemTemplate() {
        // The icon's own template (smm_menu_form: TEMPLATE_2) applies to an item without template
        View card = LayoutInflater.from(context).inflate(R.layout.item_detail_card, null);
        // The icon's template decides the colour here: TEMPLATE_2 gives color2.
        assertTrue(config.onOutputWillBeMapped(card, output("IMAGE", "icon", "local://smm_menu_form"), item("item_detail_card", "DEFAULT")));
        assertEquals(context.getColor(R.color.color2), iconBackgroundColor(card));

        // The item's template wins over the icon's
        View emphasis = LayoutInflater.from(context).inflate(R.layout.item_detail_card_emphasis, null);
        // The item's TEMPLATE_5 gives color5, even though the icon's own template would give
        // color2.
        assertTrue(config.onOutputWillBeMapped(emphasis, output("IMAGE", "icon", "local://smm_menu_form"), item("item_detail_card_emphasis", "TEMPLATE_5")));
        assertEquals(context.getColor(R.color.color5), iconBackgroundColor(emphasis));

        // Text outputs and layouts without icon background keep the default mapping
        assertFalse(config.onOutputWillBeMapped(card, output("TEXT", "title", "Compte"), item("item_detail_card", "TEMPLATE_1")));
        // item_detail_header has no icon background, so even an IMAGE icon output is left to the
        // default mapping.
        assertFalse(config.onOutputWillBeMapped(card, output("IMAGE", "icon", "local://smm_menu_form"), item("item_detail_header", "TEMPLATE_1")));
    }

    @Test
    public void productImageIsTintedAndLocalIconsAreTintedExceptOnTheirBackground() {
        View product = LayoutInflater.from(context).inflate(R.layout.item_detail_card_product, null);
        ImageView image = (ImageView) product.findViewById(R.id.image);
        // The config returns false, leaving the image to load normally, but it still sets a colour
        // filter on the ImageView first.
        assertFalse(config.onOutputWillBeMapped(product, output("IMAGE", "image", "http://localhost/p.png"), item("item_detail_card_product", "TEMPLATE_1")));
        assertNotNull(image.getColorFilter());

        View card = LayoutInflater.from(context).inflate(R.layout.item_detail_card, null);
        ImageView icon = (ImageView) card.findViewById(R.id.icon);
        ImageView iconBackground = (ImageView) card.findViewById(R.id.icon_background);
        // The same drawable id comes back for both views, but only the icon gets tinted, not its
        // background.
        assertEquals(R.drawable.ic_person, config.getDrawableIdForLocalImage(icon, "ic_person"));
        assertNotNull(icon.getColorFilter());
        assertEquals(R.drawable.ic_person, config.getDrawableIdForLocalImage(iconBackground, "ic_person"));
        assertNull(iconBackground.getColorFilter());
        // Icons outside the catalogue are looked up by name
        assertEquals(R.drawable.smm_chevron, config.getDrawableIdForLocalImage(icon, "smm_chevron"));
    }
}
