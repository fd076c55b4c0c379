/*
 * Shows a swipeable set of pages, each one a fragment supplied by the subclass through getCount
 * and getFragment, inside the layout's view_pager. Once the view is created,
 * onViewCreatedWithCache builds the inner adapter on the child fragment manager, attaches it, adds
 * the optional separator, links an optional tab strip and finally calls onPagerAdapterSet. The
 * adapter asks this outer fragment for the count, the titles and new page fragments. It also keeps
 * its own map of the page fragments that currently exist, which getInstantiatedFragment and
 * invalidatePage rely on.
 */
package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;

/**
 * Pages of fragments in a ViewPager (view_pager of the layout), with tabs when the layout has
 * a TabLayout (tabs).
 */
public abstract class EIPagerFragmentTemplate extends EIFragment {

    /**
     * Both stay null until onViewCreatedWithCache runs, so the getters return null before the view
     * exists.
     */
    private ViewPager viewPager;
    private EIPagerAdapter adapter;

    protected int getLayoutId() {
        return R.layout.holder_pager_default;
    }

    public abstract int getCount();

    public abstract Fragment getFragment(int position);

    /**
     * Title of a page's tab; null by default.
     */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Drawn between the pages; null for none.
     */
    public Drawable getViewPagerDrawableSeparator() {
        return null;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new EIPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        final Drawable separator = getViewPagerDrawableSeparator();
        if (separator != null) {
            // The margin is at least one pixel because a drawable with no intrinsic size reports
            // -1, for example a plain colour drawable; -1 then gives a margin of 1, so the
            // separator still has room to be drawn.
            viewPager.setPageMargin(Math.max(separator.getIntrinsicWidth(), 1));
            viewPager.setPageMarginDrawable(separator);
        }
        // The instanceof test covers both a layout without a tabs view (null) and a tabs view of
        // another type; in either case no tabs are linked and the pager still works.
        final View tabs = view.findViewById(R.id.tabs);
        if (tabs instanceof TabLayout) {
            ((TabLayout) tabs).setupWithViewPager(viewPager);
        }
        // Runs last, after the adapter, the separator and the tabs are all in place.
        onPagerAdapterSet();
    }

    /**
     * Called once the pager has its adapter.
     */
    protected void onPagerAdapterSet() {
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public EIPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The live fragment of a page, or null when it is not created.
     */
    public Fragment getInstantiatedFragment(int position) {
        return adapter == null ? null : adapter.getInstantiatedFragment(position);
    }

    /**
     * Records each page fragment in a sparse array as the pager creates or destroys it, so a live
     * page can be looked up by position and one page can be rebuilt alone.
     */
    public class EIPagerAdapter extends FragmentStatePagerAdapter {

        private final SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * -1 means that no page is being invalidated.
         */
        private int invalidatedPosition = -1;

        public EIPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return EIPagerFragmentTemplate.this.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return EIPagerFragmentTemplate.this.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment from super may be one restored from saved state instead of a new one
            // from getItem; it is recorded either way.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed only when it still holds this object, so a newer fragment
            // already stored at the same position is kept.
            if (fragments.get(position) == object) {
                fragments.remove(position);
            }
            super.destroyItem(container, position, object);
        }

        /**
         * The page at an invalidated position is rebuilt from getFragment.
         */
        @Override
        public int getItemPosition(Object object) {
            // Only the fragment stored at the invalidated position answers POSITION_NONE, which
            // makes the pager destroy it and call getItem again for that position; every other
            // page stays as it is.
            if (invalidatedPosition >= 0 && fragments.get(invalidatedPosition) == object) {
                return PagerAdapter.POSITION_NONE;
            }
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public void invalidatePage(int position) {
            // notifyDataSetChanged asks getItemPosition about every live page while it runs, so
            // the position only needs to be set for the length of this call and is reset right
            // after it.
            invalidatedPosition = position;
            notifyDataSetChanged();
            invalidatedPosition = -1;
        }

        public Fragment getInstantiatedFragment(int position) {
            return fragments.get(position);
        }
    }
}
