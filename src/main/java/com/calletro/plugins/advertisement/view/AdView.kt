/*
 * Callbacks a presenter reports to: loaded view, state changes and load failures, each naming the
 * sending presenter.
 */
package com.calletro.plugins.advertisement.view

import android.view.View

import com.calletro.plugins.advertisement.presenter.AdViewPresenter

interface AdView {
    fun adLoaded(sender: AdViewPresenter, view: View)
    fun stateChanged(sender: AdViewPresenter, adViewState: AdViewState)
    fun adLoadFailed(sender: AdViewPresenter, exc: Exception)
}
