/*
 * Robolectric test of the side drawer: a menu activity whose customizer supplies a sliding
 * fragment gets an unlocked start drawer, while the invisible-menu variant keeps it locked closed.
 * On each resume, MenuFragment turns MenuConfiguration's entries into recycler items, and
 * getCellView picks the cell class from each item's view type. DrawerCustomizer hands that
 * fragment class to both test activities. Singletons are reset after each test so one activity's
 * state cannot leak into the next.
 */
package com.ei.smm.controls.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ei.TestSupport;
import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.cadrol.controls.activities.CadrolActivityCustomizer;
import com.ei.controls.fragments.EIFragment;
import com.ei.smm.R;
import com.ei.smm.adapters.ColoredRecyclerItem;
import com.ei.smm.configuration.MenuConfiguration;
import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;
import com.ei.smm.views.list.menu.ColoredMenuCell;
import com.ei.smm.views.list.menu.MenuCell;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.views.recycler.EIRecyclerCellView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The side drawer menu of SMMMenuActivity, filled from MenuConfiguration with MenuCell and
 * ColoredMenuCell.
 */
@RunWith(RobolectricTestRunner.class)
public class SMMMenuDrawerTest {

    /**
     * View type of the plain rows. It is stored in each RecyclerItem and read back by getCellView,
     * so it must differ from COLORED.
     */
    private static final int MENU = 1;
    /**
     * View type of the last row only; getCellView answers it with a ColoredMenuCell.
     */
    private static final int COLORED = 2;

    @After
    public void tearDown() {
        // Clears the shared singletons the activities filled, so the next test starts from fresh
        // configuration and state.
        TestSupport.resetSingletons();
    }

    /** The sliding fragment: every menu entry, the last one on a coloured cell. */
    public static class MenuFragment extends SMMListFragmentTemplate {
        @Override
        public int getRecyclerLayout() {
            return R.layout.material_menu_view_layout;
        }

        @Override
        public void onResume() {
            super.onResume();
            ArrayList<EIMenuEntry> entries = MenuConfiguration.getMenuEntries();
            ArrayList<RecyclerItem> items = new ArrayList<>();
            // Every entry but the last becomes a plain row. With 5 entries, i runs from 0 to 3,
            // giving 4 MENU rows, and the fifth row is added below. At least one entry is needed:
            // with none, get(-1) throws.
            for (int i = 0; i < entries.size() - 1; i++) {
                items.add(new RecyclerItem(MENU, entries.get(i), true));
            }
            // The last entry carries magenta, which the test later reads back from the cell's icon
            // background.
            items.add(new ColoredRecyclerItem(COLORED, entries.get(entries.size() - 1), true, Color.MAGENTA));
            replaceItems(items);
        }

        @Override
        public EIRecyclerCellView getCellView(int type) {
            // Only COLORED gets a ColoredMenuCell; any other type, MENU included, falls back to a
            // MenuCell.
            return type == COLORED ? new ColoredMenuCell(getEIResourcesContext()) : new MenuCell(getEIResourcesContext());
        }
    }

    /** The app's customizer, plus a side menu. */
    static class DrawerCustomizer extends CadrolActivityCustomizer {
        DrawerCustomizer(SpidActivity activity) {
            super(activity);
        }

        @Override
        public Class<? extends EIFragment> getSlidingFragment() {
            return MenuFragment.class;
        }
    }

    public static class DrawerMenuActivity extends SMMMenuActivity {
        private SMMActivityCustomizer customizer;

        @Override
        public void onCreate(Bundle savedInstance) {
            // The theme must be set before super.onCreate inflates the views, or they would be
            // styled without it.
            setTheme(com.ei.cadrol.R.style.AppTheme);
            super.onCreate(savedInstance);
        }

        @Override
        protected SMMActivityCustomizer getCustomizer() {
            // Built lazily and kept, so every call returns the same customizer for this activity.
            if (customizer == null) {
                customizer = new DrawerCustomizer(this);
            }
            return customizer;
        }
    }

    public static class DrawerInvisibleMenuActivity extends SMMInvisibleMenuActivity {
        @Override
        public void onCreate(Bundle savedInstance) {
            setTheme(com.ei.cadrol.R.style.AppTheme);
            super.onCreate(savedInstance);
        }

        @Override
        protected SMMActivityCustomizer getCustomizer() {
            // Unlike DrawerMenuActivity, this builds a new customizer on every call.
            return new DrawerCustomizer(this);
        }
    }

    @Test
    public void menuActivityShowsTheEntriesInItsDrawerWhileTheInvisibleMenuActivityLocksIt() {
        DrawerMenuActivity activity = Robolectric.buildActivity(DrawerMenuActivity.class).setup().get();
        DrawerLayout drawer = activity.getDrawerLayout();
        assertNotNull(drawer);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.sliding_fragment_holder).findViewById(R.id.recycler_view);
        // Robolectric does not lay views out by itself. A measure and a 600x2000 layout give the
        // recycler room to bind every row, so its child count can match the entry count.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 600, 2000);
        assertEquals(MenuConfiguration.getMenuEntries().size(), recycler.getChildCount());
        // The first configured menu entry is expected to be titled "Comptes".
        assertEquals("Comptes", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        ColoredMenuCell colored = (ColoredMenuCell) recycler.getChildAt(recycler.getChildCount() - 1);
        // The colour comes from the GradientDrawable background's default colour, so it must equal
        // the magenta passed to ColoredRecyclerItem.
        assertEquals(Color.MAGENTA, ((GradientDrawable) colored.findViewById(R.id.icon_background).getBackground()).getColor().getDefaultColor());

        // Opening without animation makes isDrawerOpen true at once, with no frames to run.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        DrawerInvisibleMenuActivity invisible = Robolectric.buildActivity(DrawerInvisibleMenuActivity.class).setup().get();
        // The same customizer gives a drawer here too, but this activity locks it closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, invisible.getDrawerLayout().getDrawerLockMode(GravityCompat.START));
    }
}
