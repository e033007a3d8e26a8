/*
 * Builds ReactNativeFragment instances whose arguments hold a React module name and a nested props
 * bundle. URL schemes and UI builder screen props are first converted into
 * ReactConfigurationOptions. createReactNativeFragment then turns those options into the arguments
 * Bundle. newInstance skips that step and uses the given extras directly as arguments.
 */
package com.calletro.genericapp.fragments.mappers

import android.net.Uri
import android.os.Bundle
import com.calletro.genericapp.fragments.ReactNativeFragment
import com.calletro.reactnative.mappers.ReactConfigurationOptionsMapper
import com.calletro.reactnative.mappers.RnExtraPropsMapper
import com.calletro.reactnative.utils.ReactConfigurationOptions

object ReactNativeFragmentMapper {

    /**
     * Keys under which the module name and the props bundle are stored in the fragment's
     * arguments.
     */
    val REACT_MODULE_NAME = "REACT_MODULE_NAME"
    val REACT_PROPS = "REACT_PROPS"

    fun createFromUrlScheme(urlScheme: Uri): ReactNativeFragment {
        // Delegates with no additional props.
        return createFromUrlScheme(urlScheme, null)
    }

    fun createFromUrlScheme(urlScheme: Uri, additionalProps: HashMap<String, Any>?): ReactNativeFragment {
        return createReactNativeFragment(ReactConfigurationOptionsMapper.map(urlScheme, additionalProps))
    }

    fun createReactNativeFragment(options: ReactConfigurationOptions): ReactNativeFragment {
        val reactNativeFragment = ReactNativeFragment()

        // The props are nested as their own Bundle under REACT_PROPS, separate from the module
        // name string.
        val extraProps = RnExtraPropsMapper.map(options)
        val bundle = Bundle()
        bundle.putString(REACT_MODULE_NAME, options.pluginName)
        bundle.putBundle(REACT_PROPS, extraProps)

        reactNativeFragment.setArguments(bundle)

        return reactNativeFragment
    }

    fun createFromUIBuilder(screenProps: HashMap<String, Any>): ReactNativeFragment {
        return createReactNativeFragment(ReactConfigurationOptionsMapper.map(screenProps))
    }

    fun newInstance(intentExtras: Bundle): ReactNativeFragment {
        val reactNativeFragment = ReactNativeFragment()
        // The extras are used as they are, so REACT_MODULE_NAME and REACT_PROPS are present only
        // if the caller already put them there.
        reactNativeFragment.setArguments(intentExtras)

        return reactNativeFragment
    }
}
