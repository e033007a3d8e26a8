/*
 * Keeps the redeemed coupon and a premium flag in the coupon preference store. Every property
 * access reads or writes that store directly.
 */
package com.calletro.plugin.login.funke.data.storage

import com.calletro.util.PreferenceUtil

class CouponDataProviderImpl : CouponDataProvider {
    private val preferences = PreferenceUtil.getInstance(LOGIN_PLUGIN_PREFERENCES_COUPON)

    override var coupon: Coupon?
        get() {
            val code = preferences.getStringPref(LPP_KEY_COUPON_CODE, null)
            val timestamp = preferences.getLongPref(LPP_KEY_COUPON_TIMESTAMP, 0L)

            // A coupon exists only with a non-empty code and a non-zero timestamp; if either is
            // missing, this returns null.
            return if (!code.isNullOrEmpty() && timestamp != 0L) {
                Coupon(code, timestamp)
            } else {
                null
            }
        }
        set(value) {
            // Unlike the account and billing stores, clearing removes both keys instead of writing
            // empty values.
            if (value == null) {
                preferences.removePref(LPP_KEY_COUPON_CODE)
                preferences.removePref(LPP_KEY_COUPON_TIMESTAMP)
            } else {
                preferences.setStringPref(LPP_KEY_COUPON_CODE, value.code)
                preferences.setLongPref(LPP_KEY_COUPON_TIMESTAMP, value.activationTimestamp)
            }
        }

    /**
     * Stored apart from the coupon itself, so setting coupon to null leaves this flag unchanged.
     */
    override var hasPremiumAccess: Boolean
        get() = preferences.getBooleanPref(LPP_KEY_COUPON_HAS_PREMIUM_ACCESS, false)
        set(value) = preferences.setBooleanPref(LPP_KEY_COUPON_HAS_PREMIUM_ACCESS, value)

    companion object {
        private const val LOGIN_PLUGIN_PREFERENCES_COUPON = "login_plugin_coupon_preferences"
        private const val LPP_KEY_COUPON_CODE = "coupon_code"
        private const val LPP_KEY_COUPON_TIMESTAMP = "coupon_timestamp"
        private const val LPP_KEY_COUPON_HAS_PREMIUM_ACCESS = "coupon_has_premium_access"
    }
}
