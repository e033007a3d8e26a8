/*
 * Stand-in for the app store's billing service (a device without a store): it answers unpaid.
 */
package com.calletro.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calletro.model.APAccount;
import com.calletro.model.APVoucherTemplate;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app store's billing service on a device that has none: it connects, offers
 * the products the account's voucher templates name (market product id, name, description,
 * price), holds no purchases and completes no purchase: every purchase flow ends with
 * BILLING_UNAVAILABLE. Answers are posted to the main thread, like the store's.
 */
public class NoStoreBillingClient extends BillingClient {

    private static final String TAG = NoStoreBillingClient.class.getSimpleName();
    private static final String NO_STORE = "no app store on this device: nothing can be bought";

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    public NoStoreBillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        // The connection always succeeds, whereas Play Billing can report setup failures such as
        // BILLING_UNAVAILABLE.
        mainHandler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported, whatever is asked; Play Billing answers per
        // feature and can return FEATURE_NOT_SUPPORTED.
        return ok();
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // Products come from the account's voucher templates rather than from a store catalogue.
        final List<SkuDetails> details = catalogue(params.getSkuType(), params.getSkusList());
        mainHandler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        // There are never any purchases, so owned items can't be restored.
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>()));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ok(), new ArrayList<Purchase>());
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(ok(), Collections.emptyList()));
    }

    /**
     * The flow "opens" and ends at once without a purchase.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        APLogger.info(TAG, "purchase flow: " + NO_STORE);
        // No purchase screen is shown: the call returns OK, then the listener gets
        // BILLING_UNAVAILABLE with a null list. Play would report what the user did.
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                result(BillingResponseCode.BILLING_UNAVAILABLE, NO_STORE), null));
        return ok();
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase"), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase")));
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  final PriceChangeConfirmationListener listener) {
        mainHandler.post(() -> listener.onPriceChangeConfirmationResult(
                result(BillingResponseCode.FEATURE_NOT_SUPPORTED, NO_STORE)));
    }

    /**
     * The requested products of that type that a voucher template of the account names; a
     * template with is_ars "true" is a subscription.
     */
    private static List<SkuDetails> catalogue(String skuType, List<String> skus) {
        List<SkuDetails> details = new ArrayList<>();
        APAccount account = AppData.getAPAccount();
        if (account == null || skus == null) {
            return details;
        }
        List<APVoucherTemplate> templates = account.getVoucherTemplates();
        for (String sku : skus) {
            for (APVoucherTemplate template : templates) {
                String type = "true".equals(template.getIs_ars()) ? SkuType.SUBS : SkuType.INAPP;
                if (sku != null && sku.equals(template.getMarket_product_identifier()) && type.equals(skuType)) {
                    SkuDetails skuDetails = toSkuDetails(sku, type, template);
                    if (skuDetails != null) {
                        details.add(skuDetails);
                    }
                    break;
                }
            }
        }
        return details;
    }

    private static SkuDetails toSkuDetails(String sku, String type, APVoucherTemplate template) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("title", template.getName());
            json.put("name", template.getName());
            json.put("description", template.getDescription() != null ? template.getDescription() : "");
            String price = template.getPrice() != null ? template.getPrice() : "";
            json.put("price", price);
            json.put("price_amount_micros", priceMicros(price));
            // The currency code is left empty, where Play gives an ISO 4217 code.
            json.put("price_currency_code", "");
            if (SkuType.SUBS.equals(type) && template.getTrial() != null && !"0".equals(template.getTrial())) {
                json.put("freeTrialPeriod", "P" + template.getTrial() + "D");
            }
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            APLogger.error(TAG, "product " + sku + " can't be described", e);
            return null;
        }
    }

    private static long priceMicros(String price) {
        try {
            // For example, "4.99" gives 4 990 000 micros; an empty or unreadable price gives 0.
            return new BigDecimal(price.trim()).movePointRight(6).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
