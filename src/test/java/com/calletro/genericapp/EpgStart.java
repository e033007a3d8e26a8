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
import java.util.TimeZone;

/** Test helper: the app started from a URL-scheme link, as a link or a menu item opens a screen. */
public final class EpgStart {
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
    public static Activity open(AppStart start, String action, String query, Class<? extends Activity> target) throws Exception {
        return start.runUntil(start.launcherIntent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("calletro://" + action + query)), target);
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
