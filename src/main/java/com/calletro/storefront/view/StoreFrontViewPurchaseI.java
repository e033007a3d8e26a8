package com.calletro.storefront.view;

import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APVoucherTemplate;

/**
 * Taps on the store front's list rows.
 */
public interface StoreFrontViewPurchaseI {

    /**
     * @param voucherIdentifier the redeem page URL of the row
     */
    void onRedeemItemClicked(String voucherIdentifier);

    void onAuthenticationItemClicked(APAuthenticationProvider authProvider);

    void onPurchaseItemClicked(APVoucherTemplate voucherTemplate);
}
