/*
 * Keeps its counters in the "calletro_app_rater" preferences through PreferenceUtil. appLaunched
 * raises the launch count and stamps the first launch time, then compares both with the loaded
 * account's limits before opening the dialog. The dialog buttons write back to the same
 * preferences, and Rate opens the store app's page or falls back to the web page.
 */
package com.calletro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.calletro.model.APAccount;

/**
 * Asks the user to rate the app in the store once it has been used enough: at least the
 * account's rater_uses launches and rater_days days since the first launch. With both at 0 the
 * app never asks. "No, thanks" and "Rate" stop the asking; "Later" starts the count again.
 */
public class APRater {

    private static final String PREFERENCES = "calletro_app_rater";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch_ms";
    private static final String KEY_DONT_ASK = "dont_show_again";
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Builds the dialog, is checked for finishing and starts the store intent.
     */
    private final Activity activity;

    public APRater(Activity activity) {
        this.activity = activity;
    }

    /**
     * Counts this launch, and shows the dialog when showDialogIfDue is set and the limits are
     * reached.
     */
    public void appLaunched(boolean showDialogIfDue) {
        PreferenceUtil preferences = PreferenceUtil.getInstance(PREFERENCES);
        // Once don't-ask is set, launches are no longer counted either.
        if (preferences.getBooleanPref(KEY_DONT_ASK, false)) {
            return;
        }
        // Launches are counted before the account and flag checks, so they still add up when no
        // dialog may show.
        long launches = preferences.getLongPref(KEY_LAUNCHES, 0) + 1;
        preferences.setLongPref(KEY_LAUNCHES, launches);
        long firstLaunch = preferences.getLongPref(KEY_FIRST_LAUNCH, 0);
        // A zero value means no launch was stamped yet, so the first counted launch sets the start
        // of the day count.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            preferences.setLongPref(KEY_FIRST_LAUNCH, firstLaunch);
        }

        APAccount account = AppData.getAPAccount();
        if (!showDialogIfDue || account == null) {
            return;
        }
        int minDays = account.getRater_days();
        int minUses = account.getRater_uses();
        // When both limits are at most 0, asking is off. A single limit at 0 is always met.
        if (minDays <= 0 && minUses <= 0) {
            return;
        }
        // Example: with rater_uses 5 and rater_days 3, launch 6 after 2 days is not due, and
        // launch 7 after 3 days is. The int minDays is widened to long before the multiply.
        boolean due = launches >= minUses
                && System.currentTimeMillis() - firstLaunch >= minDays * DAY_MS;
        // Skips attaching a dialog to an activity that is closing.
        if (due && !activity.isFinishing()) {
            showRateDialog(preferences);
        }
    }

    private void showRateDialog(final PreferenceUtil preferences) {
        String appName = OSUtil.getApplicationName();
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Don't-ask is stored before opening the store, so it holds even when no
                        // store page can be opened.
                        preferences.setBooleanPref(KEY_DONT_ASK, true);
                        openStorePage();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later resets both counters, so the full limits must pass again from this
                        // moment.
                        preferences.setLongPref(KEY_LAUNCHES, 0);
                        preferences.setLongPref(KEY_FIRST_LAUNCH, System.currentTimeMillis());
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setBooleanPref(KEY_DONT_ASK, true);
                    }
                })
                .show();
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            // The market: URI needs an installed store app. Without one, ActivityNotFoundException
            // sends the web address to OSUtil instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            OSUtil.launchActionViewIntent(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}
