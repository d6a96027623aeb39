// Stands in for Tencent X5 (TBS) WebView: a FrameLayout holding the platform android.webkit.WebView,
// to which every call is handed on, so pages load and scripts run as in the system web view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView systemWebView;
    private WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike the Tencent X5 SDK, whose WebView renders with the X5 core when that core is
        // loaded and falls back to the system web view otherwise, this stub always renders with
        // the platform web view.
        systemWebView = new android.webkit.WebView(context);
        addView(systemWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(systemWebView.getSettings());
        }
        return settings;
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        systemWebView.loadUrl(url, additionalHttpHeaders);
    }

    public String getOriginalUrl() {
        return systemWebView.getOriginalUrl();
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void setWebViewClient(final WebViewClient client) {
        systemWebView.setWebViewClient(client == null ? null : client.bridge(this));
    }

    public void setWebChromeClient(final WebChromeClient client) {
        systemWebView.setWebChromeClient(client == null ? null : client.bridge(this));
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        systemWebView.setBackgroundColor(color);
    }

    public void onPause() {
        systemWebView.onPause();
    }

    public void onResume() {
        systemWebView.onResume();
    }

    public void pauseTimers() {
        systemWebView.pauseTimers();
    }

    public void resumeTimers() {
        systemWebView.resumeTimers();
    }

    public void destroy() {
        removeView(systemWebView);
        systemWebView.destroy();
    }
}
