/*
 * Searches Twitter on a background thread using the tweet ID text as the query, and hands the
 * matching tweets to a listener. The constructor builds its own Twitter client from app
 * properties. load() builds a Query with a result count limited to 1..100 and turns each returned
 * status into a TwitterSearchResultItem. onPostExecute then passes the collected list to the
 * listener on the UI thread, even after a search failure has already gone to handleException.
 */
package com.calletro.util.twitter.loader;

import android.os.AsyncTask;

import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.twitter.model.TwitterSearchResultItem;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterRetweet extends
		AsyncTask<Void, Void, List<TwitterSearchResultItem>> {

	AsyncTaskListener<List<TwitterSearchResultItem>> listener;
	private Twitter twitter = null;
	private String tweetId;

	/**
	 * Each call to load appends to this same list, so calling load again adds to the earlier
	 * results instead of replacing them.
	 */
	List<TwitterSearchResultItem> twitterSearchResults = new ArrayList<TwitterSearchResultItem>();
	/**
	 * -1 is the "not given" value, which makes load ask for 100 results.
	 */
	int searchResultCount = -1;
	String searchSinceId;

	public TwitterRetweet(int resultCount, String tweetId, AsyncTaskListener<List<TwitterSearchResultItem>> listener) {

		this.listener = listener;

		this.tweetId = tweetId;
		this.searchResultCount = resultCount;

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(AppData.getProperty("twitterKey"));
		cb.setOAuthConsumerSecret(AppData.getProperty("twitterSecret"));
		cb.setOAuthAccessToken("YOUR_TWITTER_ACCESS_TOKEN");
		cb.setOAuthAccessTokenSecret("YOUR_TWITTER_ACCESS_TOKEN_SECRET");

		twitter = new TwitterFactory(cb.build()).getInstance();

	}

	public TwitterRetweet(String tweetId, AsyncTaskListener<List<TwitterSearchResultItem>> listener) {
		// Passes -1 as the count so load falls back to 100 results.
		this(-1, tweetId, listener);
	}

	public List<TwitterSearchResultItem> load() {

		if (tweetId != null) {

			// Make query string
			String queryString = tweetId;

			try {
				Query query = new Query(queryString);
				// Counts from 1 to 100 are used as given; anything else, such as 0, -1 or 150,
				// becomes 100.
				if (searchResultCount > 0 && searchResultCount < 101) {
					query.count(searchResultCount);
				} else {
					query.count(100);
				}

				if (!StringUtil.isEmpty(searchSinceId))
					query.sinceId(Long.valueOf(searchSinceId));
				QueryResult result = twitter.search(query);

				for (twitter4j.Status tweet : result.getTweets()) {
					twitterSearchResults.add(new TwitterSearchResultItem(tweet));
				}
			} catch (TwitterException e) {
				listener.handleException(e);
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
		// Passes the field rather than the result parameter; both refer to the same list returned
		// by load.
		listener.onTaskComplete(twitterSearchResults);
		super.onPostExecute(result);
	}
}
