package com.ei.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

/**
 * Cell of a recycler list: it inflates its content and fills itself with the item it shows.
 */
public abstract class EIRecyclerCellView extends FrameLayout {

    protected RecyclerItem item;

    public EIRecyclerCellView(Context context) {
        super(context);
    }

    public EIRecyclerCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(int layoutId) {
        // Attached to the cell itself, so the layout's root becomes a child of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    /**
     * Fills the cell with the data of the item. Does nothing by default.
     */
    public void fillWithObject(Object data, RecyclerItem item) {
    }

    /**
     * Stores the item, fills the cell with its data and routes clicks on the cell to the listener
     * when the item is clickable.
     */
    public void fillWithItem(final RecyclerItem item, RecyclerItem previousItem, RecyclerItem nextItem,
            final EIRecyclerViewHolder viewHolder, final EIRecyclerAdapterListener listener) {
        this.item = item;
        // The item is stored first so that fillWithObject overrides can call getItem.
        fillWithObject(item.getData(), item);
        if (item.isClickable()) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be non-null for clickable items. The click uses the item
                    // captured at bind time.
                    listener.onItemClickInternal(item.getData(), viewHolder, item);
                }
            });
        } else {
            // Cells are reused, so the previous item's listener must be dropped. Setting a null
            // listener does not clear clickable, hence the next line.
            setOnClickListener(null);
            setClickable(false);
        }
    }

    public RecyclerItem getItem() {
        return item;
    }
}
