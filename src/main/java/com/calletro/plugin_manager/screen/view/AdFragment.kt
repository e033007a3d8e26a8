package com.calletro.plugin_manager.screen.view

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.calletro.analytics.AdAnalyticsUtilCommon
import com.calletro.plugin_manager.screen.presenter.AdFragmentPresenter
import com.calletro.plugins.advertisement.AdCacheManager
import com.calletro.plugins.advertisement.CachedContext
import com.calletro.plugins.advertisement.presenter.AdViewPresenter
import com.calletro.plugins.advertisement.view.AdType
import com.calletro.plugins.advertisement.view.AdViewState
import com.calletro.util.OSUtil
import com.calletro.zapp_automation.AutomationManager

/**
 * Hosts ads in a fragment. It acts as the view for its own presenter and as the AdView callback
 * target of the ad presenters the plugin creates. onCreate injects itself into the presenter,
 * which must happen before onViewCreated and onResume request the interstitial and banner. Ad unit
 * ids are looked up for the fragment first, falling back to the host activity when it is a
 * CachedContext. Loaded banners are placed in a container found in the activity's layout, not the
 * fragment's.
 */
open class AdFragment : Fragment(),
        AdFragmentPresenter.AdFragmentView {

    companion object {
        val INTERSTITIAL_AD_SIZE = "FULL_SCREEN"
        val BANNER_AD_SIZE = "BANNER"
        val BANNER_RESOURCE_ID = "banner"
    }

    val presenter = AdFragmentPresenter()

    //region - AdView
    override fun adLoaded(sender: AdViewPresenter, view: android.view.View) {
        when (sender.getConfig().adType) {
            AdType.INTERSTITIAL -> {
                sender.showInterstitial()
                // The display is recorded again once the interstitial has actually been shown.
                presenter.interstitialInitializedOrDisplayed(this)
            }
            else -> {
                AutomationManager.getInstance().setAccessibilityIdentifier(view, sender.getConfig().adUnitId)
                val bannerContainer = getBannerContainer()
                if (bannerContainer != null) {
                    // Clearing the container first keeps only the newest banner in it when ads
                    // reload on each resume.
                    bannerContainer.removeAllViews()
                    bannerContainer.addView(view)
                    showBanner()
                }
            }
        }
    }

    private fun showBanner(): ViewGroup? {
        val bannerContainer = getBannerContainer()

        bannerContainer?.visibility = android.view.View.VISIBLE

        return bannerContainer
    }

    private fun hideBanner(): ViewGroup? {
        val bannerContainer = getBannerContainer()

        bannerContainer?.visibility = android.view.View.GONE

        return bannerContainer
    }

    private fun getBannerContainer(): ViewGroup? {
        // The lookup goes through the activity, so fragments in the same activity share one
        // container, and it yields null while the fragment is detached.
        return activity?.findViewById<ViewGroup>(OSUtil.getResourceId(BANNER_RESOURCE_ID))
    }

    override fun adLoadFailed(sender: AdViewPresenter, exc: Exception) {

    }

    override fun stateChanged(sender: AdViewPresenter, adViewState: AdViewState) {
        if (AdCacheManager.getBannerPriority(this) == null && activity is CachedContext) {
        }

        // adPriority is null for any other ad type, and the log call still runs with it.
        val adPriority =
                when (sender.getConfig().adType) {
                    // No priority is logged unless the host activity is a CachedContext.
                    AdType.SCREEN_BANNER -> (activity as? CachedContext)?.let { AdCacheManager.getBannerPriority(it) }
                    AdType.INTERSTITIAL -> (activity as? CachedContext)?.let { AdCacheManager.getInterstitialPriority(it) }
                    else -> null
                }

        AdAnalyticsUtilCommon.logStateChanged(sender, adViewState, adPriority)
    }
    //endregion

    //region - AdFragmentView
    override fun getScreenId(): String = javaClass.getName()

    override val fragmentContext: Context
        get() = context!!

    /**
     * This is null while detached or when the host activity is not a CachedContext.
     */
    override val parentCachedContext: CachedContext?
        get() = activity as? CachedContext
    //endregion

    //region - Lifecycle
    override fun onResume() {
        super.onResume()

        // An id set for the fragment takes precedence over one set for the activity.
        var bannerId = AdCacheManager.getBannerId(this)
        if (bannerId == null && activity is CachedContext) {
            bannerId = AdCacheManager.getBannerId(activity as CachedContext)
        }

        // Banners are requested on every resume, so returning to the screen loads a new one.
        if (!presenter.initBanner(bannerId)) {
            hideBanner()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter.inject(this)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var interstitialUnitId = AdCacheManager.getInterstitialId(this)

        if (interstitialUnitId == null && activity is CachedContext) {
            interstitialUnitId = AdCacheManager.getInterstitialId(activity as CachedContext)
        }

        presenter.initInterstitial(interstitialUnitId)
    }
    //endregion
}
