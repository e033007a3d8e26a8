/*
 * Derives toolbar visibility, asset URLs and style values from navigation metadata that may be
 * null. The getters return null or View.GONE when the metadata, its style or its assets are
 * missing. The title and the logo are never both visible. The logo shows whenever the style
 * presents a logo or the home screen is set to show one. The title shows only for the title
 * presentation when no logo is forced.
 */
package com.calletro.applicastertoolbar

import android.view.View
import android.view.ViewStub
import com.calletro.applicastertoolbar.layout.DefaultToolbarLayout
import com.calletro.util.StringUtil
import com.calletro.zapproot.model.NavigationAssets
import com.calletro.zapproot.model.NavigationStyle
import com.calletro.zapproot.model.ToolbarNavigationMetaData

/**
 * Reads the toolbar assets and style values from the navigation metadata.
 */
internal class ToolbarConfig(private val metaData: ToolbarNavigationMetaData?, private val isMainActivity: Boolean, private val isTablet: Boolean) {

    /**
     * Both are read once from the constructor metadata; assets is null whenever metaData is.
     */
    private val assets: NavigationAssets? = metaData?.assets
    val style: NavigationStyle? = metaData?.style


    /**
     * Example: on the home screen with homescreenShowLogo set and the TITLE presentation, the
     * title is GONE while getLogoVisibility returns VISIBLE.
     */
    fun getTitleVisibility(screenId: String?): Int {
        return if (style != null && NavigationStyle.PresentationStyle.TITLE == style.presentationStyle
                && !shouldShowLogo(screenId)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun shouldShowLogo(screenId: String?): Boolean {
        // style is force-unwrapped here, so callers must check it for null first, as both
        // visibility getters do through short-circuit evaluation.
        return style!!.homescreenShowLogo && isHomeScreen(screenId)
    }

    fun getLogoVisibility(screenId: String?): Int {
        return if (style != null && (NavigationStyle.PresentationStyle.LOGO == style.presentationStyle || shouldShowLogo(screenId))) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun getAppLogoUrl(): String? {
        return assets?.appLogoUrl
    }

    val backButtonUrl: String?
        get() = assets?.backButtonUrl

    fun getMenuButtonUrl(): String? {
        return assets?.menuButtonUrl
    }

    fun isHomeScreen(screenId: String?): Boolean {
        // The emptiness check on screenId keeps a missing metaData or homeScreenId from matching a
        // missing screen id.
        return StringUtil.isNotEmpty(screenId) && screenId == metaData?.homeScreenId
    }

    fun getFontName(): String? {
        return style?.fontName
    }

    fun getTitleSize(): Int? {
        if (style == null) {
            return null
        }
        // isTablet is fixed at construction, so one instance always reads the same size field.
        return if (isTablet) style.titleSizeTablet else style.titleSize
    }

    fun getTitleColor(): String? {
        return style?.titleColor
    }

    fun inflateToolbar(toolbarStub: ViewStub): DefaultToolbarLayout {
        // A new layout wraps the stub on each call; none of the style values above are applied to
        // it here.
        return DefaultToolbarLayout(toolbarStub)
    }

    fun getBackgroundStyle(): NavigationStyle.BackgroundStyle? {
        return style?.backgroundStyle
    }

    fun getBackgroundImageUrl(): String? {
        return style?.backgroundImageUrl
    }

    fun getBackgroundColor(): String? {
        return style?.backgroundColor
    }

    fun getState(): NavigationStyle.State? {
        return style?.state
    }
}
