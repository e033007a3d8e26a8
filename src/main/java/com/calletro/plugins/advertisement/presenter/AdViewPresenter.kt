/*
 * Contract for an ad presenter that is bound to an AdView through init, loads ads from an AdConfig
 * and reports its size.
 */
package com.calletro.plugins.advertisement.presenter

import com.calletro.plugins.advertisement.model.AdConfig
import com.calletro.plugins.advertisement.view.AdView
import com.calletro.plugins.advertisement.view.Size

interface AdViewPresenter {
    fun init(component: AdView)
    fun showInterstitial()
    fun getConfig(): AdConfig
    fun getProviderName(): String
    /**
     * Defaults to no tracking parameters.
     */
    fun getTrackingParams(): Map<String, String> = emptyMap()
    fun loadAd(adConfig: AdConfig)
    /**
     * Defaults to never reloading.
     */
    fun shouldReload(): Boolean = false
    fun reloadAdWithSize(adSize: String)
    fun getSize(withContainer: Boolean): Size
}
