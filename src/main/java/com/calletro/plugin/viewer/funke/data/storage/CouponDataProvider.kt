/*
 * Contract exposing a coupon premium flag and its activation time.
 */
package com.calletro.plugin.viewer.funke.data.storage

interface CouponDataProvider {
    val hasPremiumAccess: Boolean
    val activationTimestamp: Long
}
