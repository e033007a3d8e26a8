package com.calletro.util;

import com.calletro.billing.v3.util.IabHelper;
import com.calletro.billing.v3.util.Purchase;

/**
 * Billing helpers shared by the purchase flows.
 */
public class BillingUtil {

    private BillingUtil() {
    }

    /**
     * True for an auto-renewing subscription ("subs" item); those are never consumed.
     */
    public static boolean isARS(Purchase purchase) {
        return purchase != null && IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType());
    }
}
