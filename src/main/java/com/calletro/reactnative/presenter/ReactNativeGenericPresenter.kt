/*
 * Hosts a React Native module inside the view supplied by a ReactView. show runs render on the
 * main dispatcher. render first resolves moduleName through ReactNativePluginManager: when no
 * plugin matches it as an id, the identifier of the plugin found by name replaces it. It then
 * builds or reuses a root view through initReactRootView. The started root view is cached in
 * reactRootView so a module starts only once, and cancelShow unmounts it and clears the cache so
 * the next render starts a fresh one.
 */
package com.calletro.reactnative.presenter

import android.app.Activity
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager
import com.calletro.presenters.BasePresenter
import com.calletro.reactnative.ReactNativeManager
import com.calletro.reactnative.utils.InitialProperties
import com.facebook.react.ReactRootView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReactNativeGenericPresenter: BasePresenter<ReactView, Any>(), ReactNativePresenter {
    var moduleName: String? = null
    public var extraProps: String = ""
    var reactRootView: ReactRootView? = null

    override fun show() {
        GlobalScope.launch(Dispatchers.Main) {
            render()
        }
    }

    override fun cancelShow() {
        reactRootView?.unmountReactApplication()
        reactRootView = null
    }

    override suspend fun render() {
        if (ReactNativePluginManager.getReactNativePluginById(moduleName) == null) {
            ReactNativePluginManager.getReactNativePlugin(moduleName)?.plugin?.identifier?.let {
                moduleName = it
            }
        }

        // A null moduleName, after the lookup above, makes render do nothing.
        moduleName?.let {
            componentView.getActivity().let {
                initReactRootView(it)
            }
        }
    }

    fun initReactRootView(context: Activity): ReactRootView? {
        val initialProperties =
            InitialProperties.getBundle(context, extraProps)

        // Only when nothing is cached: the host's own root view is preferred, otherwise a new one
        // is created, and then the module starts with properties built from extraProps. A cached
        // view is returned unchanged, so later extraProps changes have no effect until cancelShow.
        if (reactRootView == null) {
            reactRootView = componentView?.getReactRootView()

            if (reactRootView == null) {
                reactRootView = ReactRootView(context)
            }

            reactRootView?.let {
                it.startReactApplication(
                    ReactNativeManager.sharedInstance.reactInstanceManager,
                    moduleName,
                    initialProperties
                )
            }
        }

        return reactRootView
    }

    /**
     * Ignores name and plugin and shows the current moduleName. Throws NullPointerException when
     * componentView is null.
     */
    override suspend fun createRNView(name: String, plugin: ReactNativeBasePlugin): ReactRootView {
        val context = componentView?.getActivity()!!
        return initReactRootView(context)!!
    }
}
