/*
 * Hosts a legacy React Native plugin inside a component layout and starts or cancels its presenter
 * depending on whether the view is horizontally visible. init must run before the view is
 * attached, because it creates the presenter that the attach and detach callbacks use. On attach,
 * the view either registers a pager listener and checks the current page, or, outside a pager,
 * compares its x with the screen width. On detach it removes that listener and cancels the show,
 * and rendered views come back from the presenter through addSubview.
 */
package com.calletro.genericapp.components.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.calletro.atom.model.APAtomEntry
import com.calletro.genericapp.R
import com.calletro.genericapp.components.mappers.PluginIdMapper
import com.calletro.genericapp.components.model.ComponentMetaData
import com.calletro.genericapp.components.presenter.LegacyReactNativeGenericPresenter
import com.calletro.genericapp.components.utils.horizontallyInPage
import com.calletro.genericapp.components.utils.presentSinglePageListener
import com.calletro.genericapp.utils.findParent
import com.calletro.loader.image.ImageLoader
import com.calletro.reactnative.mappers.RnExtraPropsMapper
import com.calletro.reactnative.presenter.ReactView
import com.calletro.util.OSUtil
import com.facebook.react.ReactRootView

class LegacyReactNativeComponent : ComponentLayout, ReactView {

    /**
     * This is read only inside init, so it must be assigned before init for extra props to be set,
     * and later assignments have no effect on them.
     */
    var holders: List<ImageLoader.ImageHolder>? = null
    private lateinit var presentSinglePageListener: ViewPager.OnPageChangeListener
    private lateinit var presenter: LegacyReactNativeGenericPresenter

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun resizeHeight(height: Int?) {
        findViewById<ViewGroup>(R.id.react_native_view_container).requestLayout()
    }

    override fun load() {}

    override fun init(metaData: ComponentMetaData) {
        super.init(metaData)
        presenter = LegacyReactNativeGenericPresenter()

        // Extra props are only set when the first holder carries an atom entry
        holders?.firstOrNull()?.getSerializable("model_key")?.let { hlsModel ->
            if (hlsModel is APAtomEntry) {
                presenter.extraProps = RnExtraPropsMapper.map(hlsModel, metaData.componentMap)
            }
        }

        presenter.register(this)
        presenter.pluginId = PluginIdMapper.map(metaData.componentType)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val pager = findParent(ViewPager::class.java)

        if (pager != null) {
            presentSinglePageListener = pager.presentSinglePageListener(this@LegacyReactNativeComponent, presenter)
            pager.addOnPageChangeListener(presentSinglePageListener)
            // The current page is checked right away, because the listener reacts only to later
            // scroll and select events.
            if (pager.horizontallyInPage(this@LegacyReactNativeComponent, pager.currentItem)) {
                presenter.show()
            }
        } else {
            if (this@LegacyReactNativeComponent.horizontallyInScreen()) {
                presenter.show()
            }
        }
    }

    override fun onDetachedFromWindow() {
        findParent(ViewPager::class.java)?.removeOnPageChangeListener(presentSinglePageListener)
        // The presenter's show is cancelled whenever the view leaves the window, whether or not it
        // sits in a pager.
        presenter.cancelShow()
        super.onDetachedFromWindow()
    }

    /**
     * The context must be an Activity, otherwise this cast throws ClassCastException.
     */
    override fun getActivity() = context as Activity

    /**
     * Returns false without adding anything when the container is not shown. Otherwise any
     * previous child is removed, so the container holds only the new view.
     */
    override fun addSubview(v: View): Boolean = findViewById<ViewGroup>(R.id.react_native_view_container).let { container ->
        if (!container.isShown) return false

        if (container.childCount > 0) {
            container.removeAllViews()
        }
        container.addView(v)
        return true
    }

    override fun getReactRootView(): ReactRootView? {
       return null
    }

    override fun containerView(): View = this.findViewById<ViewGroup>(R.id.react_native_view_container)

    override fun showErrorMessage(errorMessage: String) {
        Log.e(this.javaClass.simpleName, errorMessage)
    }
}

/** Tells whether the view's x position lies within the screen width. */
fun View.horizontallyInScreen(): Boolean {
    // x is the view's left position within its parent plus its translation. With a screen width of
    // 1080, an x of 1079 counts as on screen and an x of 1080 does not.
    return x >= 0 && x < OSUtil.getScreenWidth(context)
}
