/*
 * Shows a title, an optional message and a RecyclerView of items. Cell creation and item clicks
 * are delegated to an EIListDialogListener stored as the base dialog listener. onCreateView gives
 * the list a LinearLayoutManager and an EIRecyclerViewAdapter that calls back into this dialog,
 * then loads listItems. An item click runs the listener's onItemClick and then dismisses the
 * dialog, allowing state loss.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

public class EIListDialog extends EIDialog implements EIRecyclerAdapterListener {

    /**
     * Not part of the saved state, so after recreation it holds only what was set again.
     */
    private ArrayList<RecyclerItem> listItems;

    /**
     * @return the listItems
     */
    public ArrayList<RecyclerItem> getListItems() {
        return this.listItems;
    }

    /**
     * @param listItems
     *            the listItems to set
     */
    public void setListItems(final ArrayList<RecyclerItem> listItems) {
        this.listItems = listItems;
    }

    public static EIListDialog newInstance(final String title, final String message, final ArrayList<RecyclerItem> items, final int dialogLayout, final EIListDialogListener listener) {

        EIListDialog newFragment = new EIListDialog();

        newFragment.setTitle(title);
        newFragment.setMessage(message);
        newFragment.setLayoutId(dialogLayout);
        newFragment.setDialogListener(listener);
        newFragment.setListItems(items);

        return newFragment;
    }

    /**
     * Subclasses whose layouts use another list id can override this.
     */
    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restore from saved instance state if any set.
        if (savedInstanceState != null) {
            this.restoreInstanceState(savedInstanceState);
        }

        final ViewGroup rootView = (ViewGroup) inflater.inflate(this.layoutId, container);

        if (this.title != null) {
            final TextView title_TV = (TextView) rootView.findViewById(R.id.title);
            title_TV.setText(this.title);
        }

        if (this.message != null) {
            final TextView message_TV = (TextView) rootView.findViewById(R.id.message);
            message_TV.setText(this.message);
        }

        final RecyclerView listView = (RecyclerView) rootView.findViewById(this.getRecyclerViewId());

        // The layout manager is built from the application's resources context rather than the
        // activity.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(EIApplication.getResourcesContext());

        listView.setLayoutManager(mLayoutManager);

        final EIRecyclerViewAdapter adapter = new EIRecyclerViewAdapter(this);

        // The adapter is attached before the items are handed to it.
        listView.setAdapter(adapter);
        adapter.replaceItems(this.getListItems(), true);

        this.addDummyView((ViewGroup) (rootView.findViewById(R.id.dialog_root)));

        return rootView;
    }

    /**
     * The cast is unchecked: the listener must implement EIListDialogListener, or cell creation
     * and clicks will fail.
     */
    private EIListDialogListener getListDialogListener() {

        return (EIListDialogListener) this.getDialogListener();
    }

    public EIRecyclerCellView getCellView(final int viewType) {

        return this.getListDialogListener().getCellView(viewType);
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(final int viewType) {
        return this.getCellView(viewType);
    }

    /**
     * The listener runs before dismissal. Allowing state loss lets the dialog close even if the
     * activity has already saved its state.
     */
    @Override
    public void onItemClickInternal(final Object data, final EIRecyclerViewHolder holder, final RecyclerItem item) {
        this.getListDialogListener().onItemClick(data, holder, item, this);
        this.dismissAllowingStateLoss();
    }
}
