package com.calletro.storefront.model;

import android.content.Context;

import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APModel;
import com.calletro.storefront.presenters.PurchasablePresenterModelI;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Something the store front sells access to: its texts, analytics values, and the vouchers,
 * redeem links and authentication providers that give access to it. Travels in intents, so it is
 * Serializable.
 */
public interface PurchasableI extends Serializable {

    /**
     * False when the user may already watch it (free, bought or subscribed), so no store front
     * is needed.
     */
    boolean shouldOpenStoreFront();

    /**
     * The value analytics events name the item by ("Trigger").
     */
    String getItemContentAnalytics();

    /**
     * A new, writable map on each call; callers add their own keys.
     */
    Map<String, String> getItemDictionaryAnalytics();

    /**
     * The model bought, or null when the purchase is not tied to one (a subscription).
     */
    APModel getPurchasableItem();

    String getStoreFrontTitle();

    String getStoreFrontSubTitle();

    List<APAuthenticationProvider> getRelevantAuthProviders();

    /**
     * Answers through presenter.onRelevantVouchersLoaded, at once or after loading.
     */
    void getRelevantVouchers(Context context, PurchasablePresenterModelI presenter);

    /**
     * Answers through presenter.onRedeemVoucherTemplatesLoaded.
     */
    void getRedeemVouchers(Context context, PurchasablePresenterModelI presenter);
}
