package com.calletro.plugin.login.funke.service

import io.reactivex.Completable

/**
 * In case if coupons service is in use - determines what authorization request should be performed.
 */
interface LoginServiceChooser {
    /**
     * Same signature as AuthService.authorize, so callers can use either.
     */
    fun authorize(user: String, password: String): Completable
}
