package com.calletro.genericapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.authapi.AuthApiServer;
import stubs.contentapi.ContentApiServer;

/** Test helper: the host's part of a start (content API and sign-in stand-ins, device id, main looper). */
public final class AppStart implements AutoCloseable {
    /**
     * The port of the first start, kept for the later ones: the app builds some clients once per
     * process with the host it then reads.
     */
    private static int port;
    private static int authPort;
    public final ContentApiServer server;
    private final AuthApiServer authApi;
    public final Application app;
    /** The started activities, closed with the start so that a late load of this test lays out none of them in the next. */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public AppStart() throws Exception {
        if (System.getenv("LAUNCHER_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        authApi = AuthApiServer.start(authPort);
        authPort = java.net.URI.create(authApi.getBaseUrl()).getPort();
        // as the start command does: the login plugin's host_url is the sign-in stand-in
        System.setProperty("calletro.auth_base_url", authApi.getBaseUrl());
        server = ContentApiServer.start(port);
        port = server.getPort();
        System.setProperty("calletro.host_base_url", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c0a5b7d2e4f60");
    }

    public Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the intent's activity and follows each started one until one of class target shows. */
    public Activity runUntil(Intent intent, Class<? extends Activity> target) throws Exception {
        return runUntil(intent, target, 20_000);
    }

    public Activity runUntil(Intent intent, Class<? extends Activity> target, long timeoutMs) throws Exception {
        Activity activity = start(intent);
        long end = System.currentTimeMillis() + timeoutMs;
        while (!target.isInstance(activity) && System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            } else {
                idle(50);
            }
        }
        idle(200);
        return activity;
    }

    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** The user leaves the app: every screen it started goes to the background. */
    public void leaveApp() throws InterruptedException {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop();
            }
        }
        idle(50);
    }

    /** The texts of the shown TextViews under the view. */
    public static List<String> texts(View view) {
        return texts(view, true);
    }

    /** The texts of the TextViews under the view; all visible ones, or only those shown on screen. */
    public static List<String> texts(View view, boolean shownOnly) {
        List<String> texts = new ArrayList<>();
        if (shownOnly ? view.isShown() : view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i), shownOnly));
                }
            }
        }
        return texts;
    }

    @Override
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        server.stop();
        authApi.stop();
        System.clearProperty("calletro.host_base_url");
    }
}
