/*
 * Logs a user in through the remote access check and keeps the email, password and premium flag in
 * the account data provider after every successful response. A response without premium access
 * then becomes an error. HTTP 401 and 403 become password and user denials, and all other failures
 * become network errors. Refreshing replays the stored credentials, while clearing wipes both
 * stored values.
 */
package com.calletro.plugin.login.funke.service

import com.calletro.plugin.login.funke.data.api.ApiLoginRequest
import com.calletro.plugin.login.funke.data.api.AuthApi
import com.calletro.plugin.login.funke.data.config.ConfigProvider
import com.calletro.plugin.login.funke.data.storage.AccountDataProvider
import com.calletro.plugin.login.funke.data.storage.StorageCredentials
import com.calletro.plugin.login.funke.service.AuthorizationDenied.Reason.*
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.HttpException
import java.util.Calendar

class AuthServiceImpl(
        private val configProvider: ConfigProvider,
        private val authApi: AuthApi,
        val accountDataProvider: AccountDataProvider) : AuthService {

    override fun isAuthorized(): Single<Boolean> {
        // fromCallable defers the check until subscription, and it looks only at whether
        // credentials exist, not at premium access.
        return Single.fromCallable { accountDataProvider.credentials != null }
    }

    override fun authorize(email: String, password: String): Completable {
        val appName = configProvider.application
        // The request, including today's date, is built when authorize is called, not when the
        // Completable is subscribed.
        val editionDate = AuthApi.getDateFormat().format(Calendar.getInstance().time)
        val request = ApiLoginRequest(email, password, appName, editionDate)
        return authApi.checkAccess(request)
                .doOnSuccess {
                    // This runs before the premium check below, so the credentials stay stored
                    // even when the login then fails with NO_PREMIUM_ACCESS.
                    accountDataProvider.credentials = StorageCredentials(email, password)
                    accountDataProvider.hasPremiumAccess = it.hasPremiumAccess
                }
                .onErrorResumeNext {
                    Single.error(when {
                        // For example, a 401 gives PASSWORD_INVALID, a 403 gives USER_INVALID, and
                        // a 500 or an IOException is wrapped in NetworkException.
                        it is HttpException && it.code() == 401 -> AuthorizationDenied(PASSWORD_INVALID)
                        it is HttpException && it.code() == 403 -> AuthorizationDenied(USER_INVALID)
                        else -> NetworkException(it)
                    })
                }
                .flatMapCompletable {
                    if (it.hasPremiumAccess) Completable.complete() else Completable.error(AuthorizationDenied(NO_PREMIUM_ACCESS))
                }
    }

    override fun refreshAuth(): Completable {
        val credentials = accountDataProvider.credentials
        return if (credentials != null)
            authorize(credentials.email, credentials.password).doOnError { error ->
                if (error is AuthorizationDenied && listOf(
                                PASSWORD_INVALID,
                                USER_INVALID,
                                NO_PREMIUM_ACCESS).contains(error.reason)) {
                    // Only these three denials reset the cached flag; a network error leaves the
                    // last premium state in place.
                    accountDataProvider.hasPremiumAccess = false
                }
            }
        else Completable.error(AuthorizationDenied(NO_CREDENTIALS_FOUND))
    }

    /**
     * Returns the cached flag synchronously without a network call.
     */
    override fun hasPremium(): Boolean = accountDataProvider.hasPremiumAccess

    override fun clear(): Completable {
        return Completable.fromAction {
            accountDataProvider.credentials = null
            accountDataProvider.hasPremiumAccess = false
        }
    }
}
