package com.ei.smm.ui;

import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * A local icon: its drawable, its tint (-1 for none) and the template colouring its background.
 */
public class SMMIconMap {

    private final int drawableId;
    /**
     * -1 (NO_TINT) means no tint; any other value is an ARGB colour such as 0xFF757575.
     */
    private final int tint;
    private final SpidItem.Template template;

    public SMMIconMap(int drawableId, int tint, SpidItem.Template template) {
        this.drawableId = drawableId;
        this.tint = tint;
        this.template = template;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getTint() {
        return tint;
    }

    public SpidItem.Template getTemplate() {
        return template;
    }
}
