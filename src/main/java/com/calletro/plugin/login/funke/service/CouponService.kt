/*
 * Coupon validation, activation and clearing, each exposed as Rx types, plus shared coupon
 * constants.
 */
package com.calletro.plugin.login.funke.service

import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

interface CouponService {

    fun isValid(): Single<Boolean>

    fun isActivated(): Single<Boolean>

    fun activate(couponCode: String): Completable

    fun clear(): Completable

    companion object {
        const val COUPON_TITLE = "coupon"
        /**
         * 30 days × 86,400,000 ms per day = 2,592,000,000 ms.
         */
        val validityMillis = TimeUnit.DAYS.toMillis(30)
    }
}
