/*
 * Replaces the app's billing client with one that reports a single bought product. install
 * registers a factory on GoogleBillingHelper, so each client the helper builds is one of these;
 * uninstall clears that factory. Each instance builds one Purchase from the given sku and uses it
 * to answer purchase queries, consume calls and the purchase flow. Every callback is posted to the
 * main looper, so it arrives only when the test runs that looper. Calls not overridden here go to
 * NoStoreBillingClient.
 */
package com.calletro.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calletro.iap.GoogleBillingHelper;
import com.calletro.iap.NoStoreBillingClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Test code only: the billing stand-in answering paid. The store holds a bought product of the
 * given type and completes the purchase flow with it. Installed through
 * GoogleBillingHelper.setClientFactory; {@link #uninstall()} restores the unpaid stand-in.
 */
public final class PaidBillingClient extends NoStoreBillingClient {
    /**
     * Kept here as well as passed to super, so launchBillingFlow can report the purchase to it.
     */
    private final PurchasesUpdatedListener purchasesListener;
    private final String type;
    private final Purchase purchase;
    /**
     * Posting through the main looper makes callbacks asynchronous, as from a real store, and
     * delivers them only while the test idles the looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private PaidBillingClient(PurchasesUpdatedListener purchasesListener, String type, String sku) {
        super(purchasesListener);
        this.purchasesListener = purchasesListener;
        this.type = type;
        try {
            // The sku becomes the purchase's productId, and the purchase token is fixed;
            // consumeAsync matches on that token.
            purchase = new Purchase("{\"orderId\":\"GPA.0000-0001\",\"packageName\":\"com.calletro\",\"productId\":\""
                    + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature");
        } catch (JSONException e) {
            // The JSON is built from constants and the sku, so a parse failure fails the test as
            // an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** @param type "inapp" or "subs" */
    public static void install(String type, String sku) {
        GoogleBillingHelper.setClientFactory((context, listener) -> new PaidBillingClient(listener, type, sku));
    }

    public static void uninstall() {
        // Tests call this in @After, so a paid client does not carry over into later tests.
        GoogleBillingHelper.setClientFactory(null);
    }

    private static BillingResult ok() {
        // Response code 0 is the billing library's OK code.
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        // Only a query for the type given at install lists the purchase; a query for the other
        // type gets an empty list, still with an OK result.
        if (type.equals(skuType)) {
            owned.add(purchase);
        }
        main.post(() -> listener.onQueryPurchasesResponse(ok(), owned));
    }

    /** The store consumes the bought product; any other token is not owned. */
    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Only this client's own purchase token is consumed here; any other token is handed to the
        // superclass.
        if (!purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
            super.consumeAsync(params, listener);
            return;
        }
        main.post(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        // Reports the purchase through the updates listener, as a completed flow does; the OK
        // returned below only says the flow started.
        main.post(() -> purchasesListener.onPurchasesUpdated(ok(), bought));
        return ok();
    }
}
