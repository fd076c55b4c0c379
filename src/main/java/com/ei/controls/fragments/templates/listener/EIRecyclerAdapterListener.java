package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Gives the cells of a recycler list and receives the clicks on its items.
 */
public interface EIRecyclerAdapterListener {

    /**
     * Called by the adapter for each view type it needs a cell for.
     */
    EIRecyclerCellView getCellViewInternal(int viewType);

    /**
     * data is the clicked item's data.
     */
    void onItemClickInternal(Object data, EIRecyclerViewHolder holder, RecyclerItem item);
}
