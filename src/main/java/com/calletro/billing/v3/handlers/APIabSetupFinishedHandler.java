package com.calletro.billing.v3.handlers;

/**
 * Outcome of connecting to the store's billing service (APBillingUtil.initBillingHelper).
 */
public interface APIabSetupFinishedHandler {

    void onIabSetupSucceeded();

    void onIabSetupFailed();
}
