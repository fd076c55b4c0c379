/*
 * Turns a SpidResponse into the Android activity stack that shows it, and sets up the launched
 * activity from the content it carries. startWithSpidResponse builds an intent whose target class
 * SpidApplication picks, then passes it to updateStack, which may finish the caller, clear the
 * task or put extra intents below it. It then launches the resulting list and calls
 * onNewActivityStarted on the starting activity. The new activity reads its view or tabs extra in
 * onInit, then onCreate adds the matching fragment and sets the title and up button. The intent's
 * from-link extra lets reloadSpidWebservice call the same link again, and the reply is shown with
 * a fade animation.
 */
package com.ei.spidengine.controls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract base activity for screens described by a SpidView or SpidTabs; it is also the listener
 * for the web service calls it starts.
 */
public abstract class SpidActivity extends EIActivity implements
		SpidWebServiceListener {

	public static String SPID_VIEW_EXTRA = "SpidViewExtra";
	public static String SPID_TABS_EXTRA = "SpidTabsExtra";
	public static String SPID_FROM_LINK_EXTRA = "SpidFromLinkExtra";
	public static String SPID_DISPLAY_HOME_AS_UP = "SPID_DISPLAY_HOME_AS_UP";
	/**
	 * Extra key read in onCreate to decide whether the fade_in/fade_out transition replaces the
	 * default one.
	 */
	private static final String USE_FADE_TRANSITION_ANIMATION = "com.ei.spidengine.controls.SpidActivity.USE_FADE_TRANSITION_ANIMATION"; //$NON-NLS-1$

	/**
	 * Set by onInit from the launching intent; onCreate, onResume and onHomeClicked all read it
	 * and do nothing content-specific when it is null.
	 */
	@Save
	private SpidNavigableContent spidContent;
	/**
	 * Kept only so onSpidServiceResponse can tell, by reference comparison, whether a reply
	 * belongs to the last reload call.
	 */
	private SpidWebservice reloadWebservice;

	public SpidNavigableContent getSpidContent() {
		return spidContent;
	}

	public void setSpidContent(SpidNavigableContent spidContent) {
		this.spidContent = spidContent;
	}

	public static boolean startWithSpidResponse(SpidResponse aResponse,
			SpidActivity aCurrentActivity, View aCallingView) {
		return startWithSpidResponse(aResponse, aCurrentActivity, aCallingView, false);
	}
	
	/**
	 * Resets the performance timestamp for the response uuid first, so the time later logged by
	 * onNewActivityStarted covers intent building and the activity launch. This overload always
	 * returns true.
	 */
	public static boolean startWithSpidResponse(SpidResponse aResponse,
			SpidActivity aCurrentActivity, View aCallingView, boolean aUseFadeTransitionAnimation) {
		SpidPerformanceWatcher.resetTimestamp(aResponse.getUuid());
		ArrayList<Intent> result;
		Bundle bundle = new Bundle();
		Intent intent = getSpidIntent(aResponse, aCallingView, bundle);
		// The new activity reads this extra in onCreate.
		intent.putExtra(USE_FADE_TRANSITION_ANIMATION, aUseFadeTransitionAnimation);
		result = updateStack(aResponse, aCurrentActivity, intent);
		// The list always ends with the new screen's intent, and any virtual root intents come
		// before it. The bundle holds any options that getSpidActivityClass put into it.
		ActivityCompat.startActivities(aCurrentActivity, result.toArray(new Intent[result.size()]), bundle);
		aCurrentActivity.onNewActivityStarted(aResponse, intent);
		return true;
	}

	public static boolean startWithSpidResponse(SpidResponse aResponse,
			EIFragment aCurrentFragment, View aCallingView) {
		return startWithSpidResponse(aResponse, aCurrentFragment, aCallingView, false);
	}
	
	/**
	 * Same flow as the activity overload, but the stack is updated through the fragment's
	 * EIActivity, which may be null, and a REPLACE then only logs an error.
	 */
	public static boolean startWithSpidResponse(SpidResponse aResponse,
			EIFragment aCurrentFragment, View aCallingView, boolean aUseFadeTransitionAnimation) {
		SpidPerformanceWatcher.resetTimestamp(aResponse.getUuid());
		ArrayList<Intent> result;
		Bundle bundle = new Bundle();
		Intent intent = getSpidIntent(aResponse, aCallingView, bundle);
		intent.putExtra(USE_FADE_TRANSITION_ANIMATION, aUseFadeTransitionAnimation);
		result = updateStack(aResponse, aCurrentFragment.getEIActivity(), intent);
		// If the fragment has lost its activity, nothing is launched and false is returned,
		// although updateStack has already run.
		if(aCurrentFragment != null && aCurrentFragment.getActivity() != null) {
			ActivityCompat.startActivities(aCurrentFragment.getActivity(), result.toArray(new Intent[result.size()]), bundle);
			((SpidActivity) aCurrentFragment.getActivity()).onNewActivityStarted(aResponse, intent);
			return true;
		}
		return false;
	}

	/**
	 * Content with a view takes precedence over tabs; tabs are used only when the view is null.
	 * getSpidActivityClass may fill additionalExtras and optionsBundle. The extras are copied
	 * last, so one with the same key as SPID_FROM_LINK_EXTRA overwrites it.
	 */
	private static Intent getSpidIntent(SpidResponse aResponse, View aCallingView, Bundle optionsBundle) {
		Intent result;
		HashMap<String, Serializable> additionalExtras = new HashMap<String, Serializable>();
		if(aResponse.getView() != null) {
			Class<? extends SpidActivity> activityClass = 
				SpidApplication.getSpidApplication().getSpidActivityClass(aResponse.getView(), additionalExtras, aCallingView, optionsBundle, EIApplication.getApplication().getCurrentActivity());
			result = new Intent(EIApplication.getResourcesContext(), activityClass);
			result.putExtra(SPID_VIEW_EXTRA, aResponse.getView());
		}
		else  {
			Class<? extends SpidActivity> activityClass = 
				SpidApplication.getSpidApplication().getSpidActivityClass(aResponse.getTabs(), additionalExtras, aCallingView, optionsBundle, EIApplication.getApplication().getCurrentActivity());
			result = new Intent(EIApplication.getResourcesContext(),activityClass);
			result.putExtra(SPID_TABS_EXTRA, aResponse.getTabs());
		}
		// Stored so that reloadSpidWebservice in the new activity can call the same link again.
		result.putExtra(SPID_FROM_LINK_EXTRA, aResponse.getFromLink());
		for(String key : additionalExtras.keySet()) {
			result.putExtra(key, additionalExtras.get(key));
		}
		return result;
	}
	
	/**
	 * Returns the intents to launch, with aIntent always last. A missing navigation type is
	 * written back onto the content as ADD. Example: a ROOT navigation where onRootIntentCreated
	 * returns two intents gives [r1, r2, aIntent], and aIntent shows the up button.
	 */
	private static ArrayList<Intent> updateStack(SpidResponse aResponse, EIActivity aCurrentActivity, Intent aIntent) {
		ArrayList<Intent> result = new ArrayList<Intent>();
		
		SpidNavigableContent content = aResponse.getContent();
		if(content.getNavigationType() == null) {
			content.setNavigationType(SpidNavigationType.ADD);
		}
		switch (content.getNavigationType()) {
		case REPLACE:
			//Finish current Activity if any
			if(aCurrentActivity != null) {
				// The caller is finished here, but it still starts the new activity afterwards, so
				// the new screen takes its place on the stack.
				aCurrentActivity.finish();
			}
			else {
				Log.e("Previous activity should have been finished when displaying "+ content +" but calling fragment was not attached to it anymore."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		case ROOT:
			//Clear all Activities
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        
	        List<Intent> spidVirtualRootIntents = SpidApplication.getSpidApplication().onRootIntentCreated(aIntent, content);
	        if(spidVirtualRootIntents != null && !spidVirtualRootIntents.isEmpty()) {
	        	result.addAll(spidVirtualRootIntents);
	        	aIntent.putExtra(SPID_DISPLAY_HOME_AS_UP, true);
	        }
	        else {
	        	// A value already supplied through the additional extras is kept; otherwise the
	        	// root screen shows no up button.
	        	if (!aIntent.hasExtra(SPID_DISPLAY_HOME_AS_UP)) {
	        		aIntent.putExtra(SPID_DISPLAY_HOME_AS_UP, false);
	        	}
	        }
			break;
		case ADD:
		default:
			break;
		}
		result.add(aIntent);
		return result;
	}
	
	private static boolean analyseViewAndAllowDisplay(SpidResponse aResponse,
			EICommonInterface aCurrentFragment) {
		// Hook to prevent displaying a view; always allows display.
		return true;
	}

	/**
	 * The view extra is checked before the tabs extra. If neither is present, spidContent keeps
	 * its previous value.
	 */
	@Override
	public void onInit(Bundle aSavedInstanceState) {
		super.onInit(aSavedInstanceState);
		SpidNavigableContent content = null;
		if (getIntent().getSerializableExtra(SPID_VIEW_EXTRA) != null) {
			content = (SpidView) getIntent().getSerializableExtra(SPID_VIEW_EXTRA);
		}
		else if (getIntent().getSerializableExtra(SPID_TABS_EXTRA) != null) {
			content = (SpidTabs) getIntent().getSerializableExtra(SPID_TABS_EXTRA);
		}
		if(content != null) {
			setSpidContent(content);
		}
	}
	
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		if(getSpidContent() instanceof SpidView) {
			configureWithSpidView(aSavedInstanceState, (SpidView) getSpidContent());
		}
		else if (getSpidContent() instanceof SpidTabs) {
			configureWithTabs(aSavedInstanceState, (SpidTabs) getSpidContent());
		}
		if (getSpidContent() != null) {
			// The up button defaults to shown when the extra is absent, which is the case after
			// ADD or REPLACE unless the extras supplied it.
			configureActivity(getSpidContent(), getIntent().getBooleanExtra(SPID_DISPLAY_HOME_AS_UP, true));
		}
		// Overriding the transition here only applies to a launch that requested the fade through
		// startWithSpidResponse.
		if(getIntent().getBooleanExtra(USE_FADE_TRANSITION_ANIMATION, false)) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Analytics are sent on every resume, not only on first display, and only for SpidView
		// content that has analytics.
		if(getSpidContent() instanceof SpidView) {
			SpidView spidView = (SpidView) getSpidContent();
			if (spidView.getAnalytics() != null && !spidView.getAnalytics().isEmpty()) {
				SpidApplication.getSpidApplication().onAnalyticsReceived(this, spidView.getAnalytics(), false);
			}
		}
	}
	
	protected void configureActivity(SpidNavigableContent aSpidContent, boolean aDisplayHomeAsUp) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(aDisplayHomeAsUp);
		setTitle(aSpidContent.getTitle());
	}

	/**
	 * The fragment is added only on a fresh creation; after recreation the fragment manager
	 * restores the previous fragment, and adding another would duplicate it. Any other view type
	 * adds no fragment.
	 */
	private void configureWithSpidView(Bundle aSavedInstanceState, SpidView aSpidView) {
		if (aSavedInstanceState == null) {
			Bundle argumentsBundle = new Bundle();
			argumentsBundle.putSerializable(SPID_VIEW_EXTRA, aSpidView);
			switch (aSpidView.getType()) {
				case LIST:
					Class listFragmentClass = SpidApplication.getSpidApplication()
								.getSpidListFragmentTemplateClass(aSpidView,argumentsBundle);
					addOrReplaceSingleFragment(listFragmentClass,
											   argumentsBundle, false);
					break;
				case DETAIL:
					Class detailFragmentClass = SpidApplication.getSpidApplication()
								.getSpidDetailFragmentTemplateClass(aSpidView,argumentsBundle);
					addOrReplaceSingleFragment(detailFragmentClass, 
												argumentsBundle, false);
					break;
				case FORM:
					Class formFragmentClass = SpidApplication.getSpidApplication()
								.getSpidFormFragmentTemplateClass(aSpidView,argumentsBundle);
					addOrReplaceSingleFragment(formFragmentClass, 
												argumentsBundle, false);
					break;
				case WEB_VIEW:
					Class webViewFragmentClass = SpidApplication.getSpidApplication()
								.getSpidWebViewFragmentTemplateClass(aSpidView,argumentsBundle);
					addOrReplaceSingleFragment(webViewFragmentClass,
												argumentsBundle, false);
					break;
				default:
					break;
			}
		}
	}

	private void configureWithTabs(Bundle aSavedInstanceState, SpidTabs aSpidTabs) {
		if (aSavedInstanceState == null) {
			Bundle argumentsBundle = new Bundle();
			argumentsBundle.putSerializable(SPID_TABS_EXTRA, aSpidTabs);
			Class tabsFragmentClass = SpidApplication.getSpidApplication()
					.getSpidTabFragmentTemplateClass(aSpidTabs, argumentsBundle);
			// A null template class leaves the activity without a tabs fragment.
			if(tabsFragmentClass != null) {
				addOrReplaceSingleFragment(tabsFragmentClass, argumentsBundle, false);
			}
		}
		
	}

	public void onNewActivityStarted(SpidResponse aResponse, Intent aIntent) {
		SpidPerformanceWatcher.logPerformance("start activity for view "+aResponse.getContent().getTitle(), aResponse.getUuid()); //$NON-NLS-1$ 
	}
	
	@Override
	protected boolean onHomeClicked() {
		// Non-root content pops the last back-stack entry before the default home handling runs.
		if(!(getSpidContent() == null) && !getSpidContent().isRoot()) {
			popToLastBackStack();
		}
		return super.onHomeClicked();
	}

	public void reloadSpidWebservice() {
		// Calls the link that opened this screen again, with this activity as listener; the reply
		// reaches onSpidServiceResponse.
		reloadWebservice = SpidUtils.callSpidWebService(this, (SpidLink)getIntent().getSerializableExtra(SPID_FROM_LINK_EXTRA), null, this, getView());
	}
	
	@Override
	public void onSpidServiceResponse(SpidResponse aResponse,
			SpidWebservice aWebservice) {
		boolean isReloadResponse = false;
		// Example: a reply to reloadSpidWebservice matches reloadWebservice and opens with a fade,
		// while a reply from any other call uses the normal transition.
		if(aWebservice == reloadWebservice) {
			isReloadResponse = true;
		}
		startWithSpidResponse(aResponse, this, aWebservice.getCallingView(), isReloadResponse);
		
	}
}
