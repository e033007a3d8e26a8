package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.calletro.R;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.calletro.util.twitter.loader.TwitterUpdateStatus;

/**
 * Tweeting from the app: a dialog to edit the text, then the post through the app's Twitter
 * client when the user's credentials are known, else through Twitter's web "tweet" page.
 */
public class TwitterUtil {

    private static final String WEB_TWEET_URL = "https://twitter.com/intent/tweet?text=";

    public interface TweetListener {
        void onSuccess();

        void onError();

        void onCancel();
    }

    /**
     * True when the app's and the user's Twitter credentials are known.
     */
    public static boolean isAuthenticated() {
        return TwitterAuthenticationUtil.hasUserCredentials();
    }

    /**
     * Shows the tweet dialog with the text; the listener hears the outcome once.
     */
    public static void tweet(final Activity activity, String text, final TweetListener listener) {
        final EditText editText = new EditText(activity);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.twitter_dialog_title)
                .setView(editText)
                .setPositiveButton(R.string.twitter_dialog_send, (dialog, which) -> send(activity, editText.getText().toString(), listener))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private static void send(Activity activity, String text, TweetListener listener) {
        if (isAuthenticated()) {
            new TwitterUpdateStatus(activity, text, null, listener).execute();
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_TWEET_URL + Uri.encode(text != null ? text : ""))));
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
