package com.calletro.genericapp.androidTv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvManagerListener;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapp.model.DataSource;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The TV app's registry of UI-builder screens (the "rivers"), by screen id, kept in the default
 * shared preferences so a restored process still has them. It also prepares a screen for the
 * entry that opens it: components without a data source show that entry's feed, and components
 * that load children become one component per sub-feed of it. getInstance is null until init.
 */
public class TvScreensManager {

    private static final String TAG = TvScreensManager.class.getSimpleName();
    private static final String SCREENS_KEY = "tv_screens";
    /**
     * Used for screens and components that name no family or cell style.
     */
    private static final String DEFAULT_FAMILY = "FAMILY_1";
    private static final String DEFAULT_CELL_STYLE = "TV_CELL_GRID_1";

    private static TvScreensManager instance;

    private final SharedPreferences preferences;
    private final Map<String, ZappScreen> screens = new LinkedHashMap<>();

    private TvScreensManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = preferences.getString(SCREENS_KEY, "");
        if (StringUtil.isNotEmpty(stored)) {
            List<ZappScreen> list = SerializationUtils.fromJson(stored, new TypeToken<List<ZappScreen>>() {
            }.getType());
            putScreens(list);
        }
    }

    public static void init(Context context) {
        instance = new TvScreensManager(context.getApplicationContext());
    }

    public static TvScreensManager getInstance() {
        return instance;
    }

    /**
     * Replaces every screen with these and stores them. A repeated id keeps the last screen.
     */
    public synchronized void initScreens(List<ZappScreen> screenList) {
        screens.clear();
        putScreens(screenList);
        preferences.edit().putString(SCREENS_KEY, SerializationUtils.toJson(new ArrayList<>(screens.values()))).apply();
    }

    private void putScreens(List<ZappScreen> screenList) {
        if (screenList == null) {
            return;
        }
        for (ZappScreen screen : screenList) {
            if (screen != null && screen.screenId != null) {
                screens.put(screen.screenId, normalize(screen));
            }
        }
    }

    /**
     * Fills what the TV screen model dereferences: styles and family, and per component a data
     * block and a cell style.
     */
    private static ZappScreen normalize(ZappScreen screen) {
        if (screen.styles == null) {
            screen.styles = new ZappScreen.Styles();
        }
        if (StringUtil.isEmpty(screen.styles.family)) {
            screen.styles.family = DEFAULT_FAMILY;
        }
        if (screen.uiComponents == null) {
            screen.uiComponents = new ArrayList<>();
        }
        for (ZappScreen.ZappUiComponent component : screen.uiComponents) {
            if (component.dataSource == null) {
                component.dataSource = new DataSource();
            }
            if (component.styles == null) {
                component.styles = new ZappScreen.Styles();
            }
            if (component.styles.cellStyles == null) {
                component.styles.cellStyles = new ArrayList<>();
            }
            if (component.styles.cellStyles.isEmpty()) {
                component.styles.cellStyles.add(DEFAULT_CELL_STYLE);
            }
        }
        return screen;
    }

    /**
     * The screen with this id, or null. Changes made through it change the stored screen.
     */
    public synchronized Screen getScreenForID(String screenId) {
        ZappScreen screen = screenId != null ? screens.get(screenId) : null;
        return screen != null ? new UiBuilderScreen(screen) : null;
    }

    /**
     * A copy of the screen with this id to fill with data; an unknown id gives a copy of the home
     * screen, and null only when there are no screens.
     */
    public synchronized Screen getScreenInstanceFromID(String screenId) {
        Screen screen = getScreenForID(screenId);
        if (screen == null) {
            APLogger.warn(TAG, "No TV screen " + screenId + ", showing the home screen");
            screen = getScreenForID(findHomeScreenKey());
        }
        return screen != null ? screen.clone() : null;
    }

    /**
     * The id of the screen marked home, else of the first screen; null when there are none.
     */
    public synchronized String findHomeScreenKey() {
        for (ZappScreen screen : screens.values()) {
            if (screen.isHome) {
                return screen.screenId;
            }
        }
        return screens.isEmpty() ? null : screens.keySet().iterator().next();
    }

    /**
     * The id of the first screen with a component that takes data of this tag (its data source
     * or ui tag), or null.
     */
    public synchronized String findScreenIdForTag(String tag) {
        for (ZappScreen zappScreen : screens.values()) {
            for (ZappScreen.ZappUiComponent component : zappScreen.uiComponents) {
                DataSource data = component.dataSource;
                if (data != null && (tag.equalsIgnoreCase(data.source) || tag.equalsIgnoreCase(data.uiTag))) {
                    return zappScreen.screenId;
                }
            }
        }
        return null;
    }

    /**
     * Prepares a copy of the screen for the entry that opens it and hands it to the listener.
     * The screen is targetScreenId, else the one the entry (a feed) names, else home. When the
     * entry is a feed, components without a data source show it; when the screen has components
     * that load children, the feed is loaded first (onScreenRootDataLoaded) and each such
     * component becomes one component per sub-feed. Nothing is called back when there are no
     * screens.
     */
    public void prepareScreenData(APAtomEntry entry, final ZappScreenTvManagerListener listener, String targetScreenId) {
        final Screen screen = getScreenInstanceFromID(resolveScreenId(entry, targetScreenId));
        if (screen == null) {
            APLogger.error(TAG, "No TV screens to show " + targetScreenId);
            return;
        }

        String source = entry instanceof APAtomFeed ? getFeedSource(entry) : null;
        bindComponentsWithoutData(screen, source);

        if (source == null || !hasChildTemplates(screen)) {
            listener.onScreenPrepared(screen);
            return;
        }

        new APAtomFeedLoader(new AsyncTaskListener<APAtomFeed>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APAtomFeed feed) {
                listener.onScreenRootDataLoaded(feed);
                expandChildTemplates(screen, feed);
                listener.onScreenPrepared(screen);
            }

            @Override
            public void handleException(Exception e) {
                // The templates then show the feed itself.
                APLogger.error(TAG, "Cannot load the children of " + screen.getId(), e);
                listener.onScreenPrepared(screen);
            }
        }, source).loadBean();
    }

    private String resolveScreenId(APAtomEntry entry, String targetScreenId) {
        if (StringUtil.isNotEmpty(targetScreenId)) {
            return targetScreenId;
        }
        if (entry instanceof APAtomFeed && StringUtil.isNotEmpty(((APAtomFeed) entry).getScreenId())) {
            return ((APAtomFeed) entry).getScreenId();
        }
        return findHomeScreenKey();
    }

    /**
     * Where an entry's feed is loaded from: its content src, else its link, else its id (a
     * category id, which the feed loader resolves without pipes).
     */
    static String getFeedSource(APAtomEntry entry) {
        if (entry.getContent() != null && StringUtil.isNotEmpty(entry.getContent().src)) {
            return entry.getContent().src;
        }
        if (entry.getLink() != null && StringUtil.isNotEmpty(entry.getLink().getHref())) {
            return entry.getLink().getHref();
        }
        return StringUtil.isNotEmpty(entry.getId()) ? entry.getId() : null;
    }

    private static void bindComponentsWithoutData(Screen screen, String source) {
        if (source == null) {
            return;
        }
        for (int i = 0; i < screen.countComponents(); i++) {
            Component component = screen.getComponentWithIndex(i);
            if (StringUtil.isEmpty(component.getDataSourceId())) {
                component.setDataSourceId(source);
                component.setDataSourceType(DataSource.ZappDataSourceType.ATOM_FEED);
            }
        }
    }

    private static boolean isChildTemplate(Component component) {
        return component.willLoadChildren() && !component.isDetailView();
    }

    private static boolean hasChildTemplates(Screen screen) {
        for (int i = 0; i < screen.countComponents(); i++) {
            if (isChildTemplate(screen.getComponentWithIndex(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each template with one child per sub-feed of the feed that the template takes (by
     * the sub-feed's "ui_tag"; an untagged sub-feed goes to any template). A template that takes
     * none stays.
     */
    private static void expandChildTemplates(Screen screen, APAtomFeed feed) {
        int index = 0;
        while (index < screen.countComponents()) {
            Component component = screen.getComponentWithIndex(index);
            List<Component> children = isChildTemplate(component) ? createChildren(component, feed) : new ArrayList<Component>();
            if (children.isEmpty()) {
                index++;
                continue;
            }
            screen.removeComponentAtIndex(index);
            for (Component child : children) {
                screen.addComponentAtIndex(index++, child);
            }
        }
    }

    private static List<Component> createChildren(Component template, APAtomFeed feed) {
        List<Component> children = new ArrayList<>();
        if (feed == null) {
            return children;
        }
        for (APAtomEntry entry : feed.getEntries()) {
            if (!(entry instanceof APAtomFeed)) {
                continue;
            }
            String source = getFeedSource(entry);
            if (source != null && template.willGiveWay(entry.getExtension("ui_tag", String.class))) {
                Component child = template.createChild();
                child.setDataSourceId(source);
                child.setDataSourceType(DataSource.ZappDataSourceType.ATOM_FEED);
                children.add(child);
            }
        }
        return children;
    }
}
