/*
 * Holds a fixed, name-keyed table of local drawables, each with its tint and background template.
 * The table is filled once in a static block when the class loads and is read through getIconsMap.
 */
package com.ei.smm.ui;

import com.ei.smm.R;
import com.ei.spidengine.bo.page.item.SpidItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Catalogue of the local icons ("local://name") the app ships, by name.
 */
public class SMMIconList {

    /**
     * Sentinel marking an icon that gets no tint.
     */
    private static final int NO_TINT = -1;
    /**
     * ARGB value with alpha 0xFF, so the tint is fully opaque.
     */
    private static final int ICON_TINT = 0xFF757575;

    private static final Map<String, SMMIconMap> ICONS = new HashMap<>();

    static {
        // Menu icons keep their own colours, and each one gets its own template.
        ICONS.put("smm_menu_accounts", new SMMIconMap(R.drawable.smm_menu_accounts, NO_TINT, SpidItem.Template.TEMPLATE_1));
        ICONS.put("smm_menu_form", new SMMIconMap(R.drawable.smm_menu_form, NO_TINT, SpidItem.Template.TEMPLATE_2));
        ICONS.put("smm_menu_offers", new SMMIconMap(R.drawable.smm_menu_offers, NO_TINT, SpidItem.Template.TEMPLATE_3));
        ICONS.put("smm_menu_contact", new SMMIconMap(R.drawable.smm_menu_contact, NO_TINT, SpidItem.Template.TEMPLATE_4));
        ICONS.put("ic_person", new SMMIconMap(R.drawable.ic_person, ICON_TINT, SpidItem.Template.DEFAULT));
        ICONS.put("ic_lock", new SMMIconMap(R.drawable.ic_lock, ICON_TINT, SpidItem.Template.DEFAULT));
    }

    private SMMIconList() {
    }

    public static Map<String, SMMIconMap> getIconsMap() {
        return ICONS;
    }
}
