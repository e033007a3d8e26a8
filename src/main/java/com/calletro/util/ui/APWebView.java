package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view: JavaScript and DOM storage on, pages fit the width, zoom as asked.
 */
public class APWebView extends WebView {

    public APWebView(Context context) {
        super(context);
        init();
    }

    public APWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public APWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Loads the page; with zoomEnabled the user can pinch-zoom it (no on-screen zoom buttons).
     */
    public void loadUrl(Activity activity, String url, boolean zoomEnabled) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
        settings.setDisplayZoomControls(false);
        loadUrl(url);
    }

    /**
     * Resumes the page (timers, media) when its screen comes back.
     */
    public void resumeWebView() {
        onResume();
        resumeTimers();
    }

    /**
     * Pauses the page while its screen is hidden.
     */
    public void pauseWebView() {
        onPause();
        pauseTimers();
    }
}
