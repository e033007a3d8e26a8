/*
 * Renders a React Native plugin's view into a component through the shared
 * LegacyReactNativeManager queue. show and cancelShow only add this presenter to that queue or
 * remove it. The manager later calls render, which looks up the plugin by pluginId, builds the
 * root view once through createRNView, adds it to componentView and resizes the component to the
 * height it waited for. createRNView turns the plugin's listener callbacks into one suspending
 * call and passes extraProps and the debug local-bundle setting to the plugin.
 */
package com.calletro.genericapp.components.presenter

import android.view.View
import com.calletro.genericapp.components.data.AtomFeedRepository
import com.calletro.genericapp.components.utils.notEmpty
import com.calletro.genericapp.utils.waitForRenderMinHeightWithTimout
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps
import com.calletro.plugin_manager.reactnative.ReactNativeViewController
import com.calletro.presenters.BasePresenter
import com.calletro.reactnative.presenter.ReactNativePresenter
import com.calletro.reactnative.presenter.ReactView
import com.calletro.util.APDebugUtil
import com.facebook.react.ReactRootView
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class LegacyReactNativeGenericPresenter : BasePresenter<ReactView, AtomFeedRepository>(),
    ReactNativePresenter {

    /**
     * A null or unknown id makes render return early, adding and resizing nothing.
     */
    var pluginId: String? = null
    /**
     * Created on the first render that finds a plugin and reused on every later render, so later
     * changes to extraProps have no effect once the view exists.
     */
    private var rnView: ReactRootView? = null
    /**
     * Minimum height handed to the wait in render, together with renderTimeout.
     */
    private val viewMinHeight: Int = 250
    var extraProps = ""
    var renderTimeout = 2000L

    override fun show() {
        LegacyReactNativeManager.pushToRender(this)
    }

    override fun cancelShow() {
        LegacyReactNativeManager.cancelRendering(this)
    }

    override suspend fun render() {
        // Returns without error when no plugin matches, so the manager moves on to the next queued
        // presenter.
        val plugin = ReactNativePluginManager.getReactNativePluginById(pluginId) ?: return
        if (rnView == null) {
            rnView = createRNView(extraProps, plugin)
        }
        componentView.addSubview(rnView as View)
        // The height returned here, not the view's own measurement, becomes the component's new
        // height.
        val height = componentView.containerView().waitForRenderMinHeightWithTimout(
            viewMinHeight,
            renderTimeout
        )
        componentView?.resizeHeight(height)
    }

    // Suspends until the plugin has loaded its React Native view.
    override suspend fun createRNView(
        extra: String,
        plugin: ReactNativeBasePlugin
    ): ReactRootView {
        // The coroutine resumes through onLoadFinished, or with an error on onError, on
        // onLoadCanceled or when the bundle URL is empty; an error is rethrown out of render().
        return suspendCoroutine { cont ->
            if (plugin.plugin.reactBundleUrl.isNullOrEmpty()) {
                cont.resumeWithException(IllegalStateException("React Native bundle URL is empty"))
            }
            plugin.plugin.reactBundleUrl.notEmpty { url ->
                val props = ReactNativePluginProps.ReactNativePluginPropsBuilder(componentView.getActivity())
                    .setBundleURL(url)
                    .setModuleName("RNRoot")
                    .setListener(object : ReactNativeBasePlugin.ReactViewLoaderListener {
                        override fun onLoadStart() {
                            // If this presenter is queued or being rendered, pushToRender ignores
                            // the call, so this does not queue it twice.
                            LegacyReactNativeManager.pushToRender(this@LegacyReactNativeGenericPresenter)
                        }

                        override fun onLoadFinished(viewController: ReactNativeViewController) {
                            // The view from the loaded controller is cast to ReactRootView and
                            // becomes the result that render adds to the component.
                            cont.resume(viewController.view as ReactRootView)
                        }

                        override fun onError(e: java.lang.Exception) {
                            cont.resumeWithException(e)
                        }

                        override fun onLoadCanceled() {
                            cont.resumeWithException(IllegalStateException("React Native view load canceled"))
                        }
                    })
                    .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
                    .setExtraProps(extra)
                    .build()

                plugin.loadReactNativeView(props)
            }
        }
    }

}
