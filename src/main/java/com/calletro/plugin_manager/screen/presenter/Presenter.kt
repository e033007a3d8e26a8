/*
 * Stores a view given through inject; reading it before inject throws.
 */
package com.calletro.plugin_manager.screen.presenter

open class Presenter<T : Presenter.View> {
    interface View

    lateinit var view: T

    fun inject(view: T) {
        this.view = view
    }
}
