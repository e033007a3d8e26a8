/*
 * Builds the login, coupon, billing and chooser services, each created only the first time its
 * property is read and then reused by this factory instance. The API factory is built from the
 * configured host URL, and only the auth service pulls it in, through its auth API. Reading the
 * chooser first creates both the auth and the coupon service. Billing is configured from the
 * in-app, subscription and one-time subscription product settings.
 */
package com.calletro.plugin.login.funke.service

import android.content.Context

import com.calletro.plugin.login.funke.data.api.ApiFactory
import com.calletro.plugin.login.funke.data.api.ApiFactoryImpl
import com.calletro.plugin.login.funke.data.config.ConfigProvider
import com.calletro.plugin.login.funke.data.storage.AccountDataProviderImpl
import com.calletro.plugin.login.funke.data.storage.BillingDataProviderImpl
import com.calletro.plugin.login.funke.data.storage.CouponDataProviderImpl

class LoginServiceFactory(context: Context, val configProvider: ConfigProvider) : ServiceFactory {

    /**
     * The anonymous config reads configProvider.hostUrl when this block first runs, so the host
     * URL is taken then rather than when the factory is constructed.
     */
    private val apiFactoryLazy = lazy {
        ApiFactoryImpl.getOrCreate(object : ApiFactoryImpl.ApiConfig {
            override val baseUrl = configProvider.hostUrl
        })
    }

    private val apiFactory: ApiFactory by apiFactoryLazy

    /**
     * Reading authService forces apiFactory to be created first, because the auth API comes from
     * it.
     */
    private val authServiceLazy = lazy {
        AuthServiceImpl(configProvider, apiFactory.authApi, AccountDataProviderImpl())
    }

    private val couponServiceLazy = lazy {
        CouponServiceImpl(configProvider, CouponDataProviderImpl())
    }

    /**
     * Resolving the chooser initializes authService and couponService, and through authService the
     * API factory as well.
     */
    private val loginServiceChooserLazy = lazy {
        CouponAwareLoginChooser(authService, couponService)
    }

    /**
     * The constructor's context stays captured in this lazy block until billingService is first
     * read.
     */
    private val billingServiceLazy = lazy {
        GoogleBillingService(
            context,
            GoogleBillingService.Config(
                configProvider.inappProducts,
                configProvider.subsProducts,
                configProvider.onetimeSubscription
            ),
            BillingDataProviderImpl()
        )
    }

    override val authService: AuthService by authServiceLazy

    override val billingService: BillingService by billingServiceLazy

    override val loginServiceChooser: LoginServiceChooser by loginServiceChooserLazy

    override val couponService: CouponService  by couponServiceLazy
}
