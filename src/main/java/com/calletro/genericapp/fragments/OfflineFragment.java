/*
 * Shows the offline message with a Try again button that recreates the host activity. When the UI
 * builder root API is enabled and ScreensManager knows the offline home screen, a second button
 * opens that screen. Opening it prefers the navigation menu item whose screen id matches the
 * offline home screen id, and otherwise falls back to an internal URL scheme built from that id.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp_root.ZappNavigationDataManager;
import com.calletro.util.AppData;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class OfflineFragment extends Fragment {

    private static final String SCREEN_ID = "screen_id=";
    private static final String PRESENT = "present";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu while it is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_message, container, false);

        View tryAgainBtn = view.findViewById(R.id.try_again_button);


        if (getActivity() != null) {
            // recreate() rebuilds the whole activity, so its content is set up again from the
            // start.
            tryAgainBtn.setOnClickListener(view1 -> getActivity().recreate());

        } else {
            // Without an activity there is nothing to recreate, so the button is hidden.
            tryAgainBtn.setVisibility(View.GONE);
        }

        // Only here is the offline screen button made visible and given a click handler.
        if (AppData.isUiBuilderRootApiEnabled() && hasOfflineHomeScreen()) {
            View gotoOfflineScreenButton = view.findViewById(R.id.goto_offline_screen_button);
            gotoOfflineScreenButton.setVisibility(View.VISIBLE);
            gotoOfflineScreenButton.setOnClickListener(view1 -> openOfflineScreen());
        }

        return view;
    }

    private void openOfflineScreen() {
        NavigationMenuItem offlineNavigationMenuItem = getOfflineNavigationMenuItem();

        // try to handle NMI, if exists
        if (offlineNavigationMenuItem != null)
            NavigationUtils.handleNavigationClick(getContext(), offlineNavigationMenuItem);
        else {
            // if failed to find NMI -> try to generate scheme and handle it
            String offlineUrlScheme = generateSchemeToOpenScreenAsActivity(getHomeOfflineScreenId());
            // A null result from a failed URI build is skipped, so the tap then does nothing.
            if (StringUtil.isNotEmpty(offlineUrlScheme))
                UrlSchemeUtil.handleInternalUrlScheme(getContext(), offlineUrlScheme);
        }
    }

    private String generateSchemeToOpenScreenAsActivity(String screenId) {
        String scheme =  AppData.getProperty("url_scheme_prefix");

        String host = PRESENT;
        String query = SCREEN_ID+screenId;
        URI uri = null;
        try {
            uri = new URI(scheme, host, null, query, null);
            return uri.toString();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private NavigationMenuItem getOfflineNavigationMenuItem() {
        String homeOfflineScreenId = getHomeOfflineScreenId();
        NavigationMenuItem menuItem = null;
        // A null or empty id skips the search and returns null, which sends the caller to the URL
        // scheme path.
        if (StringUtil.isNotEmpty(homeOfflineScreenId)) {
            List<NavigationMenuViewHolder> holders = CollectionsUtil.getIterationSafeList(ZappNavigationDataManager.getInstance().getNavigationMenuViewHolderList(getActivity()));

            // There is no break, so if several holders match the id the last one wins; null
            // holders and null items are skipped.
            for (NavigationMenuViewHolder holder : holders)
                if (holder != null && holder.navigationMenuItem != null &&
                        homeOfflineScreenId.equals(holder.navigationMenuItem.screenId))
                    menuItem = holder.navigationMenuItem;
        }
        return menuItem;
    }

    private boolean hasOfflineHomeScreen() {
        return ScreensManager.getInstance().hasScreen(getHomeOfflineScreenId());
    }

    private String getHomeOfflineScreenId() {
        return ZappNavigationDataManager.getInstance().getHomeOfflineScreenId();
    }
}
