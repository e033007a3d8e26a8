package com.calletro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.calletro.model.APAccount;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

/**
 * Compares the running app version with the versions the account names in its extensions:
 * "min_supported_app_version" (older versions are deprecated and may not load) and
 * "latest_app_version" (older versions are offered an optional update). Versions compare by their
 * dotted numbers, so "2.10" is newer than "2.9"; a missing or unreadable version never triggers.
 * The dialog texts are localization keys with English fallbacks.
 */
public class AccountStatusChecker {

    static final String MIN_SUPPORTED_VERSION_KEY = "min_supported_app_version";
    static final String LATEST_VERSION_KEY = "latest_app_version";

    private static final String PREFERENCES = "calletro_app_update";
    private static final String KEY_POSTPONED_VERSION = "postponed_version";

    private final Activity activity;
    private final APAccount account;
    private final String appVersion;

    public AccountStatusChecker(Activity activity, APAccount account) {
        this.activity = activity;
        this.account = account;
        this.appVersion = OSUtil.getAppVersion(activity);
    }

    public boolean isAppDeprecated() {
        String minVersion = extension(MIN_SUPPORTED_VERSION_KEY);
        return isOlder(appVersion, minVersion);
    }

    /**
     * False once the user chose "Later" for this latest version.
     */
    public boolean hasOptionalUpdate() {
        String latestVersion = extension(LATEST_VERSION_KEY);
        if (!isOlder(appVersion, latestVersion)) {
            return false;
        }
        String postponed = PreferenceUtil.getInstance(PREFERENCES).getStringPref(KEY_POSTPONED_VERSION, null);
        return !latestVersion.trim().equals(postponed);
    }

    /**
     * Not cancelable: the only way on is the store page, and the activity finishes.
     */
    public Dialog getDeprecationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(text("app_deprecated_title", "Update required"))
                .setMessage(text("app_deprecated_message",
                        "This version of the app is no longer supported. Please update it to continue."))
                .setPositiveButton(text("app_update_button", "Update"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openStorePage();
                        activity.finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * "Update" opens the store page and finishes the activity. "Later" remembers this latest
     * version, so it is not offered again, and restarts the activity to go on loading.
     */
    public Dialog getUpdateDialog() {
        final String latestVersion = extension(LATEST_VERSION_KEY);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(text("app_update_title", "Update available"))
                .setMessage(text("app_update_message", "A new version of the app is available."))
                .setPositiveButton(text("app_update_button", "Update"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openStorePage();
                        activity.finish();
                    }
                })
                .setNegativeButton(text("app_update_later_button", "Later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (latestVersion != null) {
                            PreferenceUtil.getInstance(PREFERENCES).setStringPref(KEY_POSTPONED_VERSION, latestVersion.trim());
                        }
                        activity.recreate();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private String extension(String key) {
        Object value = account != null ? account.getExtension(key) : null;
        return value != null ? value.toString() : null;
    }

    private static String text(String key, String fallback) {
        String text = StringUtil.getTextFromKey(key);
        return StringUtil.isEmpty(text) ? fallback : text;
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            OSUtil.launchActionViewIntent(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * True when both versions are readable and version is lower than reference.
     */
    static boolean isOlder(String version, String reference) {
        int[] current = parseVersion(version);
        int[] wanted = parseVersion(reference);
        if (current == null || wanted == null) {
            return false;
        }
        for (int i = 0; i < Math.max(current.length, wanted.length); i++) {
            int a = i < current.length ? current[i] : 0;
            int b = i < wanted.length ? wanted[i] : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /**
     * The leading number of each dot-separated part: "3.2.1_debug" gives [3, 2, 1]. Null when the
     * text has no number at its start.
     */
    private static int[] parseVersion(String version) {
        if (StringUtil.isEmpty(version)) {
            return null;
        }
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int end = 0;
            while (end < part.length() && Character.isDigit(part.charAt(end))) {
                end++;
            }
            if (end == 0) {
                if (i == 0) {
                    return null;
                }
                // Parts after the first without a number end the version: "2.1-beta.x" is 2.1.
                int[] shorter = new int[i];
                System.arraycopy(numbers, 0, shorter, 0, i);
                return shorter;
            }
            try {
                numbers[i] = Integer.parseInt(part.substring(0, end));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return numbers;
    }
}
