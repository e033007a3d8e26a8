/*
 * Main leanback browse fragment for the TV app: it sets up the header side menu, brand colour and
 * badge, and registers a factory that turns each APPageRow into a content fragment.
 * onActivityCreated runs header setup, UI setup and the factory registration in that order.
 * onViewCreated asks the hosting TvMainActivity to configure its content and applies right-to-left
 * layout when needed. The side menu counts as hidden when the headers adapter holds exactly one
 * item; this clears the brand colour and disables headers. Family is created lazily from the home
 * screen's family name and drives badge and background decisions.
 */
package com.calletro.genericapp.androidTv;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.BrowseFragment;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.genericapp.androidTv.family.FamilyFactory;
import com.calletro.genericapp.androidTv.helpers.RightToLeftConverter;
import com.calletro.genericapp.androidTv.helpers.TargetScreenHelper;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapproot.datatype.APPageRow;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.HashMap;
import java.util.Map;

public class MainFragment extends BrowseFragment {
    private static final String TAG = "MainFragment";
    private Family family;
    /**
     * Makes sure headers are enabled only on the first setup of this instance.
     */
    private boolean initialSetup = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manageHeaders(savedInstanceState);
        setupUi();
        prepareBackgroundManager();
        enableMainFragmentScaling(true);
    }

    private void manageHeaders(Bundle savedInstanceState) {
        // A fresh start enables headers; a restored state only disables them, and only when the
        // side menu must be hidden.
        if (savedInstanceState == null) {
            setHeadersOnce();
        } else {
            updateHeadersStateIfNeeded();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must be a TvMainActivity, or this cast throws a ClassCastException.
        TvMainActivity mainActivity = (TvMainActivity) getActivity();
        mainActivity.contentConfigurator.configureContent(mainActivity, mainActivity.isMainActivity(), mainActivity.getSupportFragmentManager(), mainActivity.getLayoutInflater(), mainActivity.findViewById(android.R.id.content), mainActivity.getInitialNavigationMenuItemType(), null);
        RightToLeftConverter.changeToRtlIfNeeded(view);
    }

    private void setupUi() {
        // no brand color when the side menu is hidden
        setBrandColor(mustHideSideMenu() ? Color.TRANSPARENT : getResources().getColor(OSUtil.getColorResourceIdentifier("tv_brand_color")));

        // The badge image is looked up by the resource name tv_app_badge, and only when the family
        // allows a badge.
        if (willDisplayBadgeDrawable()) {
            Drawable drawable = getActivity().getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("tv_app_badge"));
            setBadgeDrawable(drawable);
        }
    }

    // headers-related code
    private void setHeadersOnce() {
        if (initialSetup) {
            setHeadersState(HEADERS_ENABLED);
            initialSetup = false;
        }
    }

    private boolean willDisplayBadgeDrawable() {
        return getFamily().willDisplayBadgeDrawable();
    }

    private Screen findHomeScreen() {
        return TvScreensManager.getInstance().getScreenForID(findHomeScreenName());
    }

    private String findHomeScreenName() {
        return TvScreensManager.getInstance().findHomeScreenKey();
    }

    private void prepareBackgroundManager() {
        // Registers PageRowFragmentFactory for APPageRow in the browse fragment's registry, so
        // each page row selected in the headers gets its fragment from that factory.
        getMainFragmentRegistry().registerFragment(APPageRow.class, new MainFragment.PageRowFragmentFactory());
    }

    /**
     * Packs the screen serialized as JSON, the feed and the screen id into the new fragment's
     * arguments.
     */
    private Bundle prepareBundle(Screen screen, APAtomFeed feed) {
        Bundle bundle = new Bundle();

        bundle.putString("zapp_screen", SerializationUtils.toJson(screen.getSerializable()));
        bundle.putSerializable("data_entry", feed);
        bundle.putString("target_screen", screen.getId());

        return bundle;
    }

    private void updateHeadersStateIfNeeded() {
        // Switches to HEADERS_DISABLED only when headers are not already in that state.
        if (mustHideSideMenu() && getHeadersState() != HEADERS_DISABLED) {
            setHeadersState(HEADERS_DISABLED);
        }
    }

    // the side menu is hidden when it holds a single item
    private boolean mustHideSideMenu() {
        // The null checks cover the time before the headers fragment or its adapter exists; until
        // then, the menu counts as shown.
        return getHeadersFragment() != null && getHeadersFragment().getAdapter() != null && getHeadersFragment().getAdapter().size() == 1;
    }

    private class PageRowFragmentFactory extends BrowseFragment.FragmentFactory {

        @Override
        public Fragment createFragment(Object rowObj) {
            // Header state is checked again on every row fragment creation.
            updateHeadersStateIfNeeded();

            NavigationMenuItem navigationMenuItem = ((APPageRow) rowObj).getNavigationMenuItem();

            String targetScreenId;
            TvScreensManager tvScreensManager = TvScreensManager.getInstance();

            // The screen id comes from the item's model when it has one, else from the item's own
            // screenId field.
            if (navigationMenuItem.getAPModel() != null) {
                targetScreenId = navigationMenuItem.getAPModel().getScreenId();
            } else {
                targetScreenId = navigationMenuItem.screenId;
            }

            // If the id is still empty, TargetScreenHelper derives it from the model id, or from
            // the item id when there is no model.
            if (StringUtil.isEmpty(targetScreenId)) {
                String key = navigationMenuItem.getAPModel() != null ? navigationMenuItem.getAPModel().getId() : navigationMenuItem.id;
                targetScreenId = new TargetScreenHelper().extractScreenId(key);
            }

            Screen screen = tvScreensManager.getScreenInstanceFromID(targetScreenId);
            getFamily().resetBackgroundIfNeeded(getActivity());

            HashMap<String, String> analyticsParams = new HashMap<>();
            analyticsParams.put("Selected Menu Item", navigationMenuItem.getName());
            AnalyticsAgentUtil.logEvent("Menu: Select Menu Item", analyticsParams);

            Fragment fragment = new TvFragmentFactory().fragmentForScreen(screen);

            // The feed is converted from the model when present, otherwise extracted from the
            // item. Both ways depend on the TvMainActivity host.
            APAtomFeed feed = navigationMenuItem.getAPModel() != null ? ((TvMainActivity) getActivity()).convert(navigationMenuItem.getAPModel()) : ((TvMainActivity) getActivity()).extractFeed(navigationMenuItem);
            fragment.setArguments(prepareBundle(screen, feed));

            return fragment;
        }
    }

    private Family getFamily() {
        // On the first call, the home screen is looked up through TvScreensManager and the
        // resulting family is cached for later calls.
        if (family == null) {
            family = FamilyFactory.createFamily(findHomeScreen().getFamilyName());
        }

        return family;
    }
}
