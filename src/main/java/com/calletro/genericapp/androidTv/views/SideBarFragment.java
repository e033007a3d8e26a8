/*
 * Shows a side bar menu next to a content grid held in a child fragment. onCreate registers this
 * fragment with TvScreensManager to prepare the target screen, and deserializes the screen passed
 * in the arguments. onCreateView builds the side bar from that screen. When onScreenPrepared
 * fires, the data for the prepared screen's first component is loaded into the side bar. The first
 * non-empty result adds a ZappGridFragment for the first entry. Later side bar clicks reload that
 * same grid with the clicked entry, so the grid exists only once a load has finished.
 */
package com.calletro.genericapp.androidTv.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.family.FamilyFactory;
import com.calletro.genericapp.androidTv.helpers.SerializationHelper;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvManagerListener;
import com.calletro.genericapp.androidTv.loaders.UiDataComponentsLoader;
import com.calletro.genericapp.androidTv.views.widgets.SideBarView;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapproot.RootActivityManager;

public class SideBarFragment extends Fragment implements  ZappScreenTvManagerListener {

    //region Class Members
    private SerializationHelper serializationHelper = new SerializationHelper();
    /**
     * Set from the arguments in onCreate, then replaced by the prepared screen in
     * onScreenPrepared.
     */
    private Screen screen;

    private APAtomFeed feed;
    private String targetScreenId;
    //endregion

    //region Children Views
    private SideBarView sideBar;
    /**
     * Null until the first non-empty feed arrives; the null check there keeps a second content
     * fragment from being added.
     */
    private ZappGridFragment contentFragment;
    //endregion

    //region Live Cycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments nothing is prepared and screen stays null, so the side bar gets a null
        // family and a null component.
        if(getArguments() != null) {

            feed = (APAtomFeed) getArguments().getSerializable("data_entry");
            targetScreenId = getArguments().getString("target_screen");
            // The prepared screen comes back through onScreenPrepared, which starts the data load.
            TvScreensManager.getInstance().prepareScreenData(feed, this, targetScreenId);
            screen =
                    serializationHelper.injectSerializable(getArguments().getString("zapp_screen"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = OSUtil.getLayoutResourceIdentifier("fragment_sidebar");
        View rootView =  inflater.inflate(layoutID, container, false);
        initSideBar(rootView);
        // This runs after initSideBar and only resizes a spacer view.
        adjustSideBarSpacingIfNeeded(rootView);

        return rootView;
    }

    private void addContentFragment(APAtomEntry dataEntry) {
        contentFragment = new ZappGridFragment();
        Bundle fragmentBundle = createFragmentBundle(dataEntry);
        contentFragment.setArguments(fragmentBundle);
        // The grid goes into the sidebar_content_frame container; commit() schedules the
        // transaction rather than running it at once.
        getChildFragmentManager().beginTransaction().add(OSUtil.getResourceId("sidebar_content_frame"), contentFragment).commit();
    }
    //endregion

    //region SideBar Methods
    private void initSideBar(View rootView)
    {
        sideBar = (SideBarView) rootView.findViewById(OSUtil.getResourceId("sidebar_container"));

        if(sideBar != null) {
            // The family is built from the screen's family name and the component is the screen's
            // first one; both are null without a screen.
            sideBar.setFamily(screen != null ? FamilyFactory.createFamily(screen.getFamilyName()) : null);
            sideBar.setComponent(screen != null ? screen.getComponentWithIndex(0) : null);
            // Passes the view that currently holds focus in the activity.
            sideBar.requestToBeFocusEntryPoint(getActivity().getCurrentFocus());

            sideBar.setChildOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View childClicked) {
                    // The clicked child's position among the side bar's children is the index used
                    // to look up its feed entry.
                    APAtomEntry entry = sideBar.getFeedChild(sideBar.indexOfChild(childClicked));
                    contentFragment.reload(entry);
                }
            });
        }
    }

    private void adjustSideBarSpacingIfNeeded(View rootView) {
        // The spacer is resized only when the activity is not a NavigationListener; otherwise it
        // keeps its layout height.
        if(!(getActivity() instanceof RootActivityManager.NavigationListener)) {
            View sideBarSpacing = rootView.findViewById(OSUtil.getResourceId("sidebar_spacing"));
            if(sideBarSpacing != null) {
                ViewGroup.LayoutParams params = sideBarSpacing.getLayoutParams();
                // The dimension is rounded to whole pixels; for example, 12.6 becomes 13.
                params.height = Math.round(OSUtil.getDimension("navigation_sidebar_inner_screen_spacing"));
                sideBarSpacing.setLayoutParams(params);
            }
        }

    }
    //endregion

    //region General Methods
    private Bundle createFragmentBundle(APAtomEntry entry) {
        Bundle args = new Bundle();
        // The child gets the screen that the first menu item targets, not this side bar's own
        // screen.
        Screen screen = findContentScreen();
        // The screen travels as JSON under the same "zapp_screen" key this fragment reads from its
        // own arguments.
        args.putString("zapp_screen", SerializationUtils.toJson(screen.getSerializable()));
        args.putSerializable("data_entry", entry);
        args.putSerializable("target_screen", screen.getId());

        return args;
    }

    private Screen findContentScreen() {
        // The main screen is deserialized from the arguments again instead of using the screen
        // field, which onScreenPrepared may have replaced.
        Screen mainscreen = serializationHelper.injectSerializable(getArguments().getString("zapp_screen"));
        Component defaultComponent = mainscreen.getComponentWithIndex(0); // default is first menu item
        // Without a first component, the side bar's own screen is used as the content screen.
        if(defaultComponent != null){
            return TvScreensManager.getInstance().getScreenForID(defaultComponent.getTargetScreenId());
        }else {
            return mainscreen;
        }
    }

    @Override
    public void onScreenPrepared(Screen preparedTvScreen) {
        screen = preparedTvScreen;
        UiDataComponentsLoader loader = new UiDataComponentsLoader(createDataLoaderListener());
        // Only component 0 is loaded, and its feed supplies the side bar entries.
        loader.loadData(preparedTvScreen.getComponentWithIndex(0));
    }

    //endregion


    //region Data Loader Listener

    private AsyncTaskListener<APAtomFeed> createDataLoaderListener() {
        return new AsyncTaskListener<APAtomFeed>() {
            // No work is done when loading starts.
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APAtomFeed result) {
                // If the view was never created there is no side bar, so the result is dropped and
                // no content fragment is added.
                if(sideBar != null) {
                    sideBar.setFeed(result);

                    // Should create the content fragment only for the first time.
                    if(contentFragment == null && !result.getEntries().isEmpty()) {
                        // The first entry becomes the initial grid content; after that, only side
                        // bar clicks change it.
                        APAtomEntry defaultEntry = (APAtomEntry) result.getEntries().get(0);
                        addContentFragment(defaultEntry);
                    }
                }

            }

            // A failed load is ignored; the side bar gets no feed and no content fragment is
            // added.
            @Override
            public void handleException(Exception e) {
            }
        };
    }
    //endregion
}
