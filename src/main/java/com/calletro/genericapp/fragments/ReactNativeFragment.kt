/*
 * Fragment that hosts a ReactNativeScreen and starts it with a module name and JSON props.
 * onViewCreated picks the props from one of two sources. The first is a screen map and data source
 * set beforehand through inject or the setters, which RnExtraPropsMapper normalizes and Gson
 * serializes. The second, used only when no screen map is set, is a props bundle in the fragment
 * arguments that carries a module name and a props string. The same bundle can ask the host, when
 * it implements ReactNativeFragmentListener, to hide its top bar. onCreateView must run first,
 * because init does nothing while screenView is null.
 */
package com.calletro.genericapp.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.calletro.genericapp.fragments.mappers.ReactNativeFragmentMapper
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager
import com.calletro.plugin_manager.screen.view.AdFragment
import com.calletro.reactnative.mappers.RnExtraPropsMapper
import com.calletro.reactnative.views.ReactNativeScreen
import com.google.gson.Gson
import java.io.Serializable

class ReactNativeFragment : AdFragment(), Serializable {
    private var screenView: ReactNativeScreen? = null
    private var reactNativeFragmentListener: ReactNativeFragmentListener? = null
    private var screenMap: HashMap<String, Any>? = null
    private var dataSource: Serializable? = null

    fun getScreenMap(): HashMap<String, Any>? = screenMap

    fun setScreenMap(screenMap: HashMap<String, Any>?) {
        this.screenMap = screenMap
    }

    fun getDataSource(): Serializable? = dataSource

    fun setDataSource(dataSource: Serializable?) {
        this.dataSource = dataSource
    }

    fun getReactNativeFragmentListener(): ReactNativeFragmentListener? = reactNativeFragmentListener

    fun setReactNativeFragmentListener(reactNativeFragmentListener: ReactNativeFragmentListener?) {
        this.reactNativeFragmentListener = reactNativeFragmentListener
    }

    /**
     * Only stores the values and, unlike init, never touches the screen view, so it can be called
     * before the view exists.
     */
    fun inject(screenMap: HashMap<String, Any>?, dataSource: Serializable?) {
        this.screenMap = screenMap
        this.dataSource = dataSource
    }

    /**
     * The screen type comes from the map's TYPE entry and the props are the JSON of the normalized
     * map, and the cast throws if TYPE is absent or not a String.
     */
    fun init(screenMap: HashMap<String, Any>, dataSource: Serializable?) {
        inject(screenMap, dataSource)
        val map = RnExtraPropsMapper.normalizeProps(screenMap, dataSource)
        screenView?.init((screenMap[RnExtraPropsMapper.TYPE] as String), Gson().toJson(map))
    }

    fun getScreenView(): ReactNativeScreen? = screenView

    fun setScreenView(screenView: ReactNativeScreen?) {
        this.screenView = screenView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        screenView = ReactNativeScreen.inflate(inflater, container)
        // Use the container's height when it has one, otherwise match the parent
        val h = if (container != null && container!!.getHeight() > 0) container!!.getHeight() else ViewGroup.LayoutParams.MATCH_PARENT

        // Width always fills the parent: a container 800 px tall gives a height of 800, while one
        // not yet laid out reports 0 and falls back to MATCH_PARENT.
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                h)
        screenView?.layoutParams = params
        return screenView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top bar is hidden only when the presentation type equals PRESENT_NO_NAVIGATION,
        // ignoring case, and a listener is attached.
        val args = getArguments()
        if (args != null) {
            val props = args.getBundle(ReactNativeFragmentMapper.REACT_PROPS)
            if (props != null) {
                val presentationType = props.getString(RnExtraPropsMapper.EXTRA_PRESENTATION_TYPE)
                if (presentationType != null && presentationType.equals(RnExtraPropsMapper.PRESENT_NO_NAVIGATION, ignoreCase = true)) {
                    reactNativeFragmentListener?.hideTopBar()
                }
            }
        }

        // A screen map set beforehand wins, and the arguments path below runs only when none was
        // set.
        if (screenMap != null) {
            init(screenMap!!, dataSource)
        }

        if (screenMap == null) {
            val arguments = getArguments()
            if (arguments != null) {
                var props = arguments.getBundle(ReactNativeFragmentMapper.REACT_PROPS)
                if (props != null) {
                    // Props missing either the module name or the props string are dropped, so the
                    // screen is left uninitialized.
                    if (!props!!.containsKey(RnExtraPropsMapper.EXTRA_MODULE_NAME) ||
                            !props!!.containsKey(RnExtraPropsMapper.EXTRA_PROPS)) {
                        props = null
                    }
                    if (props != null) {
                        var moduleName: String = props!!.getString(RnExtraPropsMapper.EXTRA_MODULE_NAME)!!
                        // The name is looked up first as a plugin id and then through the
                        // manager's other lookup, and when a plugin is found its identifier
                        // replaces the name, otherwise the raw name is passed on.
                        var reactNativePluginBase = ReactNativePluginManager.getReactNativePluginById(moduleName)
                        if (reactNativePluginBase == null) {
                            reactNativePluginBase = ReactNativePluginManager.getReactNativePlugin(moduleName)
                        }

                        if (reactNativePluginBase != null) {
                            moduleName = reactNativePluginBase.getPlugin().identifier
                        }
                        screenView?.init(moduleName,
                                props!!.getString(RnExtraPropsMapper.EXTRA_PROPS)!!)
                    }
                }
            }
        }
    }

    /**
     * The listener is taken from the host context only when it implements the interface, and
     * otherwise any listener set earlier is kept.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReactNativeFragmentListener) {
            reactNativeFragmentListener = context
        }
    }
}
