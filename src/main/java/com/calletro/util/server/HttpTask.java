package com.calletro.util.server;

import android.os.AsyncTask;

import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * GETs a URL through the general HTTP client in the background and hands the body to the
 * listener on the main thread. A failure reaches handleException as an APConnectionException
 * whose cause is the original error (a SocketException when the connection broke).
 */
public class HttpTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final AsyncTaskListener<String> listener;
    private Exception error;

    public HttpTask(String url, AsyncTaskListener<String> listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return ConnectionManager.getGeneralClient().doGet(url, null);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (error != null) {
            listener.handleException(error);
        } else {
            listener.onTaskComplete(result);
        }
    }
}
