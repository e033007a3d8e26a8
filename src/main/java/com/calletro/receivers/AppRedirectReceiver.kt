/*
 * Holds the latest redirect request as observable LiveData: a screen id to open, or null to go
 * home.
 */
package com.calletro.receivers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object AppRedirectReceiver {

    private val redirectRequest = MutableLiveData<String?>()

    fun redirect(screenId: String?) {
        redirectRequest.value = screenId
    }

    fun redirectHome() {
        redirectRequest.value = null
    }

    fun getRedirectLiveData(): LiveData<String?> {
        return redirectRequest
    }
}
