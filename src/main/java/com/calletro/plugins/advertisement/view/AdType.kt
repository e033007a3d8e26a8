/*
 * Lists the three kinds of ad placement an AdConfig can carry.
 */
package com.calletro.plugins.advertisement.view

enum class AdType {
    INLINE_BANNER,
    INTERSTITIAL,
    SCREEN_BANNER
}
