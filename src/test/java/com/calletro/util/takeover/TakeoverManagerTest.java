/*
 * Follows a takeover event from TakeoverManager to the sync button and then to the takeover page.
 * TakeoverManager keeps a static sync-button-active flag, set with setIsSyncButtonActive, and
 * handles each event against it. A sync-button event that arrives while the flag is off is held,
 * and it starts SyncButtonActivity only when the flag turns on. Tapping the button image then
 * starts TakeoverEventActivity with the event's link.
 */
package com.calletro.util.takeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calletro.activities.SyncButtonActivity;
import com.calletro.activities.TakeoverEventActivity;
import com.calletro.util.OSUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.takeover.json.TakeoverEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeoverManagerTest {

    /**
     * Link part shared by both events. Its url is what the takeover page must receive.
     */
    private static final String LINK = "\"link\": {\"url\": \"https://calletro.example/promo\", \"name\": \"Promo\", \"orientation\": \"LANDSCAPE\"}";

    @Test
    public void anEventWaitsForTheSyncButtonWhoseTapOpensTheLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TakeoverManager.setIsSyncButtonActive(false);
        TakeoverManager.launchTakeoverListener(activity, "https://calletro.example/takeover/listener");

        // An event that starts far in the future is not acted on yet, even with the sync button
        // active, so no activity starts.
        TakeoverEvent later = SerializationUtils.fromJson("{\"starts_at\": \"2999-01-01T00:00:00Z\", " + LINK + "}", TakeoverEvent.class);
        TakeoverManager.setIsSyncButtonActive(true);
        TakeoverManager.handleTakeoverEvent(activity, later);
        assertNull(shadowOf(activity).getNextStartedActivity());

        TakeoverManager.setIsSyncButtonActive(false);
        // An event with a sync_button object that arrives while the flag is off is held, not
        // shown.
        TakeoverEvent event = SerializationUtils.fromJson("{\"sync_button\": {}, " + LINK + "}", TakeoverEvent.class);
        TakeoverManager.handleTakeoverEvent(activity, event);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Turning the flag on releases the held event, which starts SyncButtonActivity from within
        // this call.
        TakeoverManager.setIsSyncButtonActive(true);
        Intent sync = shadowOf(activity).getNextStartedActivity();
        assertEquals(SyncButtonActivity.class.getName(), sync.getComponent().getClassName());

        // The activity is built from the started intent, so the event data carried by that intent
        // reaches the button.
        SyncButtonActivity button = Robolectric.buildActivity(SyncButtonActivity.class, sync).setup().get();
        button.findViewById(OSUtil.getResourceId("sync_button_image")).performClick();
        Intent takeover = shadowOf(button).getNextStartedActivity();
        assertEquals(TakeoverEventActivity.class.getName(), takeover.getComponent().getClassName());
        assertEquals("https://calletro.example/promo", takeover.getStringExtra("url"));
    }
}
