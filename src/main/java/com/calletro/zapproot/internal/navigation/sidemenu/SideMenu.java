/*
 * Builds the drawer's side menu as a NavigationProvider. configureContent inflates the layout and
 * lists the top-level items, and clicks walk down a stack of opened parents. An item with children
 * is pushed and its children are shown. Nested-menu items, and categories in the TWO_LEVEL flavor,
 * go to the listener to load, and the result returns through onChildNavigationMenuItemsLoaded,
 * which opens the children or selects the parent when none arrive. The selected item is kept apart
 * from the shown list, and the adapter's highlight is recomputed whenever either changes.
 */
package com.calletro.zapproot.internal.navigation.sidemenu;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ReactiveImageLoader;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.R;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.analytics.AnalyticsReporter;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.sidemenu.list.SideMenuTheme;
import com.calletro.zapproot.internal.navigation.sidemenu.list.adapter.SideMenuItemAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The side menu shown in the drawer: a list of menu items, with an optional search row and logo.
 * An item with children (or, in the TWO_LEVEL flavor, a category whose children load on demand)
 * opens a second list with a back row; any other item is selected and handed to the listener.
 */
public class SideMenu implements NavigationProvider {

    private static final String TAG = SideMenu.class.getSimpleName();
    /**
     * Navigation type passed to every analytics report sent from this menu.
     */
    private static final String NAVIGATION_TYPE = "side_menu";
    /**
     * Image holder extension that tells the row adapter whether the item has an icon URL; its
     * value is the string "true" or "false".
     */
    private static final String SHOW_ICON_EXTENSION = "show_icon";

    /**
     * The options a root manager reads from its configuration.
     */
    public static class Settings {
        public String uiTag;
        public boolean displaySearch;
        public boolean showIcons;
        public boolean rtl;
    }

    public static class Configuration extends Settings {
        /**
         * The flavor only decides whether a category without children triggers a load on click;
         * see onItemClicked.
         */
        public Flavor flavor = Flavor.SIMPLE;
    }

    public enum Flavor {
        SIMPLE,
        TWO_LEVEL;

        /**
         * "two_level" / "TWO_LEVEL" (any case, '-' or '_') gives TWO_LEVEL; anything else SIMPLE.
         */
        public static Flavor tryParse(String value) {
            if (value != null) {
                // For example, " two-level " trims to "two-level", then becomes "two_level" and
                // finally "TWO_LEVEL", which matches; "twolevel" matches no constant and falls
                // through to SIMPLE.
                String name = value.trim().replace('-', '_').toUpperCase(Locale.ENGLISH);
                for (Flavor flavor : values()) {
                    if (flavor.name().equals(name)) {
                        return flavor;
                    }
                }
            }
            return SIMPLE;
        }
    }

    public interface Listener extends NavigationProvider.Listener {
        void onSearchFocus(SideMenu sideMenu);
    }

    /**
     * The top-level items; never null.
     */
    public List<NavigationMenuItem> navigationMenuItems;
    /**
     * Set by selectNavigationMenuItem. It may refer to an item that is not among the shown rows,
     * in which case no row is highlighted.
     */
    public NavigationMenuItem selectedNavigationMenuItem;

    private final Configuration configuration;
    private final Listener listener;

    /**
     * The parents whose children are on screen, with the newest on top; an empty stack means the
     * top-level items are shown. The top entry titles the back row.
     */
    private final Deque<NavigationMenuItem> openedParents = new ArrayDeque<>();
    /**
     * A copy of the list behind the adapter, so click positions index exactly the items the rows
     * show.
     */
    private List<NavigationMenuItem> shownItems = new ArrayList<>();
    private ListView listView;
    private TextView backRow;
    private SideMenuItemAdapter adapter;

