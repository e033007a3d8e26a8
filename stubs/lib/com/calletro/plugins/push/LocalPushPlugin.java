/*
 * Stand-in for the push provider plugin (a PUSH plugin implementing PushContract, an outside
 * plugin of the product, e.g. Urban Airship; push delivery can't be had here). Registration is
 * local: the device gets an id and its tags are kept in SharedPreferences. A push is delivered by
 * a broadcast of ACTION_RECEIVE to the app (extras "title", "message", "push_id", optional "tag"
 * and "url") or by deliver(...); it is shown as a notification on the app's default channel
 * when it has no tag or a registered one. Opening the notification starts the app's launcher
 * activity with the push extras of PushUtilCommon (and the url as its data).
 */
package com.calletro.plugins.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.calletro.plugin_manager.push_plugin.PushContract;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.util.NotificationUtils;
import com.calletro.util.push.PushUtilCommon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LocalPushPlugin implements PushContract {

    public static final String ACTION_RECEIVE = "com.calletro.push.RECEIVE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_URL = "url";

    private static final String PREFERENCES = "local_push";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_TAGS = "tags";

    private static BroadcastReceiver receiver;

    @Override
    public PushPluginsType getPluginType() {
        return PushPluginsType.calletro;
    }

    /**
     * Gives the device its id (once) and starts listening for pushes.
     */
    @Override
    public void initPushProvider(Context context) {
        final Context appContext = context.getApplicationContext();
        SharedPreferences preferences = preferences(appContext);
        if (!preferences.contains(KEY_DEVICE_ID)) {
            preferences.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
        }
        synchronized (LocalPushPlugin.class) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        deliver(appContext, intent.getStringExtra(EXTRA_PUSH_ID), intent.getStringExtra(EXTRA_TITLE),
                                intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_TAG), intent.getStringExtra(EXTRA_URL));
                    }
                };
                IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
                if (Build.VERSION.SDK_INT >= 33) {
                    appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    appContext.registerReceiver(receiver, filter);
                }
            }
        }
    }

    public static String getDeviceId(Context context) {
        return preferences(context.getApplicationContext()).getString(KEY_DEVICE_ID, null);
    }

    @Override
    public void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
        Set<String> registered = registeredTags(context);
        if (tags != null) {
            registered.addAll(tags);
        }
        boolean saved = preferences(context).edit().putStringSet(KEY_TAGS, registered).commit();
        if (listener != null) {
            listener.pushRregistrationTagComplete(getPluginType(), saved);
        }
    }

    @Override
    public void removeTagFromProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
        Set<String> registered = registeredTags(context);
        if (tags != null) {
            registered.removeAll(tags);
        }
        boolean saved = preferences(context).edit().putStringSet(KEY_TAGS, registered).commit();
        if (listener != null) {
            listener.pushUnregistrationTagComplete(getPluginType(), saved);
        }
    }

    @Override
    public void getTagList(Context context, PushTagLoadedI listener) {
        if (listener != null) {
            listener.tagLoaded(getPluginType(), new ArrayList<>(registeredTags(context)));
        }
    }

    /**
     * Shows the push as a notification, unless it is for a tag the device has not registered.
     *
     * @return whether it was shown
     */
    public static boolean deliver(Context context, String pushId, String title, String message, String tag, String url) {
        Context appContext = context.getApplicationContext();
        if (tag != null && !tag.isEmpty() && !registeredTags(appContext).contains(tag)) {
            return false;
        }
        if (pushId == null || pushId.isEmpty()) {
            pushId = UUID.randomUUID().toString();
        }
        Intent open = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (open == null) {
            open = new Intent(Intent.ACTION_MAIN).setPackage(appContext.getPackageName());
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra(PushUtilCommon.EXTRA_PUSH_ID, pushId);
        open.putExtra(PushUtilCommon.EXTRA_PUSH_MESSAGE, message);
        if (url != null && !url.isEmpty()) {
            open.setData(Uri.parse(url));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, pushId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = new NotificationUtils(appContext).getDefaultChannelId();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(appContext, channelId)
                : new Notification.Builder(appContext);
        int icon = appContext.getApplicationInfo().icon != 0 ? appContext.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        builder.setSmallIcon(icon)
                .setContentTitle(title != null ? title : appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(pushId.hashCode(), builder.build());
        return true;
    }

    private static Set<String> registeredTags(Context context) {
        return new HashSet<>(preferences(context).getStringSet(KEY_TAGS, new HashSet<>()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
