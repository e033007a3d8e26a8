package com.calletro.util.server;

import com.calletro.util.exception.APException;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Process-wide access to the app's two HTTP clients: the one for the content API (requests are
 * signed) and the general one for any other host. ComponentProvider hands both over once through
 * init.
 */
public class ConnectionManager {

    /**
     * Blocking HTTP calls that return the response body. A failed connection, or a response whose
     * status is not 2xx, throws APConnectionException (with the status code in the latter case).
     */
    public interface HttpClientContract {
        String doGet(String url, Map<String, String> headers) throws APException.APConnectionException;

        /**
         * Posts the form fields url-encoded.
         */
        String doPost(String url, Map<String, String> formFields, Map<String, String> headers)
                throws APException.APConnectionException;

        /**
         * Posts the body as is, with the headers' Content-Type (JSON when none is given).
         */
        String doPost(String url, String body, Map<String, String> headers)
                throws APException.APConnectionException;
    }

    private static volatile OkHttpWrapper calletroClient;
    private static volatile GeneralOkHttpWrapper generalClient;

    private ConnectionManager() {
    }

    public static void init(OkHttpWrapper calletroHttpClient, GeneralOkHttpWrapper generalHttpClient) {
        calletroClient = calletroHttpClient;
        generalClient = generalHttpClient;
    }

    /**
     * The general client. Before init, a client with OkHttp's defaults is made and kept.
     */
    public static HttpClientContract getGeneralClient() {
        if (generalClient == null) {
            synchronized (ConnectionManager.class) {
                if (generalClient == null) {
                    generalClient = new GeneralOkHttpWrapper(new OkHttpClient());
                }
            }
        }
        return generalClient;
    }

    /**
     * The content API client, or the general client when init has not run.
     */
    public static HttpClientContract getCalletroClient() {
        OkHttpWrapper client = calletroClient;
        return client != null ? client : getGeneralClient();
    }

    /**
     * Posts the body through the general client.
     */
    public static String doPost(String url, String body, Map<String, String> headers)
            throws APException.APConnectionException {
        return getGeneralClient().doPost(url, body, headers);
    }
}
