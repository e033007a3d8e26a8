/*
 * Keeps an in-memory string store keyed by namespace and key, all nested under one "zapp" entry,
 * with DEFAULT_NAMESPACE created up front. init fills the default namespace with app, device and
 * locale values, and adds the advertising id later when its async lookup completes. set, get,
 * remove and getAll read or change the store directly. Observers registered through
 * registerChanges are told when init finishes, when the advertising id arrives, or when
 * notifyChange is called; set and remove do not notify them.
 */
package com.calletro.session

import android.content.Context
import android.os.Build
import com.calletro.app.CustomApplication
import com.calletro.identityservice.UUIDUtil
import com.calletro.util.APDebugUtil
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.asynctask.AsyncTaskListener
import com.calletro.util.serialization.SerializationUtils
import java.util.Observable
import java.util.Observer

object SessionStorage {
    const val DEFAULT_NAMESPACE = "calletro.v2"

    const val BUNDLE_ID = "bundleIdentifier"
    const val OS_TYPE = "os_type"
    const val MODEL = "device_model"
    const val VENDOR = "device_make"
    const val PLATFORM = "platform"
    const val VERSION = "ver"
    const val ACCOUNT_ID = "accountId"
    const val CALLETRO2 = "calletro2"
    const val LOCALE = "locale"
    const val LANGUAGE = "language"
    const val COUNTRY = "country"
    const val DEVICE_WIDTH = "deviceWidth"
    const val DEVICE_HEIGHT = "deviceHeight"
    const val DEVICE_TYPE = "deviceType"
    const val FAMILY_ID = "app_family_id"
    const val VERSION_NAME = "version_name"
    const val STORE = "store"
    const val APP_NAME = "app_name"
    const val APPLICATION_ENVIRONMENT = "application_environment"
    const val IS_RTL = "is_rtl"
    const val BUILD_VERSION = "build_version"
    const val BUCKET_ID = "bucket_id"
    const val VERSION_ID = "version_id"
    const val SDK_VERSION = "sdk_version"
    const val ZAPP_ACCOUNT_ID = "zapp_account_id"
    const val ACCOUNTS_ACCOUNT_ID = "accountsAccountId"
    const val LANGUAGE_CODE = "languageCode"
    const val LANGUAGE_LOCALE = "languageLocale"
    const val RIVERS_CONFIGURATION_ID = "rivers_configuration_id"
    const val API_SECRET_KEY = "apiSecretKey"
    const val ADVERTISING_ID = "advertisingIdentifier"
    const val UUID = "uuid"
    const val PLUGIN_CONFIGURATION_URL = "plugin_configuration_url"
    const val REMOTE_CONFIGURATION_URL = "remote_configuration_url"
    const val RIVERS_URL = "rivers_url"
    const val STYLES_URL = "styles_url"
    const val REACT_NATIVE_PACKAGER_ROOT = "react_native_packager_root"

    private const val TAG = "SessionStorage"

    /**
     * The shape is "zapp" -> namespace -> key -> value. Only the "zapp" branch is read or written
     * by the methods here, but getAll with a blank namespace serializes the whole map, outer level
     * included.
     */
    private val session: MutableMap<String, MutableMap<String, MutableMap<String, String?>>> = mutableMapOf("zapp" to mutableMapOf(DEFAULT_NAMESPACE to mutableMapOf()))


    private val changeEvent: Observable = MutableObservable()

