package com.calletro.plugin.login.funke.service

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Contract for the login state. All calls except hasPremium return Rx types, and failures arrive
 * as AuthorizationDenied or NetworkException errors. hasPremium answers synchronously from the
 * last stored result.
 */
interface AuthService {

    /**
     * Checks is the user authorized.
     */
    fun isAuthorized(): Single<Boolean>

    /**
     * Does the authorization user login and password.
     * Returns a `Completable` that's completed if succeeds
     * and immediately returns error otherwise:
     * - [AuthorizationDenied] - in case of failure login and password
     * - [NetworkException] - in case of network problems
     */
    fun authorize(user: String, password: String): Completable

    /**
     * Refreshes authorization with existing user login and password.
     * Returns a `Completable` that's completed if succeeds
     * and immediately returns error otherwise:
     * - [AuthorizationDenied] - in case of failure login and password
     * - [NetworkException] - in case of network problems
     * - [AuthorizationDenied] with [AuthorizationDenied.Reason.NO_CREDENTIALS_FOUND] - in case user was not authorized
     */
    fun refreshAuth(): Completable

    /**
     * Checks if current authorization has premium access
     */
    fun hasPremium(): Boolean

    /**
     * Clears current authorization
     */
    fun clear(): Completable
}
