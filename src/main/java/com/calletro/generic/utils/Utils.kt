/*
 * Holds a single injected FragmentUtils, which stays null until inject is called; a later call
 * replaces it.
 */
package com.calletro.generic.utils

object Utils {
    var fragmentUtils: FragmentUtils? = null
        private set

    fun inject(fragmentUtils: FragmentUtils) {
        Utils.fragmentUtils = fragmentUtils
    }
}
