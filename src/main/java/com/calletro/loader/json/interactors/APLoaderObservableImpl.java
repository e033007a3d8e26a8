package com.calletro.loader.json.interactors;

import com.calletro.util.server.ConnectionManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The HTTP request behind an APLoader: a GET (or a POST, with the parameters left in the query
 * string) of url through the content API client, emitting the response body once. A connection
 * failure or a non-2xx status (e.g. 404 for an unknown id) is emitted as the error.
 */
public class APLoaderObservableImpl {

    private final boolean doPost;
    private final String url;
    private final Map<String, String> headers;

    public APLoaderObservableImpl(boolean doPost, String url, Map<String, String> headers) {
        this.doPost = doPost;
        this.url = url;
        // Copied, so later changes to the loader's map don't reach a request already built.
        this.headers = headers != null ? new HashMap<>(headers) : Collections.<String, String>emptyMap();
    }

    /**
     * Cold: the request is made on subscription, on the subscribing thread, once per subscriber.
     */
    public Observable<String> execute() {
        return Observable.fromCallable(() -> {
            ConnectionManager.HttpClientContract client = ConnectionManager.getCalletroClient();
            if (doPost) {
                return client.doPost(url, Collections.<String, String>emptyMap(), headers);
            }
            return client.doGet(url, headers);
        });
    }
}
