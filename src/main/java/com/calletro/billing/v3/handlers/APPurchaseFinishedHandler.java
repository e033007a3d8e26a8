package com.calletro.billing.v3.handlers;

import com.calletro.billing.v3.util.Purchase;

/**
 * Outcome of a store purchase flow.
 */
public interface APPurchaseFinishedHandler {

    void onIabPurchaseSucceeded(Purchase purchase);

    /**
     * The purchase was not completed: cancelled, refused by the store or no store at all.
     */
    void onIabPurchaseFailed();
}
