/*
 * Posts a status update, which can carry an image and can be a reply, on a background thread and
 * reports the outcome to whichever listener its constructor stored. updateStatus() runs in
 * doInBackground and records any failure in the error field. onPostExecute reads that field on the
 * UI thread to choose between handleException and onTaskComplete, or calls onSuccess or onError on
 * a TweetListener. destroyStatus() is called directly, not through execute, and treats the tweet
 * text as a numeric status ID.
 */
package com.calletro.util.twitter.loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.calletro.util.twitter.model.TwitterSearchResultItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterUpdateStatus extends AsyncTask<Void, Void, Boolean> {
	private AsyncTaskListener<Boolean> listener;
	private TwitterUtil.TweetListener tweetListener;
	private String tweet;
	private String originalTweetID;
	private Drawable imageTweet;
	/**
	 * Written by updateStatus on the background thread and read in onPostExecute; it stays null
	 * unless posting threw.
	 */
	private TwitterException error;

	public enum TweetAction {
		UpdateStatus, DestroyStatus
	}

	public TwitterUpdateStatus(Activity activity, String tweet, Drawable image,
	                           AsyncTaskListener<Boolean> listener) {

		this.listener = listener;

		this.tweet = tweet;
		this.imageTweet = image;
	}

	/**
	 * Only tweetListener is set here. onPreExecute then notifies nobody, and onPostExecute calls
	 * onSuccess, or onError when the status was not posted.
	 */
	public TwitterUpdateStatus(Activity activity, String tweet, Drawable image,
	                           TwitterUtil.TweetListener listener) {

		this.tweetListener = listener;
		this.tweet = tweet;
		this.imageTweet = image;
	}

	/**
	 * Setting originalTweetId makes the posted status a reply to that tweet.
	 */
	public TwitterUpdateStatus(String tweet, String originalTweetId, Drawable image,
	                           AsyncTaskListener<Boolean> listener) {
		this.tweet = tweet;
		this.listener = listener;
		this.originalTweetID = originalTweetId;
		this.imageTweet = image;
	}

	/**
	 * Returns true only when the user is authenticated and updateStatus did not throw. When the
	 * user is not authenticated it returns false and leaves error null, so an AsyncTaskListener
	 * gets onTaskComplete(false) rather than an exception.
	 */
	private Boolean updateStatus() {

		Boolean success = false;
		try {
			// Get Twitter instance
			Twitter twitter = TwitterAuthenticationUtil.getServiceInstance();

			// Only once user credentials have been entered
			if (TwitterUtil.isAuthenticated()) {
				// Update Status
				StatusUpdate su;
				if (!StringUtil.isEmpty(tweet)) {
					su = new StatusUpdate(tweet);
				} else {
					// An empty text still allows an image-only post.
					su = new StatusUpdate("");
				}

				if (imageTweet != null) {

					// The image is attached as a PNG byte stream with an empty file name.
					su.setMedia("", getByteArrayStream(this.imageTweet));
				}

				if (originalTweetID != null) {
					su.inReplyToStatusId(Long.valueOf(originalTweetID));
				}

				twitter.updateStatus(su);
				success = true;
			}
		} catch (Throwable e) {
			// Any failure, including a bad reply ID or a non-bitmap image, is stored here and
			// leaves success false.
			error = new TwitterException(e.getMessage(), e);
		}
		return success;

	}

	/**
	 * Only a BitmapDrawable works; any other Drawable fails the cast, and updateStatus catches
	 * that failure. The quality value 100 is ignored for PNG because PNG is lossless.
	 */
	private ByteArrayInputStream getByteArrayStream(Drawable d) {
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();

		return new ByteArrayInputStream(bitmapdata);

	}

	public TwitterSearchResultItem destroyStatus() {

		twitter4j.Status status = null;
		try {
			Twitter twitter = TwitterAuthenticationUtil.getServiceInstance();

			// Here the tweet field must hold a numeric status ID, not text to post.
			status = twitter.destroyStatus(Long.valueOf(tweet));
		} catch (TwitterException e) {
			if (listener != null) {
				listener.handleException(e);
			} else {
				if (tweetListener != null)
					tweetListener.onError();
			}
		}

		// On failure, status is still null and is wrapped as it is, so the caller gets an item
		// built from null.
		return new TwitterSearchResultItem(status);
	}

	@Override
	protected void onPreExecute() {
		// Only the AsyncTaskListener has a start hook; a TweetListener is told nothing here.
		if (listener != null)
			listener.onTaskStart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return updateStatus();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The AsyncTaskListener takes priority. A stored error goes to handleException; otherwise
		// the Boolean result, which may be false, goes to onTaskComplete.
		if (listener != null) {
			if (error != null)
				listener.handleException(error);
			else
				listener.onTaskComplete(result);
		} else {
			if (tweetListener != null) {
				if (Boolean.TRUE.equals(result)) {
					tweetListener.onSuccess();
				} else {
					tweetListener.onError();
				}
			}

		}
		super.onPostExecute(result);
	}
}
