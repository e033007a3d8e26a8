/*
 * Keeps the app's screen definitions in a map keyed by screen id, saves them as a JSON list in
 * default shared preferences, and exposes them through one process-wide instance. init must be
 * called before getInstance, which returns null until then. The constructor restores any saved
 * list, then gets its ComponentRepository by injection and the shared session storage. Every
 * screen lookup goes through getScreen, so screen JSON held in session storage takes priority over
 * the map entry. initScreens replaces the whole map and rewrites the saved list.
 */
package com.calletro.genericapp.zapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.session.SessionStorage;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class ScreensManager {

    private final static String SCREENS_KEY = "screens";
    private static ScreensManager instance;

    private SharedPreferences preferences;
    /**
     * Stays null until a list is loaded from preferences or passed to initScreens. Each lookup
     * below checks for null, so it returns null or empty before then.
     */
    private HashMap<String, ZappScreen> screens;
    private SessionStorage sessionStorage;

    @Inject ComponentRepository componentRepository;


    @SuppressWarnings("unchecked")
    private void initializeScreensFromPrefs() {
        String screensString = preferences.getString(SCREENS_KEY, "");
        boolean screensFound = StringUtil.isNotEmpty(screensString);

        if (screensFound) {
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ZappScreen objects rather than untyped maps.
            Type listType = new TypeToken<List<ZappScreen>>() {
            }.getType();
            List<ZappScreen> list = new Gson().fromJson(screensString, listType);

            // Also writes the just-parsed list back to preferences through initScreens.
            initScreens(list);
        }
    }

    private void saveListOfScreens(final List<ZappScreen> screenList) {
        preferences.edit()
                .putString(SCREENS_KEY, new Gson().toJson(screenList))
                .apply();
    }

    public static ScreensManager getInstance() {
        return instance;
    }

    /**
     * Order matters here. Screens are restored before injection, and componentRepository and
     * sessionStorage are only set after that. Nothing in the restore path uses them.
     */
    private ScreensManager(Context applicationContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        initializeScreensFromPrefs();
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
        setStorage(SessionStorage.INSTANCE);
    }

    public static void init(Context applicationContext) {
        // Each call replaces the instance with a fresh one that reloads its state from
        // preferences.
        instance = new ScreensManager(applicationContext);
    }

    public void initScreens(List<ZappScreen> screenList) {
        screens = new HashMap<>(screenList.size());

        for (ZappScreen zappScreen : screenList) {
            // If two screens share a screenId, the later one wins in the map, while the saved list
            // below still holds both.
            screens.put(zappScreen.screenId, zappScreen);
        }

        saveListOfScreens(screenList);
    }

    public ZappScreen getScreenForID(String screenID) {
        return getScreen(screenID);
    }

    public ZappScreen getHomeScreen() {

        if (screens != null && screens.values() != null) {
            // HashMap order is unspecified, so if several screens are marked home, the one
            // returned is not predictable.
            for (ZappScreen zappScreen : screens.values()) {
                if (zappScreen.isHome) {
                    return getScreen(zappScreen.screenId);
                }
            }
        }

        return null;
    }

    public ZappScreen getHomeOfflineScreen() {

        if (screens != null) {
            for (ZappScreen zappScreen : screens.values()) {
                if (zappScreen.isHomeOffline) {
                    return getScreen(zappScreen.screenId);
                }
            }
        }

        return null;
    }

    /**
     * Returns an empty list, never null, when there are no screens or the type is empty.
     */
    public List<ZappScreen> getScreenByType(String type) {
        List<ZappScreen> screenList = new LinkedList<>();
        if (screens != null && StringUtil.isNotEmpty(type)) {

            for (ZappScreen zappScreen : screens.values()) {
                if (type.equals(zappScreen.screenType)) {
                    screenList.add(getScreen(zappScreen.screenId));
                }
            }
        }

        return screenList;
    }

    public ComponentMetaData getComponentMetaData(ZappScreen screen) {
        // Blocks the calling thread until the repository's observable emits its first value.
        return componentRepository.getComponentMetadata(screen).blockingFirst();
    }

    public boolean hasScreen(String key) {
        return screens != null && screens.get(key) != null;
    }

    public String getComponentsMetaDataJSON(ZappScreen screen) {
        return SerializationUtils.toJson(getComponentMetaData(screen));
    }

    private ZappScreen getScreen(String screenID) {
        // Screen JSON kept in session storage under "calletro.v2.screens_modified" overrides
        // the map. An empty value or the literal "null" falls back to the map, and a null id skips
        // the session lookup.
        String cachedScreen =
                screenID != null ? sessionStorage.get(screenID, "calletro.v2.screens_modified") : null;
        if (StringUtil.isNotEmpty(cachedScreen) && !cachedScreen.equals("null")) {
            return SerializationUtils.fromJson(cachedScreen, ZappScreen.class);
        }

        return screens != null ? screens.get(screenID) : null;
    }

    /**
     * Public so a different SessionStorage can replace the shared one that the constructor sets.
     */
    public void setStorage(SessionStorage sessionStorage) {
        this.sessionStorage = sessionStorage;
    }
}
