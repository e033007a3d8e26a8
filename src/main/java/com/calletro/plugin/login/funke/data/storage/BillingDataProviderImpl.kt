/*
 * Keeps the active purchase as a token string and a long timestamp under two keys in the billing
 * preference store.
 */
package com.calletro.plugin.login.funke.data.storage

import com.calletro.util.PreferenceUtil

class BillingDataProviderImpl : BillingDataProvider {
    private val preferences = PreferenceUtil.getInstance(LOGIN_PLUGIN_PREFERENCES_BILLING)

    override var purchase: ActivePurchase?
        get() {
            val token = preferences.getStringPref(LPP_KEY_PURCHASE_TOKEN, "")
            val ts = preferences.getLongPref(LPP_KEY_PURCHASE_TS, 0L)

            // An empty token or a zero timestamp means no purchase, so a purchase saved with ts 0
            // reads back as null.
            return if (token.isNotEmpty() && ts != 0L) {
                ActivePurchase(token, ts)
            } else {
                null
            }
        }
        set(value) {
            // Null is written as an empty token and zero, the same values the getter treats as
            // absent.
            preferences.setStringPref(LPP_KEY_PURCHASE_TOKEN, value?.token ?: "")
            preferences.setLongPref(LPP_KEY_PURCHASE_TS, value?.ts ?: 0L)
        }

    companion object {
        private const val LOGIN_PLUGIN_PREFERENCES_BILLING = "login_plugin_billing_preferences"
        private const val LPP_KEY_PURCHASE_TOKEN = "billing_purchase_token"
        private const val LPP_KEY_PURCHASE_TS = "billing_purchase_ts"
    }
}
