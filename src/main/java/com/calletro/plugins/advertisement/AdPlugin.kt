/*
 * Declares a plugin that builds an AdViewPresenter for a given AdView in an Android Context.
 */
package com.calletro.plugins.advertisement

import android.content.Context

import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugins.advertisement.presenter.AdViewPresenter
import com.calletro.plugins.advertisement.view.AdView

interface AdPlugin: GenericPluginI {
    fun createAd(context: Context, component: AdView): AdViewPresenter
}
