/*
 * Searches Twitter on a background thread for tweets that match any of the given keywords, and
 * delivers them to a listener. The constructors only store the count, since-ID and keywords.
 * load() joins the keywords into one OR query, asks for the most recent results, converts each
 * status into a TwitterSearchResultItem and appends it to the shared list. onPostExecute hands
 * that list to the listener on the UI thread, even when load reported an error first.
 */
package com.calletro.util.twitter.loader;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.calletro.util.twitter.model.TwitterSearchResultItem;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.TwitterException;

public class TwitterSearchQuery extends
        AsyncTask<Void, Void, List<TwitterSearchResultItem>> {

    public static final String TAG = TwitterSearchQuery.class.getSimpleName();

    AsyncTaskListener<List<TwitterSearchResultItem>> listener;
    private String[] searchKeyWords;

    List<TwitterSearchResultItem> twitterSearchResults = new ArrayList<TwitterSearchResultItem>();
    int searchResultCount = -1;
    String searchSinceId;

    public TwitterSearchQuery(int resultCount, String sinceId,
            String[] searchKeyWords,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {

        this.listener = listener;
        this.searchKeyWords = searchKeyWords;

        this.searchSinceId = sinceId;
        this.searchResultCount = resultCount;
    }

    public TwitterSearchQuery(
            String[] searchKeyWords,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        // Resolves to the (int, String[], listener) constructor, which then passes a null
        // since-ID.
        this(-1, searchKeyWords, listener);
    }

    public TwitterSearchQuery(int resultCount,
            String[] searchKeyWords,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this(resultCount, null, searchKeyWords, listener);

    }

    public TwitterSearchQuery(String sinceId, String[] searchKeyWords,
            AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
        this(-1, sinceId, searchKeyWords, listener);
    }

    public List<TwitterSearchResultItem> load() {

        if (searchKeyWords != null) {

            // Make query string
            String queryString = "";
            // Joins the keywords with " OR " and adds no separator after the last one, so
            // {"a","b","c"} gives "a OR b OR c". An empty array gives an empty query string.
            for (int i = 0; i < searchKeyWords.length; i++) {
                queryString += searchKeyWords[i];
                if (i + 1 != searchKeyWords.length)
                    queryString += " OR ";
            }

            try {
                Query query = new Query(queryString);
                // Asks for recent tweets only, not popular or mixed results.
                query.setResultType(Query.ResultType.recent);
                Log.d(TAG, "twitter string query: " + queryString);

                // Counts from 1 to 100 are used as given; anything else, such as -1 or 150,
                // becomes 100.
                if (searchResultCount > 0 && searchResultCount < 101) {
                    query.count(searchResultCount);
                } else {
                    query.count(100);
                }

                // A since-ID limits results to tweets newer than that ID; it is skipped when the
                // string is empty.
                if (!StringUtil.isEmpty(searchSinceId))
                    query.sinceId(Long.valueOf(searchSinceId));

                QueryResult result = TwitterAuthenticationUtil.getServiceInstance().search(query);
                for (twitter4j.Status tweet : result.getTweets()) {
                    twitterSearchResults.add(new TwitterSearchResultItem(tweet));
                }
            } catch (Throwable e) {
                listener.handleException(new TwitterException(new Exception(e)));
            }
        }
        return twitterSearchResults;
    }

    @Override
    protected List<TwitterSearchResultItem> doInBackground(Void... params) {

        return load();
    }

    @Override
    protected void onPostExecute(List<TwitterSearchResultItem> result) {
        // Runs even after handleException, so the listener also receives the list, which may be
        // empty or partly filled.
        listener.onTaskComplete(twitterSearchResults);
        super.onPostExecute(result);
    }

}
