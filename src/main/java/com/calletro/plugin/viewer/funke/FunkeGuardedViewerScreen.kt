/*
 * Presents a guarded content screen that enforces premium access before showing an entry. present
 * drops repeated taps with a timestamp stored at file level, so all instances share it. Accepted
 * calls require an APAtomEntry. Free entries pass straight through. Other entries are checked
 * against the premium content service on an IO thread, and the result is handled on the main
 * thread. Without access, the login plugin is launched and its result decides the outcome. When
 * access is granted, display is handed to the plugin registered as "FunkeExtendedWebView". This
 * screen produces no fragments itself.
 */
package com.calletro.plugin.viewer.funke

import android.content.Context
import android.os.SystemClock

import androidx.fragment.app.Fragment

import com.calletro.atom.model.APAtomEntry
import com.calletro.plugin.viewer.funke.service.PremiumContentService
import com.calletro.plugin.viewer.funke.service.ServiceFactoryImpl
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.login.LoginContract
import com.calletro.plugin_manager.login.LoginManager
import com.calletro.plugin_manager.screen.PluginScreen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import java.io.Serializable
import java.util.HashMap

/**
 * Minimum gap in milliseconds between accepted present calls, measured with
 * SystemClock.elapsedRealtime.
 */
private const val BUTTON_DEBOUNCE_TIME_MS = 1000

/**
 * Declared at top level, so every screen instance shares the debounce state. Starting at zero lets
 * the first call through once elapsedRealtime is at least 1000.
 */
private var lastClickTimestamp = 0L

class FunkeGuardedViewerScreen : PluginScreen {

    /**
     * A debug tree is planted only when none exists, so creating several screens does not add
     * duplicate log trees.
     */
    init {
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    companion object {
        /**
         * A single ServiceFactoryImpl is shared by all screen instances and created on first use.
         */
        val serviceFactory: ServiceFactoryImpl by lazy {
            ServiceFactoryImpl()
        }
    }

    private val contentService: PremiumContentService
            by lazy { serviceFactory.premiumContentService }

    /**
     * Returns the constant 1 whatever screenMap contains.
     */
    override fun getPresentationStyle(screenMap: HashMap<String, Any>) =
        1

    override fun present(
        context: Context,
        screenMap: HashMap<String, Any>?,
        dataSource: Serializable?,
        isActivity: Boolean
    ) {
        // elapsedRealtime keeps increasing and ignores wall-clock changes. For example, taps at
        // 5000 and 5600 give a gap of 600, so the second is dropped; a tap at 6100 gives a gap of
        // 1100 and is presented.
        val elapsedRealtime = SystemClock.elapsedRealtime()

        // Ignore repeated taps that arrive within the debounce window
        if (elapsedRealtime - lastClickTimestamp >= BUTTON_DEBOUNCE_TIME_MS) {
            presentDebounced(
                context,
                screenMap,
                dataSource,
                isActivity
            )

            // The timestamp is set only after presentDebounced returns. If that call throws for an
            // unsupported data source, the stamp stays unchanged and the next tap is not
            // debounced.
            lastClickTimestamp = elapsedRealtime
        }
    }

    private fun presentDebounced(
        context: Context,
        screenMap: HashMap<String, Any>?,
        dataSource: Serializable?,
        isActivity: Boolean
    ) {
        Timber.d("Presenting protected Funke screen")

        if (dataSource !is APAtomEntry) {
            throw IllegalArgumentException("DataSource is not supported $dataSource")
        }

        // The callback may run later on the main thread when a premium check is needed. A false
        // result shows nothing.
        checkAccess(context, dataSource.isFree) { access ->
            if (access) {
                (PluginManager.getInstance().getInitiatedPlugin("FunkeExtendedWebView")?.instance
                        as PluginScreen).present(context, screenMap, dataSource, isActivity)
            }
        }
    }

    override fun generateFragment(
        screenMap: HashMap<String, Any>?,
        dataSource: Serializable?
    ): Fragment? {
        // This screen works only through present and supplies no fragment.
        return null
    }

    override fun generateTVFragment(screenMap: HashMap<String, Any>?, dataSource: Serializable?): android.app.Fragment? {
        return null
    }

    // Free content passes directly; otherwise premium access is checked and a login is offered if missing
    private fun checkAccess(
        context: Context,
        isFreeToView: Boolean,
        callback: (access: Boolean) -> Unit
    ) {
        Timber.d("Checking access, isFreeToView=$isFreeToView")
        if (isFreeToView) {
            callback(true)
        } else {
            // Runs only for non-free entries. The query runs on the IO scheduler, and the result
            // is delivered on the main thread, where the login UI may be started.
            contentService.getHasPremiumAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it: Boolean ->
                    Timber.d("Premium access result == $it")
                    if (it) {
                        callback(true)
                    } else {
                        // If the login reports true, access is granted straight away, without
                        // querying premium access again.
                        LoginManager.getLoginPlugin().login(
                            context,
                            linkedMapOf<Any, Any>(),
                            object : LoginContract.Callback {
                                override fun onResult(result: Boolean) {
                                    Timber.d("Login finished with result: $result")
                                    callback(result)
                                }
                            })
                    }
                }
        }
    }
}
