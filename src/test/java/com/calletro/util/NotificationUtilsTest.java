/*
 * Checks that constructing NotificationUtils leaves a default channel whose id is the package
 * name, with the class's channel name and default importance, and that it leaves an existing
 * channel as it is.
 */
package com.calletro.util;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void theDefaultChannelIsCreatedOnceUnderThePackageName() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getDefaultChannelId returns the package name, and the channel already exists in the
        // manager.
        String id = new NotificationUtils(context).getDefaultChannelId();

        assertEquals(context.getPackageName(), id);
        NotificationChannel channel = manager.getNotificationChannel(id);
        assertEquals(NotificationUtils.ANDROID_CHANNEL_NAME, channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // an existing channel keeps the settings it has
        manager.createNotificationChannel(new NotificationChannel(id, "Renamed", NotificationManager.IMPORTANCE_DEFAULT));
        // A second construction runs after the channel is renamed by hand. The name still reading
        // "Renamed" shows the existing channel was kept.
        new NotificationUtils(context);
        assertEquals("Renamed", manager.getNotificationChannel(id).getName().toString());
    }
}
