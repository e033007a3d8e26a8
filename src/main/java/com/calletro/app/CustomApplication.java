/*
 * Application entry point. It wires up global context, tracks first launches, applies locales and
 * exposes foreground/background state. onCreate stores the context, installs an activity check
 * that warns when an activity starts before onStaticsReady(), and observes the process lifecycle
 * to feed a LiveData of background state. It then runs onCreateBehaviour and initializes the
 * dependency injection components. onCreateBehaviour compares the stored version code with the
 * installed one, loads app properties, applies a configured locale and starts the player and push
 * managers. The static locale helpers change the shared Resources configuration and optionally
 * store the locale in AppData, and onConfigurationChanged re-applies that stored locale.
 */
package com.calletro.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.audience.AudienceHelper;
import com.calletro.di.component.AnalyticsStorageComponent;
import com.calletro.di.component.ApplicationComponent;
import com.calletro.di.component.ComponentProvider;
import com.calletro.model.APEndUserProfile;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.util.APDebugUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.BroadcastersUtil;
import com.calletro.util.ErrorMonitoringUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.ReloadManager;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

import java.util.Locale;

public class CustomApplication extends Application implements LifecycleObserver, ReactApplication {

    /**
     * Locale.getLanguage() can report Hebrew as the legacy code "iw". getApplicationLocaleString()
     * maps it to "he".
     */
    private static final String HEBREW_CODE_IW = "iw";
    private static final String HEBERW_CODE_HE = "he";

    private static Thread.UncaughtExceptionHandler androidDefaultUEH;

    /**
     * Set in onCreateBehaviour or setContext(). Nearly every static helper here dereferences it,
     * so they need it to be set before they run.
     */
    protected static Context mContext;
    private static CustomApplication application;

    private static boolean isFirstLaunchOfCurrentVersion;
    private static boolean isFirstLaunchOfTheApp;
    /**
     * Stays false until some activity calls onStaticsReady(). The checker installed in onCreate
     * only reads it.
     */
    private static boolean isStaticsReady;

    /**
     * true means the process is in the background, false means it is in the foreground. It has no
     * value until the first ON_START or ON_STOP event.
     */
    private MutableLiveData<Boolean> appStateLiveData = new MutableLiveData<>();

    private static BroadcastReceiver pushReceiver;

    public ReactNativeHost reactNativeHost;

