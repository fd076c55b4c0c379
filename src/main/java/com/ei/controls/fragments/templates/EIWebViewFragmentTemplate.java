/*
 * Shows a web page or a piece of HTML in the layout's webview, with an optional webview_progress
 * bar that follows the loading progress. When the view is created, it installs the progress client
 * and then the link client, and loads any URL or content that was requested before the view
 * existed. setURL and setContent apply the JavaScript and DOM storage settings each time they load
 * something. Before the view exists they only remember the request, and the last request made
 * wins.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ei.R;

/**
 * Web page screen: a WebView (webview of the layout) with a progress bar (webview_progress) while
 * the page loads. A URL or content given before the view exists is loaded once it is created.
 */
public abstract class EIWebViewFragmentTemplate extends EIDetailFragmentTemplate {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * At most one of pendingUrl and pendingContent is set: each setter clears the other one.
     */
    private String pendingUrl;
    private String pendingContent;
    private boolean pendingJavascript;
    private boolean pendingDomStorage;

    @Override
    public int getDetailLayout() {
        return R.layout.holder_webview_default;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webview);
        final View progress = view.findViewById(R.id.webview_progress);
        // The progress bar is optional; if the view is missing or is not a ProgressBar, progress
        // updates are ignored.
        progressBar = progress instanceof ProgressBar ? (ProgressBar) progress : null;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar shows during loading and hides at the end, for example at 40 it
                    // shows 40 and stays visible, and at 100 it is hidden.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Runs before the pending load below, so the first page already opens its links inside the
        // WebView.
        setClickable();
        if (pendingUrl != null) {
            setURL(pendingUrl, pendingJavascript, pendingDomStorage);
        } else if (pendingContent != null) {
            setContent(pendingContent, pendingJavascript, pendingDomStorage);
        }
        // Both are cleared once used, so a later view creation does not load them again.
        pendingUrl = null;
        pendingContent = null;
        return view;
    }

    public WebView getWebViewHolder() {
        return webView;
    }

    /**
     * Links open inside the WebView.
     */
    public void setClickable() {
        webView.setWebViewClient(new WebViewClient());
        webView.setClickable(true);
        webView.setFocusable(true);
    }

    public void setURL(String url) {
        setURL(url, false, false);
    }

    public void setURL(String url, boolean enableJavascript) {
        setURL(url, enableJavascript, false);
    }

    public void setURL(String url, boolean enableJavascript, boolean enableDomStorage) {
        if (webView == null) {
            pendingUrl = url;
            pendingContent = null;
            pendingJavascript = enableJavascript;
            pendingDomStorage = enableDomStorage;
            return;
        }
        // Both flags are set on every load, so a later call that passes false turns off JavaScript
        // or DOM storage that an earlier call turned on.
        applySettings(enableJavascript, enableDomStorage);
        webView.loadUrl(url);
    }

    public void setContent(String html) {
        setContent(html, false, false);
    }

    public void setContent(String html, boolean enableJavascript, boolean enableDomStorage) {
        if (webView == null) {
            pendingContent = html;
            pendingUrl = null;
            pendingJavascript = enableJavascript;
            pendingDomStorage = enableDomStorage;
            return;
        }
        applySettings(enableJavascript, enableDomStorage);
        // The base URL is null, and the HTML is loaded as text/html in UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void applySettings(boolean enableJavascript, boolean enableDomStorage) {
        webView.getSettings().setJavaScriptEnabled(enableJavascript);
        webView.getSettings().setDomStorageEnabled(enableDomStorage);
    }
}
