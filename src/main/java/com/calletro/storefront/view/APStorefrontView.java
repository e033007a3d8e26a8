/*
 * Lays out the store front list and ties its three kinds of entries to the flows they start. The
 * fragment first sets the purchasable item, then feeds vouchers, auth providers and redeem
 * vouchers. Setting vouchers also builds a PurchaseHandler with the collected voucher ids and
 * starts billing; the voucher list reaches the adapter only when that handler calls
 * onInventoryEmpty. Adapter clicks start a purchase, an authentication handler or the redeem
 * activity, and each logs analytics. Activity results go to the purchase handler, then to the auth
 * handler, and otherwise may be forwarded as a broker notification.
 */
package com.calletro.storefront.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calletro.authprovider.AuthenticationProviderBaseHandler;
import com.calletro.authprovider.AuthenticationProviderUtil;
import com.calletro.billing.APRedeem;
import com.calletro.billing.utils.PurchaseHandler;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APVoucherTemplate;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.adapter.APStoreFrontAdapter;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APStorefrontView extends RelativeLayout implements PurchaseHandler.PurchaseHandlerI, StoreFrontViewPurchaseI {

    public static final String TAG = APStorefrontView.class.getSimpleName();

    /**
     * Receives this view as its click callback, which is how the three on...Clicked methods are
     * reached.
     */
    APStoreFrontAdapter adapter;
    PurchaseHandler purchaseHandler;

    PurchasableI purchasableItem;
    private AuthenticationProviderBaseHandler authHandler;
    /**
     * Passed to every PurchaseHandler built here. Ids are only appended, never cleared.
     */
    private ArrayList<String> voucherIds;
    private List<APVoucherTemplate> vouchers;

    /**
     * The adapter exists before onFinishInflate attaches it to the recycler view.
     */
    public APStorefrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new APStoreFrontAdapter(this);
        voucherIds = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init recyclerView
        final RecyclerView recyclerView = (RecyclerView) findViewById(OSUtil.getResourceId("storefront_recycler_view"));
        setupRecyclerView(recyclerView);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
    }

    /**
     * The handler is built and started even when vouchers is null, using whatever ids were
     * collected before. purchasableItem must already be set because it is passed in.
     */
    public void setVouchersData(List<APVoucherTemplate> vouchers) {
        if (vouchers != null) {
            collectVoucherIds(vouchers);

            this.vouchers = vouchers;
        }
        purchaseHandler = new PurchaseHandler(getContext(), false, voucherIds, purchasableItem, this);
        purchaseHandler.startBilling();
    }

    /**
     * The voucher domain ids of the templates' params: PurchaseHandler matches a purchase's payload
     * against them.
     */
    private void collectVoucherIds(List<APVoucherTemplate> vouchers) {
        for (APVoucherTemplate voucherTemplate : vouchers) {
            voucherIds.add(APBillingUtil.getVoucherDomainIdFromParams(voucherTemplate.getVoucherParams()));
        }
    }

    /**
     * A null list is ignored, leaving earlier adapter data in place.
     */
    public void setAuthProvidersAdapter(List<APAuthenticationProvider> providers) {
        if (providers != null) {
            adapter.setAuthProvidersData(providers);
        }
    }

    public void setPurchasableItem(PurchasableI item) {
        purchasableItem = item;
    }

    public void setRedeemVouchers(Map<String, String> vouchers) {
        if (vouchers != null) {
            adapter.setRedeemVoucherData(vouchers);
        }
    }

    @Override
    public void onRedeemItemClicked(String voucherIdentifier) {
        // launch Activity
        APRedeem.launchRedeemAuthActivity(getContext(), voucherIdentifier, purchasableItem);
        StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.RedeemVoucher, voucherIdentifier);
    }

    @Override
    public void onAuthenticationItemClicked(APAuthenticationProvider authProvider) {
       // The handler is kept in a field so later activity results and new intents reach it. When
       // no handler is returned, no authorization starts but the analytics event is still logged.
       authHandler = AuthenticationProviderUtil.getAuthHandlerInstance(authProvider, getContext(), purchasableItem.getPurchasableItem());
        if(authHandler!=null){
            authHandler.startAuthorization(null);
        }

        StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.Authorization, authProvider.getStorefrontTitle());
    }

    @Override
    public void onPurchaseItemClicked(APVoucherTemplate voucherTemplate) {
        // purchaseHandler exists only after setVouchersData has run.
        purchaseHandler.startPurchase(voucherTemplate, purchasableItem);
        StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.Purchase, voucherTemplate.getName());
    }


     public boolean handleActivityResult(int _requestCode, int resultCode, Intent data) {
        // The purchase handler sees the result only when data is non-null. If it declines, the
        // auth handler is tried, and if neither takes it, dispatchResultNotification decides. For
        // example, request code 2022 with no handler claiming it fires a broker event and returns
        // true.
        if ((purchaseHandler == null || data == null || !purchaseHandler.onActivityResult(_requestCode, resultCode, data))
                && (authHandler==null || !authHandler.handleActivityResult( resultCode, data))) {
            return dispatchResultNotification(_requestCode, resultCode, data);
        } else {
            return true;
        }
    }

    private boolean dispatchResultNotification(int _requestCode, int resultCode, Intent data) {

        boolean handled = false;

        // Only this request code is forwarded. The result code becomes the broker event type, and
        // the payload is the RESULT_PARAMS extra, or null when there is no data.
        if (2022 == _requestCode) {
            // forward the result as a broker notification
            handled = true;
            APMessageBroker.getInstance().fireNotificationsByType(resultCode , data == null ? null : data.getExtras().getSerializable(StoreFrontUtil.RESULT_PARAMS));
        }

        return handled;
    }



    @Override
    public void onInventoryEmpty() {
        // The only place the voucher list reaches the adapter.
        adapter.setVouchersData(vouchers);
    }

    @Override
    public void onError(String message) {
        // The positive button has no listener, so OK only dismisses the dialog.
        new AlertDialog.Builder(this.getContext())
                .setTitle(StringUtil.getTextFromKey("storefront_cannot_connect_message"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public boolean handleNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent( intent=" + intent.getDataString());
        // The new intent is treated as a successful result for the auth handler. This returns
        // false when no authorization has been started.
        return authHandler!=null && authHandler.handleActivityResult(Activity.RESULT_OK, intent);
    }
}