    @Override
    public void onCreate() {
        // Sets AppContext before super.onCreate(), so that context is already available to
        // anything that runs during the framework's onCreate.
        AppContext.set(this);
        super.onCreate();
        application = this;

        // Registered before any activity is created, so the check covers the very first activity.
        installStaticsChecker();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Runs after the lifecycle observer is added, and before error monitoring plugins are set
        // up.
        primaryApplicationSetup(this);
        ErrorMonitoringUtil.initPlugins(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install can throw a RuntimeException when running under Robolectric. The
        // exception is swallowed only when the Robolectric class is on the classpath; otherwise it
        // is rethrown.
        try {
            androidx.multidex.MultiDex.install(this);
        } catch (RuntimeException ex) {
            boolean isRobolectric = false;
            try {
                if (Class.forName("org.robolectric.Robolectric") != null) {
                    isRobolectric = true;
                }
            } catch (ClassNotFoundException cfne) {
            }

            if (!isRobolectric) {
                throw ex;
            }
        }
    }

    protected void primaryApplicationSetup(Application application) {
        CustomApplication.onCreateBehaviour(application);
        initializeInjectors();
    }

    public void initializeInjectors() {
        ComponentProvider.getInstance();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        // false marks the app as in the foreground, the reverse of onEnterBackground().
        appStateLiveData.setValue(false);

        // Reporting is best-effort: any exception is logged at debug level and does not interrupt
        // the foreground transition.
        try {
            new AudienceHelper().reportAppPresented(getAppContext());
        } catch (Exception e) {
            Log.d("CustomApplication", "Could not report app presented event: " + e.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        appStateLiveData.setValue(true);
    }

    public LiveData<Boolean> getAppStateObserver() {
        return appStateLiveData;
    }

    public AnalyticsStorageComponent getAnalyticsStorageComponent() {
        return ComponentProvider.getInstance().getAnalyticsStorageComponent();
    }

    public ApplicationComponent getApplicationComponent() {
        return ComponentProvider.getInstance().getApplicationComponent();
    }

    public static void setContext(Context context) {
        mContext = context;
        AppContext.set(mContext);
    }

    public static void onCreateBehaviour(Application application) {
        // Must come before getAppVersionCode(), which reads the package manager through
        // getAppContext().
        mContext = application.getApplicationContext();

        isFirstLaunchOfTheApp = false;
        int currentVersionCode;

        // A missing preference yields -1, which marks the very first launch of the app on this
        // install.
        int lastVersionCode = PreferenceUtil.getInstance().getIntPref("appVersionCode", -1);
        if (lastVersionCode < 0) {
            isFirstLaunchOfTheApp = true;
        }

        isFirstLaunchOfCurrentVersion = false;
        currentVersionCode = CustomApplication.getAppVersionCode();
        // Flags the first launch of a version and stores its code. Example: stored -1, installed
        // 42 gives both flags true and stores 42. The next start reads 42 against 42, so both
        // flags are false. A failed lookup returns -1 and skips the version step.
        if (currentVersionCode >= 0) {
            if (currentVersionCode > lastVersionCode) {
                isFirstLaunchOfCurrentVersion = true;
                PreferenceUtil.getInstance().setIntPref("appVersionCode", currentVersionCode);
            }
        }

        // Properties are loaded before the locale block below, which reads the "locale" property.
        AppData.loadProperties(application);

        APDebugUtil.OnApplicationLoaded(mContext);

        //Fetch Url scheme prefix from strings.xml
        try {
            AppData.setProperty("url_scheme_prefix",
                    application.getResources().
                            getString(OSUtil.getStringResourceIdentifier("scheme_url_prefix")));
        } catch (Exception e) {
            Log.e(CustomApplication.class.getSimpleName(), "add scheme_url_prefix to strings.xml");
        }

        // A configured default locale is applied only if AppData does not already hold one, so a
        // locale chosen earlier takes precedence.
        if (AppData.getLocale() == null) {
            String localeStr = AppData.getProperty("locale");
            if (!StringUtil.isEmpty(localeStr)) {
                CustomApplication.setApplicationLocale(localeStr, null);
            }
        }

        PlayersManager.init(PluginManager.getInstance());

        PushManager.initPushProviders(getAppContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigurationChangedBehaviour(this, newConfig);
    }

    /**
     * Re-applies the locale stored in AppData after a system configuration change, which would
     * otherwise reset the resources to the device language. It does nothing when AppData has no
     * locale.
     */
    public static void onConfigurationChangedBehaviour(Application application, Configuration newConfig) {
        if (AppData.getLocale() != null) {
            Locale locale = AppData.getLocale();
            Configuration config = application.getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            Locale.setDefault(locale);
            application.getBaseContext().getResources().updateConfiguration(config,
                    application.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * @deprecated Use {@link AppData#getUserProfile()} instead
     */
    @Deprecated public static APEndUserProfile getUserProfile() {
        return AppData.getUserProfile();
    }

    /**
     * @deprecated Use {@link AppData#setUserProfile(APEndUserProfile)} instead
     */
    @Deprecated
    public static void setUserProfile(APEndUserProfile userProfile) {
        AppData.setUserProfile(userProfile);
    }

    /**
     * A country is used only when countryLocaleStr is non-empty. For example ("en", null) gives
     * plain "en", and ("en", "US") gives en_US.
     */
    public static void setApplicationLocale(String localeStr, String countryLocaleStr) {
        Locale locale;

        if (!StringUtil.isEmpty(countryLocaleStr)) {
            locale = new Locale(localeStr, countryLocaleStr);
        } else {
            locale = new Locale(localeStr);
        }
        setApplicationLocale(locale);
    }

    public static void setApplicationLocale(Locale locale) {
        setApplicationLocale(locale, false);
    }

    /**
     * The boolean passed here becomes the persistence argument of the three-argument overload.
     */
    public static void setApplicationLocale(Locale locale, boolean personalization) {
        setApplicationLocale(locale, personalization, false);
    }

    /**
     * When persistence is true the locale is applied to resources without being stored in AppData.
     * changeLocale is passed to AppData only when storing.
     */
    public static void setApplicationLocale(Locale locale, boolean persistence, boolean changeLocale) {

        if (!persistence) {
            AppData.setLocale(locale, changeLocale);
        }
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, null);
    }

    public static Locale getApplicationLocale() {

        // Reads the locale currently applied to the app's resources, which can differ from the
        // device locale. It falls back to the system locale only when that value is null.
        Locale applicationLocale =  mContext.getResources().getConfiguration().locale;
        if(applicationLocale == null){
            applicationLocale = getDefaultDeviceLocale();
        }

        return applicationLocale;

    }

    public static String getApplicationLocaleString() {

        String applicationLocale = null;

        Locale locale = getApplicationLocale();
        if (locale != null) {
            applicationLocale = locale.getLanguage();
            if (applicationLocale.equals(HEBREW_CODE_IW)) {
                applicationLocale = HEBERW_CODE_HE;
            }
        }

        return applicationLocale;

    }

    public static Locale getDefaultDeviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Any Throwable is logged and swallowed. One example is the IllegalArgumentException that
     * Android throws when the receiver was never registered. A null receiver does nothing.
     */
    public static void unregisterFromInAppReceiver(Context context, BroadcastReceiver receiver) {
        try {
            if (receiver != null) {
                APLogger.debug("Receiver", "unregistered from receiver: " + receiver);
                context.unregisterReceiver(receiver);
            }
        } catch (Throwable throwable) {
            APLogger.error("unregisterFromInAppReceiver", throwable.toString());
        }

    }

    public static boolean isFirstLaunchOfCurrentVersion() {
        return isFirstLaunchOfCurrentVersion;
    }

    public static boolean isFirstLaunchOfTheApp() {
        return isFirstLaunchOfTheApp;
    }

    public static boolean isStaticsReady() {
        return isStaticsReady;
    }

    /**
     * Should be called when static data structures({@link ErrorMonitoringUtil} or {@link AppData})
     * is available
     */
    public static void onStaticsReady() {
        CustomApplication.isStaticsReady = true;
    }

    private void installStaticsChecker() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // No warning is logged once the statics are ready, or when the activity is
                // AppIntroActivity or a subclass of it.
                if (CustomApplication.isStaticsReady()) {
                    return;
                }
                if (AppIntroActivity.class.isAssignableFrom(activity.getClass())) {
                    // the intro activity is the one that initializes the statics
                    return;
                }
                APLogger.error("CustomApplication", "Launching internal activity without proper"
                        + " statics initialization (IntoActivity was not called). This can lead"
                        + " to errors");
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });

    }

    public static int getAppVersionCode() {
        // Returns -1 if the package info lookup fails. onCreateBehaviour treats -1 as unknown and
        // skips version tracking.
        int currentVersionCode = -1;
        PackageManager pm = getAppContext().getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(getAppContext().getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (Exception e) {
        }
        return currentVersionCode;
    }

    public static void changeAppLanguage(String localeString) {
        Locale locale = BroadcastersUtil.getLocaleFromString(localeString);
        changeAppLanguage(locale);

    }

    public static void changeAppLanguage(Locale locale) {
        Locale currentLocale = AppData.getLocale();
        // Acts only on a non-null locale that differs from the one stored in AppData. It then
        // stores the locale with changeLocale set to true and asks ReloadManager to reload the
        // localization.
        if (locale != null && !BroadcastersUtil.localLangAndCountyAreEqual(currentLocale, locale)) {
            setApplicationLocale(locale, false, true);
            ReloadManager.getInstance().reloadLocalization(mContext);
        }

    }

    public static void reload() {
        ReloadManager.getInstance().reload(mContext);
    }

    public static Application getApplication() {
        return application;
    }

    public Intent getRootActivityIntent() {
        return null;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Returns null unless the single-bundle React Native mode is on. In that mode it returns
        // whatever has been assigned to reactNativeHost.
        if (!APUIUtils.isSingleBundleReactNative()) {
            return null;
        } else {
            return reactNativeHost;
        }
    }
}
