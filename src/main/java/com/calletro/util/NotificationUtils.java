package com.calletro.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * Makes sure the default notification channel exists on Android O and later. The channel id is the
 * app's package name.
 */
public class NotificationUtils {

    public final static String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";

    /**
     * Only a weak reference is kept, so this object does not keep the context alive.
     */
    WeakReference<Context> weakContext;

    public NotificationUtils(Context context) {
        weakContext = new WeakReference<>(context);
        // Channels exist only from API 26. The channel is created only when no channel with the
        // package name exists, so an existing channel's settings stay as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String defaultId = getDefaultChannelIdPrivate(context);
            NotificationChannel channel = getManager(context).getNotificationChannel(defaultId);
            if (channel == null) {
                createChannels(context);
            }
        }
    }

    /**
     * @return Channel ID to use for sending notifications,
     * assumes it was already created in the default constructor.
     */
    public String getDefaultChannelId() {
        String channelId = null;
        // Returns null once the context has been garbage collected.
        Context context = weakContext.get();
        if (context != null) {
            channelId = getDefaultChannelIdPrivate(context);
        }
        return channelId;
    }

    /**
     *
     * @param context
     * @return Notification manager from the {@code context} context system service
     */
    private NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     *
     * @param context
     * @return Default channel id, used to create default channel and send out notifications
     */
    private String getDefaultChannelIdPrivate(Context context) {
        return context.getPackageName();
    }

    /**
     * Creates the default notification channel, available on Android O and higher.
     *
     * @param context Context to access system services and packageName from
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels(Context context) {
        // Create an Android Channel
        String packageName = context.getPackageName();
        // The id must match getDefaultChannelIdPrivate, or the constructor's lookup will never
        // find this channel.
        NotificationChannel androidChannel = new NotificationChannel(packageName,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(true);
        // Sets whether notifications posted to this channel appear on the lock screen
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Create the channels
        getManager(context).createNotificationChannel(androidChannel);
    }
}
