package com.calletro.genericapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calletro.util.AppData;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the app started from a URL-scheme link, as a link or a menu item opens a screen. */
public final class EpgStart {
    /** The screens started by the last open, to leave the app with. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private EpgStart() {
    }

    /**
     * Sets the JVM's time zone so that its clock reads about midday: the data set's programmes, a few
     * hours around now, then fall on today whenever the tests run.
     */
    public static void atMidday() {
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
    }

    /**
     * Starts the app from the link calletro://{action}{query} and follows each screen it starts
     * until one of class target shows.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(AppStart start, String action, String query, Class<? extends Activity> target) throws Exception {
        started.clear();
        Intent intent = start.launcherIntent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("calletro://" + action + query));
        long end = System.currentTimeMillis() + 20_000;
        Activity activity = null;
        while (!target.isInstance(activity) && System.currentTimeMillis() < end) {
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                started.add(controller);
                activity = controller.get();
            } else {
                AppStart.idle(50);
            }
            intent = shadowOf(start.app).getNextStartedActivity();
        }
        AppStart.idle(200);
        return activity;
    }

    /** The user leaves the app: every screen it started goes to the background. */
    public static void leaveApp() throws InterruptedException {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop();
            }
        }
        AppStart.idle(50);
    }

    /** The screens the last open started are closed. */
    public static void closeApp() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** What the system does when an alarm goes off: the manifest's receiver named by it gets its broadcast. */
    public static void deliverAlarm(Context context, PendingIntent operation) throws Exception {
        Intent intent = shadowOf(operation).getSavedIntent();
        assertNotNull("not in the manifest: " + intent.getComponent(), context.getPackageManager().getReceiverInfo(intent.getComponent(), 0));
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
        receiver.onReceive(context, intent);
        AppStart.idle(50);
    }

    /**
     * The app's setting for the old tablet grid (not in its bundled properties, so the intro keeps
     * it). Multi-channel comes from the data set: its channel order category has two channels.
     */
    public static void oldTabletGrid(boolean old) {
        AppData.setProperty("useOldMultiChannel", String.valueOf(old));
    }
}
