/*
 * Configures a supplied WebView to show an HTML overlay with a transparent background and
 * JavaScript enabled. It exposes a JSInterface to page scripts under the name "ClientInterface"
 * and routes the message codes that interface delivers to a Handler.Callback. In the public
 * overlay setup, the callback turns those codes into calls on a caller-supplied Listener. A
 * second, private setup makes the page hidden until loaded, intercepts known URL schemes, and
 * accepts only the dismiss code.
 */
package com.calletro.player.defaultplayer.gmf.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.activities.OrientedWebView;
import com.calletro.analytics.AnalyticsUtils;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.javascript.JavaScriptChromeClient;

public class WebViewHandler {
    protected Listener mListener;
    protected Activity mActivity;
    protected WebView mWebView;
    protected JSInterface mJSInterface;

    /**
     * Base class whose hooks all do nothing, so callers override only the actions they care about;
     * the callback invokes them on the instance passed to createInstance.
     */
    public static class Listener {
        private Object mJsMessage;

        private void setMessageObject(Object jsMessage)
        {
            mJsMessage = jsMessage;
        }

        protected Object getMessageObject()
        {
            return mJsMessage;
        }

        public void onOpenFaceBook() {}
        public void onGetFaceBookToken() {}
        public void onClickThrough() {}
        public void onLaunchWebView() {}
        public void onDismissWebView() {}
        public void onTweet() {}
        public void onToggleFavorites(){}
    }

    private WebViewHandler(Activity activity, WebView webView, Listener listener) {
        mActivity = activity;
        mWebView = webView;
        mListener = listener;
    }

    /**
     * Instances come only through this factory because the constructor is private; the WebView and
     * Listener are stored as given and used later without null checks.
     */
    public static WebViewHandler createInstance(Activity activity, WebView webView, Listener listener) {
        return new WebViewHandler(activity, webView, listener);
    }

    private void setupWidgetWebView() {
        // The view is hidden first and shown again in onPageFinished, so the page appears only
        // after it has loaded.
        removeWidgetWebView();
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;

                // Returning true tells the WebView not to load the URL itself because
                // OrientedWebView has handled it; any other URL returns false and loads in place.
                if ( OrientedWebView.isKnownScheme(url) ) {
                    OrientedWebView.handleSpecialUrl(mActivity, url);
                    handled = true;
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setVisibility(View.VISIBLE);
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);

        WidgetJSHandlerCallback callback = new WidgetJSHandlerCallback();
        mJSInterface = JSInterface.getInstance(mActivity, mWebView, callback);
        // Page scripts reach the interface as window.ClientInterface; the JSInterface gets the
        // callback so the page's messages are delivered to it.
        mWebView.addJavascriptInterface(mJSInterface, "ClientInterface");
        mWebView.setWebChromeClient(new JavaScriptChromeClient(mActivity));
    }

    public void setupWebOverlay() {
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // No shouldOverrideUrlLoading override here, so every link loads inside the overlay.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                mWebView.setBackgroundColor(Color.TRANSPARENT);
                view.setVisibility(View.VISIBLE);

                // Runs for every page that finishes loading, including later navigations, so each
                // reports its URL to analytics.
                AnalyticsUtils.sendOpenWebViewAnalytics(url);
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);

        PlayerJSHandlerCallback callback = new PlayerJSHandlerCallback();
        // Uses the player callback, which forwards page actions to mListener, in place of the
        // widget callback.
        mJSInterface = JSInterface.getInstance(mActivity, mWebView, callback);
        mWebView.addJavascriptInterface(mJSInterface, "ClientInterface");
        mWebView.setWebChromeClient(new JavaScriptChromeClient(mActivity));
    }

    private void removeWidgetWebView() {
        // Hiding is done with GONE so the hidden view also takes no layout space.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
    }
    private boolean isWidgetWebViewVisible() {
        return (mWebView != null && mWebView.getVisibility() == View.VISIBLE);
    }

    private class WidgetJSHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message)
        {
            Object obj = message.obj;

            int what = message.what;
            // Returning true marks the message handled so the Handler does not process it further;
            // only the dismiss code is claimed here, and it triggers no other action.
            return what == JSInterface.DISMISS_WEBVIEW;
        }
    }

    private class PlayerJSHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message)
        {
            Object obj = message.obj;

            // message codes sent from the page through JSInterface
            int what = message.what;
            boolean result = false;
            // Each known code calls its matching Listener hook and reports the message as handled;
            // any other code falls through with false.
            switch (what)
            {
                case JSInterface.OPEN_FACEBOOK:
                    mListener.onOpenFaceBook();
                    result = true;
                    break;
                case JSInterface.CLICK_THROUGH:
                    mListener.onClickThrough();
                    result = true;
                    break;
                case JSInterface.GET_FB_TOKEN:
                    mListener.onGetFaceBookToken();
                    result = true;
                    break;
                case JSInterface.TWEET:
                    mListener.onTweet();
                    result = true;
                    break;
                case JSInterface.TOGGLE_FAVORITES:
                    mListener.onToggleFavorites();
                    result = true;
                    break;
                case JSInterface.LAUNCH_WEBVIEW:
                    mListener.onLaunchWebView();
                    result = true;
                    break;
            }
            return result;
        }
    }
}
