package com.calletro.iap;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Results of GoogleBillingHelper's store calls, delivered on the main thread.
 */
public interface BillingListener {

    void onSkuDetailsLoaded(List<SkuDetails> skuDetails);

    void onSkuDetailsLoadingFailed(int statusCode, String description);

    /**
     * The purchases of one type after loadPurchases, or the new purchases after a purchase flow.
     */
    void onPurchaseLoaded(List<Purchase> purchases);

    /**
     * Loading failed, or a purchase flow ended without a purchase.
     */
    void onPurchaseLoadingFailed(int statusCode, String description);

    void onPurchaseConsumed(String purchaseToken);

    void onPurchaseConsumptionFailed(int statusCode, String description);
}
