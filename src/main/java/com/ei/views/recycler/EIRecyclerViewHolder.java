package com.ei.views.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * View holder of a recycler list, holding one cell view.
 */
public class EIRecyclerViewHolder extends RecyclerView.ViewHolder {

    public EIRecyclerViewHolder(EIRecyclerCellView cell) {
        super(cell);
    }

    public EIRecyclerCellView getCellView() {
        // The constructor accepts only cell views, so this cast holds.
        return (EIRecyclerCellView) itemView;
    }
}
