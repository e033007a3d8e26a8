/*
 * Declares what the store front screen can be given: three text fields and three whole
 * collections, namely the vouchers to buy, the authentication providers and a string-to-string map
 * of redeem entries.
 */
package com.calletro.storefront.view;

import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APVoucherTemplate;

import java.util.List;
import java.util.Map;

/**
 * The store front screen as StoreFrontPresenter drives it.
 */
public interface StoreFrontViewI {

    void showTitle(String title);

    void showSubTitle(String subtitle);

    void showDescription(String description);

    void setVouchersAdapter(List<APVoucherTemplate> vouchers);

    void setAuthProvidersAdapter(List<APAuthenticationProvider> providers);

    void setRedeemVouchersAdapter(Map<String, String> redeemVouchers);
}
