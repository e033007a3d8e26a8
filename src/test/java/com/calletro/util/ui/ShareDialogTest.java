/*
 * Checks the video-share dialog by opening it on a plain activity, clicking an item by its index,
 * and inspecting the next activity the activity starts. Index 2 must hand the link to the system
 * share chooser, with the title as subject and the link as text. Index 0, with no Facebook token,
 * must start the Facebook authorization activity first.
 */
package com.calletro.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.util.FacebookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Opens the share dialog, clicks the item at that index, and returns the intent the click
     * started, or null if it started none.
     */
    private static Intent choose(Activity activity, int choice) {
        ShareDialog.showCaptureVideoShareDialog(activity, "https://calletro.example/vod/n1?s=0", "News", null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreHandsTheLinkToTheSystemShareSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent chooser = choose(activity, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("News", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://calletro.example/vod/n1?s=0", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookWithoutATokenAsksForTheLoginFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This test depends on a fresh test environment holding no valid Facebook token.
        assertFalse(FacebookUtil.isTokenValid());
        Intent login = choose(activity, 0);
        assertEquals(APFacebookAuthoriziationActivity.class.getName(), login.getComponent().getClassName());
        // The login is asked for with the permissions type "Player".
        assertEquals("Player", login.getStringExtra("permissions_type"));
    }
}
