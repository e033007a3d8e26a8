/*
 * Declares what a toolbar layout supplies: resource ids for its layout, icons and nav bar button,
 * the inflated Toolbar, and the logo, title and container views inside it. ToolbarLayoutDefaults
 * returns fixed resources and ignores its layout argument, so implementations can delegate to it.
 */
package com.calletro.applicastertoolbar.layout

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.calletro.util.ui.CustomTextView
import com.calletro.zapproot.R

interface ToolbarLayout {

    val toolbarLayoutId: Int

    val backButtonId: Int

    val menuIconId: Int

    val actionButtonId: Int

    val navBarLayout: Int

    var toolbarView: Toolbar?

    val logoView: ImageView?

    val titleView: CustomTextView?

    val mainContainer: FrameLayout?

    object ToolbarLayoutDefaults {

        fun getBackButtonId(layout: ToolbarLayout) = R.drawable.toolbar_default_back

        fun getMenuIconId(layout: ToolbarLayout) = R.drawable.toolbar_default_hamburger

        fun getActionButtonId(layout: ToolbarLayout) = R.id.action_icon

        fun getNavBarLayout(layout: ToolbarLayout) = R.layout.navbar_button
    }
}
