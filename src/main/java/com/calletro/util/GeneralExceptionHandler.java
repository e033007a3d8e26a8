package com.calletro.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Handles a failure that stops a screen from loading: the error is logged and shown in a dialog
 * whose button closes the activity.
 */
public class GeneralExceptionHandler {

    private static final String TAG = GeneralExceptionHandler.class.getSimpleName();

    private GeneralExceptionHandler() {
    }

    /**
     * The dialog shows the exception's message (its class name when it has none). Nothing is
     * shown for an activity that is already finishing.
     */
    public static void handleException(final Activity activity, Exception exception) {
        APLogger.error(TAG, "Loading failed", exception);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = exception == null ? null : exception.getMessage();
        if (StringUtil.isEmpty(message)) {
            message = exception == null ? "Unknown error" : exception.getClass().getSimpleName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(OSUtil.getApplicationName())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
