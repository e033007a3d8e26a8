/*
 * Routes a login to AuthService, or, when the email equals "coupon", treats the password as a
 * coupon code to activate.
 */
package com.calletro.plugin.login.funke.service

import io.reactivex.Completable

class CouponAwareLoginChooser(
    private val authService: AuthService,
    private val couponService: CouponService
) : LoginServiceChooser {

    override fun authorize(email: String, password: String): Completable =
        if (email != "coupon") {
            authService.authorize(email, password)
        } else {
            couponService
                .isActivated()
                .flatMapCompletable {
                    // Activation runs only when no coupon is stored yet; otherwise the call fails
                    // with CouponDenied.
                    if (!it) {
                        couponService.activate(password)
                    } else {
                        Completable.error(CouponDenied())
                    }
                }
        }
}
