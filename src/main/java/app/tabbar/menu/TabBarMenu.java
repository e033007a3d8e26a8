package app.tabbar.menu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.calletro.bottomtabbar.BottomBar;
import com.calletro.bottomtabbar.R;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ReactiveImageLoader;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.zapp_automation.AutomationManager;
import com.calletro.zapp_automation.CustomAccessibilityIdentifiers;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.analytics.AnalyticsReporter;
import com.calletro.zapproot.internal.navigation.NavigationProvider;

import java.util.ArrayList;
import java.util.List;

import app.tabbar.style.TabTextStyle;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The bottom tab bar's menu: one tab per navigation item, styled from the settings. Building it
 * selects the initial item (else the first tab); a tap selects the tab's item. Every selection is
 * handed to the listener, which decides whether the screen changes. A NESTED_MENU tab asks the
 * listener for its children and opens the first one.
 */
public class TabBarMenu implements NavigationProvider {

    private static final String TAG = TabBarMenu.class.getSimpleName();
    private static final String NAVIGATION_TYPE = "tab_bar";

    /**
     * The tab bar options a root manager reads from its configuration or the menu style.
     */
    public static class Settings {
        /**
         * UI tag of the collection the tabs come from.
         */
        public String collectionDatasource;
        public boolean rtl;
        /**
         * The bar hides while the content scrolls down.
         */
        public boolean shy;
        /**
         * The content runs under a see-through bar.
         */
        public boolean translucent;
        /**
         * Bar color: "#rrggbb", "#aarrggbb", or "rrggbbaa" as TabBarConfigParser gives it.
         */
        public String tintColor;
        /**
         * Title shift in dp.
         */
        public int titleVerticalOffset;
        public boolean textHidden;
        public TabTextStyle styleUnselected;
        public TabTextStyle styleSelected;
        public BottomBar.ItemPositioningMode positioningMode = BottomBar.ItemPositioningMode.AUTOMATIC;
        public boolean forceInFragmentNavigation;
        /**
         * A tap on the selected tab opens its screen again.
         */
        public boolean forceUpdate;
    }

    private final Settings settings;
    private final List<NavigationMenuItem> items;
    private final NavigationProvider.Listener listener;
    private final NavigationMenuItem initialItem;
    private BottomBar bottomBar;
    private NavigationMenuItem selectedItem;

    public TabBarMenu(Settings settings, List<NavigationMenuItem> items, NavigationProvider.Listener listener, NavigationMenuItem initialItem) {
        this.settings = settings != null ? settings : new Settings();
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
        this.initialItem = initialItem;
    }

