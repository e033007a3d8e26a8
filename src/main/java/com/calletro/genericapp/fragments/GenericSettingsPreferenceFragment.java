/*
 * Shows the settings screen: a header list of settings entries and, for each entry, a detail
 * fragment chosen from the entry's category. On tablet layouts the screen is locked to landscape
 * and shows list and detail side by side, filling the detail pane with the first entry at once. On
 * other devices the detail pane is hidden and tapping an entry replaces the list in the same
 * container. The first entry of the remote settings collection is loaded once, cached in a static
 * field shared by all instances, and reused whenever a clicked view carries no category tag.
 */
package com.calletro.genericapp.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.adapters.SettingsHeaderAdapter;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsAboutDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsContactUsDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsFacebookDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsLoginDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsTwitterDetailsFragment;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APLink;
import com.calletro.plugin_manager.screen.PluginScreen;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

public class GenericSettingsPreferenceFragment extends Fragment {

    /**
     * Static, so the first settings entry fetched by one instance is reused by every later
     * instance in the process; it stays null until the collection load in
     * setCurrentContentFragment completes.
     */
    public static HeaderTemplate firstSettingsItem;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the titles, cont and divider views looked up below; setContent
        // runs before the view is returned, so the header fragment is attached while the view is
        // created.
        view = inflater.inflate(R.layout.generic_settings_fragment, container, false);
        setContent(view);

        AnalyticsAgentUtil.setScreenView(getActivity(), "Setting");

