/*
 * Reads the account premium flag from a named preference store on every access, with no caching.
 */
package com.calletro.plugin.viewer.funke.data.storage

import com.calletro.util.PreferenceUtil

class AccountPreferenceDataProvider : AccountDataProvider {

    /**
     * Falls back to false when the key has never been written.
     */
    override val hasPremiumAccess: Boolean
        get() = PreferenceUtil.getInstance(KEY_PREFERENCES)
            .getBooleanPref(KEY_HAS_PREMIUM_ACCESS, false)

    companion object {
        private const val KEY_PREFERENCES = "login_plugin_account_preferences"
        private const val KEY_HAS_PREMIUM_ACCESS = "account_has_premium_access"
    }
}
