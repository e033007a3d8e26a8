/*
 * Hosts a React Native view inside a component layout and drives a ReactNativeGenericPresenter for
 * it. init sets the layout direction, inflates when needed, creates the presenter once, passes it
 * extra props taken from the first image holder's entry, registers this view and sets the module
 * name from the component type. On attach it observes the lifecycle of the enclosing fragment's
 * view or of the activity, and calls show when the view is horizontally in the current ViewPager
 * page or on screen. ON_DESTROY cancels the show, so init must run before attach.
 */
package com.calletro.genericapp.components.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager.widget.ViewPager

import com.calletro.atom.model.APAtomEntry
import com.calletro.genericapp.R
import com.calletro.genericapp.components.mappers.PluginIdMapper
import com.calletro.genericapp.components.model.ComponentMetaData
import com.calletro.genericapp.components.utils.horizontallyInPage
import com.calletro.genericapp.components.utils.presentSinglePageListenerWithoutCancel
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil
import com.calletro.genericapp.utils.findParent
import com.calletro.loader.image.ImageLoader
import com.calletro.reactnative.mappers.RnExtraPropsMapper
import com.calletro.reactnative.presenter.ReactNativeGenericPresenter
import com.calletro.reactnative.presenter.ReactView
import com.calletro.util.AppData
import com.facebook.react.ReactRootView

class ReactNativeComponent : ComponentLayout,
    ReactView,
    LifecycleObserver {
    private var presenter: ReactNativeGenericPresenter? = null
    /**
     * Assigned only in onAttachedToWindow when a parent ViewPager is found, and read on detach
     * under the same condition.
     */
    private lateinit var presentSinglePageListener: ViewPager.OnPageChangeListener

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The height argument is ignored; the container is only asked to measure and lay out again.
     */
    override fun resizeHeight(height: Int?) {
        findViewById<ViewGroup>(
            R.id.react_native_view_container
        ).requestLayout()
    }

    /**
     * init reads only the first holder, and only uses its "model_key" value when it is an
     * APAtomEntry; otherwise extra props stay as they were.
     */
    var holders: List<ImageLoader.ImageHolder>? = null

    override fun init(metaData: ComponentMetaData) {
        val rtl = AppData.isRTL()
        // Reapplied on every init from the app-wide RTL flag.
        layoutDirection =
            if (rtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR

        if (shouldInflateLayout(metaData)) {
            handleInflateVIew(metaData)
        }

        // Kept across re-inits, so later calls register this view again on the same presenter.
        if (presenter == null) {
            presenter = ReactNativeGenericPresenter()
        }

        holders?.firstOrNull()?.let {
            val entry = it.getSerializable("model_key")
            if (entry is APAtomEntry) {
                presenter?.extraProps = (
                    RnExtraPropsMapper.map(
                        entry,
                        metaData.componentMap
                    )
                )
            }
        }

        presenter?.register(this)

        val pluginId = PluginIdMapper.map(metaData.componentType)
        presenter?.moduleName = pluginId
    }


    /**
     * The first call, with no stored metaData, always inflates. In UI builder mode only a layout
     * change counts, so a type change from X to Y with the same layout inflates outside UI builder
     * but not inside it.
     */
    override fun shouldInflateLayout(metaData: ComponentMetaData): Boolean {
        return if (this.metaData == null) {
            true
        } else {
            if (GenericAppConfigurationUtil.isUIBuilder()) {
                this.metaData?.componentStyle?.componentLayout != metaData.componentStyle.componentLayout
            } else {
                (this.metaData?.componentType != metaData.componentType)
                        || (this.metaData?.componentStyle?.componentLayout != metaData.componentStyle.componentLayout)
            }
        }
    }

    override fun showErrorMessage(errorMessage: String) {
        Log.e(this::class.java.simpleName, errorMessage)
    }

    override fun getActivity(): Activity {
        // Throws ClassCastException if the context is not an Activity.
        return context as Activity
    }

    override fun getReactRootView(): ReactRootView? {
        return findViewById(com.calletro.R.id.react_root_view)
    }

    override fun containerView(): View {
        return findViewById<ViewGroup>(R.id.react_native_view_container)
    }

    override fun onDetachedFromWindow() {
        // Detaches the listener before super, so the pager no longer calls back into this view.
        findParent<ViewPager>(ViewPager::class.java)
            ?.removeOnPageChangeListener(presentSinglePageListener)

        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val view: View = this@ReactNativeComponent
        // The fragment's view lifecycle is preferred, so the observer follows that view. Without a
        // fragment, the context must be an AppCompatActivity.
        val fragment: Fragment? = findFragmentFromView()
        if (fragment != null) {
            fragment.viewLifecycleOwner?.lifecycle?.addObserver(this)
        } else {
            (context as AppCompatActivity).lifecycle.addObserver(this)
        }

        findParent<ViewPager>(ViewPager::class.java)?.let { parentPager ->
            presentSinglePageListener =
                parentPager.presentSinglePageListenerWithoutCancel(
                    view,
                    presenter!!
                )
            parentPager.addOnPageChangeListener(presentSinglePageListener)
            // Shows at once if the view already lies in the current page.
            if (parentPager.horizontallyInPage(
                    view,
                    parentPager.currentItem
                )
            ) {
                presenter?.show()
            }
        } ?: view.apply {
            // Without a pager, visibility is checked against the screen instead.
            if (this.horizontallyInScreen())
                presenter?.show()
        }
    }

    fun cancelShow() {
        presenter?.cancelShow()
    }

    /**
     * Any ON_DESTROY of the observed owner cancels a pending show.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onFragmentDestroyed() {
        cancelShow()
    }

    /**
     * Returns the first fragment whose view is this view or one of its ancestors. It returns null
     * when the activity is not an AppCompatActivity or no fragment matches.
     */
    fun findFragmentFromView(): Fragment? {
        return (getActivity() as? AppCompatActivity)?.run {
            return this.supportFragmentManager.fragments.filter {
                if (it.view != this@ReactNativeComponent) {
                    var currentView: View = this@ReactNativeComponent
                    var continueSearch: Boolean
                    do {
                        // Each step climbs one parent. It stops when the parent equals the
                        // fragment view or is not a View.
                        continueSearch = currentView.parent?.takeIf { parent ->
                            parent is View
                        }?.let { parent ->
                            currentView = (parent as View)
                            it.view != currentView
                        } ?: false
                    } while (continueSearch)
                    // the search stops either on the fragment's view or at the top of the hierarchy
                    return@filter it.view == currentView
                }
                return@filter true
            }.firstOrNull()
        }
    }

    override fun addSubview(v: View): Boolean {
        // Always reports that the view was not added.
        return false
    }

    override fun load() {
    // do nothing
    }
}
