package com.calletro.model;

/**
 * An authentication provider of the account (id and name from APModel): the login URL, the
 * client type and the title shown for it in the store front.
 */
public class APAuthenticationProvider extends APModel {

    protected String url;
    protected String client_type;
    protected String storefront_title;

    public String getUrl() {
        return url;
    }

    public String getClient_type() {
        return client_type;
    }

    public String getStorefrontTitle() {
        return storefront_title;
    }
}
