/*
 * Decides whether a view sits on the ViewPager page for a given position, and builds page-change
 * listeners that start a React Native presenter or load a banner ad once that page is reached.
 * Every listener relies on horizontallyInPage. Showing or loading happens only when a scroll comes
 * to rest with a zero pixel offset on the page that holds the view.
 */
package com.calletro.genericapp.components.utils

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.calletro.genericapp.components.adapters.TabSwipePagerAdapter
import com.calletro.genericapp.components.views.BannerComponent
import com.calletro.genericapp.utils.isChildOf
import com.calletro.reactnative.presenter.ReactNativePresenter

/**
 * Tells whether the pager child that contains [view] is the page shown for [position],
 * taking the adapter's default index into account.
 */
fun ViewPager.horizontallyInPage(view: View, position: Int): Boolean {
    val vLocation = IntArray(2)
    getLocationOnScreen(vLocation)
    var childHorizontallyInPage = false
    if (childCount > 0) {
        for (i in 0 until childCount) {
            val viewChild = getChildAt(i)
            // Adapters other than TabSwipePagerAdapter count as default index 0. With index 1,
            // width 1080 and position 3, the matching child must sit at x 2160.
            val index = (adapter as? TabSwipePagerAdapter)?.defaultIndex ?: 0
            // Only the first child that contains the view decides the result. If no child contains
            // it, the result stays false.
            if (view.isChildOf(viewChild)) {
                childHorizontallyInPage = viewChild.x.toInt() == (position - index) * width
                break
            }
        }
    }
    return childHorizontallyInPage
}

fun ViewPager.presentSinglePageListener(view: View, presenter: ReactNativePresenter) = object : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        if (!horizontallyInPage(view, position)) {
            // Selecting any page other than the one holding the view cancels the presenter's show.
            presenter.cancelShow()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // A zero pixel offset means the pager rests exactly on a page, so nothing is triggered in
        // the middle of a swipe.
        if (positionOffsetPixels == 0) {
            if (horizontallyInPage(view, position)) {
                presenter.show()
            }
        }
    }
}

fun ViewPager.presentSinglePageListenerWithoutCancel(view: View, presenter: ReactNativePresenter) = object : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        horizontallyInPage(view, position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionOffsetPixels == 0) {
            if (horizontallyInPage(view, position)) {
                presenter.show()
            }
        }
    }
}

fun ViewPager.presentSinglePageListener(view: View, banner: BannerComponent) = object : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionOffsetPixels == 0) {
            if (horizontallyInPage(view, position)) {
                banner.loadAd()
            }
        }
    }
}
