/*
 * Wraps one shared Play Billing client in static state, so any plugin can query products and
 * purchases, start a purchase and consume a purchase. init stores the listener and the application
 * context and starts connecting. whenConnected runs each public call's Runnable at once when
 * connected; otherwise it queues the call in pending until onBillingSetupFinished drains the
 * queue. Each Runnable checks the connection again, so a failed setup turns into the matching
 * failure callback. All results go to the single listener held in a static field.
 */
package com.calletro.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One Play Billing connection for the app's plugins (products, purchases, purchase flow,
 * consumption), reporting to one BillingListener. Calls made before the connection is up wait for
 * it; if it can't be made they fail through the listener.
 *
 * The client comes from newClient: the store's billing service when the device has one,
 * otherwise NoStoreBillingClient, which never completes a purchase.
 */
public final class GoogleBillingHelper {

    private static final String TAG = GoogleBillingHelper.class.getSimpleName();

    /**
     * Makes the billing client; tests install their own through setClientFactory.
     */
    public interface ClientFactory {
        BillingClient create(Context context, PurchasesUpdatedListener listener);
    }

    /**
     * Null means newClient makes its own choice; the field is set only through setClientFactory.
     */
    private static ClientFactory clientFactory;

    private static Context appContext;
    /**
     * The client of the current or last connection. A disconnect keeps it for reuse, and only
     * setClientFactory clears it.
     */
    private static BillingClient client;
    private static BillingListener listener;
    /**
     * connected and connecting are changed only under the class lock. connecting keeps a second
     * startConnection from starting while one is in flight.
     */
    private static boolean connected;
    private static boolean connecting;
    /**
     * Calls waiting for setup, run in the order they were queued once setup finishes, whether it
     * succeeded or not; guarded by the class lock.
     */
    private static final List<Runnable> pending = new ArrayList<>();

    private GoogleBillingHelper() {
    }

    /**
     * The billing client for this device: from the installed factory, the store's client when
     * the store's billing service is there, else the no-store stand-in.
     */
    public static BillingClient newClient(Context context, PurchasesUpdatedListener purchasesListener) {
        // An installed factory takes precedence over the device check.
        if (clientFactory != null) {
            return clientFactory.create(context, purchasesListener);
        }
        if (OSUtil.isIabServiceAvailable(context)) {
            return BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build();
        }
        return new NoStoreBillingClient(purchasesListener);
    }

    /**
     * Replaces the way clients are made (null restores the default) and drops the current
     * connection; the next call connects with a client from the new factory.
     */
    public static synchronized void setClientFactory(ClientFactory factory) {
        clientFactory = factory;
        if (client != null) {
            client.endConnection();
        }
        // Clearing client makes a late setup callback from the old client fail the
        // connectingClient check and be ignored. The queued calls are dropped without running, so
        // their callers get no callback.
        client = null;
        connected = false;
        connecting = false;
        pending.clear();
    }

    /**
     * Sets the listener (replacing an earlier one) and connects if not connected yet.
     */
    public static synchronized void init(Context context, BillingListener billingListener) {
        listener = billingListener;
        // The application context is kept when there is one, so the static field does not hold on
        // to an Activity; otherwise the given context is used.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Calling init again while connected or connecting only swaps the listener, because
        // connect returns early.
        connect();
    }

