/*
 * Runs one HTTP request on Rx's IO scheduler through the shared general client and hands the
 * outcome to a callback on the JS scheduler. The whole request runs inside one `Observable.create`
 * block: it picks GET or POST, turns the JS body into a string, and chooses between a form-map
 * POST and a raw-string POST. Any exception in that block, including an unsupported method, goes
 * to `onError` instead of being thrown to the caller.
 */
package com.calletro.jspipes;

import android.util.Log;

import com.calletro.util.UriParser;
import com.calletro.util.server.ConnectionManager;

import java.util.Map;

import org.liquidplayer.javascript.JSValue;

import rx.Observable;

class HttpRequestSender {
    /**
     * A callback for responses from {@link HttpRequestSender#send(String, String, Map, JSValue,
     * ResponseCallback)}
     */
    interface ResponseCallback {
        void deliverOkResponse(String payload);

        void onError(Throwable e);
    }

    private static final String TAG = HttpRequestSender.class.getSimpleName();
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String X_WWW_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

    /**
     * Returns at once; the request runs later on an IO thread, and exactly one of
     * `deliverOkResponse` or `onError` is called afterwards.
     */
    public static void send(final String method,
                            final String url,
                            final Map<String, String> headers,
                            final JSValue body,
                            final ResponseCallback responseListener) {
        Log.d(TAG, "sending request");
        // `subscribeOn(io)` keeps the blocking client call off the caller's thread, and
        // `observeOn` delivers both callbacks on the JS scheduler that `JSManager` supplies.
        Observable.create(
                (Observable.OnSubscribe<String>) emitter -> {
                    try {
                        ConnectionManager.HttpClientContract client = ConnectionManager.getGeneralClient();
                        String result;
                        if ("GET".equals(method)) {
                            result = client.doGet(url, headers);
                        } else if ("POST".equals(method)) {
                            String bodyStr = null;
                            // A null body reaches the client as a null string for POST.
                            if (body != null) {
                                // The JS value is read while holding its context's lock; the
                                // bridge's callbacks lock the context they were given too.
                                synchronized (body.getContext()) {
                                    bodyStr = body.toString();
                                }
                            }

                            // The lookup uses the map's own comparator; the bridge passes a
                            // case-insensitive map, so "content-type" also matches. For form
                            // encoding, the body string is split into key/value pairs by
                            // `UriParser`, so "a=1&b=2" is posted as a form with two fields.
                            if (X_WWW_FORM_URL_ENCODED.equalsIgnoreCase(headers.get(CONTENT_TYPE))) {
                                result = client.doPost(url, new UriParser().splitQuery(bodyStr), headers);
                            } else {
                                result = client.doPost(url, bodyStr, headers);
                            }
                        } else {
                            // The exception thrown here is caught below and reaches the callback's
                            // `onError`.
                            Log.e(TAG, "Unknown HTTP method: " + method);
                            throw new IllegalArgumentException(
                                    "Unknown HTTP method: " + method);
                        }
                        // `onNext` hands the single result to `deliverOkResponse`; `onCompleted`
                        // then ends the stream.
                        emitter.onNext(result);
                        emitter.onCompleted();
                    } catch (Exception e) {
                        Log.e(TAG, "http request exception", e);
                        emitter.onError(e);
                    }
                }
        )
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(JSManager.getInstance().getJSScheduler())
                .subscribe(
                        responseListener::deliverOkResponse,
                        responseListener::onError
                );
    }
}
