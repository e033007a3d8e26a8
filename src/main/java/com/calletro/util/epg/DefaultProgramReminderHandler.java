/*
 * Shows the reminder in an AlertDialog, using the given texts or the English defaults. Watch
 * brings the app's root activity to the front. The reminder's program and channel extras are not
 * passed on to it.
 */
package com.calletro.util.epg;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.calletro.app.CustomApplication;

/**
 * Shows the reminder in a dialog. Watching opens the app's root activity.
 */
public class DefaultProgramReminderHandler implements ProgramReminderHandlerI {

    @Override
    public void handleReminder(final Activity activity, final Intent reminder, ProgramReminderDialogConfigurationI dialogConfiguration) {
        // A finishing activity cannot show the dialog, so the reminder is dropped silently, as it
        // is when null.
        if (activity == null || activity.isFinishing() || reminder == null) {
            return;
        }
        // A null configuration falls back to the default texts.
        ProgramReminderDialogConfigurationI configuration = dialogConfiguration != null
                ? dialogConfiguration : new DefaultProgramReminderDialogConfiguration();
        new AlertDialog.Builder(activity)
                .setTitle(configuration.getTitle(reminder))
                .setMessage(configuration.getMessage(reminder))
                .setPositiveButton(configuration.getWatchButtonText(), (dialog, which) -> openProgram(activity, reminder))
                .setNegativeButton(configuration.getDismissButtonText(), (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void openProgram(Activity activity, Intent reminder) {
        // Tries the CustomApplication's root intent first, then the package's launch intent. If
        // both are null, nothing happens.
        Intent rootIntent = null;
        if (activity.getApplication() instanceof CustomApplication) {
            rootIntent = ((CustomApplication) activity.getApplication()).getRootActivityIntent();
        }
        if (rootIntent == null) {
            rootIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        }
        if (rootIntent != null) {
            // An existing root activity is reused, and the activities above it are finished,
            // instead of a new instance being stacked on top.
            rootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(rootIntent);
        }
    }
}
