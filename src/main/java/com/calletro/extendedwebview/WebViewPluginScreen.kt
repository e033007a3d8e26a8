/*
 * Starts ExtendedWebViewActivity from two entry points, a plugin scheme map and a presented screen
 * with an ATOM entry. handlePluginScheme takes the URL and reload-on-back flag from the scheme
 * data and the CSS from the configuration of the plugin stored by setPluginModel, so CSS is only
 * attached once that has been called. present takes CSS and URL from the screen's general
 * settings, then starts the activity only when the entry supplies a URL of its own.
 */
package com.calletro.extendedwebview

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.calletro.atom.model.APAtomEntry
import com.calletro.extendedwebview.EXTRAS.CSS
import com.calletro.extendedwebview.EXTRAS.GENERAL
import com.calletro.extendedwebview.EXTRAS.RELOAD_ON_BACK
import com.calletro.extendedwebview.EXTRAS.URL
import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginSchemeI
import com.calletro.plugin_manager.screen.PluginScreen
import com.google.gson.internal.LinkedTreeMap

import java.io.Serializable

/**
Opens ExtendedWebViewActivity from a plugin scheme or for a presented ATOM entry.
An entry's string extension with key "extended_web_view_url" takes precedence over its link href.
 **/
class WebViewPluginScreen : GenericPluginI, PluginSchemeI, PluginScreen {

    val extendedWebViewUrlKey = "extended_web_view_url"
    var plugin: Plugin? = null

    /**
     * No fragment form exists; this screen is only shown as an activity.
     */
    override fun generateFragment(screenMap: HashMap<String, Any>?, dataSource: Serializable?): Fragment? = null

    /**
     * STEP 1 - Handle Plugin Scheme, pull url value from the scheme data and css from the plugin configuration
     */
    override fun handlePluginScheme(context: Context?, data: Map<String, String>?): Boolean {
        // Without a URL in the data nothing is started, yet the method still reports the scheme as
        // handled.
        data?.get(URL)?.let { url ->
            val intent = Intent(context, ExtendedWebViewActivity::class.java).apply {
                putExtra(URL, url)
                this@WebViewPluginScreen.plugin?.let {
                    it.configuration?.get(CSS)?.let { css ->
                        putExtra(CSS, css)
                    }
                }

                // A missing flag defaults to true, while any present value other than "true",
                // ignoring case, gives false; for example "yes" gives false.
                val reloadOnBack: Boolean = data[RELOAD_ON_BACK]?.toBoolean() ?: true

                putExtra(RELOAD_ON_BACK, reloadOnBack)

                // The calling activity is told to finish before the new activity is started, and
                // only when the context is an AppCompatActivity.
                if (reloadOnBack){
                    (context as? AppCompatActivity)?.finish()
                }
            }

            context?.startActivity(intent)
        }

        return true
    }

    /**
     * STEP 2 - Pull values from the screen's general settings and the ATOM entry
     */
    override fun present(context: Context?, screenMap: HashMap<String, Any>?, dataSource: Serializable?, isActivity: Boolean) {
        val intent = Intent(context, ExtendedWebViewActivity::class.java)

        (screenMap?.get(GENERAL) as? LinkedTreeMap<String, Any>)?.run {
            (get(CSS) as String?)?.let {
                intent.putExtra(CSS, it)
            }

            (get(URL) as String?)?.let {
                intent.putExtra(URL, it)
            }
        }

        (dataSource as? APAtomEntry)?.also {
            // The extension URL wins over the link href and overwrites any URL from the general
            // settings; if neither is present, or dataSource is not an APAtomEntry, no activity is
            // started, so a general-settings URL alone never launches anything.
            if (it.getExtension(extendedWebViewUrlKey, String::class.java) != null) {
                intent.putExtra(URL, it.getExtension(extendedWebViewUrlKey, String::class.java))
                // Entry launches always turn reload-on-back off, unlike the scheme path, where it
                // defaults to true.
                intent.putExtra(RELOAD_ON_BACK, false)
                context?.startActivity(intent)
            } else if (it.type == APAtomEntry.Type.LINK && it.link != null && it.link.href != null) {
                intent.putExtra(URL, it.link.href)
                intent.putExtra(RELOAD_ON_BACK, false)
                context?.startActivity(intent)
            }
        }
    }

    override fun setPluginModel(plugin: Plugin?) {
        this.plugin = plugin
    }
}
