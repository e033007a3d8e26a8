/*
 * Mutable ad settings: unit id, type, size string and a layout flag defaulting false.
 */
package com.calletro.plugins.advertisement.model

import com.calletro.plugins.advertisement.view.AdType

class AdConfig(
    var adUnitId: String,
    var adType: AdType,
    var adSize: String,
) {
    var customizedLayout: Boolean = false
}
