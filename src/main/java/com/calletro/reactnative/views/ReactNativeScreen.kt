/*
 * Hosts a React Native module full screen: init gives a new presenter this view, the module name
 * and the extra props, then asks it to show. Detaching from the window cancels that show. The
 * presenter calls back through the ReactView methods to get the activity, the root view and the
 * container.
 */
package com.calletro.reactnative.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calletro.R
import com.calletro.presenters.BasePresenterView
import com.calletro.reactnative.presenter.ReactNativeGenericPresenter
import com.calletro.reactnative.presenter.ReactView
import com.facebook.react.ReactRootView

class ReactNativeScreen: FrameLayout, ReactView {
    companion object {
        fun inflate(inflater: LayoutInflater,
                    container: ViewGroup?) : ReactNativeScreen {
            // The layout's root element must be this class, because the inflated view is cast to
            // it. attachToRoot is false, so the caller adds the view.
            return inflater.inflate(R.layout.full_react_native_screen, container, false) as ReactNativeScreen
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    private var presenter : ReactNativeGenericPresenter? = null

    /**
     * Module name and extra props are set before show(), so the presenter has both when it starts.
     */
    fun init(pluginId: String, extraProps: String) {
        presenter = ReactNativeGenericPresenter()
        presenter?.register(this as BasePresenterView)

        presenter?.moduleName = pluginId

        presenter?.extraProps = extraProps

        presenter?.show()

    }

    override fun onDetachedFromWindow() {
        presenter?.cancelShow()
        super.onDetachedFromWindow()
    }

    override fun showErrorMessage(errorMessage: String) {
        Log.e(javaClass.simpleName,errorMessage)
    }

    override fun getActivity(): Activity {
        // This works only when the view was created with an Activity context; any other context
        // fails this cast.
        return context as Activity
    }

    override fun getReactRootView(): ReactRootView? {
        return findViewById(R.id.react_root_view)
    }

    override fun containerView(): View {
        return findViewById<ViewGroup>(R.id.full_react_native_screen)
    }

    override fun addSubview(v: View): Boolean {
        return false
    }

    override fun resizeHeight(height: Int?) {
    }


}
