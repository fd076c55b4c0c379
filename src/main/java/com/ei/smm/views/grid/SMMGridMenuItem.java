/*
 * Renders a menu entry as a grid cell. The constructor inflates the tile and caches its icon and
 * title views, fillWithObject copies the entry's icon, title and selection into them, and
 * fillWithItem sets the touch background from whether the item is clickable.
 */
package com.ei.smm.views.grid;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.smm.R;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Grid tile for a menu entry: its icon above its title.
 */
public class SMMGridMenuItem extends EIRecyclerCellView {

    private final ImageView iconView;
    private final TextView titleView;

    public SMMGridMenuItem(Context context) {
        super(context);
        setContentView(R.layout.item_grid_menu);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void fillWithObject(Object obj, RecyclerItem item) {
        // Objects of any other type leave the tile as it was.
        if (obj instanceof EIMenuEntry) {
            EIMenuEntry menuEntry = (EIMenuEntry) obj;
            iconView.setImageDrawable(menuEntry.getIcon());
            // Selection goes to both views, so any selected-state styling in the layout applies to
            // each of them.
            iconView.setSelected(menuEntry.isSelected());
            titleView.setText(menuEntry.getTitle());
            titleView.setSelected(menuEntry.isSelected());
        }
    }

    @Override
    public void fillWithItem(RecyclerItem item, RecyclerItem previousItem, RecyclerItem nextItem, EIRecyclerViewHolder viewHolder, EIRecyclerAdapterListener listener) {
        super.fillWithItem(item, previousItem, nextItem, viewHolder, listener);
        // Only clickable tiles get the touch feedback
        if (item.isClickable()) {
            // Resolves the theme's selectableItemBackground attribute to a drawable resource id;
            // passing true follows references through to the final resource.
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setBackgroundResource(outValue.resourceId);
        } else {
            // The reset is needed because a recycled cell may still carry the touch background of
            // a clickable item.
            setBackgroundResource(R.drawable.transparent);
        }
    }
}
