/*
 * Shows the configured menu entries as a three-column grid and turns taps into relative link
 * navigation. Each onResume rebuilds the item list from MenuConfiguration and replaces the adapter
 * contents, so every entry becomes one cell of the same type, drawn by SMMGridMenuItem. A tap only
 * navigates when the entry's extras hold a String under "single_extra".
 */
package com.ei.smm.controls.fragments.menu;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.configuration.MenuConfiguration;
import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;
import com.ei.smm.views.grid.SMMGridMenuItem;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.io.Serializable;
import java.util.ArrayList;

public class SMMMenuGridFragment extends SMMListFragmentTemplate {

    private static final int COLUMN_COUNT = 3;

    private static final int MENU_CELL_TYPE = 1;

    @Override
    public int getRecyclerLayout() {
        return R.layout.material_menu_view_layout;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getEIResourcesContext(), COLUMN_COUNT);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillGrid();
    }

    protected void fillGrid() {
        ArrayList<RecyclerItem> menuItems = new ArrayList();
        // The entry list is read again on every pass; an empty configuration gives an empty grid
        // rather than an error.
        for (int i = 0; i < MenuConfiguration.getMenuEntries().size(); i++) {
            menuItems.add(new RecyclerItem(MENU_CELL_TYPE, MenuConfiguration.getMenuEntries().get(i), true));
        }
        // Replacing instead of appending keeps repeated resumes from duplicating cells.
        replaceItems(menuItems);
    }

    @Override
    public void onItemClick(Object object, EIRecyclerViewHolder viewHolder, RecyclerItem item) {
        if (object instanceof EIMenuEntry) {
            Serializable value = ((EIMenuEntry) object).getExtras().get("single_extra");
            // ignore ItemClick, focus on handleLinkClick
            if (value instanceof String) {
                SpidUtils.handleLinkClick(new SpidLink((String) value, SpidLink.SpidLinkType.RELATIVE), null, this, getView());
            }
        }
    }

    @Override
    public int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    public EIRecyclerCellView getCellView(int type) {
        // The type argument is ignored because fillGrid only ever creates MENU_CELL_TYPE items.
        return new SMMGridMenuItem(this.getEIResourcesContext());
    }

}
