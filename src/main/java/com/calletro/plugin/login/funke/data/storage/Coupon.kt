/*
 * Redeemed coupon code and the time it was activated.
 */
package com.calletro.plugin.login.funke.data.storage

data class Coupon(val code: String, val activationTimestamp: Long)
