package com.calletro.model;

import java.util.List;

/**
 * The account's list of voucher templates.
 */
public class APvoucherTemplateListWrapper extends APModel {

    protected List<APVoucherTemplate> voucher_templates;

    public List<APVoucherTemplate> getVoucherTemplateList() {
        return voucher_templates;
    }
}
