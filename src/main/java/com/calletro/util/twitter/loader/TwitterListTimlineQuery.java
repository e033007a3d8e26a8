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

/**
 * Reach list timeline
 * <p/>
 * Returns a collection of the most recent Tweets and retweets posted by the
 * users that make up the specified list.
 */
public class TwitterListTimlineQuery
        extends AsyncTask<Void, Void, List<TwitterSearchResultItem>> {

    /**
     * The tag string is shared with TwitterUserTimelineQuery, so log lines from both classes carry
     * the same tag.
     */
    public static final String TAG = TwitterUserTimelineQuery.class
            .getSimpleName();

    /**
     * This list belongs to one instance and is only ever appended to. Calling load twice on the
     * same object keeps the earlier items.
     */
    List<TwitterSearchResultItem> twitterSearchResults = new ArrayList<TwitterSearchResultItem>();
    AsyncTaskListener<List<TwitterSearchResultItem>> listener;
    int mResultCount = 100;
    long mSinceId = -1;
    long mMaxId = -1;

    /**
     * The numeric ID of the list.
     */
    private String listID;

    /**
     * Constructor
     * 
     * @param listID
     *            - The numeric ID of the list.
     * @param resultCount
     *            - The number of results to return per page.
     * @param sinceId
     *            - Returns results with an ID greater than (that is, more
     *            recent than) the specified ID.
     * @param MaxId
     *            - Not used.
     * @param listener
     *            - A callback listener to receive the query results.
     */
    public TwitterListTimlineQuery(String listID, int resultCount,
            long sinceId, long MaxId,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this.listener = listener;
        this.listID = listID;
        this.mSinceId = sinceId;
        this.mResultCount = resultCount;
    }

    public TwitterListTimlineQuery(String listID,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this(listID, -1, -1, -1, listener);
    }

    public TwitterListTimlineQuery(String listID, long sinceId,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this(listID, -1, sinceId, -1, listener);
    }

    /**
     * Load the list timeline.
     */
    public List<TwitterSearchResultItem> load() {

        Paging pg = new Paging();

        // A count of zero or less leaves the page size unset. The -1 passed by the shorter
        // constructors relies on this.
        if (mResultCount > 0)
            pg.setCount(mResultCount);

        // -1 means no lower bound. Any other value, including 0, is sent as since_id.
        if (mSinceId != -1)
            pg.setSinceId(mSinceId);

        if (mMaxId != -1)
            pg.setMaxId(mMaxId);

        try {
            Twitter twitter = TwitterAuthenticationUtil.getServiceInstance();

            List<twitter4j.Status> statuses = null;

            // A null or empty listID skips the request, and the empty list is returned. A
            // non-numeric ID makes Long.valueOf throw NumberFormatException, which this catch does
            // not handle.
            if (!StringUtil.isEmpty(listID)) {
                statuses = twitter.getUserListStatuses(Long.valueOf(listID),
                        pg);
            }

            if (statuses != null) {
                for (twitter4j.Status tweet : statuses) {
                    twitterSearchResults.add(new TwitterSearchResultItem(tweet));
                }
                statuses.clear();
            }
        } catch (TwitterException e) {
            // This runs on the background thread, because load is called from doInBackground.
            // onPostExecute still delivers the list afterwards, so on failure the listener gets
            // both calls.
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
        // This passes the field rather than the argument. The two are the same list that load
        // returned.
        listener.onTaskComplete(twitterSearchResults);
        super.onPostExecute(result);
    }

}
