/*
 * Adapts the plugin manager's login contract to this plugin. Configuration params fill a
 * ConfigProviderImpl shared in the companion, and the auth and billing services from
 * LoginServiceFactory handle startup checks and logout. The factory is built once from appContext,
 * so executeOnStartup must set that context before any service is first used. Login wires the
 * callback to the CLOSED event and opens FunkeLoginActivity with values read from the config.
 * Logout clears auth and then broadcasts a LOGOUT event.
 */
package com.calletro.plugin.login.funke

import android.content.Context
import com.calletro.atom.model.APAtomEntry
import com.calletro.plugin.login.funke.data.config.ConfigProviderImpl
import com.calletro.plugin.login.funke.service.AuthService
import com.calletro.plugin.login.funke.service.BillingService
import com.calletro.plugin.login.funke.service.LoginServiceFactory
import com.calletro.plugin_manager.hook.HookListener
import com.calletro.plugin_manager.login.LoginContract
import com.calletro.plugin_manager.login.LoginManager
import com.calletro.plugin_manager.playersmanager.Playable
import com.calletro.util.StringUtil
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * LoginContract implementation.
 */
class FunkeLoginContract : LoginContract {

    companion object {
        /**
         * Holds the application context rather than the caller's, so the companion can keep it; it
         * is reset on each startup.
         */
        var appContext: Context? = null

        /**
         * Used as the additionalParams for logouts started by a plugin scheme.
         */
        val defaultParams = mutableMapOf<Any, Any>()
        val configProvider: ConfigProviderImpl by lazy {
            ConfigProviderImpl()
        }
        val serviceFactory: LoginServiceFactory by lazy {
            // Built on first access; appContext!! throws if startup has not yet set the context.
            LoginServiceFactory(appContext!!, configProvider)
        }
    }

    init {
        // Plants a debug tree only when none exists, so several contract instances do not log
        // every line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
    }

    /**
     * Lazy so the factory is first read only when a service call needs it.
     */
    private val authService: AuthService by lazy {
        serviceFactory.authService
    }
    private val billingService: BillingService by lazy {
        serviceFactory.billingService
    }

    override fun handlePluginScheme(context: Context, data: MutableMap<String, String>?): Boolean {
        // Only type "login" with action "logout" is handled and returns true; a null map or any
        // other pair returns false.
        if (data != null && "login" == data["type"] && "logout" == data["action"]) {
            logout(context, defaultParams, null)
            return true
        }
        return false
    }

    override fun setPluginConfigurationParams(params: MutableMap<Any, Any>) {
        Timber.d("Plugin params: $params")
        // These plain casts need host_url, application, terms_url, privacy_url and coupon_code
        // present as strings, because a missing key makes the cast throw.
        configProvider.hostUrl = params["host_url"] as String
        configProvider.application = params["application"] as String
        configProvider.iap = StringUtil.booleanValue(params["IAP_support"] as String?)

        configProvider.termsUrl = params["terms_url"] as String
        configProvider.privacyUrl = params["privacy_url"] as String

        configProvider.couponCode = params["coupon_code"] as String
        configProvider.onetimeSubscription = StringUtil.booleanValue(params["onetime_subscription"] as String?)

        (params["onetime_products"] as? String)?.let {
            // Spaces are stripped before splitting, so "a, b ,c" becomes [a, b, c]; an empty
            // string yields one empty entry.
            configProvider.inappProducts = it.replace(" ", "").trim().split(",")
        }
        params["subscription_products"]?.let {
            configProvider.subsProducts = (it as String).replace(" ", "").trim().split(",")
        }

        configProvider.forgottenPassword = StringUtil.booleanValue(params["forgotten_password"] as String?)
        (params["forgotten_password_url"] as? String)?.let {
            configProvider.forgottenPasswordUrl = it
        }

    }

    override fun executeOnStartup(context: Context, listener: HookListener) {
        Timber.d("executeOnStartup")
        appContext = context.applicationContext

        // An authorized user is refreshed first, and the premium check runs only after that. Work
        // runs on the io scheduler, and the hook is finished on the main thread whether the chain
        // completes or errors.
        authService.isAuthorized()
                .flatMapCompletable {
                    when {
                        it -> authService.refreshAuth()
                        else -> Completable.complete()
                    }
                }
                .andThen(Completable.fromCallable {
                    when {
                        !authService.hasPremium() -> billingService.checkPurchases()
                        else -> Completable.complete()
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("Startup checks are successfully finished")
                    listener.onHookFinished()
                }, {
                    Timber.w(it, "Startup checks are finished with error")
                    listener.onHookFinished()
                })
    }

    override fun executeOnApplicationReady(context: Context?, listener: HookListener) {
        listener.onHookFinished()
    }

    /**
     * Triggers login of plugin when LoginContract.Callback is provided.
     */
    override fun login(context: Context, additionalParams: Map<*, *>?, callback: LoginContract.Callback) {
        // The receiver is registered before the screen opens, so the callback is already listening
        // for CLOSED when the activity sends it.
        LoginManager.registerToEvent(context,
                LoginManager.RequestType.CLOSED,
                LoginManager.LoginContractBroadcasterReceiver(callback))
        launchActivity(context)
    }

    /**
     * Triggers login of plugin when LoginContract.Callback and Playable is provided: the same login
     * screen (the user-account row passes no playable).
     */
    override fun login(context: Context?,
                       playable: Playable?,
                       additionalParams: Map<*, *>?,
                       callback: LoginContract.Callback?) {
        if (context != null) {
            // A null context does nothing; a null callback is replaced by a no-op, because the
            // other overload needs a non-null one.
            login(context, additionalParams, callback ?: LoginContract.Callback { })
        }
    }

    override fun logout(context: Context?, additionalParams: Map<*, *>?, callback: LoginContract.Callback?) {
        // The callback and the LOGOUT broadcast run only once clearing completes, and they are
        // delivered on the main thread.
        authService.clear()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback?.onResult(true)
                    // Also a logout event for the app's listeners (AppRefreshReceiver reloads the screens).
                    context?.let { LoginManager.notifyEvent(it, LoginManager.RequestType.LOGOUT, true) }
                }
    }

    /**
     * This contract keeps no token: it returns an empty one, treats it as always valid and ignores
     * setToken.
     */
    override fun getToken(): String {
        return ""
    }

    override fun setToken(token: String?) {
        // nothing to do
    }

    override fun isTokenValid(): Boolean {
        return true
    }

    /**
     * An item is locked when it is an APAtomEntry that is not free.
     */
    override fun isItemLocked(model: Any?): Boolean {
        // Models that are not an APAtomEntry, including null, are never locked.
        return model is APAtomEntry && !model.isFree
    }

}

/**
 * Reads the shared config when the screen launches, so the values set by
 * setPluginConfigurationParams reach the activity.
 */
internal fun FunkeLoginContract.launchActivity(context: Context) {
    val params = FunkeLoginActivity.Companion.Params(
            FunkeLoginContract.configProvider.application,
            FunkeLoginContract.configProvider.iap,
            FunkeLoginContract.configProvider.termsUrl,
            FunkeLoginContract.configProvider.privacyUrl,
            FunkeLoginContract.configProvider.forgottenPassword,
            FunkeLoginContract.configProvider.forgottenPasswordUrl
    )
    FunkeLoginActivity.launch(context,params)
}
