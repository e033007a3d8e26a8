/*
 * Contract for presenters that show or withdraw a React Native module, render it from a coroutine,
 * and create its root view.
 */
package com.calletro.reactnative.presenter

import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin
import com.facebook.react.ReactRootView

interface ReactNativePresenter{

    fun show()
    fun cancelShow()
    suspend fun render()
    suspend fun createRNView(name: String,plugin: ReactNativeBasePlugin): ReactRootView?
}
