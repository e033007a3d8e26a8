package com.calletro.util.server;

import okhttp3.OkHttpClient;

/**
 * The wrapper for requests to any host (JS bundles, feeds, event reporting). Its client has no
 * request signing.
 */
public class GeneralOkHttpWrapper extends OkHttpWrapper {

    public GeneralOkHttpWrapper(OkHttpClient client) {
        super(client);
    }
}