    fun init(context: Context) {
        session["zapp"]?.get(DEFAULT_NAMESPACE)?.let { map ->
            val appContext = AppContext.get()
            val locale = CustomApplication.getDefaultDeviceLocale()

            map[ACCOUNT_ID] = AppData.getProperty(ACCOUNT_ID)
            map[BUNDLE_ID] = OSUtil.getBundleId()
            map[OS_TYPE] = "android"
            map[PLATFORM] = OSUtil.getPlatform()
            map[VERSION] = OSUtil.getZappAppVersion()
            // Nested values are stored as Map.toString() text, such as {language=en, country=US},
            // not as JSON.
            map[CALLETRO2] = mapOf(
                "broadcasterId" to AppData.getProperty("broadcasterId"),
                "apiPrivateKey" to AppData.getProperty("apiPrivateKey")
            ).toString()
            map[LOCALE] = mapOf(
                LANGUAGE to locale.language,
                COUNTRY to locale.country
            ).toString()
            map[DEVICE_TYPE] = if (OSUtil.isTablet()) "tablet" else "phone"
            map[DEVICE_WIDTH] = OSUtil.getScreenWidth(appContext).toString()
            map[DEVICE_HEIGHT] = OSUtil.getScreenHeight(appContext).toString()
            map[FAMILY_ID] = AppData.getProperty("appFamilyId")
            map[VERSION_NAME] = OSUtil.getZappAppVersion()
            map[STORE] = AppData.getApplicationStore().zappStore.toString()
            map[VENDOR] = Build.MANUFACTURER
            map[MODEL] = Build.MODEL
            // nonLocalizedLabel is null when the manifest label is a resource reference, and
            // APP_NAME is then null.
            map[APP_NAME] = context.applicationInfo.nonLocalizedLabel?.toString()
            map[APPLICATION_ENVIRONMENT] = APDebugUtil.getIsInDebugMode().toString()
            map[IS_RTL] = AppData.isRTL().toString()
            map[BUILD_VERSION] = OSUtil.getAppVersionCode(context).toString()
            map[BUCKET_ID] = AppData.getProperty("bucketId")
            map[VERSION_ID] = AppData.getProperty("zappVersionId")
            map[SDK_VERSION] = AppData.getProperty("ZappSdkVersion")
            map[ZAPP_ACCOUNT_ID] = AppData.getProperty(ACCOUNT_ID)
            map[ACCOUNTS_ACCOUNT_ID] = AppData.getProperty("crossDomainAccountsId")
            map[LANGUAGE_CODE] = locale.language
            map[LANGUAGE_LOCALE] = locale.toString()
            map[RIVERS_CONFIGURATION_ID] = AppData.getProperty("riversConfigurationId")
            map[API_SECRET_KEY] = AppData.getProperty("apiPrivateKey")

            // The lookup is asynchronous, so ADVERTISING_ID is absent right after init returns. A
            // non-null result is stored and observers are notified again; failures are ignored.
            OSUtil.getAdvertisingId(appContext, object : AsyncTaskListener<String> {
                override fun onTaskStart() {
                }

                override fun handleException(e: Exception) {
                }

                override fun onTaskComplete(result: String?) {
                    if (result != null) {
                        map[ADVERTISING_ID] = result
                        notifyChange()
                    }
                }
            })

            // On first run the UUID is generated here.
            map[UUID] = UUIDUtil.getUUID() ?: UUIDUtil.setUUID()
        }

        // Observers are notified once the synchronous values are in place, which can be before the
        // advertising id arrives.
        changeEvent.notifyObservers()
    }

    @JvmOverloads
    fun set(key: String, value: String?, namespace: String = DEFAULT_NAMESPACE) {
        // An unknown namespace is created on first write, so set always stores the value.
        // Observers are not notified.
        if (session["zapp"]?.get(namespace) == null) {
            session["zapp"]?.put(namespace, mutableMapOf())
        }

        session["zapp"]?.get(namespace)?.put(key, value)
    }


    @JvmOverloads
    fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? {
        // Returns null for a missing namespace or key, and also for a stored null.
        return session["zapp"]?.get(namespace)?.get(key)
    }

    @JvmOverloads
    fun getAll(namespace: String? = ""): String {
        // A blank or null namespace serializes the whole store. An unknown namespace returns an
        // empty string instead of JSON.
        return if (namespace.isNullOrBlank()) {
            SerializationUtils.toJson(session)
        } else {
            if (session["zapp"]?.get(namespace) != null) {
                SerializationUtils.toJson(session["zapp"]?.get(namespace))
            } else {
                ""
            }
        }

    }

    @JvmOverloads
    fun remove(key: String?, namespace: String? = DEFAULT_NAMESPACE) {
        if (key != null) {
            // A null key, a null namespace or an unknown namespace leaves the store unchanged.
            session["zapp"]?.get(namespace)?.remove(key)
        }
    }

    fun registerChanges(observer: Observer) {
        changeEvent.addObserver(observer)
    }

    fun unRegisterChanges(observer: Observer) {
        changeEvent.deleteObserver(observer)
    }

    fun notifyChange() {
        changeEvent.notifyObservers()
    }

    /**
     * java.util.Observable dispatches only after setChanged(), so this override sets the flag on
     * every call. Without it, notifyObservers() would reach no observer.
     */
    class MutableObservable : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }
}
