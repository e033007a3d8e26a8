package com.calletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calletro.BuildConfig;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.model.APVoucherTemplate;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The app-wide data: the string properties (the bundled "modularapp.properties" plus values the
 * app sets while it runs), the loaded account, the locale and localization strings, the voucher
 * templates, the end-user profile and a few run-time flags.
 *
 * {@link #persistAppData(Context)} keeps the properties, localization strings, a locale the user
 * chose, the loaded account and whether the loading sequence completed; {@link
 * #loadProperties(Context)} brings them back on the next start. The account and the
 * loading-sequence flag are only brought back for the same app version.
 *
 * Properties read by the flag getters: "isRtl", "isUIBuilder", "isUiBuilderRootApiEnabled",
 * "isZappPipesEnabled", "isLegacyApp" ("true" or "false"), "crossDomainAccountsId" and
 * "screensWithoutStatusBar" (comma-separated lower-case activity names, or "all").
 */
public class AppData {

    private static final String TAG = AppData.class.getSimpleName();

    static final String PROPERTIES_ASSET = "modularapp.properties";
    static final String PREFERENCES_NAME = "calletro_app_data";
    private static final String PREF_PROPERTIES = "properties";
    private static final String PREF_LOCALIZATION = "localization_strings";
    private static final String PREF_LOCALE = "user_locale";
    private static final String PREF_ACCOUNT = "account";
    private static final String PREF_SEQUENCE_CACHED = "loading_sequence_cached";
    private static final String PREF_VERSION_CODE = "version_code";

    /**
     * The store the app is distributed through.
     */
    public enum ApplicationStore {
        android("android");

        private final String zappStore;

        ApplicationStore(String zappStore) {
            this.zappStore = zappStore;
        }

        /**
         * The store name used in Zapp API paths and metadata.
         */
        public String getZappStore() {
            return zappStore;
        }
    }

    private static final AppData instance = new AppData();

    private final Map<String, String> properties = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile Map<String, String> localizationStrings = Collections.emptyMap();
    private volatile APAccount account;
    private volatile Locale locale;
    private volatile boolean localeChosenByUser;
    private volatile List<APVoucherTemplate> voucherTemplates;
    private volatile APEndUserProfile userProfile;
    private volatile boolean accountLoadedSuccessfully;
    private volatile boolean appRunning;
    private volatile boolean playerRunning;
    private volatile boolean syncButtonActive;
    private volatile boolean takeoverEventInProcess;
    private volatile boolean loadingSequenceCached;

    private AppData() {
    }

    public static AppData getInstance() {
        return instance;
    }

    // region properties

    /**
     * Brings back the data kept by {@link #persistAppData(Context)}, then reads the bundled
     * properties asset, whose values win over kept ones. A missing asset is only logged.
     */
    public static void loadProperties(Context context) {
        restore(context);
        Properties bundled = new Properties();
        try (InputStream input = context.getAssets().open(PROPERTIES_ASSET)) {
            bundled.load(input);
            for (Enumeration<?> names = bundled.propertyNames(); names.hasMoreElements(); ) {
                String name = (String) names.nextElement();
                setProperty(name, bundled.getProperty(name));
            }
        } catch (IOException e) {
            Log.e(TAG, "Missing properties file " + PROPERTIES_ASSET);
        }
    }

    public static String getProperty(String key) {
        return key == null ? null : instance.properties.get(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    /**
     * A null value removes the property.
     */
    public static void setProperty(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            instance.properties.remove(key);
        } else {
            instance.properties.put(key, value);
        }
    }

    /**
     * True only when the property is "true" (any case).
     */
    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    public static void setBooleanProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * The names of all properties, as a copy.
     */
    public static List<String> getPropertyNames() {
        synchronized (instance.properties) {
            return new ArrayList<>(instance.properties.keySet());
        }
    }

    public static boolean isRTL() {
        return getBooleanProperty("isRtl");
    }

    public static boolean isUIBuilder() {
        return getBooleanProperty("isUIBuilder");
    }

    public static boolean isUiBuilderRootApiEnabled() {
        return getBooleanProperty("isUiBuilderRootApiEnabled");
    }

    public static boolean isZappPipesEnabled() {
        return getBooleanProperty("isZappPipesEnabled");
    }

    public static boolean isLegacyApp() {
        return getBooleanProperty("isLegacyApp");
    }

    public static String getCrossDomainAccountId() {
        return getProperty("crossDomainAccountsId");
    }

    /**
     * Never null; empty when the property is not set.
     */
    public static HashSet<String> getScreensWithoutStatusBar() {
        HashSet<String> screens = new HashSet<>();
        String value = getProperty("screensWithoutStatusBar");
        if (value != null) {
            for (String screen : value.split(",")) {
                String name = screen.trim().toLowerCase(Locale.ROOT);
                if (!name.isEmpty()) {
                    screens.add(name);
                }
            }
        }
        return screens;
    }

    public static ApplicationStore getApplicationStore() {
        return BuildConfig.STORE;
    }

    // endregion

    // region account

    public static APAccount getAPAccount() {
        return instance.account;
    }

    public void setAccount(APAccount account) {
        this.account = account;
    }

    public static void setAccountLoadedSuccessfully() {
        instance.accountLoadedSuccessfully = true;
    }

    public static boolean isAccountLoadedSuccessfully() {
        return instance.accountLoadedSuccessfully;
    }

    /**
     * Forgets the account and what was loaded with it, before an account is loaded again.
     */
    public static void clearAccountData() {
        instance.account = null;
        instance.accountLoadedSuccessfully = false;
        instance.voucherTemplates = null;
        instance.userProfile = null;
    }

    /**
     * An extension of the account, or null when there is no account or no such extension.
     */
    public static Object getAPExtension(String key) {
        APAccount account = instance.account;
        return account != null ? account.getExtension(key) : null;
    }

    /**
     * Loads the category named by the account extension "content_category_id" for the current
     * broadcaster. Without such an extension the listener completes at once with null.
     */
    public static void getContentCategory(AsyncTaskListener<APModel> listener) {
        Object categoryId = getAPExtension("content_category_id");
        APAccount account = instance.account;
        if (categoryId == null || account == null) {
            listener.onTaskComplete(null);
            return;
        }
        new APCategoryLoader(listener, categoryId.toString(), account.getId(), getProperty("broadcasterId")).loadBean();
    }

    /**
     * The account's broadcaster whose id is the "broadcasterId" property, else its first
     * broadcaster; null when the account has none.
     */
    public static APBroadcaster getBroadcaster() {
        APAccount account = instance.account;
        if (account == null) {
            return null;
        }
        List<APBroadcaster> broadcasters = account.getBroadcasters();
        if (broadcasters == null || broadcasters.isEmpty()) {
            return null;
        }
        String broadcasterId = getProperty("broadcasterId");
        if (broadcasterId != null) {
            for (APBroadcaster broadcaster : broadcasters) {
                if (broadcaster != null && broadcasterId.equals(broadcaster.getId())) {
                    return broadcaster;
                }
            }
        }
        return broadcasters.get(0);
    }

    public static APEndUserProfile getUserProfile() {
        return instance.userProfile;
    }

    public static void setUserProfile(APEndUserProfile userProfile) {
        instance.userProfile = userProfile;
    }

    // endregion

    // region voucher templates

    public static void setVoucherTemplates(List<APVoucherTemplate> voucherTemplates) {
        instance.voucherTemplates = voucherTemplates != null ? new ArrayList<>(voucherTemplates) : null;
    }

    /**
     * True once templates were stored here, or when the account was loaded with its templates.
     */
    public static boolean isVoucherTemplatesLoaded() {
        APAccount account = instance.account;
        return instance.voucherTemplates != null || (account != null && account.isVoucherTemplatesLoaded());
    }

    /**
     * The template with the id, from the stored templates and then the account's; null when
     * there is none.
     */
    public static APVoucherTemplate getVoucherTemplate(String id) {
        if (id == null) {
            return null;
        }
        List<APVoucherTemplate> stored = instance.voucherTemplates;
        APVoucherTemplate template = findTemplate(stored, id);
        if (template == null && instance.account != null && instance.account.isVoucherTemplatesLoaded()) {
            template = findTemplate(instance.account.getVoucherTemplates(), id);
        }
        return template;
    }

    private static APVoucherTemplate findTemplate(List<APVoucherTemplate> templates, String id) {
        if (templates != null) {
            for (APVoucherTemplate template : templates) {
                if (template != null && id.equals(template.getId())) {
                    return template;
                }
            }
        }
        return null;
    }

    // endregion

    // region locale and localization

    public static Locale getLocale() {
        return instance.locale;
    }

    /**
     * @param changeLocale true when the user changed the language; such a locale is kept across
     *                     starts
     */
    public static void setLocale(Locale locale, boolean changeLocale) {
        instance.locale = locale;
        if (changeLocale) {
            instance.localeChosenByUser = locale != null;
        }
    }

    public static void setLocalizationStrings(Map<String, String> localizationStrings) {
        instance.localizationStrings = localizationStrings != null
                ? Collections.unmodifiableMap(new HashMap<>(localizationStrings))
                : Collections.<String, String>emptyMap();
    }

    /**
     * The loaded localized text of a key, or null.
     */
    static String getLocalizationString(String key) {
        return key == null ? null : instance.localizationStrings.get(key);
    }

    // endregion

    // region flags

    public static void setAppRunning() {
        instance.appRunning = true;
    }

    public static boolean isAppRunning() {
        return instance.appRunning;
    }

    public static boolean isPlayerRunning() {
        return instance.playerRunning;
    }

    public static void setPlayerRunning(boolean playerRunning) {
        instance.playerRunning = playerRunning;
    }

    public static boolean isSyncButtonActive() {
        return instance.syncButtonActive;
    }

    public static void setIsSyncButtonActive(boolean syncButtonActive) {
        instance.syncButtonActive = syncButtonActive;
    }

    public static boolean isTakeovereventInProcess() {
        return instance.takeoverEventInProcess;
    }

    public static void setTakeovereventInProcess(boolean inProcess) {
        instance.takeoverEventInProcess = inProcess;
    }

    /**
     * True once the start-up loading sequence has completed for this app version, which lets a
     * later offline start go on with the kept data.
     */
    public static boolean isLoadingSequenceCached() {
        return instance.loadingSequenceCached;
    }

    public static void setLoadingSequenceCached(boolean cached) {
        instance.loadingSequenceCached = cached;
    }

    // endregion

    // region persistence

    /**
     * Writes the data listed in the class comment to the "calletro_app_data" SharedPreferences.
     */
    public static void persistAppData(Context context) {
        Context source = context != null ? context : AppContext.get();
        if (source == null) {
            return;
        }
        Gson gson = new Gson();
        SharedPreferences.Editor editor = source.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        Map<String, String> propertiesCopy;
        synchronized (instance.properties) {
            propertiesCopy = new HashMap<>(instance.properties);
        }
        editor.putString(PREF_PROPERTIES, gson.toJson(propertiesCopy));
        editor.putString(PREF_LOCALIZATION, gson.toJson(instance.localizationStrings));
        Locale locale = instance.locale;
        if (instance.localeChosenByUser && locale != null) {
            editor.putString(PREF_LOCALE, locale.toString());
        } else {
            editor.remove(PREF_LOCALE);
        }
        editor.putInt(PREF_VERSION_CODE, OSUtil.getAppVersionCode(source));
        editor.putBoolean(PREF_SEQUENCE_CACHED, instance.loadingSequenceCached);
        String accountJson = null;
        if (instance.account != null) {
            try {
                accountJson = SerializationUtils.toJson(instance.account);
            } catch (RuntimeException | StackOverflowError e) {
                Log.e(TAG, "Cannot keep the account", e);
            }
        }
        if (accountJson != null) {
            editor.putString(PREF_ACCOUNT, accountJson);
        } else {
            editor.remove(PREF_ACCOUNT);
        }
        editor.apply();
    }

    private static void restore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type mapType = new TypeToken<HashMap<String, String>>() { }.getType();
        try {
            Map<String, String> keptProperties = gson.fromJson(preferences.getString(PREF_PROPERTIES, null), mapType);
            if (keptProperties != null) {
                for (Map.Entry<String, String> entry : keptProperties.entrySet()) {
                    setProperty(entry.getKey(), entry.getValue());
                }
            }
            Map<String, String> keptStrings = gson.fromJson(preferences.getString(PREF_LOCALIZATION, null), mapType);
            if (keptStrings != null) {
                setLocalizationStrings(keptStrings);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot read the kept app data", e);
        }
        String keptLocale = preferences.getString(PREF_LOCALE, null);
        if (keptLocale != null) {
            setLocale(BroadcastersUtil.getLocaleFromString(keptLocale), true);
        }
        int versionCode = OSUtil.getAppVersionCode(context);
        if (versionCode >= 0 && preferences.getInt(PREF_VERSION_CODE, -1) == versionCode) {
            String accountJson = preferences.getString(PREF_ACCOUNT, null);
            if (accountJson != null) {
                try {
                    instance.account = SerializationUtils.fromJson(accountJson, APAccount.class);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Cannot read the kept account", e);
                }
            }
            instance.loadingSequenceCached = preferences.getBoolean(PREF_SEQUENCE_CACHED, false)
                    && instance.account != null;
        }
    }

    // endregion
}
