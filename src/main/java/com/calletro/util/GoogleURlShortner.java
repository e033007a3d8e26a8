/*
 * Shortens a long URL through the Google URL shortener REST endpoint on an AsyncTask thread.
 * doInBackground calls shorten up to three times, pausing 100 ms after each empty or
 * error-containing reply, and stops at the first exception, which it stores. onPostExecute then
 * hands the listener either that exception or the short URL.
 */
package com.calletro.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calletro.model.GooGlResult;
import com.calletro.model.GsonGooGl;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public class GoogleURlShortner extends AsyncTask<String, Void, String>{
	
	private static final String TAG = "GoogleURlShortner";

	public static final String URLSHORTNER_SERVICE_URL = "https://www.googleapis.com/urlshortener/v1/url";


	private AsyncTaskListener<String> mListener;
	/**
	 * Reset at the start of each run and read on the main thread in onPostExecute to choose
	 * between handleException and onTaskComplete.
	 */
	private Exception caughtException;

	public GoogleURlShortner(AsyncTaskListener<String> listener ) {
		this.mListener=listener;
	}
	@Override
	protected String doInBackground(String... longUrls) {

		caughtException = null;

		String shortUrl =null;
		for (int i = 0; i < 3; i++) {

			try {
				shortUrl = this.shorten(longUrls[0]);
				// After three rejected replies the loop ends with the last reply, which still goes
				// to onTaskComplete; three empty replies deliver an empty or null value.
				if (StringUtil.isEmpty(shortUrl) || shortUrl.contains("error")) {
					Log.e(TAG, "doInBackground result contains error");
					Thread.sleep(100);
				} else {
					break;
				}
			}catch (Exception ex) {
				Log.e(TAG,ex.getMessage());
				Log.e(TAG,ex.getClass().getName());
				Log.e(TAG,ex.toString());
				// keep the exception for onPostExecute
				caughtException = ex;
				// An exception ends the retries at once, so a missing API key is reported after
				// one attempt.
				break;
			}
		}
		return shortUrl;
	}


	@Override
	protected void onPostExecute(String shortUrl) {
		if (mListener != null) {
			if (caughtException != null) {
				// The exception wins even if an earlier attempt had already set shortUrl.
				mListener.handleException(caughtException);
			} else {
				mListener.onTaskComplete(shortUrl);
			}

		}
	}


	private String shorten(final String longUrl) throws Exception {

		// Retrieve the Google API key
		final String googleApiKey = AppData.getProperty("googleApiKey");

		if (StringUtil.isEmpty(googleApiKey)) {
			final String errorMessage = String.format("Failed shorten the given URL ('%s') - The Google API key is missing.", longUrl);
			throw new Exception(errorMessage);
		}

		// Building the post call url
		Uri.Builder ub = Uri.parse(URLSHORTNER_SERVICE_URL).buildUpon();
		// The API key is sent as the key query parameter, not in the JSON body.
		ub.appendQueryParameter("key", googleApiKey);
		URL url = new URL(ub.toString());

		// Create the connection
		String result = new String();
		GooGlResult res;
		GsonGooGl shortUrl = new GsonGooGl(longUrl);
		URLConnection connection = url.openConnection();
		// Set the connection to be JSON compatible
		connection.setDoInput(true);
		// Enabling output lets the connection send the JSON body; for an HttpURLConnection this
		// makes the request a POST.
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type","application/json");
		// Build the connection request
		DataOutputStream printout = new DataOutputStream(connection.getOutputStream ());
		try {
			printout.writeBytes(SerializationUtils.toJson(shortUrl));
			printout.flush ();
		} finally {
			printout.close ();
		}
		DataInputStream input = new DataInputStream(connection.getInputStream());
		Scanner inStream = new Scanner(input);
		try {
		// Scanner.next splits on whitespace, so tokens are joined with all whitespace removed
		// before parsing.
		while(inStream.hasNext()) {
			result = result + inStream.next();
		}
		} finally {
			inStream.close();
		}
		
	    //Parse the Json returned into the GooGlResult object
        res = SerializationUtils.fromJson(result,GooGlResult.class);
        Log.d(TAG, "result is: " + result);
        // Only the id field of the parsed reply is returned as the short URL.
        return res.getId();
	}
}
