package com.calletro.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, display and app facts, and resource lookup by name.
 *
 * Resources are looked up in the application's package through the context in {@link AppContext};
 * a name that does not exist gives 0.
 */
public class OSUtil {

    private static final String TAG = OSUtil.class.getSimpleName();

    /** The Android ID that a bug gave many old devices; it identifies nothing. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
    private static final String DEVICE_IDENTIFIER_KEY = "device_identifier";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * The size class of the screen (Configuration.SCREENLAYOUT_SIZE_*). toString gives the
     * lower-case name, e.g. "xlarge".
     */
    public enum ScreenSizes {
        UNDEFINED, SMALL, NORMAL, LARGE, XLARGE;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private OSUtil() {
    }

    // region resources

    private static Context context() {
        return AppContext.get();
    }

    private static int getIdentifier(String name, String type) {
        Context context = context();
        if (context == null || StringUtil.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** An id ("R.id") by name. */
    public static int getResourceId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutResourceIdentifier(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableResourceIdentifier(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringResourceIdentifier(String name) {
        return getIdentifier(name, "string");
    }

    public static int getColorResourceIdentifier(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDimenResourceIdentifier(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getStyleResourceIdentifier(String name) {
        return getIdentifier(name, "style");
    }

    public static int getRawResourceIdentifier(String name) {
        return getIdentifier(name, "raw");
    }

    public static int getAnimationResourceId(String name) {
        return getIdentifier(name, "anim");
    }

    public static int getAttributeResourceIdentifier(String name) {
        return getIdentifier(name, "attr");
    }

    /**
     * Styleables are not resources at run time, so this is 0 unless the package declares a
     * resource of type "styleable" with that name.
     */
    public static int getStylableResourceIdentifier(String name) {
        return getIdentifier(name, "styleable");
    }

    /**
     * A dimension resource in pixels, or 0 when there is none with that name.
     */
    public static float getDimension(String name) {
        int id = getDimenResourceIdentifier(name);
        return id == 0 ? 0 : context().getResources().getDimension(id);
    }

    /**
     * A dimension resource in dp, i.e. without the density scaling; 0 when there is none.
     */
    public static float getUnscaledDimension(String name) {
        return getDimension(name) / getScreenDensity();
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    // endregion

    // region display

    private static DisplayMetrics displayMetrics(Context context) {
        Context source = context != null ? context : context();
        return source != null ? source.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float getScreenDensity() {
        return displayMetrics(null).density;
    }

    public static float getScreenDensity(Context context) {
        return displayMetrics(context).density;
    }

    /** dp to pixels, rounded. */
    public static int convertDPToPixels(float dp) {
        return Math.round(dp * getScreenDensity());
    }

    /** dp to pixels, rounded. */
    public static int convertDPToPixels(int dp) {
        return convertDPToPixels((float) dp);
    }

    /** Pixels to dp, rounded. */
    public static int convertPixelsToDP(float pixels) {
        return Math.round(pixels / getScreenDensity());
    }

    /** Pixels to dp, rounded. */
    public static int convertPixelsToDP(int pixels) {
        return convertPixelsToDP((float) pixels);
    }

    /** Screen width in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return displayMetrics(context).widthPixels;
    }

    /** Screen height in pixels, in the current orientation. */
    public static int getScreenHeight(Context context) {
        return displayMetrics(context).heightPixels;
    }

    /** Width in pixels of the display the activity is shown on. */
    public static int getActivityDisplayWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /** Height in pixels of the display the activity is shown on. */
    public static int getActivityDisplayHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static ScreenSizes getScreenSize(Context context) {
        Context source = context != null ? context : context();
        if (source == null) {
            return ScreenSizes.UNDEFINED;
        }
        switch (source.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ScreenSizes.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return ScreenSizes.NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ScreenSizes.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ScreenSizes.XLARGE;
            default:
                return ScreenSizes.UNDEFINED;
        }
    }

    public static boolean isLargeScreen(Context context) {
        return getScreenSize(context) == ScreenSizes.LARGE;
    }

    public static boolean isXLargeScreen(Context context) {
        return getScreenSize(context) == ScreenSizes.XLARGE;
    }

    /** A large or extra-large screen counts as a tablet. */
    public static boolean isTablet(Context context) {
        ScreenSizes size = getScreenSize(context);
        return size == ScreenSizes.LARGE || size == ScreenSizes.XLARGE;
    }

    public static boolean isTablet() {
        return isTablet(null);
    }

    /**
     * True when the UI mode is television, as the UiModeManager or, failing that, the
     * configuration reports it.
     */
    public static boolean isTv() {
        Context context = context();
        if (context == null) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Locks the activity to landscape (either side, by the sensor) or to portrait.
     */
    public static void setActivityOrientation(Activity activity, boolean landscape) {
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Dims the system bars while the view is shown. */
    public static void dimNavigationBar(View view) {
        if (view != null) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    // endregion

    // region app and device

    public static String getPackageName() {
        Context context = context();
        return context != null ? context.getPackageName() : null;
    }

    /** The bundle id is the application's package name. */
    public static String getBundleId() {
        return getPackageName();
    }

    /** "android_tv" on a television, "android" otherwise. */
    public static String getPlatform() {
        return isTv() ? "android_tv" : "android";
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version name, or null when it cannot be read. */
    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : null;
    }

    /** The app's version name, which is the version the Zapp APIs know the app by. */
    public static String getZappAppVersion() {
        return getAppVersion(context());
    }

    /** The version code, or -1 when it cannot be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : -1;
    }

    /** The application's label. */
    public static String getApplicationName() {
        Context context = context();
        if (context == null) {
            return null;
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : null;
    }

    public static int getAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Not empty and not the known broken id. */
    public static boolean isAndroidIdValid(String androidId) {
        return StringUtil.isNotEmpty(androidId) && !BROKEN_ANDROID_ID.equalsIgnoreCase(androidId);
    }

    /**
     * The Android ID when it is valid; otherwise a random id made once and kept in the
     * preferences.
     */
    public static String getDeviceIdentifier(Context context) {
        String androidId = getAndroidId(context);
        if (isAndroidIdValid(androidId)) {
            return androidId;
        }
        PreferenceUtil preferences = PreferenceUtil.getInstance();
        String stored = preferences.getStringPref(DEVICE_IDENTIFIER_KEY, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.setStringPref(DEVICE_IDENTIFIER_KEY, stored);
        }
        return stored;
    }

    /**
     * The language code of the app locale in its current ISO form: Java keeps the old codes "iw",
     * "in" and "ji", which become "he", "id" and "yi". Uses the default locale when the app has
     * none.
     */
    public static String reverseJavaLocale() {
        Locale locale = AppData.getLocale() != null ? AppData.getLocale() : Locale.getDefault();
        String language = locale.getLanguage();
        switch (language) {
            case "iw":
                return "he";
            case "in":
                return "id";
            case "ji":
                return "yi";
            default:
                return language;
        }
    }

    public static boolean isApplicationInstalled(String packageName) {
        Context context = context();
        if (context == null || StringUtil.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the Play Store's in-app billing service can be bound. */
    public static boolean isIabServiceAvailable(Context context) {
        Intent intent = new Intent(BILLING_SERVICE_ACTION);
        intent.setPackage(PLAY_STORE_PACKAGE);
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    /**
     * Looks up the advertising id on a background thread and reports it on the main thread. It
     * comes from Google Play services; without them, or when the user limited ad tracking, the
     * result is null. Other failures go to handleException.
     */
    public static void getAdvertisingId(Context context, final AsyncTaskListener<String> listener) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listener.onTaskStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                Exception failure = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        id = info.getId();
                    }
                } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    APLogger.debug(TAG, "No Google Play services, no advertising id");
                } catch (Exception e) {
                    failure = e;
                }
                final String result = id;
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.handleException(error);
                        } else {
                            listener.onTaskComplete(result);
                        }
                    }
                });
            }
        }, "advertising-id").start();
    }

    // endregion

    // region intents

    /**
     * Opens the url with whatever app handles it. Nothing happens when none does.
     */
    public static void launchActionViewIntent(Context context, String url) {
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            APLogger.warn(TAG, "No app to open " + url);
        }
    }

    /** Opens the url in the browser. */
    public static void launchBrowswer(Context context, String url) {
        launchActionViewIntent(context, url);
    }

    /**
     * Opens the url in the browser. From an activity the result comes back to it under
     * requestCode; from any other context the browser is just started.
     */
    public static void launchBrowserForResult(Context context, String url, int requestCode) {
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }
        if (!(context instanceof Activity)) {
            launchActionViewIntent(context, url);
            return;
        }
        try {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
        } catch (ActivityNotFoundException e) {
            APLogger.warn(TAG, "No app to open " + url);
        }
    }

    // endregion
}
