/*
 * Runs the recycler fragment template with a subclass whose cells are TextCell views, hosted in
 * the form test's Host activity. The test first checks that the empty view shows while there are
 * no items. It then replaces the items and lays out the RecyclerView itself so its rows exist.
 * Finally it clicks the second row to see the template pass that item's data and the RecyclerItem
 * object to onItemClick.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ei.R;
import com.ei.TestSupport;
import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The recycler template lists its items with the subclass's cells and reports item clicks. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerTemplateTest {

    /**
     * A cell with one TextView; fillWithObject casts data to String, so it only suits items whose
     * data is a String, as all of them are here.
     */
    public static class TextCell extends EIRecyclerCellView {
        final TextView text;

        public TextCell(Context context) {
            super(context);
            text = new TextView(context);
            addView(text);
        }

        @Override
        public void fillWithObject(Object data, RecyclerItem item) {
            text.setText((String) data);
        }
    }

    public static class AccountList extends EIRecyclerFragmentTemplate {
        Object clickedData;
        RecyclerItem clickedItem;

        @Override
        public EIRecyclerCellView getCellView(int viewType) {
            // viewType is ignored: every row gets the same kind of cell, built on the template's
            // resources context.
            return new TextCell(getEIResourcesContext());
        }

        /**
         * Keeps the data and item of the last click for the asserts.
         */
        @Override
        public void onItemClick(Object data, EIRecyclerViewHolder holder, RecyclerItem item) {
            clickedData = data;
            clickedItem = item;
        }
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void listsItemsAndReportsAClickOnOne() {
        // Borrows FormTemplateTest.Host for its single-fragment layout and preference-less setup.
        FormTemplateTest.Host host = Robolectric.buildActivity(FormTemplateTest.Host.class).setup().get();
        host.addOrReplaceSingleFragment(AccountList.class, false);
        shadowOf(Looper.getMainLooper()).idle();
        AccountList list = (AccountList) host.getCurrentDisplayedFragment();
        assertEquals("empty view while there is no item", android.view.View.VISIBLE, list.getView().findViewById(R.id.empty_view).getVisibility());

        ArrayList<RecyclerItem> items = new ArrayList<>();
        // The three items share the same first argument; the text is the data later given to
        // fillWithObject and onItemClick.
        items.add(new RecyclerItem(1, "Compte courant"));
        RecyclerItem savings = new RecyclerItem(1, "Livret A");
        items.add(savings);
        items.add(new RecyclerItem(1, "Compte titres"));
        list.replaceItems(items);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recycler = list.getRecyclerView();
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its rows; three
        // single-line rows fit, so all three are bound as children.
        recycler.measure(1080, 1920);
        recycler.layout(0, 0, 1080, 1920);
        assertEquals(3, recycler.getChildCount());
        assertEquals(android.view.View.GONE, list.getView().findViewById(R.id.empty_view).getVisibility());
        TextCell second = (TextCell) recycler.getChildAt(1);
        assertEquals("Livret A", second.text.getText().toString());

        // A click on the cell view itself reaches onItemClick with the String data and the very
        // RecyclerItem put in the list.
        second.performClick();
        assertEquals("Livret A", list.clickedData);
        assertSame(savings, list.clickedItem);
    }
}