        return view;
    }

    private void setContent(View view) {

            /*Handle platform orientation for selected device*/
        final SettingsHeaderFragment settingsHeaderFragment = new SettingsHeaderFragment();
        // The header list is attached in both modes; only the detail handling and the click
        // listener differ by device type.
        presentChildFragment(settingsHeaderFragment);

        if (APUIUtils.shouldUseTabletBehavior()) {
            // Tablet mode locks landscape and takes the two-pane path.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            showDetails(view, settingsHeaderFragment);
        } else {
            openDetailScreen(view, settingsHeaderFragment);
        }

    }

    /**
     * Places the settings header list into the titles container.
     */
    private void presentChildFragment(SettingsHeaderFragment settingsHeaderFragment) {
        // replace rather than add, so a recreated view does not stack a second header list in the
        // titles container; transition 0 means no animation.
        getChildFragmentManager()
                .beginTransaction()
                .setTransition(0)
                .replace(R.id.titles, settingsHeaderFragment)
                .commit();
    }

    private void openDetailScreen(View view, final SettingsHeaderFragment settingsHeaderFragment) {

        View cont = view.findViewById(R.id.cont);
        View divider = view.findViewById(R.id.divider);

        // Single-pane mode: the detail container and divider are hidden, and details open in place
        // of the list.
        cont.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        settingsHeaderFragment.setClickListeners(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, android.view.View v, int position, long id) {
                HeaderTemplate item = (HeaderTemplate) settingsHeaderFragment.getListView().getAdapter().getItem(position);
                // Category rows are section headings and open nothing; other rows open their
                // detail in the titles container as an inner screen (isInner true), replacing the
                // list.
                if (!item.isCategoty()) {
                    setCurrentContentFragment(R.id.titles, v, item, true);
                }
            }

        });
    }

    /**
     * Show the contents in the given fragment.
     */
    private void showDetails(View view, final SettingsHeaderFragment settingsHeaderFragment) {

        View cont = view.findViewById(R.id.cont);
        View divider = view.findViewById(R.id.divider);

        cont.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        // With a null item and a view that has no category tag, the first settings entry is shown,
        // so the pane is filled before any click.
        setCurrentContentFragment(R.id.cont, view, null, false);

        settingsHeaderFragment.setMultiPaneMode(true);

        settingsHeaderFragment.setClickListeners(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                SettingsHeaderAdapter adapter = settingsHeaderFragment.getSettingsHeaderAdapter();
                HeaderTemplate item = adapter.getItem(position);
                // Every click, category rows included, is passed on; only non-category rows move
                // the selection highlight, so tapping a heading keeps the previous row marked.
                setCurrentContentFragment(R.id.cont, v, item, false);
                if (!item.isCategoty()) {
                    adapter.setSelectedIndex(position);
                }
            }
        });
    }

    private void setCurrentContentFragment(final int fragmentContainer, View v, HeaderTemplate settingsItem, final boolean isInner) {
        // The clicked row view carries its SettingsCategory as its tag; a missing tag sends the
        // choice through the UI-tag mapping in getTag.
        final GenericAppConstants.SettingsCategory tag = (GenericAppConstants.SettingsCategory) v.getTag();
        if (tag == null) {
            if (firstSettingsItem == null) {
                // First use with no cached entry: the settings collection named by the app
                // properties is fetched asynchronously, and the detail is chosen only when it
                // arrives.
                final APCollectionLoader collectionLoader = new APCollectionLoader(AppData.getAPAccount()
                        .getId(), AppData.getProperty("broadcasterId"), AppData.getProperty("settings_collection"), 1, new AsyncTaskListener<APCollection>() {

                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskComplete(final APCollection settings_collection) {
                        // The collection must have at least one result, and its first result must
                        // be an APCategory; otherwise this line throws.
                        final APCategory firstItem = (APCategory) settings_collection.getResults().get(0);
                        final GenericAppConstants.SettingsCategory tag = getTag(firstItem, firstItem.getUi_tag());
                        // Cached statically, so later calls and later instances skip the network
                        // load.
                        firstSettingsItem = new HeaderTemplate(firstItem.getName(), true, tag, null, firstItem);
                        // The freshly built first entry is passed instead of the clicked item, so
                        // the first entry is what opens.
                        selectCurrentSettingsItem(tag, fragmentContainer, firstSettingsItem, isInner);
                    }

                    @Override
                    public void handleException(Exception e) {

                    }

                });

                collectionLoader.loadBean();
            } else {
                // The category comes from the clicked item, or from the cached first entry when
                // the item is null, while the UI tag mapped by getTag is the cached first entry's.
                selectCurrentSettingsItem(getTag(settingsItem == null ? firstSettingsItem.getCategory() : settingsItem.getCategory(), firstSettingsItem.getCategory().getUi_tag()), fragmentContainer, settingsItem, isInner);
            }

        } else {
            // A tagged view skips the lookup and uses its category directly.
            selectCurrentSettingsItem(tag, fragmentContainer, settingsItem, isInner);
        }
    }

    private void selectCurrentSettingsItem(GenericAppConstants.SettingsCategory category, int fragmentContainer,
                                           HeaderTemplate settingsItem, boolean isInner) {

        // Stays null in the cases that open nothing, such as a special URL scheme handled in place
        // or a plugin screen that cannot be found.
        Fragment fragment = null;
        // A tag that getTag could not name (null) opens nothing, as a section title does.
        switch (category != null ? category : GenericAppConstants.SettingsCategory.NONE) {

            case LOGIN:
                fragment = SettingsLoginDetailsFragment.newInstance();
                break;

            case ABOUT:
                // A null item gives the About screen an empty description.
                fragment = SettingsAboutDetailsFragment.newInstance(settingsItem != null ? settingsItem.getDescription() : "");
                AnalyticsAgentUtil.logEvent("Settings: About Area Clicked");
                break;

            case FACEBOOK:
                fragment = SettingsFacebookDetailsFragment.newInstance();
                AnalyticsAgentUtil.logEvent("Settings: Facebook Area Clicked");
                break;

            case TWITTER:
                fragment = SettingsTwitterDetailsFragment.newInstance();
                AnalyticsAgentUtil.logEvent("Settings: Twitter Area Clicked");
                break;

            case CONTACTUS:
                fragment = SettingsContactUsDetailsFragment.newInstance();
                AnalyticsAgentUtil.logEvent("Settings: Contact Us Area Clicked");
                break;

            case HTML:
                // Custom HTML entries render the category's description as HTML; with a null item
                // the cached first entry supplies it.
                fragment = WebViewFragment.newHTMLInstance((settingsItem == null ? firstSettingsItem.getCategory() : settingsItem.getCategory()).getDescription());
                break;

            case LINK:
                APCategory item = settingsItem == null ? firstSettingsItem.getCategory() : settingsItem.getCategory();
                if (item != null) {
                    // A LINK entry that names a plugin screen builds that plugin's fragment from
                    // the screen's stored map; other links open as a URL.
                    if (item.getScreenId() != null && PluginScreenUtil.isPluginScreenTypeById(item.getScreenId())) {
                        PluginScreen pluginScreen = PluginScreenUtil.getPluginScreenByScreenId(item.getScreenId());
                        if (pluginScreen != null) {
                            fragment = pluginScreen.generateFragment(
                                    ScreensManager.getInstance().getScreenForID(item.getScreenId()).screenMap, item);
                        }
                    } else {
                        APLink link = item.getLink();
                        // Special-scheme URLs are handed to the internal URL-scheme handler and no
                        // fragment is shown; any other URL opens in a web view with the link's
                        // zoom setting.
                        if (APDynamicConfiguration.getUrlSchemePolicy().isSpecialUrlScheme(link.getUrl())) {
                            UrlSchemeUtil.handleInternalUrlScheme(getContext(), link.getUrl());
                        } else {
                            fragment = WebViewFragment.newInstance(link.getUrl(), link
                                    .isZoomEnabled());
                        }
                    }
                }
                break;
            default:
                break;

        }

        if (fragment != null) {
            // isInner becomes the showAsDetails flag, so phone clicks present as detail screens
            // and the tablet pane does not.
            presentFragment(fragment, fragmentContainer, isInner);
        }

    }

    /**
     * The cast requires the host activity to be a GenericBaseFragmentActivity; presenting is
     * delegated to its fragment manager under the SETTINGS menu type.
     */
    private void presentFragment(Fragment fragment, int container, boolean showAsDetails) {
        ((GenericBaseFragmentActivity) getActivity()).getGenericAppFragmentManager()
                .presentFragment(fragment, container, showAsDetails, NavigationMenuItem.Type.SETTINGS);
    }

    /**
     * Maps a UI tag to a category. Five exact tags map one to one, and any tag starting with
     * settings_custom maps to HTML, so settings_custom_faq gives HTML. Otherwise a category with a
     * link gives LINK, and anything else gives null, which opens nothing. The tag must not be
     * null, as equals is called on it.
     */
    private GenericAppConstants.SettingsCategory getTag(APCategory category, String tag) {
        if (tag.equals("settings_mediaCorp")) {
            return GenericAppConstants.SettingsCategory.LOGIN;
        } else if (tag.equals("settings_facebook")) {
            return GenericAppConstants.SettingsCategory.FACEBOOK;
        } else if (tag.equals("settings_twitter")) {
            return GenericAppConstants.SettingsCategory.TWITTER;
        } else if (tag.equals("settings_contact_us")) {
            return GenericAppConstants.SettingsCategory.CONTACTUS;
        } else if (tag.equals("settings_about")) {
            return GenericAppConstants.SettingsCategory.ABOUT;
        } else if (tag.startsWith("settings_custom")) {
            return GenericAppConstants.SettingsCategory.HTML;
        } else if (category != null && category.getLink() != null) {
            return GenericAppConstants.SettingsCategory.LINK;
        }

        return null;
    }

}
