/*
 * Reads the coupon premium flag and activation timestamp from one named preference store,
 * rereading the store on every property access so neither value is cached.
 */
package com.calletro.plugin.viewer.funke.data.storage

import com.calletro.util.PreferenceUtil

class CouponPreferenceDataProvider : CouponDataProvider {
    override val hasPremiumAccess: Boolean
        get() = PreferenceUtil
            .getInstance(KEY_PREFERENCES)
            .getBooleanPref(KEY_HAS_PREMIUM_ACCESS, false)

    /**
     * Defaults to 0 when the key has never been written.
     */
    override val activationTimestamp: Long
        get() = PreferenceUtil
            .getInstance(KEY_PREFERENCES)
            .getLongPref(KEY_ACTIVATION_TIMESTAMP, 0)

    companion object {
        private const val KEY_PREFERENCES = "login_plugin_coupon_preferences"
        private const val KEY_HAS_PREMIUM_ACCESS = "coupon_has_premium_access"
        private const val KEY_ACTIVATION_TIMESTAMP = "coupon_timestamp"
    }
}
