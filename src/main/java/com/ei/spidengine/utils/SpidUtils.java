/*
 * Routes clicks on SPID items and links to the matching action, and resolves layout names into
 * resource ids. An item click either starts its next content through SpidActivity or falls to
 * handleLinkClick. handleLinkClick marks the link clicked, forwards any analytics, then dispatches
 * by media: SPID links run a native function or a web service call, and PDF and VIDEO links go to
 * the application's media file processing. callSpidWebService gets the service from the
 * application, resets its performance timestamp keyed by its uuid, then mocks FILE links or sends
 * the call through the caller.
 */
package com.ei.spidengine.utils;

import android.view.View;

import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.WebServiceCallPolicy;

import java.util.HashMap;

public class SpidUtils {
	
	public static Integer retrieveTemplateFromSpidView(SpidView spidView) {
		return retrieveTemplateFromSpidView(spidView.getLayout());
	}
	
	public static Integer retrieveTemplateFromSpidTabs(SpidTabs spidTabs) {
		return retrieveTemplateFromSpidView(spidTabs.getLayout());
	}
	
	/**
	 * A null layout gives null without any resource lookup.
	 */
	public static Integer retrieveTemplateFromSpidView(String layout) {
		if (layout != null) {
			return ResourcesUtils.getLayout(SpidApplication.getResourcesContext(), layout);
		}
		return null;
	}
	
	public static SpidWebservice callSpidWebService(EICommonInterface methodCallerInterface, SpidLink link, HashMap<String, Object> params, SpidWebServiceListener listener, View callingView) {
		return callSpidWebService(methodCallerInterface, link, params, listener, callingView, true);
	}
	
	/**
	 * Dispatch order: a FILE link is mocked whatever the flags are. Otherwise dynamic-loading
	 * services, or a false isUsingMainWebService, go through callWebService, and only the
	 * remaining calls use callMainWebService with the DEFAULT policy. The created service is
	 * returned in every branch.
	 */
	public static SpidWebservice callSpidWebService(EICommonInterface methodCallerInterface, SpidLink link, HashMap<String, Object> params, SpidWebServiceListener listener, View callingView, boolean isUsingMainWebService) {
		SpidWebservice ws = SpidApplication.getSpidApplication().getSpidWebservice(link, params, listener);
		SpidPerformanceWatcher.resetTimestamp(ws.getUuid());
		ws.setCallingView(callingView);
		
		if (link.getType() != null && link.getType().equals(SpidLink.SpidLinkType.FILE)) {
			// local resources, mock it.
			SpidMocker.mockServiceCall(ws, link.getUrl());
		} else if (ws.isDynamicLoading() || !isUsingMainWebService) {
			methodCallerInterface.callWebService(ws);
		} else {
			methodCallerInterface.callMainWebService(ws, WebServiceCallPolicy.DEFAULT);
		}
		
		return ws;
	}
	
	public static void handleItemClick(SpidItem spidItem, EIFragment responsibleFragment, View clickedView) {
		if (spidItem.getNextContent() != null) {
			/* Notify we want to start a new view */
			SpidActivity.startWithSpidResponse(spidItem.getNextContent(), responsibleFragment, clickedView);
		} else {
			/* Notify we want to start a webservice or a media display */
			handleLinkClick(spidItem.getLink(), null, responsibleFragment, clickedView);
		}
	}
	
	/**
	 * A null link does nothing; params reach the web service or media handler, and item clicks
	 * pass null.
	 */
	public static void handleLinkClick(SpidLink link, HashMap<String, Object> params, EIFragment responsibleFragment, View clickedView) {
		if (link != null) {
			// Set before analytics and dispatch, so a SpidClickedRequirement on this link passes
			// from now on, even if the later action fails.
			link.setHasBeenClicked(true);
			
			if (link.getAnalytics() != null && !link.getAnalytics().isEmpty()) {
				SpidApplication.getSpidApplication().onAnalyticsReceived(responsibleFragment.getEIActivity(), link.getAnalytics(), true);
			}
			
			// Media values other than SPID, PDF and VIDEO lead to no action.
			switch (link.getMedia()) {
			case SPID:
				processSPIDMedia(link, params, responsibleFragment, clickedView);
				break;
			case PDF:
			case VIDEO:
				processPDF_VIDEOMedia(link, params, responsibleFragment, clickedView);
			default:
				break;
			}
		}
	}
	
	/**
	 * NATIVE links never reach a web service: a null support from the application means the
	 * function is only requested, and a non-null one means it is handled. Other link types use the
	 * main-service overload, so responsibleFragment must implement SpidWebServiceListener or the
	 * cast throws ClassCastException.
	 */
	private static void processSPIDMedia(SpidLink link, HashMap<String, Object> params, EIFragment responsibleFragment, View callingView) {
		if (link.getType() == SpidLink.SpidLinkType.NATIVE) {
			SpidLink.SpidNativeFunction nativeFunctionSupport = SpidApplication.getSpidApplication().getNativeFunctionSupport(link);
			if (nativeFunctionSupport == null) {
				SpidApplication.getSpidApplication().nativeFunctionRequested(responsibleFragment, link, callingView);
			} else {
				SpidApplication.getSpidApplication().nativeFunctionHandled(responsibleFragment, link, callingView, nativeFunctionSupport);
			}
		} else {
			callSpidWebService(responsibleFragment, link, params, (SpidWebServiceListener) responsibleFragment, callingView);
		}
	}
	
	private static void processPDF_VIDEOMedia(SpidLink link, HashMap<String, Object> params, EIFragment responsibleFragment, View callingView) {
		SpidApplication.getSpidApplication().processMediaFile(link, params, responsibleFragment, callingView);
	}

}
