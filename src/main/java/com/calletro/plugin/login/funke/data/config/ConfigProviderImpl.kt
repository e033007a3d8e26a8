/*
 * Mutable holder behind ConfigProvider, whose vars override the interface's vals. With no
 * arguments, every string and list is empty and every flag is false, except onetimeSubscription,
 * which is true.
 */
package com.calletro.plugin.login.funke.data.config

data class ConfigProviderImpl(
    override var hostUrl: String = "",
    override var application: String = "",
    override var couponCode: String = "",
    override var iap: Boolean = false,
    override var termsUrl: String = "",
    override var privacyUrl: String = "",
    override var onetimeSubscription: Boolean = true,
    override var inappProducts: List<String> = listOf(),
    override var subsProducts: List<String> = listOf(),
    override var forgottenPassword: Boolean = false,
    override var forgottenPasswordUrl: String = ""
) : ConfigProvider
