/*
 * Collects the package names declared by React Native plugins in an injected PluginManager and
 * turns them into ReactPackage instances through PackagesExtractor. inject must run first, since
 * without it the name list is empty.
 */
package com.calletro.reactnative.utils

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.facebook.react.ReactPackage

class ReactNativePackagesUtils {

    private var pluginManager: PluginManager? = null

    fun inject(pluginManager: PluginManager) {
        this.pluginManager = pluginManager
    }

    fun getPackagesFromPluginConfiguration(): List<ReactPackage> =
        PackagesExtractor().getReactPackagesForNames(getAllReactNativePackageNames())

    fun getAllReactNativePackageNames(): List<String> {
        // Each name is kept once, in first-seen order across plugin types and plugins.
        var reactPackages: MutableList<String> = mutableListOf()
        pluginManager?.let {
            it.pluginsMap?.values?.filter {
                it.size > 0
            }?.forEach {
                it.filter { plugin: Plugin ->
                    plugin.isRNPlugin
                }.forEach {
                    it.reactPackages.forEach {
                        if (!reactPackages.contains(it)) {
                            reactPackages.add(it)
                        }
                    }
                }
            }
        }
        return reactPackages
    }
}
