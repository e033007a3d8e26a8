package com.calletro.util.epg;

import android.app.Activity;
import android.content.Intent;

/**
 * Handles a program reminder that fires while an activity of the app is in front. A reminder is a
 * local broadcast (LocalBroadcastManager) with action ACTION_PROGRAM_REMINDER and the extras
 * below; the base activities receive it while resumed.
 */
public interface ProgramReminderHandlerI {

    String ACTION_PROGRAM_REMINDER = "com.calletro.epg.PROGRAM_REMINDER";
    String EXTRA_PROGRAM_ID = "program_id";
    String EXTRA_PROGRAM_NAME = "program_name";
    String EXTRA_CHANNEL_ID = "channel_id";
    String EXTRA_CHANNEL_NAME = "channel_name";
    /**
     * Start time in milliseconds since the epoch (long).
     */
    String EXTRA_START_TIME = "program_start_time";

    /**
     * Tells the user about the reminder, with the texts of the dialog configuration.
     */
    void handleReminder(Activity activity, Intent reminder, ProgramReminderDialogConfigurationI dialogConfiguration);

    /**
     * The user chose to watch the program of the reminder.
     */
    void openProgram(Activity activity, Intent reminder);
}
