/*
 * Inflates the default toolbar layout from a ViewStub during construction and finds its logo,
 * title and container views by id inside the inflated Toolbar. The back, menu, action button and
 * nav bar resources come from the shared ToolbarLayoutDefaults, so only the inflated layout is
 * specific to this class. The view getters search toolbarView on every access, so they return null
 * whenever toolbarView is null.
 */
package com.calletro.applicastertoolbar.layout

import android.widget.FrameLayout
import android.widget.ImageView
import android.view.ViewStub
import androidx.appcompat.widget.Toolbar
import com.calletro.applicastertoolbar.R
import com.calletro.util.OSUtil
import com.calletro.util.ui.CustomTextView

class DefaultToolbarLayout(
    toolbarStub: ViewStub
) : ToolbarLayout {
    override val toolbarLayoutId: Int
        get() = R.layout.default_toolbar

    override val backButtonId: Int
        get() = ToolbarLayout.ToolbarLayoutDefaults.getBackButtonId(this)

    override val menuIconId: Int
        get() = ToolbarLayout.ToolbarLayoutDefaults.getMenuIconId(this)

    override val actionButtonId: Int
        get() = ToolbarLayout.ToolbarLayoutDefaults.getActionButtonId(this)

    override val navBarLayout: Int
        get() = ToolbarLayout.ToolbarLayoutDefaults.getNavBarLayout(this)

    override var toolbarView: Toolbar? = null

    override val logoView: ImageView?
        get() = toolbarView?.findViewById(R.id.logo)

    override val titleView: CustomTextView?
        get() = toolbarView?.findViewById(R.id.title)

    override val mainContainer: FrameLayout?
        get() = toolbarView?.findViewById(R.id.title_and_logo_container)

    /**
     * The order matters: the stub's layout resource and params must be set before inflate(),
     * because inflating replaces the stub and hands its layout params to the new view.
     */
    init {
        //set the toolbar layout the stub inflates
        toolbarStub.layoutResource = toolbarLayoutId

        //try to change the height to fit to the new toolbar
        toolbarStub.layoutParams = toolbarStub.layoutParams.apply {
            height = OSUtil.convertDPToPixels(56)
        }

        // The cast throws ClassCastException if the inflated layout's root is not a Toolbar.
        toolbarView = toolbarStub.inflate() as Toolbar
    }
}