    public SideMenu(Configuration configuration, List<NavigationMenuItem> navigationMenuItems, Listener listener) {
        // A null configuration falls back to the defaults: SIMPLE flavor, no search, no icons and
        // left-to-right layout.
        this.configuration = configuration != null ? configuration : new Configuration();
        this.navigationMenuItems = navigationMenuItems != null ? navigationMenuItems : new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Inflates the menu into the stub and lists the top-level items.
     */
    public void configureContent(ViewStub stub, boolean contentReloaded) {
        if (stub == null) {
            return;
        }
        // Each call inflates a fresh view from the stub and replaces listView, backRow and the
        // adapter. The stack is cleared at the end, so the menu restarts at the top level.
        stub.setLayoutResource(R.layout.side_menu_layout);
        View root = stub.inflate();
        root.setBackgroundColor(SideMenuTheme.INSTANCE.getBackgroundColor());
        if (configuration.rtl) {
            root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        View search = root.findViewById(R.id.side_menu_search);
        if (search != null) {
            search.setVisibility(configuration.displaySearch ? View.VISIBLE : View.GONE);
            // The search row filters nothing here; it only tells the listener.
            search.setOnClickListener(v -> listener.onSearchFocus(this));
        }

        loadLogo((ImageView) root.findViewById(R.id.side_menu_logo));

        backRow = root.findViewById(R.id.side_menu_back);
        backRow.setTextColor(SideMenuTheme.INSTANCE.getTextColor());
        // Pops the current parent, then shows the children of the new top, or the top-level items
        // once the stack is empty. For example, if A was opened and then B, a tap shows A's
        // children.
        backRow.setOnClickListener(v -> {
            openedParents.pop();
            showItems(openedParents.isEmpty() ? navigationMenuItems : openedParents.peek().children);
        });

        listView = root.findViewById(R.id.side_menu_list);
        // The position indexes shownItems, which showItems keeps in step with the adapter's rows.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(shownItems.get(position)));

        ViewParent parent = root.getParent();
        // The menu-opened event is only reported when the inflated root sits directly in a
        // DrawerLayout.
        if (parent instanceof DrawerLayout) {
            ((DrawerLayout) parent).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    new AnalyticsReporter().reportMenuOpened(NAVIGATION_TYPE);
                }
            });
        }

