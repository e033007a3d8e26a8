/*
 * Runs the Twitter queries and the tweet dialog of TwitterUtil against a local SocialServer, which
 * twitter4j reaches through the twitter4j.restBaseURL system property. The server starts once for
 * the class and stops at the end, and the property is then cleared. Before each test the app and
 * user credentials are put into AppData, and some tests change the user token to force other
 * paths. Query results arrive at a ContentApi.Listener, whose awaitResult waits until they are
 * delivered.
 */
package com.calletro.util.twitter.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calletro.testutil.ContentApi;
import com.calletro.util.AppData;
import com.calletro.util.TwitterUtil;
import com.calletro.util.twitter.model.TwitterSearchResultItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.social.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterLoadersTest {

    private static SocialServer twitter;

    @BeforeClass
    public static void startTwitter() throws Exception {
        twitter = SocialServer.start(0);
        // Set after the server starts so that twitter4j's REST calls go to that server's URL.
        System.setProperty("twitter4j.restBaseURL", twitter.getTwitterBaseUrl());
    }

    @AfterClass
    public static void stopTwitter() {
        twitter.stop();
        System.clearProperty("twitter4j.restBaseURL");
    }

    @Before
    public void credentials() {
        // Set again before every test because some tests below overwrite the access token.
        AppData.setProperty("twitterKey", "app-key");
        AppData.setProperty("twitterSecret", "app-secret");
        AppData.setProperty("twitterAccessToken", "viewer-token");
        AppData.setProperty("twitterAccessTokenSecret", "viewer-secret");
    }

    /**
     * Waits for the listener's result and collects the tweet ids in the order they were delivered.
     */
    private static List<String> ids(ContentApi.Listener<List<TwitterSearchResultItem>> listener) {
        List<String> ids = new ArrayList<>();
        for (TwitterSearchResultItem item : listener.awaitResult()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void searchFindsTheNewestTweetsWithAnyKeyword() {
        ContentApi.Listener<List<TwitterSearchResultItem>> found = new ContentApi.Listener<>();
        new TwitterSearchQuery(new String[]{"evening", "season"}, found).execute();
        // A tweet matching any one keyword is found, and results come newest first, so the highest
        // id leads.
        assertEquals(List.of("1004", "1003", "1001"), ids(found));
        // found.result is read directly, since it has been filled once awaitResult inside ids
        // returned.
        assertEquals("calletro", found.result.get(0).getUserScreenName());
    }

    @Test
    public void timelinesOfAUserAndOfAList() {
        ContentApi.Listener<List<TwitterSearchResultItem>> user = new ContentApi.Listener<>();
        // The screen name is passed with its leading @.
        new TwitterUserTimelineQuery("@calletro", user).execute();
        assertEquals(List.of("1004", "1001"), ids(user));

        ContentApi.Listener<List<TwitterSearchResultItem>> list = new ContentApi.Listener<>();
        new TwitterListTimlineQuery("77", 1, -1, -1, list).execute();
        assertEquals(List.of("1004"), ids(list));
    }

    @Test
    public void retweetSearchFindsTheRetweetsOfATweet() {
        ContentApi.Listener<List<TwitterSearchResultItem>> found = new ContentApi.Listener<>();
        // Asks for the retweets of tweet 1001, and only 1003 is one.
        new TwitterRetweet("1001", found).execute();
        assertEquals(List.of("1003"), ids(found));
    }

    /**
     * Opens TwitterUtil's tweet dialog, presses its positive button to send the text, and waits
     * until the listener has recorded an outcome. The activity is returned so callers can check
     * what it started.
     */
    private static Activity tweetFromTheDialog(String text, RecordingTweetListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterUtil.tweet(activity, text, listener);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentApi.await(() -> listener.outcome != null);
        return activity;
    }

    @Test
    public void aTweetFromTheDialogIsPostedAndShowsOnTheUsersTimeline() {
        RecordingTweetListener listener = new RecordingTweetListener();
        tweetFromTheDialog("Great episode tonight", listener);
        assertEquals("success", listener.outcome);

        ContentApi.Listener<List<TwitterSearchResultItem>> timeline = new ContentApi.Listener<>();
        // The posted text must then come first on the viewer's timeline, which shows that the
        // server stored the tweet.
        new TwitterUserTimelineQuery("@viewer", 1, -1, -1, timeline).execute();
        assertEquals("Great episode tonight", timeline.awaitResult().get(0).getText());
    }

    @Test
    public void aTweetRefusedByTwitterIsReportedAsAnError() {
        // A token the server refuses makes the post fail, and the failure must reach onError.
        AppData.setProperty("twitterAccessToken", "revoked-token");
        RecordingTweetListener listener = new RecordingTweetListener();
        tweetFromTheDialog("Not posted", listener);
        assertEquals("error", listener.outcome);
    }

    @Test
    public void withoutUserCredentialsTheWebTweetPageOpens() {
        // With the access token emptied there are no user credentials, so the dialog opens the web
        // tweet page with the text encoded in its query instead of posting.
        AppData.setProperty("twitterAccessToken", "");
        RecordingTweetListener listener = new RecordingTweetListener();
        Activity activity = tweetFromTheDialog("Hello there", listener);
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text=Hello%20there"));
    }

    static class RecordingTweetListener implements TwitterUtil.TweetListener {
        /**
         * Volatile because the callbacks may run on a different thread from the one that polls
         * outcome in tweetFromTheDialog.
         */
        volatile String outcome;

        @Override
        public void onSuccess() {
            outcome = "success";
        }

        @Override
        public void onError() {
            outcome = "error";
        }

        @Override
        public void onCancel() {
            outcome = "cancel";
        }
    }
}
