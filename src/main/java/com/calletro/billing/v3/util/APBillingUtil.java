package com.calletro.billing.v3.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.billing.v3.handlers.APConsumeFinishedHandler;
import com.calletro.billing.v3.handlers.APIabSetupFinishedHandler;
import com.calletro.billing.v3.handlers.APPurchaseFinishedHandler;
import com.calletro.billing.v3.handlers.APQueryInventoryFinishedHandler;
import com.calletro.loader.json.APBillingLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APEndUserProfile;
import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Glue between the store front's purchase flow and IabHelper, the voucher params and the content
 * API: setup, inventory scan, listeners, purchase verification (APBillingLoader) and the
 * subscription state of the end-user profile.
 */
public class APBillingUtil {

    private static final String TAG = APBillingUtil.class.getSimpleName();

    /** Keys of the voucher params JSON that travels with a purchase as its payload. */
    private static final String VOUCHER_DOMAIN_ID = "voucher_domain_id";
    private static final String TIMESTAMP = "timestamp";

    /** Keys of the end-user profile's vouchers. */
    private static final String VOUCHER_TEMPLATE_ID = "voucher_template_id";
    private static final String VOUCHER_EXPIRES_AT = "expires_at";

    private APBillingUtil() {
    }

    /**
     * Connects a new helper to the store; the handler hears the outcome on the main thread, after
     * this method has returned the helper.
     */
    public static IabHelper initBillingHelper(Context context, final APIabSetupFinishedHandler handler) {
        IabHelper helper = new IabHelper(context);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(int response, String message) {
                if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    handler.onIabSetupSucceeded();
                } else {
                    APLogger.warn(TAG, "in-app billing setup failed: " + message);
                    handler.onIabSetupFailed();
                }
            }
        });
        return helper;
    }

    /**
     * A dialog on a running activity, otherwise a toast.
     */
    public static void showInappBillingNotSupportedDialog(Context context) {
        String message = StringUtil.getTextFromKey("inapp_billing_not_supported_message");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(StringUtil.getTextFromKey("inapp_billing_not_supported_title"))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } else {
            Toaster.makeToast(context, message);
        }
    }

    /**
     * Offers each held purchase to the handler until it takes one on (returns true); when none
     * needs work the handler hears onInventoryEmpty.
     */
    public static void queryInventoryAsync(IabHelper helper, final APQueryInventoryFinishedHandler handler) {
        helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(int response, String message, List<Purchase> purchases) {
                if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    handler.onInventoryQueryFailed(message);
                    return;
                }
                for (Purchase purchase : purchases) {
                    if (handler.onUnconsumedPurchaseFound(purchase)) {
                        return;
                    }
                }
                handler.onInventoryEmpty();
            }
        });
    }

    /**
     * The voucher domain id of the voucher params JSON, or null when it has none or is not JSON.
     */
    public static String getVoucherDomainIdFromParams(String params) {
        return readParam(params, VOUCHER_DOMAIN_ID);
    }

    /**
     * The timestamp of the voucher params JSON, or null when it has none or is not JSON.
     */
    public static String getTimeStampFromParams(String params) {
        return readParam(params, TIMESTAMP);
    }

    private static String readParam(String params, String key) {
        if (StringUtil.isEmpty(params)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(params);
            if (!json.has(key) || json.isNull(key)) {
                return null;
            }
            return json.get(key).toString();
        } catch (JSONException e) {
            APLogger.warn(TAG, "voucher params are not JSON: " + params);
            return null;
        }
    }

    public static IabHelper.OnConsumeFinishedListener getConsumeFinishedListener(final APConsumeFinishedHandler handler) {
        return new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, int response, String message) {
                if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    handler.onIabConsumeSucceeded();
                } else {
                    APLogger.warn(TAG, "consume of " + purchase.getSku() + " failed: " + message);
                    handler.onIabConsumeFailed();
                }
            }
        };
    }

    /**
     * Logs the outcome with the purchase's analytics params; a purchase that failed for another
     * reason than the user cancelling is also told to the user.
     */
    public static IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener(final APPurchaseFinishedHandler handler,
                                                                                    final Map<String, String> analyticsParams) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(int response, String message, Purchase purchase) {
                Map<String, String> params = analyticsParams != null
                        ? new HashMap<>(analyticsParams) : new HashMap<String, String>();
                if (response == IabHelper.BILLING_RESPONSE_RESULT_OK && purchase != null) {
                    params.put("Order ID", purchase.getOrderId());
                    AnalyticsAgentUtil.logEvent("purchase succeeded", params);
                    handler.onIabPurchaseSucceeded(purchase);
                } else {
                    boolean canceled = response == BillingClient.BillingResponseCode.USER_CANCELED;
                    params.put("Reason", canceled ? "Canceled" : String.valueOf(message));
                    AnalyticsAgentUtil.logEvent(canceled ? "purchase canceled" : "purchase failed", params);
                    if (!canceled && AppContext.get() != null) {
                        Toaster.makeToast(AppContext.get(), StringUtil.getTextFromKey("storefront_purchase_failed_message"));
                    }
                    handler.onIabPurchaseFailed();
                }
            }
        };
    }

    /**
     * Sends the purchase to the content API, which checks it with the store and answers the
     * end-user profile with the new voucher (APBillingLoader). The listener gets that profile.
     */
    public static void verifyPurchase(AsyncTaskListener listener, Purchase purchase, String accountId) {
        new APBillingLoader(listener, accountId, purchase, purchase.getDeveloperPayload()).loadBean();
    }

    /**
     * True when the profile holds an unexpired voucher of one of the account's subscription
     * voucher templates.
     */
    public static boolean hasValidSubscription(APEndUserProfile profile) {
        return getSubscriptionExpiration(profile) != null;
    }

    /**
     * The date the current subscription runs to, as a medium date of the default locale; empty
     * when there is none.
     */
    public static String getAppSubscriptionExpirationDate() {
        Date expiration = getSubscriptionExpiration(AppData.getUserProfile());
        return expiration == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiration);
    }

    /**
     * The latest expiry of the profile's unexpired subscription vouchers, or null.
     */
    private static Date getSubscriptionExpiration(APEndUserProfile profile) {
        APAccount account = AppData.getAPAccount();
        if (profile == null || account == null || account.getSubscription_voucher_template_ids() == null) {
            return null;
        }
        List<String> subscriptionTemplateIds = account.getSubscription_voucher_template_ids();
        Date now = new Date();
        Date latest = null;
        for (Map<String, String> voucher : profile.getVouchers()) {
            String templateId = voucher.get(VOUCHER_TEMPLATE_ID);
            if (templateId == null || !subscriptionTemplateIds.contains(templateId.trim())) {
                continue;
            }
            Date expiresAt = parseDate(voucher.get(VOUCHER_EXPIRES_AT));
            if (expiresAt != null && expiresAt.after(now) && (latest == null || expiresAt.after(latest))) {
                latest = expiresAt;
            }
        }
        return latest;
    }

    /**
     * True when the profile holds an unexpired voucher of that template.
     */
    public static boolean hasValidVoucher(APEndUserProfile profile, String voucherTemplateId) {
        if (profile == null || StringUtil.isEmpty(voucherTemplateId)) {
            return false;
        }
        Date now = new Date();
        for (Map<String, String> voucher : profile.getVouchers()) {
            String templateId = voucher.get(VOUCHER_TEMPLATE_ID);
            if (templateId != null && templateId.trim().equals(voucherTemplateId.trim())) {
                Date expiresAt = parseDate(voucher.get(VOUCHER_EXPIRES_AT));
                if (expiresAt != null && expiresAt.after(now)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Date parseDate(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            return DateUtil.ISO8601parse(text);
        } catch (ParseException e) {
            APLogger.warn(TAG, "voucher date is not ISO 8601: " + text);
            return null;
        }
    }

    /**
     * Reports the user's analytics properties (user id, subscriber or not) to the analytics
     * agents after the end-user profile changed.
     */
    public static void updateUserProperties(AnalyticsStorage analyticsStorage) {
        Map<String, String> properties = new HashMap<>();
        if (analyticsStorage != null && analyticsStorage.hasID()) {
            properties.put("User ID", analyticsStorage.getID());
        }
        APEndUserProfile profile = AppData.getUserProfile();
        properties.put("Subscriber", String.valueOf(hasValidSubscription(profile)));
        String expiration = getAppSubscriptionExpirationDate();
        if (!expiration.isEmpty()) {
            properties.put("Subscription Expiration", expiration);
        }
        AnalyticsAgentUtil.logEvent("User Properties", properties);
    }
}
