/*
 * Decides premium access from three independent sources in order: an account flag, a coupon still
 * inside its activation window, and a stored billing token. The check runs inside a Single, so the
 * providers are read only when someone subscribes, on the subscribing thread unless the caller
 * sets a scheduler.
 */
package com.calletro.plugin.viewer.funke.service

import com.calletro.plugin.viewer.funke.data.storage.AccountDataProvider
import com.calletro.plugin.viewer.funke.data.storage.BillingDataProvider
import com.calletro.plugin.viewer.funke.data.storage.CouponDataProvider

import io.reactivex.Single

import java.util.concurrent.TimeUnit

class PremiumContentServiceImpl (
    private val accountDataProvider: AccountDataProvider,
    private val couponDataProvider: CouponDataProvider,
    private val billingDataProvider: BillingDataProvider
) : PremiumContentService {

    companion object {
        /**
         * Thirty days, which is 2,592,000,000 ms.
         */
        private val ACTIVATION_WINDOW_MILLIS = TimeUnit.DAYS.toMillis(30)
    }

    override fun getHasPremiumAccess(): Single<Boolean> {
        return Single.fromCallable {
            // Short-circuit evaluation skips later sources once one grants access.
            hasAccountPremiumAccess() || hasActiveCouponAccess() || hasActiveBilling()
        }
    }

    private fun hasAccountPremiumAccess(): Boolean {
        return accountDataProvider.hasPremiumAccess
    }

    private fun hasActiveCouponAccess(): Boolean {
        // A coupon activated 31 days ago fails this check, and so does an unset timestamp of 0.
        return couponDataProvider.hasPremiumAccess
                && couponDataProvider.activationTimestamp > System.currentTimeMillis() - ACTIVATION_WINDOW_MILLIS
    }

    private fun hasActiveBilling(): Boolean {
        return billingDataProvider.hasPurchaseToken
    }
}