    /**
     * Reports purchase-flow outcomes to the current listener.
     */
    private static final PurchasesUpdatedListener PURCHASES_UPDATED = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // The listener is read once, so the same object is checked for null and then called.
            BillingListener current = listener;
            if (current == null) {
                return;
            }
            // A cancelled or failed flow takes the failure callback with the library's response
            // code; an OK result with null purchases reports an empty list.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                current.onPurchaseLoaded(purchases != null ? purchases : Collections.<Purchase>emptyList());
            } else {
                current.onPurchaseLoadingFailed(result.getResponseCode(), result.getDebugMessage());
            }
        }
    };

    private static synchronized void connect() {
        // Nothing happens until init has set appContext, and no second connection starts while one
        // is up or in progress.
        if (connected || connecting || appContext == null) {
            return;
        }
        if (client == null) {
            client = newClient(appContext, PURCHASES_UPDATED);
        }
        connecting = true;
        // The client is captured so that its setup callback can tell whether it is still the
        // current client.
        final BillingClient connectingClient = client;
        connectingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                List<Runnable> toRun;
                synchronized (GoogleBillingHelper.class) {
                    if (connectingClient != client) {
                        return;
                    }
                    connecting = false;
                    // Any code other than OK counts as not connected. The queued calls still run,
                    // and each one then reports SERVICE_UNAVAILABLE to the listener.
                    connected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    // The queue is copied and cleared under the lock but run outside it, so the
                    // lock is not held while calls reach the client and the listener.
                    toRun = new ArrayList<>(pending);
                    pending.clear();
                }
                if (!connected) {
                    APLogger.warn(TAG, "billing setup failed: " + result.getDebugMessage());
                }
                // With no connection each waiting call reports its failure.
                for (Runnable runnable : toRun) {
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (GoogleBillingHelper.class) {
                    // After a disconnect, the next whenConnected call queues itself and starts a
                    // new connection on the same client.
                    connected = false;
                    connecting = false;
                }
            }
        });
    }

    /**
     * Runs the call once connected; without a connection the call's own failure path runs.
     */
    private static void whenConnected(Runnable call) {
        synchronized (GoogleBillingHelper.class) {
            // A call made before init fails at once on the calling thread instead of being queued.
            if (appContext == null) {
                throw new IllegalStateException("GoogleBillingHelper.init was not called");
            }
            if (!connected) {
                // The call is queued before connect so the setup callback drains it. While a
                // connection is already in progress, connect does nothing and the call just waits.
                pending.add(call);
                connect();
                return;
            }
        }
        // When already connected, the call runs on the caller's thread, outside the lock.
        call.run();
    }

    private static boolean isConnected() {
        synchronized (GoogleBillingHelper.class) {
            return connected;
        }
    }

    /**
     * @param type BillingClient.SkuType: "inapp" or "subs"
     */
    public static void loadPurchases(final String type) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                // This check is repeated inside each Runnable because a queued call also runs
                // after a setup that failed.
                if (!isConnected()) {
                    listener.onPurchaseLoadingFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "no billing connection");
                    return;
                }
                // On success, a null purchase list from the store is reported as an empty list.
                client.queryPurchasesAsync(type, (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onPurchaseLoaded(purchases != null ? purchases : Collections.<Purchase>emptyList());
                    } else {
                        listener.onPurchaseLoadingFailed(result.getResponseCode(), result.getDebugMessage());
                    }
                });
            }
        });
    }

    public static void loadSkuDetails(final String type, final List<String> skus) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    listener.onSkuDetailsLoadingFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "no billing connection");
                    return;
                }
                // skus is copied into a new list for the request; a null skus list throws here,
                // inside the Runnable.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(new ArrayList<>(skus))
                        .setType(type)
                        .build();
                client.querySkuDetailsAsync(params, (result, skuDetails) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onSkuDetailsLoaded(skuDetails != null ? skuDetails : Collections.<SkuDetails>emptyList());
                    } else {
                        listener.onSkuDetailsLoadingFailed(result.getResponseCode(), result.getDebugMessage());
                    }
                });
            }
        });
    }

    /**
     * Opens the store's purchase screen; the outcome comes as onPurchaseLoaded (the new purchase)
     * or onPurchaseLoadingFailed.
     */
    public static void purchase(final Activity activity, final SkuDetails skuDetails) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    listener.onPurchaseLoadingFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "no billing connection");
                    return;
                }
                // A flow that starts reports nothing here; its outcome arrives later through
                // PURCHASES_UPDATED.
                BillingResult result = client.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    APLogger.warn(TAG, "purchase flow not started: " + result.getDebugMessage());
                    listener.onPurchaseLoadingFailed(result.getResponseCode(), result.getDebugMessage());
                }
            }
        });
    }

    public static void consume(final Purchase purchase) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    listener.onPurchaseConsumptionFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "no billing connection");
                    return;
                }
                // The purchase is named only by its token. On success the listener gets the token
                // handed back by the consume callback.
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (result, token) -> {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                listener.onPurchaseConsumed(token);
                            } else {
                                listener.onPurchaseConsumptionFailed(result.getResponseCode(), result.getDebugMessage());
                            }
                        });
            }
        });
    }
}
