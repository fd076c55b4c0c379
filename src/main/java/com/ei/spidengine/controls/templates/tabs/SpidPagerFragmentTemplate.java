/*
 * Shows a tabbed pager whose tabs come from a SpidTabs object read from the fragment arguments.
 * Each page shows the tab's embedded view, or a view already fetched for that tab; otherwise it
 * starts a webservice load and shows a placeholder fragment built from the tab and its load state.
 * Load states live in loadingTabViews. A successful load stores the view in loadedTabViews, drops
 * the state entry and invalidates the page so the adapter rebuilds it. Analytics are reported when
 * a page becomes current: on selection, once after the adapter is set, or when the current page
 * finishes loading.
 */
package com.ei.spidengine.controls.templates.tabs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ei.controls.fragments.templates.EIPagerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SpidPagerFragmentTemplate extends EIPagerFragmentTemplate implements SpidWebServiceListener,
        SpidFragmentCommonInterface, SpidInheritanceInterface, ViewPager.OnPageChangeListener {

    /**
     * Filled lazily by getSpidTabs; read it through that method rather than directly.
     */
    private SpidTabs spidTabs;
    /**
     * States of the tab views
     */
    public enum TabLoadingState {
        /**
         * Nothing is running
         */
        IDLE,
        /**
         * Webservice in progress
         */
        LOADING,
        /**
         * An error occured last time the webservice was called
         */
        ERROR
    }
    /**
     * A missing entry means the tab was never loaded, or has loaded successfully, because the
     * success callback removes it.
     */
    private HashMap<SpidTabView, TabLoadingState> loadingTabViews = new HashMap<>();

    /**
     * The loaded tab views
     */
    private HashMap<SpidTabView, SpidView> loadedTabViews = new HashMap<>();

    protected SpidTabs getSpidTabs () {
        if (spidTabs == null) {
            // If the arguments hold nothing under this key, the field stays null and the read is
            // repeated on every later call.
            spidTabs = (SpidTabs) getArguments().getSerializable(SpidActivity.SPID_TABS_EXTRA);
        }

        return spidTabs;
    }
    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        // The tab template sets the layout only when a Spid view is to be shown; otherwise the
        // parent's layout is kept.
        if(willDisplayASpidView()) {
            return SpidUtils.retrieveTemplateFromSpidTabs(getSpidTabs());
        }
        return super.getLayoutId();
    }


    @Override
    public boolean isDataAvailable() {
        if (willDisplayASpidView()) {
            return (getSpidTabs()!= null);
        }
        return true;
    }


    @Override
    protected void onPagerAdapterSet() {
        super.onPagerAdapterSet();
        // Registered here so every later page change reports that page's analytics through
        // onPageSelected.
        getViewPager().addOnPageChangeListener(this);

        boolean tabSet = false;
        // When several tabs are marked selected, each one is applied in turn, so the last one
        // decides the current page. For example, with page 0 current and tab 2 selected, tabSet
        // becomes true and the pager moves to page 2.
        for (int i = 0; i < getSpidTabs().getTabViews().size(); i++) {
            if (getSpidTabs().getTabViews().get(i).isSelected()) {
                tabSet = tabSet || getViewPager().getCurrentItem() != i;
                getViewPager().setCurrentItem(i);
            }
        }

        // When a tab other than the current one is selected, setCurrentItem reports its analytics
        // through onPageSelected. When none is, or the selected one is page 0, page 0 is shown
        // without a selection event, so it is reported here.
        if (!tabSet) {
            callAnalyticsOfPage(0);
        }
    }


    @Override
    public int getCount() {
        return getSpidTabs().getTabViews().size();
    }

    @Override
    public Fragment getFragment(int position) {
        // Positions index straight into the tab list, matching the count returned by getCount.
        return getFragmentFromSource(getSpidTabs().getTabViews().get(position));
    }

    private Fragment getFragmentFromSource(SpidTabView tabView) {
        // A view embedded in the tab source takes priority over one fetched by the webservice.
        if (tabView.getSource().getView() != null) {
            return SpidFragmentCommon.instantiateSpidViewFragment(tabView.getSource().getView());
        } else {
            if (loadedTabViews.get(tabView) != null) {
                return SpidFragmentCommon.instantiateSpidViewFragment(loadedTabViews.get(tabView));
            }
        }

        // Load the tab view in background
        loadSource(tabView);

        // And arrange to display something meanwhile (loading message or error message)
        Bundle bundle = new Bundle();
        bundle.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_EXTRA, tabView);
        // Read after loadSource, so it holds LOADING when a load was just started, or ERROR after
        // a failed one.
        bundle.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_LOADING_STATE, loadingTabViews.get(tabView));
        // The application chooses the placeholder class for each tab, and the same bundle is
        // passed to that choice.
        return Fragment.instantiate(SpidApplication.getResourcesContext(),
                SpidApplication.getSpidApplication().getSpidTabLoadingFragmentTemplateClass(tabView, bundle).getName(), bundle);
    }

    private synchronized void loadSource(SpidTabView tabView) {
        // Synchronized so that two getFragment calls cannot both see IDLE and start two requests
        // for the same tab.
        TabLoadingState loadingState = loadingTabViews.get(tabView);
        if (loadingState == null){
            loadingState = TabLoadingState.IDLE;
            loadingTabViews.put(tabView, loadingState);
        }

        switch (loadingState) {
            // Only IDLE starts a request. A tab in LOADING or ERROR is not retried from here.
            case IDLE:
                callSpidTab(tabView);

            case LOADING:
            case ERROR:
                break;
        }
    }

    private void updateTabViewState (SpidTabView tabView, TabLoadingState tabLoadingState) {
        // Stores the state and refreshes the placeholder only when the value actually changes.
        if (tabLoadingState != loadingTabViews.get(tabView)) {
            loadingTabViews.put(tabView, tabLoadingState);
            notifyPlaceHolderFragment(tabView);
        }
    }

    private void notifyPlaceHolderFragment(SpidTabView tabView) {
        // If the page has no live fragment yet, nothing is refreshed. The placeholder then reads
        // the state from its bundle when it is created.
        Fragment fragment = getInstantiatedFragment(getSpidTabs().getTabViews().indexOf(tabView));
        if (fragment != null) {
            if (fragment instanceof SpidPlaceholderLoadingFragment) {
                ((SpidPlaceholderLoadingFragment)fragment).updateDisplayInternal(loadingTabViews.get(tabView), false);
            }
        }
    }


    /**
     * Call a spid tab.
     */
    public void callSpidTab(final SpidTabView tabView) {
        // The tab is marked LOADING before the request, so getFragment calls made while it runs do
        // not send the request again.
        updateTabViewState(tabView, TabLoadingState.LOADING);
        SpidWebServiceListener spidWebServiceListener = new SpidWebServiceListener() {
            @Override
            public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice spidWebservice) {
                if (spidResponse.getContent() instanceof SpidView) {
                    SpidView spidView = (SpidView) spidResponse.getContent();
                    // The view is stored before the page is invalidated. The rebuilt page then
                    // comes from getFragmentFromSource as a real view fragment instead of the
                    // placeholder.
                    loadedTabViews.put(tabView, spidView);
                    loadingTabViews.remove(tabView);
                    int pageNumber = getSpidTabs().getTabViews().indexOf(tabView);

                    SpidPagerFragmentTemplate.this.getAdapter().invalidatePage(pageNumber);

                    // Pages loaded in the background report nothing now. onPageSelected reports
                    // them when they become current.
                    if (pageNumber == getViewPager().getCurrentItem()) {
                        callAnalyticsOfPage(pageNumber);
                    }
                } else {
                    // Content that is not a SpidView cannot be shown in a tab and is rejected.
                    throw new RuntimeException("Unsupported content type in tabs");
                }
            }

            @Override
            public void onError(WebServiceException e, WebService webService) {
                Log.e(e);
                // ERROR stops loadSource from retrying and lets the placeholder switch to its
                // error display.
                updateTabViewState(tabView, TabLoadingState.ERROR);
            }

            @Override
            public void onServiceStarted(WebService webService) {

            }

            @Override
            public void onServiceFinished(WebService webService) {

            }


        };
        // The tab source's link is fetched with this fragment as host. Results go to the anonymous
        // listener above, not to this fragment's own onSpidServiceResponse.
        SpidUtils.callSpidWebService(this, tabView.getSource().getLink(), null, spidWebServiceListener, null, false);
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice spidWebservice) {
        // Responses sent to this fragment itself are not tab loads. They open a new activity for
        // the view that made the call.
        SpidActivity.startWithSpidResponse(spidResponse, this, spidWebservice.getCallingView());
    }

    protected void callAnalyticsOfPage(int position) {
        Log.i("callAnalyticsOfPage: " + position);
        SpidTabView tabView = getSpidTabs().getTabViews().get(position);
        // Analytics come from the embedded view if there is one, otherwise from the fetched view.
        // A null or empty list sends nothing.
        if (tabView.getSource().getView() != null) {
            ArrayList<SpidAnalytics> spidAnalytics = tabView.getSource().getView().getAnalytics();
            if (spidAnalytics != null && !spidAnalytics.isEmpty()) {
                SpidApplication.getSpidApplication().onAnalyticsReceived(getEIActivity(), spidAnalytics, false);
            }
        } else if (loadedTabViews.get(tabView) != null) {
            ArrayList<SpidAnalytics> spidAnalytics = loadedTabViews.get(tabView).getAnalytics();
            if (spidAnalytics != null && !spidAnalytics.isEmpty()) {
                SpidApplication.getSpidApplication().onAnalyticsReceived(getEIActivity(), spidAnalytics, false);
            }
        } else {
            // Nothing is queued for later. The load callback reports analytics itself if this page
            // is still current when the load ends.
            Log.w("callAnalyticsOfPage: " + position + " is ignored because the page is still loading.");
        }
    }

    //##########
    // - OnPageChangeListener
    //##########
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //noop
    }

    @Override
    public void onPageSelected(int position) {
        // Fires for user swipes and for the setCurrentItem calls in onPagerAdapterSet.
        callAnalyticsOfPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //noop
    }

    @Override
    public Drawable getViewPagerDrawableSeparator() {
        // Null means no separator is drawn between pager pages.
        return null;
    }

    //##########
    // - SpidFragmentCommonInterface
    //##########
    @Override
    public boolean drawDividers() {
        // Pager pages draw no item dividers, including after the last item of a section.
        return false;
    }

    @Override
    public boolean drawDividerForLastItemInSection() {
        return false;
    }

    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement eiDetailElement) {
        //do nothing
    }
}
