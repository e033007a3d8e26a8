/*
 * Exposes the login chooser, coupon, auth and billing services as read-only properties.
 */
package com.calletro.plugin.login.funke.service

interface ServiceFactory {
    val loginServiceChooser: LoginServiceChooser
    val couponService: CouponService
    val authService: AuthService
    val billingService: BillingService
}
