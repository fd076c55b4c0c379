/*
 * Menu cell that draws its icon in the icon_background view and colors that view's background. The
 * color is TEMPLATE_1's by default, or the item's own color when the item is a
 * ColoredRecyclerItem.
 */
package com.ei.smm.views.list.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.adapters.ColoredRecyclerItem;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.spidengine.bo.page.item.SpidItem;

public class ColoredMenuCell extends MenuCell {
    public ColoredMenuCell(Context context) {
        super(context);
    }

    /**
     * Called from MenuCell's constructor, so the inherited imageView field and the drawable set by
     * the base fillWithObject both end up on icon_background.
     */
    @Override
    protected int getImageViewId() {
        return R.id.icon_background;
    }

    @Override
    public void fillWithObject(Object obj, RecyclerItem item) {
        super.fillWithObject(obj, item);

        // TEMPLATE_1's color is the fallback for items that carry no color of their own.
        int color = SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.TEMPLATE_1);
        if (item instanceof ColoredRecyclerItem) {
            color = ((ColoredRecyclerItem) item).getColor();
        }
        if (obj instanceof EIMenuEntry){
            // Shape backgrounds are recolored in place to keep their outline; other backgrounds
            // are replaced with a flat color.
            if (imageView.getBackground() instanceof ShapeDrawable) {
                ShapeDrawable shapeDrawable = (ShapeDrawable) imageView.getBackground();
                shapeDrawable.getPaint().setColor(color);
            } else if (imageView.getBackground() instanceof GradientDrawable) {
                GradientDrawable shapeDrawable = (GradientDrawable) imageView.getBackground();
                shapeDrawable.setColor(color);
            } else {
                imageView.setBackgroundColor(color);
            }

        }
    }

}
