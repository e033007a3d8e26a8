/*
 * Builds a swipeable tab pager from the component's image holders once they have loaded. For RTL
 * metadata it first reverses the holders, then waits until the hosting fragment is attached before
 * creating a TabSwipePagerAdapter on that fragment's child fragment manager and binding it to a
 * ViewPager. During inflation, tab strip placement (top, bottom, overlay or hidden) is set by
 * editing RelativeLayout rules. The strip itself is driven through a TabLayoutWrapper, which
 * covers both CustomTabLayout and SmartTabLayout. Page selections report a screen view to
 * analytics and fire a message-broker notification, and callers can add or remove their own
 * selection callbacks. The shared holders list is indexed by page position in the adapter, the
 * analytics code and the tab cell renderers.
 */
package com.calletro.genericapp.components.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.TabSwipePagerAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.loader.image.ImageLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabSwipeLayout extends StandAloneComponentLayout {

    private final static String TAG = TabSwipeLayout.class.getSimpleName();
    /**
     * Number of pages kept alive on each side of the current page when the metadata gives no limit
     * of its own.
     */
    private final static int OFFSCREEN_PAGE_LIMIT = 1;

    ViewPager                viewPager;
    TabSwipePagerAdapter     adapter;
    View                     spinner;
    TabLayoutWrapper         tabLayoutWrapper;
    /**
     * Read only when initializeView creates the adapter, so a screen name set after that point
     * does not reach the existing adapter.
     */
    private String           mScreenName = "";

    public TabSwipeLayout(Context context) {
        super(context);
    }

    public TabSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHoldersDataLoaded() {
        // Reversal happens in place before any adapter exists, so in RTL page 0 is the last loaded
        // holder. The default index and the analytics positions then refer to this reversed order.
        if (getMetaData().isRTL()) {
            Collections.reverse(holders);
        }

        // The adapter needs the fragment's child fragment manager, so setup runs now only if the
        // fragment is attached. Otherwise it is posted to run later on the tab layout view.
        if (getFragmentContainer().isAdded()) {
            initializeView();
        } else {
            View v = findViewById(R.id.tabLayout);
            v.post(this::initializeView);
        }
    }

    private void initializeView() {
        // A null container stops setup for good. A container that is not yet added makes the
        // method re-post itself until the fragment is attached.
        if (getFragmentContainer() == null) return;
        View tabLayout = findViewById(R.id.tabLayout);
        if (!getFragmentContainer().isAdded()) {
            tabLayout.post(this::initializeView);
            return;
        }

        handleLayoutDirection(tabLayout);

        tabLayoutWrapper = getTabLayoutWrapper(tabLayout);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Out-of-range default indexes are clamped to 0, as traced in getDefaultIndex.
        int defaultIndex = getDefaultIndex(getMetaData(), holders);

        // With a non-zero default, the adapter is built without holders and its default index is
        // set first. The holders come next, and setCurrentItem then jumps to that page. With index
        // 0, the holders go straight into the constructor and the pager starts on the first page.
        if (defaultIndex != 0) {
            adapter = new TabSwipePagerAdapter(getFragmentContainer().getChildFragmentManager(), null, mScreenName, getMetaData().getAnalyticsScreenType());
            adapter.defaultIndex = defaultIndex;
            viewPager.setAdapter(adapter);
            adapter.setHolders(holders);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(defaultIndex);
        } else {
            adapter = new TabSwipePagerAdapter(getFragmentContainer().getChildFragmentManager(), holders, mScreenName, getMetaData().getAnalyticsScreenType());
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each selection reports the new position's screen view and then fires
                // notification type 268435485 with a null payload.
                reportScreenViewAnalytics(i);
                APMessageBroker.getInstance().fireNotificationsByType(268435485, null);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // A metadata limit overrides the default of 1. For example, a limit of 2 keeps the current
        // page and up to two pages on each side.
        Integer offscreenPageLimit = getMetaData().getOffscreenPageLimit();
        if (offscreenPageLimit != null) {
            viewPager.setOffscreenPageLimit(offscreenPageLimit);
        } else {
            viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        }

        // The listener is added after setCurrentItem, so the starting page's screen view is
        // reported here instead. This is skipped for a null or empty list because
        // get(defaultIndex) would fail.
        if (holders != null && !holders.isEmpty()) {
            reportScreenViewAnalytics(defaultIndex);
        }
        setupTabs();
        // The empty-state view shows when holders is null or has no entries.
        displayEmptyTextView(holders == null || holders.size() == 0);
    }

    private void handleLayoutDirection(View tabLayout) {
        // Direction follows the app-wide AppData setting, not the metadata isRTL flag that
        // reversed the holders.
        tabLayout.setLayoutDirection(AppData.isRTL() ?
                View.LAYOUT_DIRECTION_RTL :
                View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * In UI-builder mode, the reported name is taken from the ZappScreen looked up by the holder's
     * cell_screen_id extension. Otherwise the metadata's analytics screen type is used. Nothing is
     * reported unless the context is an Activity.
     */
    private void reportScreenViewAnalytics(int i) {
        if (AppData.isUIBuilder()) {
            String screenId = holders.get(i).getExtension("cell_screen_id");
            ZappScreen zappScreen = ScreensManager.getInstance().getScreenForID(screenId);
            if (getContext()!=  null && getContext() instanceof Activity) {
                AnalyticsAgentUtil.setScreenView((Activity)getContext(),  zappScreen.screenName, holders.get(i));
            }
        }
        else {
            if (getContext()!=  null && getContext() instanceof Activity) {
                AnalyticsAgentUtil.setScreenView((Activity) getContext(),
                        getMetaData().getAnalyticsScreenType(), holders.get(i));
            }
        }
    }

    @Override
    protected View inflateComponentLayout(int layout, boolean attachToRoot) {
        // Shows the spinner as soon as the layout is inflated, and setupTabs hides it again once
        // the tabs are bound. Placement rules apply only if both the tab layout and the pager
        // exist in the inflated view.
        View view = super.inflateComponentLayout(layout, attachToRoot);
        spinner = findViewById(R.id.spinner);
        setSpinnerVisibility(View.VISIBLE);
        View tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        if (tabLayout != null && viewPager != null) {
            handleTabPlacement(tabLayout, viewPager);
        }

        return view;
    }

    private void setSpinnerVisibility(final int visibility){
        if(spinner != null) spinner.setVisibility(visibility);
    }

    private void handleTabPlacement(View tabLayout, ViewPager viewPager) {
        // Both views' params are cast to RelativeLayout.LayoutParams, so the layout must place
        // them inside a RelativeLayout.
        RelativeLayout.LayoutParams tabLayoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        ComponentMetaData firstComponent = null;
        // The first child component's top or bottom padding, in dp, becomes the SmartTabLayout
        // margin. With no components the margin is 0.
        if(CollectionsUtil.isNotEmpty(getMetaData().getComponents())) {
            firstComponent = getMetaData().getComponents().get(0);
        }

        switch (getMetaData().getTabStyle()) {
            case TOP:
                // Overlay mode removes the pager's BELOW rule so the pager starts at the top under
                // the strip. The strip is then brought to front so it draws over the pages.
                if (getMetaData().isTabOverlay()) {
                    RelativeLayout.LayoutParams viewPagerParams =
                            (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    viewPagerParams.removeRule(RelativeLayout.BELOW);
                    tabLayout.bringToFront();
                }
                if (tabLayout instanceof SmartTabLayout) {
                    tabLayoutParams.setMargins(tabLayoutParams.leftMargin,
                            OSUtil.convertDPToPixels(firstComponent != null ? firstComponent.getTopPadding() : 0),
                            tabLayoutParams.rightMargin, 0);
                }
                break;

            case BOTTOM:
                // Moves the tabs to the bottom and the pager to the top. Without overlay the pager
                // stops above the tabs; with overlay it runs underneath them.
                tabLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                tabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout.LayoutParams viewPagerParams =
                        (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                viewPagerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewPagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                tabLayout.bringToFront();

                if (!getMetaData().isTabOverlay()) {
                    viewPagerParams.addRule(RelativeLayout.ABOVE, tabLayout.getId());
                }

                if (tabLayout instanceof SmartTabLayout) {
                    tabLayoutParams.setMargins(tabLayoutParams.leftMargin, 0,
                            tabLayoutParams.rightMargin,
                            OSUtil.convertDPToPixels(firstComponent != null ? firstComponent.getBottomPadding() : 0));
                }
                break;

            case HIDDEN:
                // Hidden tabs drop the pager's BELOW rule so the pager takes the strip's space,
                // and the strip is set to GONE.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.BELOW);
                tabLayout.setVisibility(GONE);
            default:
                break;
        }

    }

    /**
     * Example: a default of 3 with 3 holders is out of range and becomes 0, a default of -1
     * becomes 0, and a null list forces 0 for any value.
     */
    private int getDefaultIndex(ComponentMetaData metadata, List<ImageLoader.ImageHolder> imageHolders) {
        int defaultIndex = metadata.getDefaultIndex();

        if (defaultIndex >= (imageHolders != null ? imageHolders.size() : 0) || defaultIndex < 0) {
            defaultIndex = 0;
        }
        return defaultIndex;
    }

    /**
     * Without a wrapper, it logs and returns before the spinner is hidden. Otherwise it either
     * hides the tabs the same way as HIDDEN placement or binds them to the pager, then hides the
     * spinner. It relies on viewPager already being set.
     */
    public void setupTabs() {
        if (tabLayoutWrapper == null) {
            APLogger.debug(TAG, "could not setup tabs - tab layout is null");
            return;
        }
        if (getMetaData().getComponentStyle().shouldHideTabs()) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            tabLayoutWrapper.setVisibility(GONE);
        } else {
            tabLayoutWrapper.setViewPager(viewPager);
        }
        setSpinnerVisibility(View.GONE);
    }

    /**
     * Wraps a Kotlin callback as a listener that fires only on page selection. The listener is
     * returned so it can later be passed to removeOnPageSelected. viewPager must already be set.
     */
    public final ViewPager.OnPageChangeListener onPageSelected(kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> block) {
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                block.invoke(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(listener);
        return listener;
    }

    public void removeOnPageSelected(ViewPager.OnPageChangeListener listener) {
        viewPager.removeOnPageChangeListener(listener);
    }

    /**
     * Holder refreshes from the base class change nothing here; pages are only set when
     * initializeView runs.
     */
    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void setScreenName(String screenName) {
        this.mScreenName = screenName;
    }

    /**
     * Prefers the holder's "cell promotion" extension when it is non-empty and falls back to the
     * holder's own title. It is used only by the old custom tab logic.
     */
    private static String getTitle(ImageLoader.ImageHolder holder) {
        String title = holder.getExtension("cell promotion"/*NON-NLS*/);

        return StringUtil.isEmpty(title) ? holder.getTitle() : title;
    }

    /**
     * Looks up the pager from the layout if initializeView has not yet stored it.
     */
    public int getSelectedIndex() {
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.pager);
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Any tab view that is neither type yields null, which setupTabs treats as "no tabs to set
     * up".
     */
    private TabLayoutWrapper getTabLayoutWrapper(View tabLayout) {
        TabLayoutWrapper tabLayoutWrapper = null;
        if (tabLayout instanceof CustomTabLayout) {
            tabLayoutWrapper = new CustomTabLayoutWrapper((CustomTabLayout) tabLayout);
        } else if (tabLayout instanceof SmartTabLayout) {
            tabLayoutWrapper = new SmartTabLayoutWrapper((SmartTabLayout) tabLayout);
        } else {
            APLogger.debug(TAG, "failed to get the tab layout wrapper");
        }
        return tabLayoutWrapper;
    }

    /**
     * Lets setupTabs treat both tab view types the same way: hide them or bind them to the pager.
     */
    private interface TabLayoutWrapper {

        void setVisibility(int visibility);

        void setViewPager(ViewPager viewPager);

        View getView();
    }

    private class CustomTabLayoutWrapper implements TabLayoutWrapper {

        private final CustomTabLayout instance;

        private CustomTabLayoutWrapper(CustomTabLayout instance) {
            this.instance = instance;
        }

        @Override
        public void setVisibility(int visibility) {
            instance.setVisibility(visibility);
        }

        /**
         * setupWithViewPager creates the tabs and updateTabMode follows. Only after that do the
         * tabs exist to receive the custom views.
         */
        @Override
        public void setViewPager(ViewPager viewPager) {
            instance.setupWithViewPager(viewPager);
            instance.updateTabMode();
            initTabLayoutCustomViews();
        }

        @Override
        public View getView() {
            return instance;
        }

        /**
         * Inflates one custom view per existing tab. The already-selected tab's view is marked
         * selected so it shows selected styling before any swipe.
         */
        private void initTabLayoutCustomViews() {
            boolean isOldCustomTabLogic = isOldCustomTabLogic(instance);
            int customTabLayoutId = getCustomTabLayoutId(instance, isOldCustomTabLogic);

            for (int index = 0; index < instance.getTabCount(); index++) {
                TabLayout.Tab tab = instance.getTabAt(index);
                View customView = OSUtil.getLayoutInflater(getContext()).inflate(customTabLayoutId, null);
                populateTab(index, customView, isOldCustomTabLogic);

                tab.setCustomView(customView);

                if (tab.isSelected()) {
                    customView.setSelected(true);
                }

            }
        }

        private void populateTab(int index, View tabView, boolean isOldCustomTabLogic) {
            if (isOldCustomTabLogic) {
                backwardCompatibilityTabPopulation(index, tabView);
            } else {
                // The tab index is used directly as the holders index, matching the adapter's page
                // order.
                ComponentsUtil.populateTabCellData(holders.get(index), tabView);
            }
        }

        private int getCustomTabLayoutId(CustomTabLayout tabLayout, boolean isOldCustomTabLogic) {
            return isOldCustomTabLogic ? tabLayout.getTabCustomViewId() : getMetaData().getComponentStyle().getCellLayoutId();
        }

        /**
         * Uses the tab layout's own custom view id whenever the layout overrides tab views or the
         * component style has no usable cell layout: a null style, a null layout name or a layout
         * id of 0.
         */
        private boolean isOldCustomTabLogic(CustomTabLayout tabLayout) {
            if (tabLayout.isTabViewOverridden()) {
                return true;
            }

            if (getMetaData().getComponentStyle() == null) {
                return true;
            }

            if (getMetaData().getComponentStyle().getCellLayoutName() == null) {
                return true;
            }

            if (getMetaData().getComponentStyle().getCellLayoutId() == 0) {
                return true;
            }

            return false;
        }

        /**
         * Fills only a child view found by the resource name "title"; without one, the tab keeps
         * its inflated content.
         */
        private void backwardCompatibilityTabPopulation(int index, View customView) {
            TextView title = (TextView) customView.findViewById(OSUtil.getResourceId("title"));
            if (title != null) {
                title.setText(getTitle(holders.get(index)));
            }
        }
    }

    private class SmartTabLayoutWrapper implements TabLayoutWrapper {

        private final SmartTabLayout instance;

        private SmartTabLayoutWrapper(SmartTabLayout instance) {
            this.instance = instance;
        }

        @Override
        public void setVisibility(int visibility) {
            instance.setVisibility(visibility);
        }

        @Override
        public void setViewPager(ViewPager viewPager) {
            // Sets the custom tab factory before attaching the pager, which is when SmartTabLayout
            // builds its tab views.
            initTabLayoutCustomViews();
            instance.setViewPager(viewPager);
        }

        @Override
        public View getView() {
            return instance;
        }

        private void initTabLayoutCustomViews() {
            // Always uses the component style's cell layout, with no fallback. Inflating with the
            // container but without attaching gives the tab proper layout params.
            instance.setCustomTabView((container, position, adapter) -> {
                int customTabLayoutId = getMetaData().getComponentStyle().getCellLayoutId();
                View customView = OSUtil.getLayoutInflater(getContext()).inflate(customTabLayoutId, container, false);
                ComponentsUtil.populateTabCellData(holders.get(position), customView);
                return customView;
            });
        }
    }
}