    /**
     * Inflates the bar into the stub and builds the tabs. The launched (main) activity also
     * selects the initial item, which opens its screen; another activity only shows it selected.
     */
    public void configureContent(ViewStub stub, boolean isLaunchedActivity) {
        if (stub == null) {
            return;
        }
        stub.setLayoutResource(R.layout.bottom_tab_bar);
        bottomBar = (BottomBar) stub.inflate();
        if (settings.rtl) {
            bottomBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        bottomBar.setBarColor(parseColor(settings.tintColor), settings.translucent);
        bottomBar.setShy(settings.shy);
        bottomBar.setPositioningMode(settings.positioningMode);

        List<String> titles = new ArrayList<>();
        for (NavigationMenuItem item : items) {
            titles.add(titleOf(item));
        }
        bottomBar.setTabs(titles);
        applyStyle();
        bottomBar.setOnTabClickListener(position -> onTabClicked(items.get(position)));

        AutomationManager automationManager = AutomationManager.getInstance();
        automationManager.setAccessibilityIdentifier(bottomBar, CustomAccessibilityIdentifiers.BottomTabBarContainer);
        for (int i = 0; i < items.size(); i++) {
            automationManager.setAccessibilityIdentifier(bottomBar.getTabAt(i), items.get(i).id);
            loadIcons(i, items.get(i));
        }
        fitContent();

        NavigationMenuItem first = indexOf(initialItem) >= 0 ? items.get(indexOf(initialItem)) : defaultItem();
        if (isLaunchedActivity) {
            selectItem(first);
        } else {
            markSelected(first);
        }
    }

    /**
     * Selects the first tab.
     */
    public void selectDefaultItem() {
        selectItem(defaultItem());
    }

    /**
     * Shows the item's tab selected (when it has one) and hands the item to the listener.
     */
    public void selectItem(NavigationMenuItem item) {
        if (item == null) {
            return;
        }
        markSelected(item);
        listener.onNavigationMenuItemSelected(this, item);
    }

    /**
     * Applies the styles and the selection again (e.g. after a configuration change).
     */
    public void refresh() {
        if (bottomBar != null) {
            applyStyle();
            bottomBar.setSelectedPosition(indexOf(selectedItem));
        }
    }

    @Override
    public void onChildNavigationMenuItemsLoaded(NavigationMenuItem parent, List<NavigationMenuItem> children) {
        if (children != null && !children.isEmpty()) {
            markSelected(parent);
            listener.onNavigationMenuItemSelected(this, children.get(0));
        } else {
            APLogger.warn(TAG, "Tab " + titleOf(parent) + " has no items");
        }
    }

    @Override
    public void onChildNavigationMenuItemsLoadingFailed(NavigationMenuItem parent, Exception exception) {
        APLogger.error(TAG, "Cannot load the items of tab " + titleOf(parent) + ": " + exception.getMessage());
    }

    private void onTabClicked(NavigationMenuItem item) {
        reportClick(item);
        if (item.type == NavigationMenuItem.Type.NESTED_MENU) {
            listener.loadChildNavigationMenuItems(this, item);
        } else {
            selectItem(item);
        }
    }

    private void markSelected(NavigationMenuItem item) {
        selectedItem = item;
        if (bottomBar != null) {
            bottomBar.setSelectedPosition(indexOf(item));
        }
    }

    private NavigationMenuItem defaultItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    private void applyStyle() {
        bottomBar.setTextStyles(settings.styleUnselected, settings.styleSelected);
        bottomBar.setTitlesHidden(settings.textHidden);
        bottomBar.setTitleVerticalOffset(settings.titleVerticalOffset);
    }

    /**
     * Without a translucent or shy bar the content ends above the bar; otherwise it runs under it.
     */
    private void fitContent() {
        ViewGroup host = (ViewGroup) bottomBar.getParent();
        View content = host != null ? host.findViewById(R.id.content_frame) : null;
        if (content != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            params.bottomMargin = settings.translucent || settings.shy
                    ? 0 : bottomBar.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
            content.setLayoutParams(params);
        }
    }

    /**
     * The icons of the item's view holder (normal and pressed), else the item's icon URL.
     */
    private void loadIcons(final int position, NavigationMenuItem item) {
        NavigationMenuViewHolder holder = listener.getNavigationMenuViewHolder(this, item);
        String iconUrl = urlOf(holder != null ? holder.defaultImageHolder : null);
        String selectedIconUrl = urlOf(holder != null ? holder.pressedImageHolder : null);
        if (StringUtil.isEmpty(iconUrl)) {
            iconUrl = item.iconUrl;
        }
        loadIcon(position, iconUrl, false);
        if (StringUtil.isNotEmpty(selectedIconUrl) && !selectedIconUrl.equals(iconUrl)) {
            loadIcon(position, selectedIconUrl, true);
        }
    }

    private void loadIcon(final int position, final String url, final boolean selected) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        final BottomBar bar = bottomBar;
        new ReactiveImageLoader().getDrawable(url, bar.getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Drawable drawable) -> bar.setTabIcons(position, selected ? null : drawable, selected ? drawable : null),
                        error -> APLogger.warn(TAG, "Cannot load tab icon " + url + ": " + error.getMessage()));
    }

    private void reportClick(NavigationMenuItem item) {
        NavigationMenuViewHolder holder = listener.getNavigationMenuViewHolder(this, item);
        if (holder == null || holder.navigationMenuItem == null) {
            holder = new NavigationMenuViewHolder();
            holder.navigationMenuItem = item;
        }
        new AnalyticsReporter().reportMenuItemClicked(NAVIGATION_TYPE, holder);
    }

    /**
     * By identity first, then by equals (id).
     */
    private int indexOf(NavigationMenuItem item) {
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return items.indexOf(item);
    }

    private static String urlOf(ImageLoader.ImageHolder holder) {
        return holder != null ? holder.getUrl() : null;
    }

    private static String titleOf(NavigationMenuItem item) {
        String title = StringUtil.isNotEmpty(item.title) ? item.title : item.getName();
        return title != null ? title : "";
    }

    /**
     * "#..." as Color.parseColor reads it; bare hex as "rrggbbaa" (8 digits) or "rrggbb". Null for
     * no or unreadable color.
     */
    static Integer parseColor(String color) {
        if (StringUtil.isEmpty(color)) {
            return null;
        }
        try {
            if (color.startsWith("#")) {
                return Color.parseColor(color);
            }
            long value = Long.parseLong(color, 16);
            if (color.length() == 8) {
                return Color.argb((int) (value & 0xFF), (int) (value >> 24 & 0xFF), (int) (value >> 16 & 0xFF), (int) (value >> 8 & 0xFF));
            }
            if (color.length() == 6) {
                return (int) (0xFF000000L | value);
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException included
        }
        APLogger.warn(TAG, "Unreadable tab bar color " + color);
        return null;
    }
}
