/*
 * Runs in-app billing through `IabHelper` and keeps a local purchase history table in step with
 * the store and the server. `startBilling` sets up the helper, then queries the inventory of
 * unconsumed purchases. In voucher mode each purchase is matched to its history row by voucher
 * domain id and moved on from its stored status. A new purchase can reach four statuses:
 * PURCHASE_STARTED, VERIFICATION_STARTED, VERIFIED and then CONSUMED for non-auto-renewing items.
 * `startPurchase` inserts the row before launching the store flow, and that row id travels through
 * `PurchaseFinishedHandler`, `VerificationListener` and `ConsumeHandler`. In subscription mode
 * each found purchase is verified with the server to restore access, and the result is reported to
 * the listener.
 */
package com.calletro.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.billing.v3.handlers.APConsumeFinishedHandler;
import com.calletro.billing.v3.handlers.APIabSetupFinishedHandler;
import com.calletro.billing.v3.handlers.APPurchaseFinishedHandler;
import com.calletro.billing.v3.handlers.APQueryInventoryFinishedHandler;
import com.calletro.billing.v3.model.APPurchaseHistoryEntry;
import com.calletro.billing.v3.model.APPurchaseHistoryEntry.PurchaseStatus;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.billing.v3.util.IabHelper;
import com.calletro.billing.v3.util.IabHelper.OnConsumeFinishedListener;
import com.calletro.billing.v3.util.IabHelper.OnIabPurchaseFinishedListener;
import com.calletro.billing.v3.util.Purchase;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APVoucherTemplate;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.BillingUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.database.APPurchaseHistoryDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PurchaseHandler {

	/**
	 * `onError` reports a failed inventory query or a failed subscription restore.
	 * `onInventoryEmpty` reports that no purchase is left to handle or that a subscription was
	 * restored.
	 */
	public interface PurchaseHandlerI {
		void onError( String message );

		void onInventoryEmpty();
	}

	/**
	 * Supplies the analytics dictionary and is the payload of the post-verification notification;
	 * it may be null.
	 */
	PurchasableI purchasable;
	private IabHelper billingHelper;
	private PurchaseHandlerI listener;
	private Context context;
	/**
	 * Voucher ids whose unfinished purchases are resumed; matching purchases outside the list are
	 * consumed at once. Only voucher mode reads this field, so it may be null in subscription
	 * mode.
	 */
	private ArrayList<String> allowedVoucherIds;
	private String accountId;
    private APPurchaseHistoryDBHandler historyDb;

    /**
     * When true, every unconsumed purchase is treated as a subscription to restore, and the
     * voucher history is not consulted.
     */
    private boolean subscriptionMode;

    public PurchaseHandler(Context context, boolean subscriptionMode, ArrayList<String> allowedVoucherIds, PurchasableI purchasable,
                           PurchaseHandlerI listener) {
        this.subscriptionMode = subscriptionMode;
        this.listener = listener;
        this.context = context;
        this.allowedVoucherIds = allowedVoucherIds;
        // The account must already be loaded in `AppData` when the handler is built.
        this.accountId = AppData.getAPAccount().getId();
        this.historyDb = APPurchaseHistoryDBHandler.init(context);

        this.purchasable = purchasable;
    }

	public void startBilling() {

        // `billingHelper` is assigned right away, but it is usable only after the setup callback.
        // On setup failure the user sees a dialog and the listener gets no callback.
        billingHelper = APBillingUtil.initBillingHelper(context, new APIabSetupFinishedHandler() {

            @Override
            public void onIabSetupSucceeded() {
                queryInventory();
            }

            @Override
            public void onIabSetupFailed() {
                APBillingUtil.showInappBillingNotSupportedDialog(context);
            }
        });
    }

    private void queryInventory() {

        APBillingUtil.queryInventoryAsync(billingHelper, new APQueryInventoryFinishedHandler() {
            @Override
            public void onInventoryQueryFailed(String message) {
                listener.onError(message);
            }

            @Override
            public boolean onUnconsumedPurchaseFound(Purchase purchase) {
                String payload = purchase.getDeveloperPayload();
                boolean ars = BillingUtil.isARS(purchase);

                boolean startNextCall = true;

                if (!subscriptionMode) {
                    String voucherDomainId = APBillingUtil.getVoucherDomainIdFromParams(payload);

                    if (voucherDomainId != null) {
                        // Finds the local unfinished row for this voucher to learn how far the
                        // purchase got before it was interrupted.
                        APPurchaseHistoryEntry entry = historyDb.getUnfinishedPurchaseHistoryEntryByVoucherDomainId(voucherDomainId);
                        if (entry != null) {
                            if (allowedVoucherIds.contains(voucherDomainId)) {

                                PurchaseStatus purchaseStatus = entry.getPurchaseStatus();
                                Log.e("PurchaseHandler", "Status - " + purchaseStatus);

                                switch (purchaseStatus) {
                                    // A verified one-time purchase only needs consuming, and
                                    // success marks its row CONSUMED. A verified auto-renewing
                                    // purchase breaks out and is left owned.
                                    case VERIFIED:
                                        if (!ars) { //consume if not ars already
                                            OnConsumeFinishedListener consumeListener = APBillingUtil.getConsumeFinishedListener(new ConsumeHandler(entry.getRowId()));
                                            billingHelper.consumeAsync(purchase, consumeListener);
                                            return startNextCall;
                                        }
                                        break;
                                    // Both started statuses restart server verification for the
                                    // same row.
                                    case PURCHASE_STARTED:
                                        APBillingUtil.verifyPurchase(new VerificationListener(purchase, entry.getRowId()), purchase, accountId);
                                        return startNextCall;
                                    case VERIFICATION_STARTED:
                                        APBillingUtil.verifyPurchase(new VerificationListener(purchase, entry.getRowId()), purchase, accountId);
                                        return startNextCall;
                                    default:
                                        return startNextCall;
                                }
                            } else {
                                // A purchase whose voucher is not in the allowed list is consumed
                                // without verification.
                                OnConsumeFinishedListener consumeListener = APBillingUtil.getConsumeFinishedListener(new ConsumeHandler(entry.getRowId()));
                                billingHelper.consumeAsync(purchase, consumeListener);
                            }

                        } else {
                            // With no local row, one is created from the store's purchase data as
                            // PURCHASE_STARTED. Its new row id is then used as the key for
                            // verification.
                            String refApp = APBillingUtil.getTimeStampFromParams(payload);
                            entry = APPurchaseHistoryEntry.createPurchaseHistoryEntry(purchase.getOrderId(), purchase.getSku(), PurchaseStatus.PURCHASE_STARTED.toString(), purchase.getSignature(), refApp, voucherDomainId, payload);
                            long entryId = historyDb.insert(entry);
                            APBillingUtil.verifyPurchase(new VerificationListener(purchase, String.valueOf(entryId)), purchase, accountId);
                        }
                    }
                    startNextCall = false;
                } else {
                    // Subscription mode verifies each found purchase with the server instead of
                    // using the history table.
                    APLogger.error("PurchaseHandler", "SUBSCRIPTION IS VALID, CMS DIDN'T RECOGNIZE ANY SUBSCRIPTION");

                    AsyncTaskListener taskListener = new AsyncTaskListener() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskComplete(Object data) {
                            // The task result is cast to a user profile.
                            onSubscriptionVerified((APEndUserProfile) data);

                        }

                        @Override
                        public void handleException(Exception exception) {

                            APLogger.error("PurchaseHandler", "Can't verify Subscription on server, " + "purchase id - " + purchase.getOrderId() + ", " + "purchase payload - "
                                    + purchase.getDeveloperPayload());
                            AnalyticsAgentUtil.logEvent("Restore Purchase: Did Not Succeed", buildAnalyticsParams(purchase));
                            listener.onError("Can't verify subscription on server");
                        }

                        // A restored subscription fires a broker notification with no payload and
                        // reports an empty inventory, so the caller treats the restore as
                        // finished.
                        public void onSubscriptionVerified(final APEndUserProfile userProfile) {
                            APMessageBroker.getInstance().fireNotificationsByType(268435461, null);
                            AnalyticsAgentUtil.logEvent("Restore Purchase: Succeeded", buildAnalyticsParams(purchase));
                            listener.onInventoryEmpty();
                        }
                    };

                    APBillingUtil.verifyPurchase(taskListener, purchase, accountId);
                }

                return startNextCall;
            }

            @Override
            public void onInventoryEmpty() {
                APLogger.error("PurchaseHandler", "onInventoryEmpty");

                listener.onInventoryEmpty();
            }

        });
    }

    /**
     * Starts from the purchasable's analytics map when there is one, changing that map in place,
     * and otherwise from a new map. The type labels are fixed at renewable subscription because
     * only the restore path calls this.
     */
    private Map<String, String> buildAnalyticsParams(Purchase purchase) {

        Map<String, String> purchaseAnalyticsParams = null;
        if (purchasable != null) {
            purchaseAnalyticsParams = purchasable.getItemDictionaryAnalytics();
        }

        if (purchaseAnalyticsParams == null) {
            purchaseAnalyticsParams = new HashMap<String, String>();
        }

        purchaseAnalyticsParams.put("Product ID", purchase.getSku());
        purchaseAnalyticsParams.put("Subscriber", APBillingUtil.hasValidSubscription(AppData.getUserProfile()) + "");
        purchaseAnalyticsParams.put("Voucher Template Type", "Subscription");
        purchaseAnalyticsParams.put("Subscription Type", "Renewable");

        return purchaseAnalyticsParams;
    }

	/**
	 * Requires `startBilling` to have run, since `billingHelper` is null until then.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult( requestCode, resultCode, data)) {
			return false; // not handled
		} else {
			return true;
		}
	}

	public void startPurchase(final APVoucherTemplate voucher,final PurchasableI purchasableItem) {

		// The helper runs one async operation at a time. A second call is dropped with only a
		// warning, and no listener callback or history row is created.
		if (billingHelper.isAsyncInProgress()) {
			APLogger.warn("PurchaseHandler", "Another billing operation is in progress, discarding new call");
			return;
		}

		// Only the exact string "true" selects the subscription flow; null or any other value
		// launches a one-time product purchase.
		boolean isSubscription = "true".equals(voucher.getIs_ars());

		String voucherId = APBillingUtil.getVoucherDomainIdFromParams(voucher.getVoucherParams());
		String refApp = APBillingUtil.getTimeStampFromParams(voucher.getVoucherParams());

		String productId = voucher.getMarket_product_identifier();

		// The row is written before the store flow starts, with no order id or signature yet.
		// Success fills in the order id and failure deletes the row.
		APPurchaseHistoryEntry entry = APPurchaseHistoryEntry.createPurchaseHistoryEntry( /* initial order id */null, productId, PurchaseStatus.PURCHASE_STARTED.toString(),
				/* initial signature */null, refApp, voucherId, voucher.getVoucherParams());

		long rowId = historyDb.insert(entry);

		// `purchasableItem` must be non-null, and its returned analytics map is extended in place.
		Map<String, String> params = purchasableItem.getItemDictionaryAnalytics();
		params.put("Product ID", productId);
		params.put("Trigger", purchasableItem.getItemContentAnalytics());
		params.put("Voucher Name", voucher.getName());
        // The "Purchase Type" label comes from `isSubscriptionVoucher()`, while the launch flow
        // below is chosen from `is_ars`.
        if (voucher.isSubscriptionVoucher())
            params.put("Purchase Type", "Android Subscription");
        else
		    params.put("Purchase Type", "Android Managed Product");
		params.put("Trial Period", voucher.getTrial());

		OnIabPurchaseFinishedListener purchaseFinishedListener = APBillingUtil.getPurchaseFinishedListener(new PurchaseFinishedHandler(Long.toString(rowId)), params);

		// Calling billing in the end.
		if (!isSubscription) {
			// The context must be an activity for this cast. The voucher parameters go to the
			// store as developer payload, which the inventory query later reads back for the
			// voucher id.
			billingHelper.launchPurchaseFlow((Activity) context, productId, 10, purchaseFinishedListener, voucher.getVoucherParams());
		} else {
			billingHelper.launchSubscriptionPurchaseFlow((Activity) context, productId, 10, purchaseFinishedListener, voucher.getVoucherParams());
		}
		
		AnalyticsAgentUtil.logEvent("purchase started",params);
	}

	private void updatePurchaseStatus( String rowId, PurchaseStatus status ) {

		// The entry is read before the status change, then printed.
		APPurchaseHistoryEntry entry = historyDb.getPurchaseHistoryEntryById(rowId);
		historyDb.updatePurchaseStatus( rowId, status);
		historyDb.printCurrentStatus(entry);
	}

	/**
	 * A successful consume marks the row CONSUMED. A failed consume only logs, and the row keeps
	 * its previous status.
	 */
	private class ConsumeHandler implements APConsumeFinishedHandler {

		private String rowId;

		public ConsumeHandler(String rowId) {
			this.rowId = rowId;
		}

		@Override
		public void onIabConsumeFailed() {
			Log.d("PurchaseHandler", "Consume Failed");
		}

		@Override
		public void onIabConsumeSucceeded() {
			Log.d("PurchaseHandler", "Consume Succeeded");
			updatePurchaseStatus(rowId, PurchaseStatus.CONSUMED);
		}

	}

	private class PurchaseFinishedHandler implements APPurchaseFinishedHandler {

		private String rowId;

		public PurchaseFinishedHandler(String rowId) {
			this.rowId = rowId;
		}

		@Override
		public void onIabPurchaseSucceeded(Purchase purchase) {

			// The order id is stored first, because the pre-launch row had none. Verification then
			// continues with the same row.
			historyDb.updatePurchaseOrderId(rowId, purchase.getOrderId());
			APBillingUtil.verifyPurchase( new VerificationListener(purchase, rowId), purchase, accountId);
		}
		
		@Override
		public void onIabPurchaseFailed() {

			// Removes the row created in `startPurchase` and clears the helper's busy flag so a
			// new purchase can start.
			historyDb.deletePurchaseEntry(rowId);
			billingHelper.flagEndAsync();
		}

	}

	/**
	 * Marks the row VERIFICATION_STARTED when the server call starts and VERIFIED when it
	 * succeeds. After success it consumes the purchase unless it auto-renews. On failure the row
	 * stays at VERIFICATION_STARTED, which `queryInventory` re-verifies when it finds that row.
	 */
	public class VerificationListener implements AsyncTaskListener {

        private Purchase purchase;
        private String orderRowId;

        public VerificationListener(Purchase purchase, String orderRowId) {
			this.purchase = purchase;
			this.orderRowId = orderRowId;
		}

		@Override
		public void onTaskStart() {
			Log.d("PurchaseHandler", "APStorefront::BillingListener Start");
			updatePurchaseStatus(orderRowId, PurchaseStatus.VERIFICATION_STARTED);
		}

		@Override
		public void onTaskComplete(Object data) {
			onVerificationSucceeded((APEndUserProfile)data);
		}

        public void onVerificationSucceeded(APEndUserProfile userProfile) {
            Log.d("PurchaseHandler", "APStorefront::BillingListener Success " + purchase);

			updatePurchaseStatus(orderRowId, PurchaseStatus.VERIFIED);
			// Broadcasts the verified purchase to listeners, with the purchasable as payload.
			APMessageBroker.getInstance().fireNotificationsByType(268435461, purchasable);

            if (!BillingUtil.isARS(purchase)) {
                OnConsumeFinishedListener consumeListener = APBillingUtil.getConsumeFinishedListener(new ConsumeHandler(orderRowId));
                billingHelper.consumeAsync(purchase, consumeListener);
            }
        }

        @Override
        public void handleException(Exception exception) {
            // A verification failure fires a broker notification with no payload; the purchase
            // listener is not told.
            APMessageBroker.getInstance().fireNotificationsByType(268435464, null);
        }
	}
}
