/*
 * The two dialog callbacks share one pattern: they check canShowDialog first, then either return
 * false so the WebView falls back to its default behavior, or show an AlertDialog whose buttons
 * and cancel listener settle the page's JsResult. Console messages are always logged and reported
 * as handled.
 */
package com.calletro.util.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calletro.util.APLogger;

/**
 * Chrome client of the app's web views: the page's alert() and confirm() show as dialogs of the
 * hosting activity, and console messages go to the log. Without an activity the page's own
 * handling is used.
 */
public class JavaScriptChromeClient extends WebChromeClient {

    private static final String TAG = "JavaScriptChromeClient";

    protected final Context context;

    public JavaScriptChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog is built on this context, so it needs an Activity that is still running.
        if (!canShowDialog()) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                .setOnCancelListener(dialog -> result.cancel())
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (!canShowDialog()) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                .setOnCancelListener(dialog -> result.cancel())
                .show();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        APLogger.debug(TAG, consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled, so the WebView does not print it again
        // itself.
        return true;
    }

    private boolean canShowDialog() {
        // An application or service context is not an Activity, so it gives false and the page's
        // own handling is used.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
