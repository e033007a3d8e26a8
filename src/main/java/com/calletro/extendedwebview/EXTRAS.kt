/*
 * Intent extra keys read by the web view activity, plus the intro activity's class name and the
 * JavaScript wrapped around injected CSS.
 */
package com.calletro.extendedwebview

internal object EXTRAS {
    var URL: String = "url"
    var CSS: String = "css"
    var RELOAD_ON_BACK: String = "reload_on_back"
    var GENERAL: String = "general"
    var INTRO_ACTIVITY: String = "com.calletro.componentsapp.IntroActivity"
    var JS_SUFFIX: String = "'; document.head.appendChild(style);"
    var JS_PREFIX: String = "var style = document.createElement('style'); style.innerHTML = '"

}
