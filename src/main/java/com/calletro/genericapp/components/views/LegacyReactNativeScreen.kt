/*
 * Shows a full-size legacy React Native plugin screen. init sets up its presenter with a plugin
 * id, extra props and a render timeout, then inflates the container layout into this view. init
 * must run before attachment, because the attach callback uses the presenter. On attach, a
 * listener is added to any parent ViewPager so that selecting this screen's page shows the plugin,
 * and the pager and listener are stored so detach can remove exactly that listener.
 */
package com.calletro.genericapp.components.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.calletro.genericapp.R
import com.calletro.genericapp.components.presenter.LegacyReactNativeGenericPresenter
import com.calletro.genericapp.components.utils.horizontallyInPage
import com.calletro.genericapp.utils.findParent
import com.calletro.reactnative.presenter.ReactView
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.facebook.react.ReactRootView

class LegacyReactNativeScreen : FrameLayout, ReactView {

    private lateinit var presenter: LegacyReactNativeGenericPresenter
    val PLUGIN_SCREEN_TIMEOUT: Long = 3000
    var defaultIndex = 0
    private var attachedPager: ViewPager? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun resizeHeight(height: Int?) {
        findViewById<ViewGroup>(R.id.react_native_view_container).requestLayout()
    }

    fun init(pluginId: String, extraProps: String){
        presenter = LegacyReactNativeGenericPresenter()
        presenter.register(this)
        presenter.pluginId = pluginId
        presenter.extraProps = extraProps
        presenter.renderTimeout = PLUGIN_SCREEN_TIMEOUT
        // Inflating with attachToRoot set to true places the layout inside this FrameLayout, and
        // the later findViewById lookups for the container depend on that.
        LayoutInflater.from(context).inflate(R.layout.full_react_native_container, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findParent(ViewPager::class.java)?.let { pagerView ->

            val listener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    if (pagerView.horizontallyInPage(this@LegacyReactNativeScreen, position)) {
                        presenter.show()
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            }
            pagerView.addOnPageChangeListener(listener)
            // The pager is kept so detach removes the listener from this same pager without
            // searching the parents again.
            attachedPager = pagerView
            pageChangeListener = listener

        }

        // This check runs even when a pager was found. So inside a pager, the screen is also shown
        // immediately if its x lies from 0 up to, but not including, the screen width.
        if (horizontalyInScreen(this)) {
            presenter.show()
        }
    }

    override fun onDetachedFromWindow() {
        // Detaching only removes the listener and does not cancel the presenter's show.
        pageChangeListener?.let { attachedPager?.removeOnPageChangeListener(it) }
        pageChangeListener = null
        attachedPager = null
        super.onDetachedFromWindow()
    }

    override fun getActivity() = context as Activity

    override fun addSubview(v: View): Boolean = findViewById<ViewGroup>(R.id.react_native_view_container).let { container ->
        if (!container.isShown) return false

        if (container.childCount > 0) {
            container.removeAllViews()
        }

        // MATCH_PARENT on both axes makes the rendered view fill the container, which was emptied
        // just before.
        val parentLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        v.layoutParams = parentLayoutParams
        container.addView(v)
        return true
    }

    fun horizontalyInScreen(view: View) = view.x >= 0 && view.x < OSUtil.getScreenWidth(view.context)

    override fun getReactRootView(): ReactRootView? {
        return null
    }
    override fun containerView(): View = this.findViewById<ViewGroup>(R.id.react_native_view_container)

    override fun showErrorMessage(errorMessage: String) {
        APLogger.error(this.javaClass.simpleName, errorMessage)
    }

}
