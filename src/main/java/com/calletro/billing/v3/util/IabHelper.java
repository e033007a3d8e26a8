/*
 * Wraps the Play Billing client from GoogleBillingHelper.newClient behind the listener interfaces
 * the store front uses. startSetup connects; queryInventoryAsync gathers held one-time purchases
 * and then subscriptions; launchPurchaseFlow and launchSubscriptionPurchaseFlow look up the
 * product's details and open the store's purchase screen; consumeAsync consumes one-time
 * purchases. An open purchase flow lives in the purchase fields: launchFlow sets them, and
 * finishPurchase clears them once the client's purchase listener, or a failure along the way, ends
 * the flow. Launch payloads are kept in shared preferences by product id, so purchases found later
 * get them back, and are dropped when a consume succeeds.
 */
package com.calletro.billing.v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.calletro.iap.GoogleBillingHelper;
import com.calletro.util.APLogger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store front's in-app billing helper: setup, inventory, purchase and subscription flows and
 * consumption, over the Play Billing client that GoogleBillingHelper.newClient gives (the store's
 * service, or the no-store stand-in that never completes a purchase).
 * Every callback is posted to the main thread, never made from inside the calling method. One
 * purchase or consume runs at a time (isAsyncInProgress).
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();

    public static final String ITEM_TYPE_INAPP = BillingClient.SkuType.INAPP;
    public static final String ITEM_TYPE_SUBS = BillingClient.SkuType.SUBS;

    /**
     * Listeners receive the client's response codes unchanged, so callers such as APBillingUtil
     * compare them against this value.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = BillingClient.BillingResponseCode.OK;

    /**
     * Launch payloads by product id, kept so purchases found later still carry their voucher
     * params.
     */
    private static final String PAYLOAD_PREFERENCES = "iab_purchase_payloads";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(int response, String message);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(int response, String message, List<Purchase> purchases);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * @param purchase the completed purchase, or null when response is not OK
         */
        void onIabPurchaseFinished(int response, String message, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, int response, String message);
    }

    /**
     * The application context when there is one, so the helper does not keep an activity alive; it
     * serves the billing client and the payload preferences.
     */
    private final Context context;
    /**
     * Every listener call goes through post, so it runs on the main thread after the calling
     * method has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;

    /**
     * Busy flag with the operation's name, set by flagStartAsync and cleared by flagEndAsync; an
     * overlap is only logged, never refused.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    // The purchase flow in progress
    private int purchaseRequestCode = -1;
    /**
     * handlePurchasesUpdated uses the product id and item type to pick this flow's purchase out of
     * a store report and label it, and the payload to attach to it.
     */
    private String purchaseSku;
    private String purchaseItemType;
    private String purchasePayload;
    /**
     * Non-null exactly while a purchase flow is open; finishPurchase nulls it, and
     * handlePurchasesUpdated and handleActivityResult read it to tell whether a flow is running.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This single listener gets every purchase update the client reports, whichever flow
        // caused it.
        this.billingClient = GoogleBillingHelper.newClient(this.context, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
                handlePurchasesUpdated(result, purchases);
            }
        });
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                // The setup result is handed over on the main thread, with the client's code and
                // debug message as they are.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIabSetupFinished(result.getResponseCode(), result.getDebugMessage());
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                APLogger.warn(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Lists the one-time purchases, then the subscriptions, the store holds for this user.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Shared by both nested callbacks, it receives one-time purchases first and then
        // subscriptions, which is the order the inventory scan offers them in.
        final List<Purchase> found = new ArrayList<>();
        billingClient.queryPurchasesAsync(ITEM_TYPE_INAPP, (inappResult, inappPurchases) -> {
            // A failed one-time query ends the scan with that failure and an empty list;
            // subscriptions are then not queried.
            if (inappResult.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                postInventory(listener, inappResult, Collections.<Purchase>emptyList());
                return;
            }
            addPurchases(found, ITEM_TYPE_INAPP, inappPurchases);
            billingClient.queryPurchasesAsync(ITEM_TYPE_SUBS, (subsResult, subsPurchases) -> {
                if (subsResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                    addPurchases(found, ITEM_TYPE_SUBS, subsPurchases);
                } else {
                    // A store without subscriptions still reports its one-time purchases.
                    APLogger.warn(TAG, "subscriptions query failed: " + subsResult.getDebugMessage());
                }
                // Reports the one-time query's OK result even when the subscription query failed,
                // so the listener sees success with only the one-time purchases.
                postInventory(listener, inappResult, found);
            });
        });
    }

    private void postInventory(final QueryInventoryFinishedListener listener, final BillingResult result, final List<Purchase> purchases) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result.getResponseCode(), result.getDebugMessage(), purchases);
            }
        });
    }

    /**
     * Purchases toPurchase cannot read are skipped, so the list can be shorter than the store's.
     */
    private void addPurchases(List<Purchase> target, String itemType, List<com.android.billingclient.api.Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (com.android.billingclient.api.Purchase storePurchase : purchases) {
            Purchase purchase = toPurchase(itemType, storePurchase, null);
            if (purchase != null) {
                target.add(purchase);
            }
        }
    }

    private Purchase toPurchase(String itemType, com.android.billingclient.api.Purchase storePurchase, String payload) {
        try {
            // Only the first product id counts; with none, String.valueOf turns the null id into
            // the key "null" for the payload lookup.
            String sku = storePurchase.getSkus().isEmpty() ? null : storePurchase.getSkus().get(0);
            // A payload passed in wins; otherwise the one saved at launch for this product id, or
            // null.
            String knownPayload = payload != null ? payload : payloads().getString(String.valueOf(sku), null);
            return new Purchase(itemType, storePurchase.getOriginalJson(), storePurchase.getSignature(), knownPayload);
        } catch (JSONException e) {
            APLogger.error(TAG, "unreadable purchase from the store: " + storePurchase.getOriginalJson(), e);
            return null;
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchFlow(final Activity activity, final String sku, final String itemType, int requestCode,
                            final OnIabPurchaseFinishedListener listener, String payload) {
        // Marks busy before the details query; each failure below goes through finishPurchase,
        // which clears the flag.
        flagStartAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseItemType = itemType;
        purchasePayload = payload;
        purchaseListener = listener;
        // Saved before the store is asked, so a completed purchase that queryInventoryAsync finds
        // later still carries its voucher params.
        if (payload != null) {
            payloads().edit().putString(sku, payload).apply();
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(itemType)
                .build();
        // The product details are needed to build the flow parameters for launchBillingFlow.
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            SkuDetails details = null;
            if (result.getResponseCode() == BILLING_RESPONSE_RESULT_OK && skuDetailsList != null) {
                // If the list names the product more than once, the last match is used.
                for (SkuDetails candidate : skuDetailsList) {
                    if (sku.equals(candidate.getSku())) {
                        details = candidate;
                    }
                }
            }
            // For example, an OK query whose list lacks the product ends the flow with
            // ITEM_UNAVAILABLE, while a failed query passes its own code on.
            if (details == null) {
                int code = result.getResponseCode() == BILLING_RESPONSE_RESULT_OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode();
                finishPurchase(code, "product " + sku + " is not offered by the store: " + result.getDebugMessage(), null);
                return;
            }
            final SkuDetails skuDetails = details;
            // The purchase screen is launched from the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    BillingResult launch = billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                    // Only a failure to open the screen ends the flow here; after a successful
                    // launch the outcome arrives through handlePurchasesUpdated.
                    if (launch.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                        finishPurchase(launch.getResponseCode(), launch.getDebugMessage(), null);
                    }
                }
            });
        });
    }

    private void handlePurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        // Updates with no open flow, such as a report arriving after finishPurchase, are logged
        // and dropped.
        if (purchaseListener == null) {
            APLogger.warn(TAG, "purchase update without a purchase flow: " + result.getResponseCode());
            return;
        }
        // Any non-OK code, USER_CANCELED included, ends the flow with that code; APBillingUtil's
        // purchase listener uses it to tell a cancel from a failure.
        if (result.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
            finishPurchase(result.getResponseCode(), result.getDebugMessage(), null);
            return;
        }
        Purchase purchase = null;
        if (purchases != null) {
            for (com.android.billingclient.api.Purchase storePurchase : purchases) {
                // The last store purchase listing this flow's product id is taken, with the launch
                // payload, which overrides any saved one.
                if (storePurchase.getSkus().contains(purchaseSku)) {
                    purchase = toPurchase(purchaseItemType, storePurchase, purchasePayload);
                }
            }
        }
        // An OK report without a matching purchase becomes ERROR, so a listener never gets OK with
        // a null purchase.
        if (purchase == null) {
            finishPurchase(BillingClient.BillingResponseCode.ERROR, "the store reported no purchase of " + purchaseSku, null);
        } else {
            finishPurchase(BILLING_RESPONSE_RESULT_OK, result.getDebugMessage(), purchase);
        }
    }

    /**
     * Ends the purchase flow once; later reports for the same flow are dropped.
     */
    private void finishPurchase(final int response, final String message, final Purchase purchase) {
        // Taking and clearing the listener before posting makes any later call a no-op: after a
        // launch failure, a following purchase update returns at the null check.
        final OnIabPurchaseFinishedListener listener = purchaseListener;
        if (listener == null) {
            return;
        }
        purchaseListener = null;
        purchaseRequestCode = -1;
        flagEndAsync();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(response, message, purchase);
            }
        });
    }

    /**
     * The Play Billing client takes the purchase screen's result itself and reports it through
     * its purchase listener, so nothing is left to do here. Returns true when the result belongs
     * to the purchase flow in progress, so callers do not handle it twice.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // True only while a flow is open and the request code is the one given at launch;
        // finishPurchase resets the stored code to -1.
        return purchaseListener != null && requestCode == purchaseRequestCode;
    }

    /**
     * Subscriptions can't be consumed: the listener gets an error for them.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // A subscription or a purchase without a token gets DEVELOPER_ERROR, posted like any
        // result, and the busy flag is left untouched.
        if (ITEM_TYPE_SUBS.equals(purchase.getItemType()) || purchase.getToken() == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeFinished(purchase, BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                            "only one-time purchases with a token can be consumed");
                }
            });
            return;
        }
        flagStartAsync("consume");
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
                (result, token) -> {
                    // The busy flag is cleared on every outcome, before the listener hears it.
                    flagEndAsync();
                    // The saved payload goes only after a successful consume, so a purchase whose
                    // consume failed keeps its voucher params for the next scan.
                    if (result.getResponseCode() == BILLING_RESPONSE_RESULT_OK && purchase.getSku() != null) {
                        payloads().edit().remove(purchase.getSku()).apply();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, result.getResponseCode(), result.getDebugMessage());
                        }
                    });
                });
    }

    /**
     * Nothing in this class refuses a new operation while this is true; callers have to check it.
     */
    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    private void flagStartAsync(String operation) {
        // An overlapping start is only logged, and the new operation's name replaces the old one.
        if (asyncInProgress) {
            APLogger.warn(TAG, "starting " + operation + " while " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Public; this class also calls it when a purchase flow or a consume ends.
     */
    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * One private preference file keyed by product id, shared by every helper instance in the app.
     */
    private SharedPreferences payloads() {
        return context.getSharedPreferences(PAYLOAD_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
