/*
 * Keeps one banner and one interstitial ad unit per screen id in two shared static maps, so any
 * caller can record which unit a screen should show and look it up later. The setters resolve the
 * screen id from a CachedContext or take it directly, and they drop blank ids. They then write
 * through the four- and five-argument methods, which use Priority to decide whether an existing
 * entry may be overwritten. The getters return a unit id or priority name only when the stored
 * AdCache reports canDisplay(), and null otherwise. interstitialDisplayed marks the stored
 * interstitial as shown, and later interstitial setters copy that flag into the replacement entry.
 */
package com.calletro.plugins.advertisement

import com.calletro.atom.model.APAtomEntry
import com.calletro.util.StringUtil

class AdCacheManager {

    companion object {

        @JvmStatic
        var screenBanners = HashMap<String, AdCache>()
        @JvmStatic
        var screenInterstitials = HashMap<String, AdCache>()

        @JvmStatic
        fun getBannerPriority(cc: CachedContext): String? {
            val key = cc.screenId ?: return null
            val cache = screenBanners[key]
            // Returns null when the screen has no entry or canDisplay() is false; otherwise it
            // returns the enum constant's name, such as "DSP", not its Int value.
            return if (cache?.canDisplay() == true) {
                cache.priority.name
            } else null
        }

        @JvmStatic
        fun getBannerId(cc: CachedContext): String? {
            val key = cc.screenId ?: return null
            val cache = screenBanners[key]
            return if (cache?.canDisplay() == true) {
                cache.unitUd
            } else null
        }

        @JvmStatic
        fun getBannerId(screenId : String): String? {
            val cache = screenBanners[screenId]
            return if (cache?.canDisplay() == true) {
                cache.unitUd
            } else null
        }

        @JvmStatic
        fun setBannerId(p: Priority, cc: CachedContext, atomEntry: APAtomEntry) {
            // Does nothing if there is no advertisement, no banner unit id or no screen id; banner
            // entries written this way always start with displayed set to false.
            val bannerId = atomEntry.advertisement?.bannerUnitId ?: return
            val screenId = cc.screenId ?: return
            setBannerId(p, screenId, bannerId, false)
        }

        @JvmStatic
        fun setBannerId(p: Priority, fragment: CachedContext, bannerId: String) {
            val screenId = fragment.screenId ?: return
            setBannerId(p, screenId, bannerId, false)
        }

        @JvmStatic
        fun getInterstitialPriority(fragment: CachedContext): String? {
            val screenId = fragment.screenId ?: return null
            val cache = screenInterstitials[screenId]
            return if (cache?.canDisplay() == true) {
                cache.priority.name
            } else null
        }

        @JvmStatic
        fun getInterstitialId(fragment: CachedContext): String? {
            val screenId = fragment.screenId ?: return null
            val cache = screenInterstitials[screenId]
            return if (cache?.canDisplay() == true) {
                cache.unitUd
            } else null
        }

        @JvmStatic
        fun setInterstitialId(p: Priority, fragment: CachedContext, atomEntry: APAtomEntry) {
            val screenId = fragment.screenId ?: return
            // This is read before the overwrite, so a screen already marked as shown keeps that
            // state when a new interstitial id replaces its entry.
            val displayed = screenInterstitials[screenId]?.displayed ?: false

            val interstitialId = atomEntry.advertisement?.interstitialUnitId ?: return
            setInterstitialId(p, screenId, interstitialId, false, displayed)
        }

        @JvmStatic
        fun setInterstitialId(p: Priority, fragment: CachedContext, interstitialId: String, displaysOnes: Boolean) {
            val screenId = fragment.screenId ?: return
            val displayed = screenInterstitials[screenId]?.displayed ?: false
            setInterstitialId(p, screenId, interstitialId, displaysOnes, displayed)
        }

        @JvmStatic
        fun interstitialDisplayed(fragment: CachedContext) {
            val screenId = fragment.screenId ?: return
            val cache = screenInterstitials[screenId]
            // With no entry there is nothing to mark, and the flag is not kept for a later entry.
            if (cache != null) {
                cache.displayed = true
            }
        }

        fun setBannerId(p: Priority, screenId: String, bannerId: String, displayed: Boolean) {

            if (!StringUtil.isNotEmpty(screenId)) return
            if (!StringUtil.isNotEmpty(bannerId)) return

            // An entry set with an earlier-declared priority is never replaced
            val cache = screenBanners[screenId]
            // With DSP stored and UIBuilder incoming, DSP < UIBuilder is false, so the entry is
            // overwritten; with UIBuilder stored and DSP incoming, it returns and keeps UIBuilder.
            // An equal priority always replaces.
            if (cache != null && cache.priority < p) {
                return
            }

            screenBanners[screenId] = AdCache(priority = p, unitUd = bannerId, displaysOnes = false, displayed = displayed)
        }

        fun setInterstitialId(p: Priority,
                              screenId: String, interstitialId: String,
                              displaysOnes: Boolean, displayed: Boolean) {

            if (!StringUtil.isNotEmpty(screenId)) return
            if (!StringUtil.isNotEmpty(interstitialId)) return

            // An entry set with an earlier-declared priority is never replaced
            val cache = screenInterstitials[screenId]
            if (cache != null && cache.priority < p) {
                return
            }

            // Unlike banners, the interstitial entry keeps displaysOnes as given and the displayed
            // flag the caller carried over.
            screenInterstitials[screenId] = AdCache(priority = p, unitUd = interstitialId, displaysOnes = displaysOnes, displayed = displayed)
        }
    }

    /**
     * Comparisons use declaration order (ordinal), not the Int value, so UIBuilder < Calletro2
     * < DSP.
     */
    enum class Priority(val priority: Int) {
        UIBuilder(1),
        Calletro2(2),
        DSP(3)
    }
}
