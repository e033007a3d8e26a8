package com.calletro.billing.v3.handlers;

import com.calletro.billing.v3.util.Purchase;

/**
 * Receives the purchases the store still holds (APBillingUtil.queryInventoryAsync).
 */
public interface APQueryInventoryFinishedHandler {

    void onInventoryQueryFailed(String message);

    /**
     * Called once per purchase, in store order. Returning true means the handler started work on
     * this purchase (verification or consumption) and reports its outcome itself: the scan stops
     * there. Returning false goes on to the next purchase.
     */
    boolean onUnconsumedPurchaseFound(Purchase purchase);

    /**
     * No purchase needed any work: the store holds none, or the handler returned false for all.
     */
    void onInventoryEmpty();
}
