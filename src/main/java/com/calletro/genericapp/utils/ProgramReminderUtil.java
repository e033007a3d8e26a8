/*
 * Manages reminders for programs shown as ImageHolder cells: whether one is set, setting and
 * removing it, and the button image for its state. A reminder is keyed by the program id, taken
 * from the model in the holder, else from the holder's image id. The same id gives the alarm
 * PendingIntent's request code and data URI, so creating and removing a reminder address the same
 * alarm. The stored value is the start time in milliseconds. Creating one schedules the alarm,
 * then writes the preference; the receiver removes the preference before broadcasting.
 */
package com.calletro.genericapp.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.DateUtil;
import com.calletro.util.NotificationUtils;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.epg.ProgramReminderHandlerI;

import java.util.Date;

/**
 * Program reminders. Setting one stores it (SharedPreferences "program_reminders", keyed by
 * program id) and schedules an alarm at the program's start; at that time {@link AlarmReceiver}
 * drops the stored reminder and raises it as the local broadcast
 * ProgramReminderHandlerI.ACTION_PROGRAM_REMINDER, which the resumed base activity shows (with no
 * screen in front, a notification that opens the app). Removing
 * a reminder cancels its alarm. A program that has already started gets no reminder.
 */
public class ProgramReminderUtil {

    private static final String TAG = ProgramReminderUtil.class.getSimpleName();
    private static final String PREFS_NAME = "program_reminders";
    /**
     * The receiver ignores any intent whose action is not this one.
     */
    private static final String ACTION_ALARM = "com.calletro.epg.PROGRAM_REMINDER_ALARM";

    private ProgramReminderUtil() {
    }

    public static boolean isReminderSetForProgram(ImageHolder holder) {
        String programId = getProgramId(holder);
        // Only checks that the key exists; the stored start time is not compared with the current
        // time.
        return programId != null && getPrefs(AppContext.get()).contains(programId);
    }

    /**
     * @return false when the holder is no program or the program has already started
     */
    public static boolean createReminderForProgram(Context context, ImageHolder holder) {
        String programId = getProgramId(holder);
        APProgram program = getProgram(holder);
        // Without an APProgram model in the holder there is no start time, so the reminder is
        // refused.
        Date start = program != null ? DateUtil.getOrderDate(program.getStarts_at()) : null;
        // The start must be strictly in the future; a start equal to the current time is also
        // refused.
        if (programId == null || start == null || start.getTime() <= System.currentTimeMillis()) {
            APLogger.warn(TAG, "no reminder for a program that is not in the future: " + programId);
            return false;
        }
        Intent reminder = buildReminderIntent(context, holder, programId, start.getTime());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds, the same value that is stored in the
        // preferences.
        alarmManager.set(AlarmManager.RTC_WAKEUP, start.getTime(), getAlarmIntent(context, reminder, programId));
        getPrefs(context).edit().putLong(programId, start.getTime()).apply();
        return true;
    }

