/*
 * What a host screen gives a React Native presenter: the Activity, an optional ReactRootView to
 * reuse, and hooks for sizing and adding views.
 */
package com.calletro.reactnative.presenter

import android.app.Activity
import android.view.View
import com.calletro.presenters.BasePresenterView
import com.facebook.react.ReactRootView

interface ReactView: BasePresenterView  {
    fun getActivity(): Activity
    fun getReactRootView(): ReactRootView?
    fun resizeHeight(height: Int?)
    fun containerView(): View
    fun addSubview(v: View): Boolean
}
