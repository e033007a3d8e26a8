/*
 * Tracks screen refresh requests. triggerRefreshEvent sets a per-screen force_reload flag in
 * session storage, then publishes a timestamped request as LiveData. Screens pass their own load
 * time to shouldReloadScreen and clear their flag with removeReloadRequest. A blank screen id
 * stands for every screen already recorded in the force_reload namespace, and the login and logout
 * callbacks trigger refreshes with that blank id.
 */
package com.calletro.receivers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calletro.plugin_manager.login.LoginManager
import com.calletro.session.SessionStorage
import com.calletro.session.SessionStorageUtil
import org.json.JSONObject
import java.util.Date

object AppRefreshReceiver {
    const val FORCE_RELOAD_KEY = "force_reload"

    private val refreshRequest = MutableLiveData<RefreshRequest?>()

    fun init() {
        refreshRequest.value = null
    }

    @JvmOverloads
    fun triggerRefreshEvent(screenId: String = "") {
        // The flag is written before the LiveData value changes, so observers reacting to the new
        // request already see it. Assigning value has to happen on the main thread.
        addReloadRequest(screenId)

        refreshRequest.value = RefreshRequest(
            screenId = screenId,
            refreshTimestamp = Date().time
        )
    }

    /**
     * Returns true only when both arguments and a published request exist, the request is at least
     * as new as timestamp, and either the request id was blank or this screen's flag reads "true".
     * Example: a request at 2000 and a screen loaded at 1500 with its flag set gives true; a
     * screen loaded at 2500 gives false.
     */
    fun shouldReloadScreen(screenId: String?, timestamp: Long?): Boolean {
        var requiresRefresh=false

        if (screenId != null && timestamp != null) {
            if (getRefreshLiveData().value != null) {
                requiresRefresh = (getRefreshLiveData().value!!.refreshTimestamp >= timestamp)

                 if(shouldReloadAll(getRefreshLiveData().value!!.screenId)
                     || SessionStorageUtil.get(screenId,FORCE_RELOAD_KEY)?.toBoolean() ?: false) {

                 } else {
                     requiresRefresh=false
                 }
            }
        }
        return requiresRefresh
    }

    private fun shouldReloadAll(screenId:String?): Boolean {
        return screenId.isNullOrBlank()
    }
    private fun shouldReloadById(screenId:String): Boolean {
        return SessionStorageUtil.get(screenId,FORCE_RELOAD_KEY)?.toBoolean() ?: false
    }


    fun getRefreshLiveData(): LiveData<RefreshRequest?> {
        return refreshRequest
    }

    fun registerToLoginEvent(context: Context) {
        LoginManager.registerToEvent(
            context,
            LoginManager.RequestType.LOGIN,
            LoginManager.LoginContractBroadcasterReceiver(LoginRefreshCallback(context))
        )
    }

    fun registerToLogoutEvent(context: Context) {
        LoginManager.registerToEvent(
            context,
            LoginManager.RequestType.LOGOUT,
            LoginManager.LoginContractBroadcasterReceiver(LogoutRefreshCallback(context))
        )
    }

    /**
     * A null id does nothing. A blank id is cleared only when its own flag reads "true". A
     * non-blank id is always set to "false".
     */
    fun removeReloadRequest(screenId: String? = "") {
        if (screenId == null) return
        if(shouldReloadAll(screenId) ) {
            if(!shouldReloadById(screenId!!)) {
                return
            }
        }
        SessionStorageUtil.set(
            key = screenId!!,
            value = false.toString(),
            identifier = FORCE_RELOAD_KEY
        )
    }

    private fun addReloadRequest(screenId: String = "") {
        setReloadRequest(screenId,true)
    }

    /**
     * shouldReload is used only for non-blank ids. A blank id sets every known screen to "true",
     * and a null id does nothing.
     */
    fun setReloadRequest(screenId: String? = "",shouldReload:Boolean) {
        if (screenId != null) {
            if(screenId.isBlank()) {
                addAllScreens()
            } else {
                SessionStorageUtil.set(
                    key = screenId,
                    value = shouldReload.toString(),
                    identifier = FORCE_RELOAD_KEY
                )
            }
        }
    }

    // A blank screen id marks every screen stored under the force-reload namespace.
    private fun addAllScreens() {
        // getAll returns an empty string when the namespace does not exist yet, and the check
        // below keeps that string away from the JSON parser.
        val screens=SessionStorage.getAll(FORCE_RELOAD_KEY)
        if(screens.isNotEmpty()) {
            val keys=JSONObject(screens).keys()
            for (key in keys) {
                SessionStorageUtil.set(key,"true", FORCE_RELOAD_KEY)
            }
        }
    }

    class RefreshRequest(
        val screenId: String = "",
        val refreshTimestamp: Long = Date().time
    )
}
