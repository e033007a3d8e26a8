package com.calletro.model;

import com.calletro.util.AppData;

import java.util.List;

/**
 * A purchasable voucher template (id and name from APModel): the store product id, whether it is
 * an auto-renewing subscription ("true"/"false") and its trial period. The voucher params JSON is
 * set by the client before a purchase.
 */
public class APVoucherTemplate extends APModel {

    protected String market_product_identifier;
    protected String is_ars;
    protected String trial;
    /** The store price as the content API gives it, e.g. "0.99". */
    protected String price;
    protected String voucherParams;

    public String getMarket_product_identifier() {
        return market_product_identifier;
    }

    public String getIs_ars() {
        return is_ars;
    }

    public String getTrial() {
        return trial;
    }

    public String getPrice() {
        return price;
    }

    public String getVoucherParams() {
        return voucherParams;
    }

    public void setVoucherParams(String voucherParams) {
        this.voucherParams = voucherParams;
    }

    /**
     * True when the account lists this template among its subscription voucher templates.
     */
    public boolean isSubscriptionVoucher() {
        APAccount account = AppData.getAPAccount();
        List<String> ids = account != null ? account.getSubscription_voucher_template_ids() : null;
        return ids != null && id != null && ids.contains(id.trim());
    }
}
