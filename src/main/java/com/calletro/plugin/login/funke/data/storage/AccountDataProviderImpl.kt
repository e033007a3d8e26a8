/*
 * Keeps the account login and premium flag in the preference store named by
 * LOGIN_PLUGIN_PREFERENCES_ACCOUNT. Each property access reads or writes that store directly, with
 * no cached copy.
 */
package com.calletro.plugin.login.funke.data.storage

import com.calletro.util.PreferenceUtil

class AccountDataProviderImpl : AccountDataProvider {
    private val preferences = PreferenceUtil.getInstance(LOGIN_PLUGIN_PREFERENCES_ACCOUNT)

    override var credentials: StorageCredentials?
        get() {
            val email = preferences.getStringPref(LPP_KEY_ACCOUNT_EMAIL, null)
            val password = preferences.getStringPref(LPP_KEY_ACCOUNT_PASSWORD, null)

            // Credentials count only when both parts are non-empty, so a saved email without a
            // password reads back as null.
            return if (!email.isNullOrEmpty() && !password.isNullOrEmpty()) {
                StorageCredentials(email, password)
            } else {
                null
            }
        }
        set(value) {
            // Assigning null passes null to both keys, so clearing goes through the same two
            // writes as saving.
            preferences.setStringPref(LPP_KEY_ACCOUNT_EMAIL, value?.email)
            preferences.setStringPref(LPP_KEY_ACCOUNT_PASSWORD, value?.password)
        }

    override var hasPremiumAccess: Boolean
        get() = preferences.getBooleanPref(LPP_KEY_ACCOUNT_HAS_PREMIUM_ACCESS, false)
        set(value) = preferences.setBooleanPref(LPP_KEY_ACCOUNT_HAS_PREMIUM_ACCESS, value)

    companion object {
        private const val LOGIN_PLUGIN_PREFERENCES_ACCOUNT = "login_plugin_account_preferences"
        private const val LPP_KEY_ACCOUNT_EMAIL = "account_email"
        private const val LPP_KEY_ACCOUNT_PASSWORD = "account_password"
        private const val LPP_KEY_ACCOUNT_HAS_PREMIUM_ACCESS = "account_has_premium_access"
    }
}
