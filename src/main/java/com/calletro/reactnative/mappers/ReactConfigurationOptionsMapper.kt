/*
 * Builds ReactConfigurationOptions for a React Native screen from either a URL scheme's query
 * parameters or a screen-props map. Both paths rename the plugin ReactNativeDefault to
 * ReactNativeMultiChannelEPG. Both prefer a registered plugin's own bundle URL over the one
 * supplied, and both fall back to the plugin name when no module is given. The URL path also
 * gathers extra props from query keys shaped like reactProps[name] and merges them with the
 * caller's props into one JSON string.
 */
package com.calletro.reactnative.mappers

import android.net.Uri
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager
import com.calletro.reactnative.utils.ReactConfigurationOptions
import com.calletro.util.StringUtil
import com.calletro.util.UrlSchemeUtil
import com.calletro.util.ui.APUIUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.UnsupportedEncodingException
import java.util.regex.Matcher
import java.util.regex.Pattern

object ReactConfigurationOptionsMapper {

    val TYPE: String = "type"
    val NAME: String = "name"
    val TITLE: String = "title"

    val PLUGIN: String = "plugin";
    val IDENTIFIER: String = "identifier";

    val EXTRA_REACT_PROPS_PREFIX = "reactProps"

    val RN_DEFAULT_PLUGIN_NAME = "ReactNativeDefault"
    val RN_EPG_PLUGIN_NAME = "ReactNativeMultiChannelEPG"

    fun map(urlScheme: Uri?, additionalProps: HashMap<String, Any>?): ReactConfigurationOptions {
        val options = ReactConfigurationOptions()
        options.pluginName = mapToNewPluginNameIfApplicable(urlScheme?.getQueryParameter("plugin"))
        options.presentation = urlScheme?.getQueryParameter("presentation")
        // The lookup uses the plugin name after renaming, so the bundle is looked up under the new
        // name.
        options.bundleUrl = getReactNativeBundle(options.pluginName, urlScheme?.getQueryParameter("url"))

        var moduleNameToUseInMPL = urlScheme?.getQueryParameter("module")
        if (StringUtil.isEmpty(moduleNameToUseInMPL)) {
            moduleNameToUseInMPL = options.pluginName
        }
        options.moduleName = moduleNameToUseInMPL

        options.bundleName = urlScheme?.getQueryParameter("bundle")
        options.title = urlScheme?.getQueryParameter("title")

        options.extraProps = ReactConfigurationOptionsMapper.getArgumentsExtraParams(urlScheme, additionalProps)

        return options
    }

    fun map(screenProps: Map<String, Any?>): ReactConfigurationOptions {
        val options = ReactConfigurationOptions()
        val name : String?
        if (StringUtil.isNotEmpty(screenProps[IDENTIFIER] as String?)) {
            name = screenProps[IDENTIFIER] as String
        }
        else {
            name = mapToNewPluginNameIfApplicable((screenProps[PLUGIN] as String))
        }
        options.pluginName = name
        options.identifier = screenProps[IDENTIFIER] as String?
        options.presentation = screenProps["presentation"] as String?
        options.bundleUrl =
                getReactNativeBundle(options.pluginName, screenProps["url"] as String?)
        var moduleNameToUseInMPL = screenProps["module"] as String?
        if(!APUIUtils.isSingleBundleReactNative()) {
            moduleNameToUseInMPL =  "RNRoot"
        } else if (StringUtil.isEmpty(moduleNameToUseInMPL)) {
            moduleNameToUseInMPL = options.pluginName
        }
        options.moduleName = moduleNameToUseInMPL
        options.bundleName = screenProps["bundle"] as String?
        options.title = screenProps["title"] as String?
        options.extraProps = Gson().toJson(screenProps["extraProps"])
        return options
    }

    fun mapToNewPluginNameIfApplicable(pluginName : String?): String? {
        return if(RN_DEFAULT_PLUGIN_NAME == pluginName) {
            RN_EPG_PLUGIN_NAME
        } else {
            pluginName
        }
    }

    fun getReactNativeBundle(pluginName: String?, inputBundleUrl: String?): String? {

        // An unknown plugin, or one with an empty reactBundleUrl, falls through to the supplied
        // URL, which may itself be null.
        ReactNativePluginManager.getReactNativePlugin(pluginName)?.let {
            val reactPluginBundleUrl = it.plugin.reactBundleUrl
            if(StringUtil.isNotEmpty(reactPluginBundleUrl)) {
                return reactPluginBundleUrl
            }
        }

        return inputBundleUrl
    }

    fun getArgumentsExtraParams(
            bundleURL: Uri?,
            additionalProps: HashMap<String, Any>?
    ): String {

        val extraParametersHashMap: HashMap<String, Any> = HashMap()

        if (additionalProps != null) {
            extraParametersHashMap.putAll(additionalProps)
        }

        var queryMap: Map<String, String>? = null

        try {
            // A decoding failure only prints the stack trace, and the result then holds just the
            // additional props.
            queryMap = UrlSchemeUtil.splitQuery(bundleURL)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        if (queryMap != null && queryMap.size > 0) {

            for (entry in queryMap.entries) {
                val key = entry.key
                val value = entry.value

                // Example: the query reactProps[color]=red gives key color with value red and
                // overrides an additional prop with the same key. A key with no brackets, such as
                // reactProps=x, is stored under the empty key.
                if (key.startsWith(EXTRA_REACT_PROPS_PREFIX)) {

                    var matches = ""
                    // The lazy match takes only the text inside the first bracket pair, so
                    // reactProps[a][b] gives the key a.
                    val pattern: Pattern = Pattern.compile("\\[(.*?)\\]")
                    val matcher: Matcher = pattern.matcher(key)
                    if (matcher.find()) {
                        matches = matcher.group(1)
                    }

                    extraParametersHashMap[matches] = value
                }
            }
        }

        val gson = Gson()
        val type = object : TypeToken<HashMap<String?, String?>?>() {}.type

        return gson.toJson(extraParametersHashMap, type)
    }
}
