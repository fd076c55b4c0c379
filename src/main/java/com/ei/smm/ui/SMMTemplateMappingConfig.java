/*
 * Adjusts how the engine maps item outputs onto views. Local image ids are resolved through
 * SMMIconList, with an optional tint. A product amount is parsed into a ProductAmountView. Image
 * outputs on selected layouts are colored by template, either on an icon background or as a
 * translucent tint over a product image. Layouts and positions are compared by resource entry
 * name, so the static block turns the layout id arrays into name lists once, when the class loads.
 * getColorForTemplate turns a template into a color and is also used by menu cells.
 */
package com.ei.smm.ui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.smm.views.widgets.PhonePricingTextView;
import com.ei.smm.views.widgets.ProductAmountView;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.SpidTableListView;

import java.util.ArrayList;

/**
 * Global configuration applied on every mapped template
 */
public class SMMTemplateMappingConfig extends SpidTemplateMappingConfig {

    //layouts which needs to have icon background applied
    private static final int[] TEMPLATE_ICONS_BACKGROUND_LAYOUTS_RES = {
          R.layout.item_generic_simple, //menu
          R.layout.item_detail_card, // table list
          R.layout.item_detail_card_emphasis,
    };

    /**
     * Layouts whose product image gets a translucent color filter instead of a colored icon
     * background.
     */
    private static final int[] TEMPLATE_TINT_IMAGE_LAYOUTS_RES = {
          R.layout.item_detail_card_product
    };

    /**
     * Alpha on a 0–255 scale, so 102 gives about 40% opacity.
     */
    private static final int TINT_ALPHA = 102;

    /**
     * Filled with entry names by the static block, because SpidItem.getLayout() is compared as a
     * string rather than a layout id.
     */
    private static final ArrayList<String> TEMPLATE_ICONS_BACKGROUND_LAYOUTS = new ArrayList<>();
    private static final ArrayList<String> TEMPLATE_TINT_IMAGE_LAYOUT = new ArrayList<>();

    /**
     * These strings serve both as output positions and as keys into SpidTableListView's image view
     * map.
     */
    private static final String ICON_BACKGROUND_POSITION = "icon_background";
    private static final String ICON_POSITION = "icon";
    private static final String IMAGE_POSITION = "image";

    private final static int ICON_BACKGROUND_RES;

    static {
        // The static block needs EIApplication's resources context to exist when the class loads,
        // since getResourceName reads from it.
        ICON_BACKGROUND_RES = R.id.icon_background;

        for(int templateBackgroundLayoutsRes : TEMPLATE_ICONS_BACKGROUND_LAYOUTS_RES) {
            TEMPLATE_ICONS_BACKGROUND_LAYOUTS.add(getResourceName(templateBackgroundLayoutsRes));
        }

        for(int templateImageLayoutsRes : TEMPLATE_TINT_IMAGE_LAYOUTS_RES) {
            TEMPLATE_TINT_IMAGE_LAYOUT.add(getResourceName(templateImageLayoutsRes));
        }


    }

    /**
     * Returns the bare entry name, so R.layout.item_detail_card becomes "item_detail_card" with no
     * package or type prefix.
     */
    private static String getResourceName(int resId) {
        return EIApplication.getResourcesContext().getResources().getResourceEntryName(resId);
    }

    @Override
    public int getDrawableIdForLocalImage(ImageView imageView, String imageId) {

        // Known icons return their own drawable. A tint of -1 means "no tint", and the
        // icon_background view is never tinted, so its template color stays visible.
        SMMIconMap icon = SMMIconList.getIconsMap().get(imageId);
        if (icon != null) {
            if (imageView != null && imageView.getId() != ICON_BACKGROUND_RES && icon.getTint() != -1)
                imageView.setColorFilter(icon.getTint());
            return icon.getDrawableId();
        }

        // Ids missing from SMMIconList go to the base class's resolution.
        return super.getDrawableIdForLocalImage(imageView, imageId);
    }

    @Override
    public boolean onOutputWillBeMapped(View view, SpidOutput spidOutput, SpidItem mappedItem) {
        // Handles the amount output of a product card by parsing the raw value into an Amount.
        if (mappedItem != null && mappedItem.getLayout()
                .equals(getResourceName(R.layout.item_detail_card_product)) && spidOutput
                .getPosition().equals(getResourceName(R.id.amount))) {
            ProductAmountView amountView = (ProductAmountView) view.findViewById(R.id.amount);
            amountView.setAmount(Amount.parse(spidOutput.getValue()));
            // Returning true reports this output as handled here, so template handling is skipped.
            return true;
        } else if (mappedItem != null && mappedItem.getLayout()
                .equals(getResourceName(R.layout.item_generic_phonenumber_sva_paid_service_paid_call))) {
            // The phone pricing label gets the whole item, but this branch does not return, so
            // image template handling still runs afterwards.
            PhonePricingTextView textView = (PhonePricingTextView) view.findViewById(R.id.cost_label);
            textView.setSpidItem(mappedItem);
        }
        return handleTemplateMapping(view, spidOutput, mappedItem);
    }

