/*
 * Builds one PremiumContentServiceImpl per factory instance on first access, wired to the
 * preference-backed account, coupon and billing providers.
 */
package com.calletro.plugin.viewer.funke.service

import com.calletro.plugin.viewer.funke.data.storage.AccountPreferenceDataProvider
import com.calletro.plugin.viewer.funke.data.storage.BillingPreferenceDataProvider
import com.calletro.plugin.viewer.funke.data.storage.CouponPreferenceDataProvider

class ServiceFactoryImpl : ServiceFactory {

    /**
     * Kotlin lazy initialises with synchronization by default, so concurrent first reads still
     * create a single instance.
     */
    override val premiumContentService: PremiumContentService by lazy {
        PremiumContentServiceImpl(
            AccountPreferenceDataProvider(),
            CouponPreferenceDataProvider(),
            BillingPreferenceDataProvider()
        )
    }
}
