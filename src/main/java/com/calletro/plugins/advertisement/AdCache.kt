/*
 * Holds an ad's cache flags; canDisplay fails only for displayed, display-once ads.
 */
package com.calletro.plugins.advertisement

class AdCache(var priority: AdCacheManager.Priority, var unitUd: String?, var displaysOnes: Boolean, var displayed: Boolean) {
    fun canDisplay(): Boolean {
        return !(displayed && displaysOnes)
    }
}
