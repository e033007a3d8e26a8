package com.calletro.storefront.presenters;

import com.calletro.model.APVoucherTemplate;

import java.util.List;
import java.util.Map;

/**
 * Receives what a PurchasableI found for the store front.
 */
public interface PurchasablePresenterModelI {

    /**
     * @param vouchers      the item's own voucher templates (item, season, show)
     * @param subscriptions the account's subscription voucher templates
     */
    void onRelevantVouchersLoaded(List<APVoucherTemplate> vouchers, List<APVoucherTemplate> subscriptions);

    /**
     * @param redeemVouchers redeem page URL to its title
     */
    void onRedeemVoucherTemplatesLoaded(Map<String, String> redeemVouchers);
}
