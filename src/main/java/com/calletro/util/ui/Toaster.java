package com.calletro.util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short messages as toasts, on the main thread whatever thread calls it.
 */
public class Toaster {

    private Toaster() {
    }

    /**
     * Empty messages and a null context are ignored.
     */
    public static void makeToast(final Context context, final String message) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
