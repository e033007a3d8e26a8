/*
 * Resolves a link that may pass through an HTML page whose script assigns window.location, and
 * hands the final URL to the listener. The request runs in a background AsyncTask. loadUrls
 * executes the current task on the stored urls, and the task resolves only the first one. A
 * content type other than HTML returns the link unchanged. A failed request, or an HTML page with
 * no matching script, delivers null. retry builds a new task and runs it again while retryCounter
 * stays above zero.
 */
package com.calletro.loader.string;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APPrerollUrlLoader {

    private UrlResolveTask asyncTask;
    private AsyncTaskListener<String> asyncTaskListener;

    //Try 5 times to resolve in case of failure
    int retryCounter = 5;

    /**
     * Only the first entry is resolved; the others reach the task but are not read.
     */
    private String[] urls;

    public APPrerollUrlLoader(AsyncTaskListener<String> asyncTaskListener, String... urls) {
        this.asyncTaskListener = asyncTaskListener;
        asyncTask = new UrlResolveTask();
        this.urls = urls;
    }

    public void loadUrls() {
        // An AsyncTask instance can be executed only once, so retry creates a fresh task before
        // calling this again.
        asyncTask.execute(urls);
    }

    public void retry(final Exception exception) {
        // The counter starts at five, so at most five further attempts run; after that retry
        // returns without calling the listener.
        if (retryCounter > 0) {
            retryCounter--;
            asyncTask = new UrlResolveTask();
            loadUrls();
        }
    }

    private class UrlResolveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return resolveUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the listener gets the result there, null
            // included.
            deliverResult(result);
        }

        protected String resolveUrl(String... urls) {

            String resolved = resolveRedirect(urls[0]);

            return resolved;
        }

        protected void deliverResult(String result) {
            asyncTaskListener.onTaskComplete(result);
        }

        private String resolveRedirect(String originalLink) {
            String redirectResolvedUrl = null;
            HttpURLConnection connection = null;
            try {
                // Start with the original link
                URL originalUrl = new URL(originalLink);
                connection = (HttpURLConnection) originalUrl.openConnection();

                // Make an HTTP GET request
                connection.setRequestMethod("GET");

                // Reading a header connects and sends the GET. A response without Content-Type
                // gives null here, so startsWith throws into the catch and the result stays null.
                String contentType = connection.getHeaderField("Content-Type");


                // Only an HTML response may carry a script redirect
                if (contentType.startsWith("text/html")) {

                    String redirectWebpage = readBody(originalUrl, connection);

                    Pattern pattern = Pattern.compile("<script.*?>.*?window\\.location.*?=.*?\"(http[^\"]*)\";");

                    Matcher matcher = pattern.matcher(redirectWebpage);

                    if (matcher.find()) {
                        // When the page has no matching script the result stays null, not the
                        // original link.
                        redirectResolvedUrl = matcher.group(1);
                    }

                } else {
                    // Any content type other than "text/html", with or without a charset suffix,
                    // keeps the original link.
                    redirectResolvedUrl = originalLink;
                }
            } catch (Exception e) {
                // A malformed URL or a network error is only logged, and the method returns null.
                Log.e(getClass().getSimpleName(), e.getMessage());
            } finally {
                if (connection != null) {
                    // Calling disconnect in finally releases the connection after success and
                    // failure alike.
                    connection.disconnect();
                }
            }

            return redirectResolvedUrl;
        }

        private String readBody(URL originalUrl, HttpURLConnection connection) {
            // Starting from an empty string means a read failure returns an empty body, which
            // matches nothing.
            String redirectWebpage = "";
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined with no separator, so the page's line breaks are dropped.
                    redirectWebpage += inputLine;
                }

                in.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return redirectWebpage;
        }
    }
}
