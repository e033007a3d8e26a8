/*
 * openParentLockIfNeeded decides whether to challenge, and showChallenge builds the dialog that
 * does it. showChallenge calls itself again after each wrong answer, so the user stays on the
 * challenge until they answer right or cancel. A cancel goes through leave, which pops the
 * fragment or finishes the activity. Both outcomes are logged through logEvent, and every dialog
 * label comes from textOrDefault.
 */
package com.calletro.parentlock;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The parent lock is on when the app property "parent_lock_enabled" is true. It is a dialog that
 * asks for the sum of two numbers; the right answer marks the lock passed on the activity, a wrong
 * one asks again, and cancelling leaves the guarded screen (the fragment is popped, or the
 * activity finished). The lock is a dialog, so no activity result ever belongs to it.
 */
public class APParentLockControllerImp implements APParentLockControllerI {

    /**
     * Read through AppData as a boolean app property; the lock is off whenever this reads false.
     */
    public static final String PARENT_LOCK_ENABLED_PROPERTY = "parent_lock_enabled";

    /**
     * One generator per controller, used only to pick the two addends.
     */
    private final Random random = new Random();

    @Override
    public void openParentLockIfNeeded(Activity activity, Fragment fragment, String analyticsScreenName) {
        if (activity == null || activity.isFinishing() || !AppData.getBooleanProperty(PARENT_LOCK_ENABLED_PROPERTY)) {
            return;
        }
        // Only store-front activities can record a pass, so any other activity gets the challenge
        // on every call.
        if (activity instanceof APBaseActivityStoreFrontI && ((APBaseActivityStoreFrontI) activity).getParentLockPassed()) {
            return;
        }
        showChallenge(activity, fragment, analyticsScreenName);
    }

    private void showChallenge(final Activity activity, final Fragment fragment, final String analyticsScreenName) {
        // nextInt(8) gives 0 to 7, so each addend is 2 to 9 and the sum is 4 to 18; for 3 and 9
        // the expected answer is "12".
        final int first = 2 + random.nextInt(8);
        final int second = 2 + random.nextInt(8);
        // The numeric input type brings up a number keyboard, and the answer is trimmed before
        // comparing.
        final EditText answerView = new EditText(activity);
        answerView.setInputType(InputType.TYPE_CLASS_NUMBER);

        new AlertDialog.Builder(activity)
                .setTitle(textOrDefault("parent_lock_title", "Parents only"))
                .setMessage(first + " + " + second + " = ?")
                .setView(answerView)
                .setCancelable(false)
                .setPositiveButton(textOrDefault("parent_lock_ok", "OK"), (dialog, which) -> {
                    String answer = answerView.getText().toString().trim();
                    // The comparison is on text, so "012" or a blank answer counts as wrong and
                    // brings up a new challenge.
                    if (String.valueOf(first + second).equals(answer)) {
                        if (activity instanceof APBaseActivityStoreFrontI) {
                            ((APBaseActivityStoreFrontI) activity).setParentLockPassed(true);
                        }
                        logEvent("Parent Lock Passed", analyticsScreenName);
                    } else {
                        // Shows a new dialog with new addends; the button click has already
                        // dismissed the old one.
                        showChallenge(activity, fragment, analyticsScreenName);
                    }
                })
                .setNegativeButton(textOrDefault("parent_lock_cancel", "Cancel"), (dialog, which) -> {
                    logEvent("Parent Lock Cancelled", analyticsScreenName);
                    leave(activity, fragment);
                })
                .show();
    }

    private static void leave(Activity activity, Fragment fragment) {
        // Pops only when the fragment is attached and its manager has a back-stack entry;
        // otherwise the whole activity is finished.
        if (fragment != null && fragment.isAdded() && fragment.getParentFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getParentFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    private static void logEvent(String event, String analyticsScreenName) {
        Map<String, String> parameters = new HashMap<>();
        // The screen name goes into the event only when it is non-empty; otherwise the event is
        // sent with empty parameters.
        if (StringUtil.isNotEmpty(analyticsScreenName)) {
            parameters.put("Screen Name", analyticsScreenName);
        }
        AnalyticsAgentUtil.logEvent(event, parameters);
    }

    private static String textOrDefault(String key, String defaultText) {
        // Uses the localized text for the key, and falls back to the built-in English label when
        // that text is empty.
        String text = StringUtil.getTextFromKey(key);
        return StringUtil.isEmpty(text) ? defaultText : text;
    }

    @Override
    public boolean handleActivityResult(Activity activity, int resultCode, Intent data, int requestCode) {
        return false;
    }
}