        openedParents.clear();
        showItems(navigationMenuItems);
    }

    public void selectNavigationMenuItemAt(int index) {
        // Out-of-range indices, including any index into an empty list, are ignored. The index
        // counts top-level items, not the rows currently on screen.
        if (index >= 0 && index < navigationMenuItems.size()) {
            selectNavigationMenuItem(navigationMenuItems.get(index));
        }
    }

    /**
     * Marks the item selected and hands it to the listener; the item need not be in the list.
     */
    public void selectNavigationMenuItem(NavigationMenuItem navigationMenuItem) {
        if (navigationMenuItem == null) {
            return;
        }
        selectedNavigationMenuItem = navigationMenuItem;
        updateSelection();
        // Unlike a leaf click, this path sends no analytics report.
        listener.onNavigationMenuItemSelected(this, navigationMenuItem);
    }

    /**
     * Selects the first top-level item that opens a screen or link.
     */
    public void selectDefaultNavigationMenuItem() {
        for (NavigationMenuItem item : navigationMenuItems) {
            // Skips headers, Chromecast and unsupported items, as well as items that already hold
            // children, since those open a sublist. If no item qualifies, nothing is selected.
            if (isSelectable(item) && !hasChildren(item)) {
                selectNavigationMenuItem(item);
                return;
            }
        }
    }

    @Override
    public void onChildNavigationMenuItemsLoaded(NavigationMenuItem parent, List<NavigationMenuItem> children) {
        // With no children to show, the parent itself acts as the destination and is selected.
        // Otherwise it is pushed, so the back row leads back out of its children.
        if (children == null || children.isEmpty()) {
            selectNavigationMenuItem(parent);
        } else {
            openedParents.push(parent);
            showItems(children);
        }
    }

    @Override
    public void onChildNavigationMenuItemsLoadingFailed(NavigationMenuItem parent, Exception exception) {
        APLogger.error(TAG, "Cannot load the items of " + parent.title + ": " + exception.getMessage());
        // A failed load is handled like an empty result: the parent is selected.
        selectNavigationMenuItem(parent);
    }

    private void onItemClicked(NavigationMenuItem item) {
        // Clicks on headers, Chromecast rows and unsupported rows do nothing.
        if (!isSelectable(item)) {
            return;
        }
        // Children that are already known open at once, whatever the flavor or item type; only
        // items without children can trigger a load.
        if (hasChildren(item)) {
            openedParents.push(item);
            showItems(item.children);
        } else if (item.type == NavigationMenuItem.Type.NESTED_MENU
                || (configuration.flavor == Flavor.TWO_LEVEL && item.isAPCategory())) {
            // Asynchronous: nothing is pushed until the answer comes back through
            // onChildNavigationMenuItemsLoaded or onChildNavigationMenuItemsLoadingFailed.
            listener.loadChildNavigationMenuItems(this, item);
        } else {
            // Only leaf clicks are reported; opening a sublist is not.
            reportClick(item);
            selectNavigationMenuItem(item);
        }
    }

    private static boolean isSelectable(NavigationMenuItem item) {
        return item != null && item.type != NavigationMenuItem.Type.HEADER
                && item.type != NavigationMenuItem.Type.CHROMECAST
                && item.type != NavigationMenuItem.Type.UNSUPPORTED;
    }

    private static boolean hasChildren(NavigationMenuItem item) {
        return item.children != null && !item.children.isEmpty();
    }

    private void reportClick(NavigationMenuItem item) {
        NavigationMenuViewHolder holder = listener.getNavigationMenuViewHolder(this, item);
        // Falls back to a bare holder wrapping the clicked item when the listener gives no holder,
        // or a holder without an item, so the report always names the item.
        if (holder == null || holder.navigationMenuItem == null) {
            holder = new NavigationMenuViewHolder();
            holder.navigationMenuItem = item;
        }
        new AnalyticsReporter().reportMenuItemClicked(NAVIGATION_TYPE, holder);
    }

    private void showItems(List<NavigationMenuItem> items) {
        // Copies the list so later changes to the caller's list cannot shift click positions; null
        // becomes an empty list. Before configureContent has run, only shownItems is set.
        shownItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        if (listView == null) {
            return;
        }
        // The back row is visible only while some parent is open, and it is titled with an arrow
        // and that parent's title.
        NavigationMenuItem parent = openedParents.peek();
        backRow.setVisibility(parent != null ? View.VISIBLE : View.GONE);
        if (parent != null) {
            backRow.setText("\u2039 " + titleOf(parent));
        }

        List<ImageLoader.ImageHolder> holders = new ArrayList<>();
        for (NavigationMenuItem item : shownItems) {
            ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder(titleOf(item), item.id, item.iconUrl);
            holder.setExtension(SHOW_ICON_EXTENSION, String.valueOf(StringUtil.isNotEmpty(item.iconUrl)));
            holders.add(holder);
        }
        // A new adapter is built on every call rather than the old one being refilled;
        // configuration.showIcons is passed on to it.
        adapter = new SideMenuItemAdapter(listView.getContext(), holders,
                new ImageBaseAdapter.Mapper("side_menu_list_item", R.id.drawer_list_item_icon), configuration.showIcons);
        listView.setAdapter(adapter);
        // Re-applies the highlight, because the selected item may or may not be among the new
        // rows.
        updateSelection();
    }

    private void updateSelection() {
        if (adapter == null) {
            return;
        }
        // The adapter receives -1 when the selected item is null or not shown.
        adapter.setSelectedPosition(indexOf(shownItems, selectedNavigationMenuItem));
        adapter.notifyDataSetChanged();
    }

    /**
     * Items are matched by identity first, then by equals (id).
     */
    private static int indexOf(List<NavigationMenuItem> items, NavigationMenuItem item) {
        if (item == null) {
            return -1;
        }
        // The identity pass finds the exact instance even when an earlier row equals it. For
        // example, with rows [x, y], x.equals(y) and y selected, the result is 1, not 0.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return items.indexOf(item);
    }

    private static String titleOf(NavigationMenuItem item) {
        // A null or empty title falls back to getName().
        return StringUtil.isNotEmpty(item.title) ? item.title : item.getName();
    }

    private void loadLogo(final ImageView logoView) {
        // The logo URL is the "logo" entry of the theme's menu assets; without one, the image view
        // is left as the layout has it.
        String logoUrl = SideMenuTheme.INSTANCE.getAssetUrl("logo");
        if (logoView == null || StringUtil.isEmpty(logoUrl)) {
            return;
        }
        new ReactiveImageLoader().getDrawable(logoUrl, logoView.getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    logoView.setImageDrawable(drawable);
                    logoView.setVisibility(View.VISIBLE);
                }, error -> APLogger.warn(TAG, "Cannot load the menu logo: " + error.getMessage()));
    }
}
