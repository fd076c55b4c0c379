package com.ei.dialogs.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.dialogs.EIDialog;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Gives the cells of a list dialog and is told which item the user picked.
 */
public interface EIListDialogListener extends EIDialogListener {

    /**
     * Called by the dialog's list for each view type.
     */
    EIRecyclerCellView getCellView(int viewType);

    /**
     * data is the picked item's data.
     */
    void onItemClick(Object data, EIRecyclerViewHolder holder, RecyclerItem item, EIDialog dialog);
}
