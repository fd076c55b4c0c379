package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * List screen: a RecyclerView (recycler_view of the layout) whose cells come from getCellView and
 * whose item clicks go to onItemClick. The empty view shows while there is no item.
 */
public abstract class EIRecyclerFragmentTemplate extends EIFragment implements EIRecyclerAdapterListener {

    private RecyclerView recyclerView;
    /**
     * Null until the view is created; replaceItems uses this to tell whether it must wait.
     */
    private EIRecyclerViewAdapter adapter;
    private View emptyView;
    /* Items given before the view exists, applied when it is created. */
    private ArrayList<RecyclerItem> pendingItems;

    public int getRecyclerLayout() {
        return R.layout.holder_recycler_default;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        // Returns a new manager on each call, since a RecyclerView cannot share its manager with
        // another.
        return new LinearLayoutManager(getEIResourcesContext());
    }

    public abstract EIRecyclerCellView getCellView(int viewType);

    /**
     * @param data the clicked item's data
     */
    public void onItemClick(Object data, EIRecyclerViewHolder holder, RecyclerItem item) {
    }

    /**
     * Id of the view shown while the list is empty; 0 for none.
     */
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getRecyclerLayout(), container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(getLayoutManager());
        adapter = new EIRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        // 0 means no empty view. An id missing from the layout also leaves it null.
        emptyView = getEmptyViewId() != 0 ? view.findViewById(getEmptyViewId()) : null;
        // Applies the items given before the view existed. With none given, null is passed and the
        // empty view shows.
        replaceItems(pendingItems);
        pendingItems = null;
        return view;
    }

    public void replaceItems(ArrayList<RecyclerItem> items) {
        if (adapter == null) {
            // Only the last list given before the view exists is kept.
            pendingItems = items;
            return;
        }
        adapter.replaceItems(items, true);
        if (emptyView != null) {
            // Shown for a null list as well as an empty one.
            emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public EIRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return getCellView(viewType);
    }

    @Override
    public void onItemClickInternal(Object data, EIRecyclerViewHolder holder, RecyclerItem item) {
        onItemClick(data, holder, item);
    }
}
