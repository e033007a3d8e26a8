/*
 * Offers three choices in a list dialog: Facebook, Twitter and the system share chooser, in that
 * order. Each of them logs a "Share Video" analytics event naming its network. The dialog title
 * comes from the localized key when it is present, else from the app's string resource, and the
 * chooser reuses the same title. Facebook logs only on success, while Twitter and the chooser log
 * as soon as they are handed the share.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calletro.R;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.FacebookUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.share.ShareUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's share dialog for a captured video link: share on Facebook, tweet it, or hand it
 * to another app (the system chooser).
 */
public class ShareDialog {

    private static final String SHARE_EVENT = "Share Video";

    /**
     * @param text      the text to share, usually the link of the video (snippet)
     * @param title     the video's name, or null
     * @param onDismiss told when the dialog closes (e.g. to resume playback); may be null
     */
    public static void showCaptureVideoShareDialog(final Activity activity, final String text, final String title,
                                                   DialogInterface.OnDismissListener onDismiss) {
        // The order of these labels fixes the indexes the click handler switches on: 0 is
        // Facebook, 1 is Twitter, and any other index is the chooser.
        CharSequence[] choices = {
                activity.getString(R.string.share_dialog_facebook),
                activity.getString(R.string.share_dialog_twitter),
                activity.getString(R.string.share_dialog_more)};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle(activity))
                .setItems(choices, (d, which) -> {
                    switch (which) {
                        case 0:
                            shareOnFacebook(activity, text, title);
                            break;
                        case 1:
                            TwitterUtil.tweet(activity, joined(title, text), null);
                            logShare("Twitter", title);
                            break;
                        default:
                            ShareUtils.share(activity, dialogTitle(activity), title, text, null);
                            logShare("Native", title);
                            break;
                    }
                })
                .create();
        // Picking an item also closes the dialog, so this listener hears both a pick and a cancel.
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
    }

    private static void shareOnFacebook(Activity activity, String text, final String title) {
        boolean isLink = text != null && (text.startsWith("http://") || text.startsWith("https://"));
        FBShare share = new FBShare(title, isLink ? null : text, isLink ? text : null, null);
        // Cancel and error do nothing, so no event is logged for them.
        FacebookUtil.share(activity, share, APPermissionsType.Player, new FBActionListener() {
            @Override
            public void onSuccess(FBModel model) {
                logShare("Facebook", title);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    private static String dialogTitle(Activity activity) {
        String title = StringUtil.getTextFromKey("native_share_dialog_title");
        return StringUtil.isNotEmpty(title) ? title : activity.getString(R.string.share_dialog_title);
    }

    /**
     * Joins title and text with a space, or returns whichever one is non-empty; e.g. "Goal" and
     * "clip" give "Goal clip".
     */
    private static String joined(String title, String text) {
        if (StringUtil.isEmpty(title)) {
            return text;
        }
        return StringUtil.isEmpty(text) ? title : title + " " + text;
    }

    /**
     * Item Name is left out for an empty title, so the event then has only Network.
     */
    private static void logShare(String network, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("Network", network);
        if (StringUtil.isNotEmpty(title)) {
            params.put("Item Name", title);
        }
        AnalyticsAgentUtil.logEvent(SHARE_EVENT, params);
    }
}