    private boolean handleTemplateMapping(View view, SpidOutput spidOutput, SpidItem mappedItem) {
        // Only image outputs on a known item are considered; everything else returns false and is
        // left to the default mapping.
        if (spidOutput.getType() != SpidOutput.SpidOutputType.IMAGE || mappedItem == null) {
            return false;
        }

        // An icon on a background layout is mapped entirely here. It returns true, so the default
        // image mapping does not also run.
        if (spidOutput.getPosition().equals(ICON_POSITION) && TEMPLATE_ICONS_BACKGROUND_LAYOUTS.contains(mappedItem.getLayout())) {
            applyTemplateToIcon(view, spidOutput, mappedItem);
            return true;
        } else if (spidOutput.getPosition().equals(IMAGE_POSITION) && TEMPLATE_TINT_IMAGE_LAYOUT.contains(mappedItem.getLayout())) {
            // tint is applied, default image mapping still proceeds
            applyTemplateToImage(view, mappedItem);
        }

        return false;
    }

    /**
     * The template comes from the icon's SMMIconMap entry and is overridden by the item's own
     * template when that is not DEFAULT. For example, an icon mapped to TEMPLATE_2 on an item with
     * TEMPLATE_5 is drawn with color5.
     */
    private void applyTemplateToIcon(View view, SpidOutput spidOutput, SpidItem mappedItem) {
        boolean isTableList = false;
        ImageView imageView;
        ImageView iconBackground;
        if (view instanceof SpidTableListView) {
            isTableList = true;
            SpidTableListView listView = (SpidTableListView) view;
            imageView = listView.getImageViewsMap().get(ICON_POSITION);
            iconBackground = listView.getImageViewsMap().get(ICON_BACKGROUND_POSITION);

        } else {
            imageView = (ImageView) view.findViewById(R.id.icon);
            iconBackground = (ImageView) view.findViewById(R.id.icon_background);

        }
        // Falls back to the background view when no icon view exists, so the DEFAULT branch still
        // has a view to clear and map into.
        imageView = imageView != null ? imageView : iconBackground;
        String resourceName = spidOutput.getValue().replace("local://", "");
        SpidItem.Template template = SpidItem.Template.DEFAULT;
        SMMIconMap icon = SMMIconList.getIconsMap().get(resourceName);

        if (icon != null) {
            template = icon.getTemplate();
        }

        if (mappedItem.getTemplate() != SpidItem.Template.DEFAULT) {
            template = mappedItem.getTemplate();
        }

        // A non-DEFAULT template colors the background view and maps the image into it. DEFAULT
        // makes the icon view's background transparent and maps the image into that view instead.
        if (template != SpidItem.Template.DEFAULT) {
            int color = getColorForTemplate(template);
            // Shape backgrounds are recolored in place to keep their outline; setBackgroundColor
            // would replace them with a plain rectangle.
            if (iconBackground.getBackground() instanceof ShapeDrawable) {
                ShapeDrawable shapeDrawable = (ShapeDrawable) iconBackground.getBackground();
                shapeDrawable.getPaint().setColor(color);
            } else if (iconBackground.getBackground() instanceof GradientDrawable) {
                GradientDrawable shapeDrawable = (GradientDrawable) iconBackground.getBackground();
                shapeDrawable.setColor(color);
            } else {
                iconBackground.setBackgroundColor(color);
            }
        } else {
            imageView.setBackgroundColor(imageView.getResources()
                    .getColor(R.color.transparent));
        }
        // The target view follows the same template choice as the coloring above, so the image and
        // its colored background end up on the same view.
        SpidTemplateMapping.mapImageToView(template == SpidItem.Template.DEFAULT ? imageView : iconBackground, spidOutput.getValue(), isTableList);
    }

    /**
     * Without a template the tint is black. Either way, the alpha is then lowered so the image
     * stays visible beneath the color.
     */
    private void applyTemplateToImage(View view, SpidItem mappedItem) {
        int color;
        if (mappedItem.getTemplate() != SpidItem.Template.DEFAULT) {
            color = getColorForTemplate(mappedItem.getTemplate());
        } else {
            color = EIApplication.getResourcesContext().getResources().getColor(R.color.black);
        }
        // For example, opaque black 0xFF000000 becomes 0x66000000.
        color = ColorUtils.setAlphaComponent(color, TINT_ALPHA);

        ImageView productImage = (ImageView) view.findViewById(R.id.image);
        productImage.setColorFilter(color);
    }

    /**
     * TEMPLATE_1 to TEMPLATE_7 map to color1 to color7. DEFAULT and any other value give
     * transparent.
     */
    public static int getColorForTemplate(SpidItem.Template template) {
        Resources r = EIApplication.getResourcesContext().getResources();
        switch (template) {

            case TEMPLATE_1:
                return r.getColor(R.color.color1);
            case TEMPLATE_2:
                return r.getColor(R.color.color2);
            case TEMPLATE_3:
                return r.getColor(R.color.color3);
            case TEMPLATE_4:
                return r.getColor(R.color.color4);
            case TEMPLATE_5:
                return r.getColor(R.color.color5);
            case TEMPLATE_6:
                return r.getColor(R.color.color6);
            case TEMPLATE_7:
                return r.getColor(R.color.color7);
            case DEFAULT:
            default:
                return r.getColor(R.color.transparent);
        }
    }

}
