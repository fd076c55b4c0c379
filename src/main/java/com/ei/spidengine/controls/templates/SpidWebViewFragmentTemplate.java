/*
 * Shows a SpidView as a web page. The view is read once from the fragment arguments, and its
 * source link is turned into a URL and loaded when the main view is created. A WebViewClient swaps
 * the web view and a progress layout while pages load, and the back key walks web history before
 * leaving the screen. Each load through setURL or setContent first reads the view's configuration
 * to decide whether JavaScript and DOM storage are on. Subclasses must supply getRootUrl, since
 * fillWebView calls it for every SPID view.
 */
package com.ei.spidengine.controls.templates;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.controls.fragments.templates.EIWebViewFragmentTemplate;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;

public abstract class SpidWebViewFragmentTemplate extends EIWebViewFragmentTemplate implements SpidInheritanceInterface, SpidWebServiceListener {
	
	/**
	 * These configuration keys hold values that are cast to String and parsed with
	 * Boolean.valueOf, so only a case-insensitive true switches a feature on.
	 */
	protected static final String ENABLE_JAVASCRIPT = "useJavascript";
	protected static final String USE_LOCAL_STORAGE = "useLocalStorage";
	/**
	 * These flags are passed to every load; they start false and keep their last values whenever
	 * activateJavaScriptAndLocalStorage cannot read a configuration.
	 */
	private boolean enableJS;
	private boolean enableDomStorage;
	
	private SpidView spidView;
	
	@Override
	public int getDetailLayout() {
		if (this.willDisplayASpidView()) {
			return SpidUtils.retrieveTemplateFromSpidView(this.getSpidView());
		} else {
			return super.getDetailLayout();
		}
	}

	private SpidView getSpidView() {
		if (!this.willDisplayASpidView()) {
			return null;
		}
		
		// The argument is read only while the cache is empty; it stays null when the extra is
		// missing, which makes isDataAvailable report false.
		if (this.spidView == null && this.getArguments() != null && this.getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
			this.spidView = (SpidView) this.getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
		}
		
		return this.spidView;
	}
	
	@Override
	public boolean isDataAvailable() {
		if (!this.willDisplayASpidView()) {
			return true;
		} else {
			return this.getSpidView() != null;
		}
	}

	@Override
	public void onCreateWithCache(Bundle cache) {
		super.onCreateWithCache(cache);
		
		if (this.willDisplayASpidView() && this.getSpidView() != null) {
			// Restarts the perf timestamp so the log in onCreateMainViewWithCache measures from
			// here.
			SpidPerformanceWatcher.resetTimestamp(this.getSpidView().getUuid());
		}
		
	}

	@Override
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup appViewGroup, Bundle cache) {
		final View view = super.onCreateMainViewWithCache(inflater, appViewGroup, cache);
		
		if (this.willDisplayASpidView()) {
			this.fillWebView(view);			

			SpidPerformanceWatcher.logPerformance("create fragment view for "+this.getSpidView().getTitle()+" "+this.getSpidView(), this.getSpidView().getUuid());
		}
		
		return view;
	}

	@Override
	public void setClickable() {
		// For SPID views the parent's clickable setup is skipped entirely.
		if (!this.willDisplayASpidView()) {
			super.setClickable();
		}
	}

	private ViewGroup progressBar;
	private void fillWebView(View view) {	
		// The progress layout is looked up before the client is attached, because the client's
		// callbacks use it on every page start and finish.
		this.progressBar = (ViewGroup) view.findViewById(R.id.webview_progress_PR_layout);
		
		this.getWebViewHolder().setWebViewClient(this.webViewClient);
		
		// The URL is always built with getRootUrl, even for absolute links, so that method is
		// called here in every case.
		this.setURL(this.getFinalUrlToLoad(this.getRootUrl(), this.getSpidView().getSource().getLink()));
		
	}
	
	protected String getRootUrl() {
		throw new UnsupportedOperationException("You must define a root url in subclasses.");
	}

	protected String getFinalUrlToLoad(String rootUrl, SpidLink link) {
		String url;
		// Relative links are appended to the root as plain text with no separator added: a root of
		// /base and a link of /page give /base/page. Any other type uses the link's URL alone.
		if (link.getType() == SpidLink.SpidLinkType.RELATIVE) {
			url = rootUrl + link.getUrl();
		} else {
			url = link.getUrl();
		}
		Log.d("final url for WebView : "+url);
		return url;
	}

	@Override
	public boolean onBackPressed() {
		// Back first steps through the page history; only when there is none does the parent
		// handle it.
		if (this.willDisplayASpidView() && this.getWebViewHolder().canGoBack()) {
			this.getWebViewHolder().goBack();
			return true;
		} else {
			return super.onBackPressed();
		}
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The page stays hidden behind the progress layout until onPageFinished reveals it.
			SpidWebViewFragmentTemplate.this.getWebViewHolder().setVisibility(View.INVISIBLE);
			SpidWebViewFragmentTemplate.this.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			SpidWebViewFragmentTemplate.this.getWebViewHolder().setVisibility(View.VISIBLE);
			SpidWebViewFragmentTemplate.this.progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Defers to the default WebViewClient handling, which cancels the load on an SSL
			// error.
			super.onReceivedSslError(view, handler, error);
		}

	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (this.willDisplayASpidView()) {
			SpidFragmentCommon.onCreateOptionsMenu(menu, this, this.getSpidView());
		}
	}

	@Override
	public void onSpidServiceResponse(SpidResponse response, final SpidWebservice source) {
		SpidActivity.startWithSpidResponse(response, SpidWebViewFragmentTemplate.this, source.getCallingView());
	}
	
	@Override
	public void setContent(String content) {
		// The flags are recomputed before each load so they follow the current view's
		// configuration.
		this.activateJavaScriptAndLocalStorage();
		super.setContent(content, this.enableJS, this.enableDomStorage);
	}

	@Override
	public void setURL(String url) {
		this.activateJavaScriptAndLocalStorage();
		super.setURL(url, this.enableJS, this.enableDomStorage);
	}

	private void activateJavaScriptAndLocalStorage() {
		// The flags are reset and reread only when the web view, the SpidView and its
		// configuration all exist; otherwise the earlier values stay.
		if (this.getWebViewHolder() != null && this.getSpidView() != null && this.getSpidView().getConfigurations() != null) {
			this.enableJS = false;
			this.enableDomStorage = false;
			
			if (this.getSpidView().getConfigurations().containsKey(ENABLE_JAVASCRIPT) && Boolean.valueOf((String) this.getSpidView().getConfigurations().get(ENABLE_JAVASCRIPT))) {
				this.enableJS = true;
			}
			if (this.getSpidView().getConfigurations().containsKey(USE_LOCAL_STORAGE) && Boolean.valueOf((String) this.getSpidView().getConfigurations().get(USE_LOCAL_STORAGE))) {
				this.enableDomStorage = true;
			}
		}
	}
	
	@Override
	protected int getErrorReloadLayoutId() {
		return 0;
	}

}
