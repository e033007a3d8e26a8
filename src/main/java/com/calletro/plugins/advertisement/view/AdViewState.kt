/*
 * Enumerates the lifecycle states an ad reports through AdView.stateChanged.
 */
package com.calletro.plugins.advertisement.view

enum class AdViewState {
    Uninitialized,
    Loading,
    Failed,
    Loaded,
    Impressed,
    Clicked,
    Closed
}
