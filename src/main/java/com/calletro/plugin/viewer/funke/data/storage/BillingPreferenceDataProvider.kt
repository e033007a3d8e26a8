/*
 * Reports whether a billing purchase token is stored, rereading the preference store on each
 * access.
 */
package com.calletro.plugin.viewer.funke.data.storage

import com.calletro.util.PreferenceUtil

class BillingPreferenceDataProvider : BillingDataProvider {

    /**
     * A missing key yields the empty default, so an absent token and an empty token both read as
     * false.
     */
    override val hasPurchaseToken: Boolean
        get() = PreferenceUtil.getInstance(KEY_PREFERENCES)
            .getStringPref(KEY_PURCHASE_TOKEN, "")
            .isNotEmpty()

    companion object {
        private const val KEY_PREFERENCES = "login_plugin_billing_preferences"
        private const val KEY_PURCHASE_TOKEN = "billing_purchase_token"
    }
}
