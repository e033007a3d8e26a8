/*
 * Builds an ACTION_SEND intent and shows it through the system chooser, with text or an image. The
 * playable variant fills localized subject and body templates with the app name, the playable name
 * and a link, then shares them as plain text.
 */
package com.calletro.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class ShareUtils {
    public static void share(Context context, String resourceName, String subject, String text, Uri imageUri) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This flag is set on the inner send intent; the chooser intent gets its own flag only in
        // the non-Activity branch.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (imageUri != null) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            shareIntent.setType("text/plain");
        }
        // An empty subject or text is left off the intent rather than sent as an empty extra.
        if (!StringUtil.isEmpty(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!StringUtil.isEmpty(text)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // resourceName becomes the chooser's title.
        Intent chooserIntent = Intent.createChooser(shareIntent, resourceName);
        // From an Activity for a result (336), as the screens a link opens: a caller that waits
        // (the intro) hears of its closing.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(chooserIntent, 336);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    public static void shareNativeForPlayable(Context context, Playable playable, final String link) {
        final String title = StringUtil.getTextFromKey("native_share_dialog_title");
        final String appName = OSUtil.getApplicationName();
        final String playableName = playable.getPlayableName();
        String subject = StringUtil.getTextFromKey("native_share_subject_vod");
        String body    = StringUtil.getTextFromKey("native_share_body_vod");
        // The template takes positional arguments in the order app name, playable name, link; for
        // example, "%s: watch %s at %s" becomes "MyApp: watch Show at <link>". An empty template
        // is passed through without formatting.
        subject = StringUtil.isNotEmpty(subject) ? String.format(subject, appName, playableName, link) : subject;
        // The body swaps a null or empty playable name for "", while the subject passes it as is.
        body    = StringUtil.isNotEmpty(body) ? String.format(body, appName, StringUtil.isEmpty(playableName) ? "" : playableName, link) : body;
        share(context, title, subject, body, null);
    }
}
