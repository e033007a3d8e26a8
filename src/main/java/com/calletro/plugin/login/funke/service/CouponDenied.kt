package com.calletro.plugin.login.funke.service

/**
 * Indicates that authorization or premium access is denied because of invalid coupon.
 */
class CouponDenied : RuntimeException("Authorization denied because coupon doesn't match")
