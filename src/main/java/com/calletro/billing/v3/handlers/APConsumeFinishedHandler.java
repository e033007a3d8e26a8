package com.calletro.billing.v3.handlers;

/**
 * Outcome of consuming a one-time purchase at the store.
 */
public interface APConsumeFinishedHandler {

    void onIabConsumeFailed();

    void onIabConsumeSucceeded();
}
