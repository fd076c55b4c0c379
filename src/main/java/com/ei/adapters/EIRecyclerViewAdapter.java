package com.ei.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Recycler adapter whose cells come from the listener and are filled with the items.
 */
public class EIRecyclerViewAdapter extends RecyclerView.Adapter<EIRecyclerViewHolder> {

    private final EIRecyclerAdapterListener listener;
    private final ArrayList<RecyclerItem> items = new ArrayList<>();

    public EIRecyclerViewAdapter(EIRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items with a copy of the given list (null means none).
     */
    public void replaceItems(ArrayList<RecyclerItem> newItems, boolean notify) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public ArrayList<RecyclerItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public EIRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EIRecyclerCellView cell = listener.getCellViewInternal(viewType);
        if (cell.getLayoutParams() == null) {
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new EIRecyclerViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(EIRecyclerViewHolder holder, int position) {
        int n = items.size();
        holder.getCellView().fillWithItem(items.get(position), position > 0 ? items.get(position - 1) : null,
                position < n - 1 ? items.get(position + 1) : null, holder, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
