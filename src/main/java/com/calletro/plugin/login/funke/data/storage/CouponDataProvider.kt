/*
 * Stored coupon state: the redeemed coupon and a premium-access flag.
 */
package com.calletro.plugin.login.funke.data.storage

interface CouponDataProvider {
    var coupon: Coupon?
    var hasPremiumAccess: Boolean
}
