/*
 * Turns Atom data and UI-builder screen maps into the props that React Native screens receive, and
 * copies ReactConfigurationOptions into an Android Bundle. The JSON builders wrap an Atom entry
 * under the data_source_model key by joining strings around Gson output. normalizeProps produces
 * the plugin, identifier and extraProps keys that ReactConfigurationOptionsMapper.map(screenProps)
 * reads.
 */
package com.calletro.reactnative.mappers

import android.os.Bundle
import com.calletro.atom.model.APAtomEntry
import com.calletro.atom.model.APAtomFeed
import com.calletro.reactnative.utils.ReactConfigurationOptions
import com.google.gson.Gson
import java.io.Serializable

object RnExtraPropsMapper {

    val GENERAL = "general"
    val STYLES = "styles"
    val TYPE = "type"
    val NAME = "name"
    val TITLE = "title"
    val PLUGIN = "plugin"
    val IDENTIFIER = "identifier"
    val UIBUILDER_SCREEN_MODEL: String = "uibuilder_screen_model"

    val EXTRA_PROPS = "extraProps";

    val DATA_SOURCE = "data_source_model";
    val EXTRA_BUNDLE_NAME = "bundle_name";
    val EXTRA_PLUGIN_NAME = "plugin_name";
    val EXTRA_BUNDLE_URL = "bundle_url";
    val EXTRA_MODULE_NAME = "module_name";
    val EXTRA_PRESENTATION_TYPE = "extra_presentation";

    val PRESENT_NO_NAVIGATION = "presentNoNavigation"

    fun map(atomFeed: APAtomFeed): String {
        val entries = atomFeed.entries
        // A missing or empty entry list gives an empty string rather than JSON; otherwise only the
        // first entry is kept.
        if (entries == null || entries.size == 0) {
            return ""
        }
        return "{\"${DATA_SOURCE}\":" + Gson().toJson(entries.first()) + "}"
    }

    fun map(atomFeed: APAtomEntry): String {
        return "{\"${DATA_SOURCE}\":" + Gson().toJson(atomFeed) + "}"
    }

    fun map(atomFeed: APAtomEntry, componentMap: Map<String, Any>): String {
        return "{\"${DATA_SOURCE}\":" + Gson().toJson(atomFeed) + ", " + "\"${STYLES}\":" + Gson().toJson(
            componentMap[STYLES]
        ) + "}"
    }

    /**
     * desc: Appends [screenMap] props to [extraProps], adds type, name, and data source model
     * dataSource can be: APAtomEntry, String url
     * return updated extraProps
     */
    fun normalizeProps(screenMap: HashMap<String, Any>, dataSource: Serializable?): HashMap<String,  Any> {
        val extraProps: HashMap<String,  Any> = HashMap()
        val updatedScreenMap = HashMap<String,  Any>()
        // Both casts throw if the general or styles section is missing. Styles are copied after
        // general, so a style key wins over a general key with the same name.
        val generalMap = screenMap[GENERAL] as Map<String, Any>
        val stylesMap = screenMap[STYLES] as Map<String, Any>
        updatedScreenMap.putAll(generalMap)
        updatedScreenMap.putAll(stylesMap)
        updatedScreenMap[UIBUILDER_SCREEN_MODEL] = screenMap
        // The screen's name becomes the plugin and its type becomes the identifier, which are the
        // keys read when options are built from screen props.
        extraProps[PLUGIN] = screenMap[NAME] as String
        extraProps[IDENTIFIER] = screenMap[TYPE] as String
        when (dataSource) {
            is APAtomEntry -> {
                updatedScreenMap[DATA_SOURCE] = Gson().toJson(dataSource)
            }
            is String -> {
                updatedScreenMap[DATA_SOURCE] = hashMapOf("link_url" to  dataSource)
            }
        }
        extraProps[EXTRA_PROPS] = updatedScreenMap
        return extraProps
    }

    fun map(options: ReactConfigurationOptions): Bundle? {
        // Always returns a new Bundle, and null option fields are stored as null values under
        // their keys.
        val bundle = Bundle()
        bundle.putString(EXTRA_PLUGIN_NAME, options.pluginName)
        bundle.putString(EXTRA_PRESENTATION_TYPE, options.presentation)
        bundle.putString(EXTRA_BUNDLE_URL, options.bundleUrl)
        bundle.putString(EXTRA_MODULE_NAME, options.moduleName)
        bundle.putString(EXTRA_BUNDLE_NAME, options.bundleName)
        bundle.putString(TITLE, options.title)
        bundle.putString(EXTRA_PROPS, options.extraProps)
        return bundle
    }

}
