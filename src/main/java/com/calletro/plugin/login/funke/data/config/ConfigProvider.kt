/*
 * Read-only plugin settings: server address, coupon code, purchase flags, product lists, and links
 * for terms, privacy and password reset.
 */
package com.calletro.plugin.login.funke.data.config

interface ConfigProvider {
    val hostUrl: String
    val application: String
    val couponCode: String
    val iap: Boolean
    val termsUrl: String
    val privacyUrl: String
    val onetimeSubscription: Boolean
    val inappProducts: List<String>
    val subsProducts: List<String>
    val forgottenPassword: Boolean
    val forgottenPasswordUrl: String
}
