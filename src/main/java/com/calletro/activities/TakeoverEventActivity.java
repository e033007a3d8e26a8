/*
 * Receives the URL, the orientation as an enum constant name and a display name through intent
 * extras that launchTakeover writes. It then loads the URL in a WebView with JavaScript on,
 * showing a progress view during each page load. Every link a page follows is checked against the
 * app's scheme before the WebView loads it, and back steps through the page history before
 * leaving. onCreate sets the takeover-in-process mark, and onDestroy releases the WebView and then
 * clears the mark when the screen finishes.
 */
package com.calletro.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a takeover event's page full screen in the orientation the event asks for, with a close
 * button. Links of the app's URL scheme open in the app and close the takeover. While it is
 * shown, other takeover events are ignored.
 */
public class TakeoverEventActivity extends Activity {

    static final String URL_EXTRA = "url";
    static final String ORIENTATION_EXTRA = "orientation";
    static final String NAME_EXTRA = "name";

    /**
     * Null until onCreate reaches the layout and again after onDestroy, so back handling and
     * destroy both check it.
     */
    private WebView webView;

    /**
     * @param orientation null follows the device
     * @param name        the page's name, for the title and analytics; may be null
     */
    public static void launchTakeover(Activity activity, String url, OrientedWebView.Orientation orientation, String name) {
        Intent intent = new Intent(activity, TakeoverEventActivity.class);
        intent.putExtra(URL_EXTRA, url);
        // Sent as the enum's name so that a plain string extra can carry it; null stays null, and
        // toScreenOrientation maps that to unspecified.
        String orientationName = orientation != null ? orientation.name() : null;
        intent.putExtra(ORIENTATION_EXTRA, orientationName);
        intent.putExtra(NAME_EXTRA, name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(URL_EXTRA);
        // An empty or missing URL closes the screen before the layout loads, which leaves webView
        // null.
        if (StringUtil.isEmpty(url)) {
            finish();
            return;
        }
        setRequestedOrientation(toScreenOrientation(getIntent().getStringExtra(ORIENTATION_EXTRA)));
        AppData.setTakeovereventInProcess(true);
        setContentView(OSUtil.getLayoutResourceIdentifier("takeover_event_activity"));

        String name = getIntent().getStringExtra(NAME_EXTRA);
        if (StringUtil.isNotEmpty(name)) {
            setTitle(name);
        }
        final View progress = findViewById(OSUtil.getResourceId("takeover_progress"));
        webView = findViewById(OSUtil.getResourceId("takeover_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (UrlSchemeUtil.isUrlScheme(link)) {
                    UrlSchemeUtil.handleInternalUrlScheme(TakeoverEventActivity.this, link);
                    // An app link hands control to the app, so the takeover closes.
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                progress.setVisibility(View.GONE);
            }
        });
        findViewById(OSUtil.getResourceId("takeover_close")).setOnClickListener(v -> finish());
        // Loaded only after the client is set, so the first page also gets the progress display
        // and the scheme check.
        webView.loadUrl(url);

        Map<String, String> params = new HashMap<>();
        params.put("URL", url);
        // The URL is always sent, and the name only when it is present.
        if (StringUtil.isNotEmpty(name)) {
            params.put("Name", name);
        }
        AnalyticsAgentUtil.logEvent("Takeover Event Opened", params);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and it closes the screen only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy and then nulled, so no later call reaches a
            // destroyed view.
            webView.destroy();
            webView = null;
        }
        // A recreation that is not finishing leaves the mark set for the new instance.
        if (isFinishing()) {
            AppData.setTakeovereventInProcess(false);
        }
        super.onDestroy();
    }

    /**
     * Compares the exact constant names, so "LANDSCAPE" gives sensor landscape, while null,
     * lowercase or unknown names give unspecified.
     */
    static int toScreenOrientation(String orientation) {
        if (OrientedWebView.Orientation.PORTRAIT.name().equals(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        if (OrientedWebView.Orientation.LANDSCAPE.name().equals(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
