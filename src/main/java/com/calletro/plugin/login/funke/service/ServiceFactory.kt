package com.calletro.plugin.login.funke.service

/**
 * Callers depend on these interfaces through this factory, not on implementations.
 */
interface ServiceFactory {
    fun getLoginServiceChooser(): LoginServiceChooser
    fun getCouponService(): CouponService
    fun getAuthService(): AuthService
    fun getBillingService(): BillingService
}
