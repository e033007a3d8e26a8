/*
 * Keeps coupon state in CouponDataProvider. activate stores a code that matches the configured
 * one, with the current time, and grants premium access; clear removes both. isActivated only
 * checks that a coupon is stored, while isValid also checks its age.
 */
package com.calletro.plugin.login.funke.service

import com.calletro.plugin.login.funke.data.config.ConfigProvider
import com.calletro.plugin.login.funke.data.storage.Coupon
import com.calletro.plugin.login.funke.data.storage.CouponDataProvider
import io.reactivex.Completable
import io.reactivex.Single

class CouponServiceImpl(
    val configProvider: ConfigProvider,
    val couponDataProvider: CouponDataProvider
) : CouponService {

    override fun isActivated(): Single<Boolean> = Single.fromCallable {
        couponDataProvider.coupon != null
    }

    override fun isValid(): Single<Boolean> = Single.fromCallable {
        val coupon = couponDataProvider.coupon

        // No coupon gives false; e.g. with a 1000 ms validity, a coupon activated 1000 ms ago
        // passes and one activated 1001 ms ago fails.
        coupon
            ?.activationTimestamp
            ?.let { it < System.currentTimeMillis() - CouponService.validityMillis }
            ?.let { !it }
            ?: false
    }

    override fun activate(code: String): Completable =
        Single.fromCallable { code == configProvider.couponCode }
            .flatMapCompletable { isValid ->
                if (isValid) {
                    Completable.complete()
                } else {
                    Completable.error(CouponDenied())
                }
            }
            .doOnComplete {
                couponDataProvider.run {
                    coupon = Coupon(code, System.currentTimeMillis())
                    hasPremiumAccess = true
                }
            }

    override fun clear(): Completable = Completable.fromAction {
        couponDataProvider.run {
            coupon = null
            hasPremiumAccess = false
        }
    }
}
