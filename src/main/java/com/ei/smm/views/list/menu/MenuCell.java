/*
 * Recycler cell that shows a menu entry's icon and title from the item_generic_simple layout.
 * Subclasses can change which view receives the icon by overriding getImageViewId. fillWithItem
 * chooses the cell background from the item's clickability.
 */
package com.ei.smm.views.list.menu;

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
 * List cell renderer for menu entries.
 * Presentation is delegated to item_generic_simple layout.
 */
public class MenuCell extends EIRecyclerCellView{

    private TextView textView;
    protected ImageView imageView;

    public MenuCell(Context context) {
        super(context);
        // The layout must be set before the lookups below, or findViewById finds no views.
        setContentView(R.layout.item_generic_simple);


        this.textView = (TextView) findViewById(R.id.title);
        // getImageViewId is called during construction, before subclass fields are initialised, so
        // overrides should only return a constant id.
        this.imageView = (ImageView) findViewById(getImageViewId());
        this.textView.setVisibility(VISIBLE);
        this.imageView.setVisibility(VISIBLE);
    }

    protected int getImageViewId() {
        return R.id.icon;
    }

    @Override
    public void fillWithObject(Object obj, RecyclerItem item) {
        // Objects that are not EIMenuEntry leave the previous icon and title in place.
        if ( obj instanceof EIMenuEntry ){
            EIMenuEntry menuEntry = (EIMenuEntry) obj;
            this.imageView.setImageDrawable(menuEntry.getIcon());
            // Both views take the entry's selected state, so drawables and colors with state lists
            // can show the current selection.
            this.imageView.setSelected(menuEntry.isSelected());
            this.textView.setText(menuEntry.getTitle());
            this.textView.setSelected(menuEntry.isSelected());
        }
    }

    @Override
    public void fillWithItem(RecyclerItem item, RecyclerItem previousItem, RecyclerItem nextItem, EIRecyclerViewHolder viewHolder, EIRecyclerAdapterListener eiRecyclerAdapterListener) {
        super.fillWithItem(item, previousItem, nextItem, viewHolder, eiRecyclerAdapterListener);
        // Clickable items get the theme's selectableItemBackground for touch feedback. Other items
        // get a transparent background, so a reused cell does not keep the feedback of an earlier
        // item.
        if ( item.isClickable() ){
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            this.setBackgroundResource(outValue.resourceId);
        } else {
            this.setBackgroundResource(R.drawable.transparent);
        }
    }

}
