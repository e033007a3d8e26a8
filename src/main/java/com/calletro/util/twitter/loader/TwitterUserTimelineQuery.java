/*
 * Loads the most recent tweets from one user's timeline on a background thread and delivers them
 * to a listener. The constructors store the user name and paging values, using -1 to mean "not
 * set". load() first resolves the screen name to a user ID and then fetches that user's timeline
 * with the paging options. It appends each status to the shared list as a TwitterSearchResultItem.
 * onPostExecute hands the list to the listener on the UI thread, even after handleException has
 * reported a failure.
 */
package com.calletro.util.twitter.loader;

import android.os.AsyncTask;

import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.calletro.util.twitter.model.TwitterSearchResultItem;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Returns a public collection of the most recent tweets posted by a single
 * User.
 * <p/>
 * The user is given by a screen name that must contain "@"; otherwise no
 * tweets are loaded.
 */

public class TwitterUserTimelineQuery extends
        AsyncTask<Void, Void, List<TwitterSearchResultItem>> {

    public static final String TAG = TwitterUserTimelineQuery.class
            .getSimpleName();

    List<TwitterSearchResultItem> twitterSearchResults = new ArrayList<TwitterSearchResultItem>();
    AsyncTaskListener<List<TwitterSearchResultItem>> listener;
    /**
     * This default of 100 is always replaced by a constructor; the shorter constructors pass -1,
     * which leaves the page size unset.
     */
    int mResultCount = 100;
    /**
     * -1 means unset; load adds sinceId and maxId to the Paging only when they differ from -1.
     */
    long mSinceId = -1;
    long mMaxId = -1;
    private String mUserName;

    public TwitterUserTimelineQuery(String userName, int resultCount,
            long sinceId, long MaxId,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this.listener = listener;
        this.mUserName = userName;
        this.mSinceId = sinceId;
        this.mMaxId = MaxId;
        this.mResultCount = resultCount;
    }

    public TwitterUserTimelineQuery(String userName,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this(userName, -1, -1, -1, listener);
    }

    public TwitterUserTimelineQuery(String userName, long sinceId,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this(userName, -1, sinceId, -1, listener);
    }

    public TwitterUserTimelineQuery(List<String> userName,
            int resultCount, long sinceId, long MaxId,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        // Only the first name in the list is used. A null list becomes an empty name, which load
        // skips, so nothing is loaded.
        this((userName == null ? "" : userName.get(0)), resultCount, sinceId, MaxId,
                listener);
    }

    public List<TwitterSearchResultItem> load() {

        Paging pg = new Paging();

        // A count of zero or less leaves the page size to the service default.
        if (mResultCount > 0)
            pg.setCount(mResultCount);

        if (mSinceId != -1)
            pg.setSinceId(mSinceId);

        if (mMaxId != -1)
            pg.setMaxId(mMaxId);

        try {
            Twitter twitter = TwitterAuthenticationUtil.getServiceInstance();

            List<twitter4j.Status> statuses = null;

            // Names without "@" load nothing and raise no error. For example, "@example" is looked
            // up as "example", and every "@" in the name is removed.
            if (!StringUtil.isEmpty(mUserName)
                    && mUserName.contains("@")) {

                // Two requests are made: showUser turns the name into an ID, then getUserTimeline
                // fetches that ID's tweets.
                User user = twitter
                        .showUser(mUserName.replace("@", ""));
                statuses = twitter.getUserTimeline(user.getId(), pg);

            }

            if (statuses != null) {
                for (twitter4j.Status tweet : statuses) {
                    twitterSearchResults.add(new TwitterSearchResultItem(tweet));
                }
                statuses.clear();
            }
        } catch (TwitterException e) {
            // A failed user lookup or timeline request ends the load here, and the list stays
            // empty or partly filled.
            listener.handleException(e);
        }

        return twitterSearchResults;

    }

    @Override
    protected List<TwitterSearchResultItem> doInBackground(Void... params) {
        return load();
    }

    @Override
    protected void onPostExecute(List<TwitterSearchResultItem> result) {
        // Delivers the same list that load returned, whether or not an exception was reported.
        listener.onTaskComplete(twitterSearchResults);
        super.onPostExecute(result);
    }

}