    public static void removeReminderForProgram(Context context, ImageHolder holder) {
        String programId = getProgramId(holder);
        if (programId == null) {
            return;
        }
        // The start time 0 does not matter here: PendingIntent matching ignores extras and
        // compares action, data, component and request code, so this finds the alarm set by
        // createReminderForProgram.
        Intent reminder = buildReminderIntent(context, holder, programId, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(context, reminder, programId);
        alarmManager.cancel(alarmIntent);
        // Both the alarm and the PendingIntent are cancelled; the stored preference is then
        // removed even if no alarm existed.
        alarmIntent.cancel();
        getPrefs(context).edit().remove(programId).apply();
    }

    /**
     * The reminder button image of the program's current state (drawables reminder_on and
     * reminder_off; the EPG uses epg_reminder_on/off when the app has them).
     */
    public static Drawable getReminderStateImage(ImageHolder holder, GenericAppConstants.ReminderScreenType screenType) {
        String name = isReminderSetForProgram(holder) ? "reminder_on" : "reminder_off";
        int id = 0;
        // EPG screens try the "epg_" drawable first, and a result of 0 means it does not exist.
        if (screenType == GenericAppConstants.ReminderScreenType.EPG) {
            id = OSUtil.getDrawableResourceIdentifier("epg_" + name);
        }
        if (id == 0) {
            id = OSUtil.getDrawableResourceIdentifier(name);
        }
        // Returns null when neither drawable exists.
        return id != 0 ? ContextCompat.getDrawable(AppContext.get(), id) : null;
    }

    private static String getProgramId(ImageHolder holder) {
        if (holder == null) {
            return null;
        }
        APProgram program = getProgram(holder);
        // Holders without a program model fall back to their image id; an empty id gives null.
        String id = program != null ? program.getId() : holder.getImageId();
        return StringUtil.isNotEmpty(id) ? id : null;
    }

    private static APProgram getProgram(ImageHolder holder) {
        Object model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        return model instanceof APProgram ? (APProgram) model : null;
    }

    private static Intent buildReminderIntent(Context context, ImageHolder holder, String programId, long startTime) {
        // Set by createProgramHolder from the program's channel id, so it may be null.
        String channelId = holder.getExtension(ImageHoldersUtil.PROGRAM_CHANNEL_ID);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        // The data makes each program's PendingIntent distinct.
        intent.setData(android.net.Uri.parse("reminder://program/" + android.net.Uri.encode(programId)));
        intent.putExtra(ProgramReminderHandlerI.EXTRA_PROGRAM_ID, programId);
        intent.putExtra(ProgramReminderHandlerI.EXTRA_PROGRAM_NAME, holder.getTitle());
        intent.putExtra(ProgramReminderHandlerI.EXTRA_CHANNEL_ID, channelId);
        // The channel name is looked up when the reminder is scheduled, not when it fires.
        intent.putExtra(ProgramReminderHandlerI.EXTRA_CHANNEL_NAME, AdaptersUtil.getChannelName(channelId));
        intent.putExtra(ProgramReminderHandlerI.EXTRA_START_TIME, startTime);
        return intent;
    }

    private static PendingIntent getAlarmIntent(Context context, Intent intent, String programId) {
        // FLAG_UPDATE_CURRENT makes a repeated reminder replace the extras of the pending one;
        // from API 23 the intent is also immutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Two ids with the same hash code still get different PendingIntents, because their data
        // URIs differ.
        return PendingIntent.getBroadcast(context, programId.hashCode(), intent, flags);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Receives a reminder's alarm (declared in the manifest).
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !ACTION_ALARM.equals(intent.getAction())) {
                return;
            }
            String programId = intent.getStringExtra(ProgramReminderHandlerI.EXTRA_PROGRAM_ID);
            if (programId != null) {
                // Removed before the broadcast, so a reminder button drawn in response already
                // shows the "off" state.
                getPrefs(context).edit().remove(programId).apply();
            }
            Intent reminder = new Intent(ProgramReminderHandlerI.ACTION_PROGRAM_REMINDER);
            // The broadcast carries all the alarm's extras: program id and name, channel id and
            // name, and start time.
            reminder.putExtras(intent);
            // sendBroadcast returns false when no receiver is registered for the action; only then
            // is a notification posted.
            if (!LocalBroadcastManager.getInstance(context).sendBroadcast(reminder)) {
                notify(context, intent, programId);
            }
        }

        /**
         * No screen of the app is in front: the reminder becomes a notification that opens the app.
         */
        private static void notify(Context context, Intent alarm, String programId) {
            // With no launch intent for the package, nothing is shown.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) {
                return;
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            String programName = alarm.getStringExtra(ProgramReminderHandlerI.EXTRA_PROGRAM_NAME);
            String channelName = alarm.getStringExtra(ProgramReminderHandlerI.EXTRA_CHANNEL_NAME);
            String channelId = new NotificationUtils(context).getDefaultChannelId();
            // Falls back to the package name as the notification channel id when there is no
            // default channel.
            Notification notification = new NotificationCompat.Builder(context, channelId != null ? channelId : context.getPackageName())
                    .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(programName)
                    .setContentText(StringUtil.isNotEmpty(channelName) ? "Starts now on " + channelName : "Starts now")
                    .setContentIntent(PendingIntent.getActivity(context, programId != null ? programId.hashCode() : 0, launch, flags))
                    .setAutoCancel(true)
                    .build();
            // The notification id equals the content intent's request code. Reminders without a
            // program id all use 0, so they replace one another.
            NotificationManagerCompat.from(context).notify(programId != null ? programId.hashCode() : 0, notification);
        }
    }
}
