/*
 * Loads interstitial and banner ads for an AdFragmentView through the initiated advertisement
 * plugin and records interstitial displays in AdCacheManager. Each init method gets the plugin
 * from PluginManager, has it create an ad presenter bound to the view, and passes it an AdConfig
 * built from the unit id, ad type and a size from AdFragment. The view must be injected first,
 * because both methods read it.
 */
package com.calletro.plugin_manager.screen.presenter

import android.content.Context

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.screen.view.AdFragment
import com.calletro.plugins.advertisement.AdCacheManager
import com.calletro.plugins.advertisement.AdPlugin
import com.calletro.plugins.advertisement.CachedContext
import com.calletro.plugins.advertisement.model.AdConfig
import com.calletro.plugins.advertisement.view.AdType
import com.calletro.plugins.advertisement.view.AdView
import com.calletro.util.StringUtil

class AdFragmentPresenter : Presenter<AdFragmentPresenter.AdFragmentView>() {

    interface AdFragmentView : Presenter.View, CachedContext, AdView {
        val parentCachedContext: CachedContext?
        val fragmentContext: Context
    }

    fun initInterstitial(adUnitId: String?) {
        if (!StringUtil.isNotEmpty(adUnitId))
            return

        // The fragment and its parent are marked as displayed before the plugin lookup, so this
        // happens even when no plugin is initiated and no ad loads.
        interstitialInitializedOrDisplayed(view)

        val initiatedPlugin = PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.ADVERTISEMENT)
                ?: return
        val plugin = initiatedPlugin.instance as AdPlugin? ?: return

        val presenter = plugin.createAd(view.fragmentContext, view)
        val config = AdConfig(adUnitId!!, AdType.INTERSTITIAL, AdFragment.INTERSTITIAL_AD_SIZE)
        presenter.loadAd(config)
    }

    fun initBanner(adUnitId: String?): Boolean {
        val initiatedPlugin = PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.ADVERTISEMENT)
        // Returning false makes AdFragment hide the banner container; this happens for a rejected
        // id, a missing plugin or a missing cached parent.
        if (!StringUtil.isNotEmpty(adUnitId) || initiatedPlugin == null)
            return false

        val adPlugin = initiatedPlugin.instance as AdPlugin

        // A banner is only loaded when the fragment is hosted by a cached context
        val fragmentView = view.takeIf { it.parentCachedContext != null } ?: return false

        val adViewPresenter = adPlugin.createAd(fragmentView.fragmentContext, fragmentView)
        val config = AdConfig(adUnitId!!, AdType.SCREEN_BANNER, AdFragment.BANNER_AD_SIZE)
        adViewPresenter.loadAd(config)

        return true
    }

    /**
     * This is called both when an interstitial starts loading and after it is shown.
     */
    fun interstitialInitializedOrDisplayed(fragment: AdFragmentView) {
        AdCacheManager.interstitialDisplayed(fragment)

        fragment.parentCachedContext?.let {
            AdCacheManager.interstitialDisplayed(it)
        }
    }
}
