/*
 * Shows a component's header: a title, an optional tap indicator, an image, click navigation, a
 * tinted color and play-all buttons. Call setData first to store the component metadata and image
 * holder, then init to inflate the named layout into this view, then populateHeader.
 * populateHeader reads all three stored values and would fail on null if either earlier call were
 * skipped. setClickListener decides what a tap does and also finds the play-all buttons, which
 * handlePlayAll then configures from the component's source type.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.HeaderGenericActivity;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.analytics.CellClickAnalyticsUtil;
import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.views.PlayAllView;
import com.calletro.zapproot.datatype.NavigationMenuItem;

public class HeaderLayout extends RelativeLayout {
    private static final String TAG = HeaderLayout.class.getSimpleName();
    /**
     * Component whose header is shown; its header metadata is cached in headerMetadata, and its
     * source type, data source id and titles drive navigation and play-all.
     */
    private ComponentMetaData componentMetaData;
    private ComponentHeaderMetaData headerMetadata;
    /**
     * Supplies the fallback title, the header image and string extensions such as the action URL
     * and the tint color.
     */
    private ImageLoader.ImageHolder headerHolder;
    private CellClickAnalyticsUtil clickAnalytics = new CellClickAnalyticsUtil();
    /**
     * Null whenever the inflated layout has no such view; handlePlayAll checks before using either
     * button.
     */
    private PlayAllView playAll;
    private PlayAllView playAllShuffle;
    /**
     * inflate with attachToRoot true returns the root passed in, so this holds this HeaderLayout
     * itself and its first child is the top view of the inflated layout.
     */
    private View rootView;


    public HeaderLayout(Context context) {
        super(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before populateHeader; the header metadata is read from componentMetaData once,
     * here, so componentMetaData must be non-null.
     */
    public void setData(ComponentMetaData componentMetaData, ImageLoader.ImageHolder headerHolder) {
        this.componentMetaData = componentMetaData;
        this.headerHolder = headerHolder;
        this.headerMetadata = this.componentMetaData.getHeader();
    }

    /**
     * The layout is looked up by resource name at runtime and its views are added as children of
     * this layout.
     */
    public void init(String layout_name) {
        int layout = OSUtil.getLayoutResourceIdentifier(layout_name);

        rootView = LayoutInflater.from(getContext()).inflate(layout, this, true);
    }

    public void populateHeader() {
        // Side padding from the header metadata is in dp and goes on both left and right; top and
        // bottom are always zero.
        setPadding(OSUtil.convertDPToPixels(headerMetadata.getSidePadding()), 0, OSUtil.convertDPToPixels(headerMetadata.getSidePadding()), 0);
        // The color resource is looked up by the name in the header metadata and applied to the
        // inflated layout's top view, but only outside UI builder mode.
        if (!GenericAppConfigurationUtil.isUIBuilder()) {
            ((ViewGroup) rootView).getChildAt(0).setBackgroundColor(getContext().getResources().getColor(OSUtil.getColorResourceIdentifier(componentMetaData.getHeader().getBackgroundColor())));
        }

        // An empty header title falls back to the image holder's title.
        String headerTitle = StringUtil.isEmpty(headerMetadata.getTitle()) ? headerHolder.getTitle() : headerMetadata.getTitle();
        TextView headerTitleView = ((TextView) rootView.findViewById(R.id.header_primary_text));
        if (headerTitleView != null) {
            // When the title is hidden the text is set to null, so the view stays in the layout
            // but shows nothing.
            headerTitleView.setText(!headerMetadata.shouldShowTitle() ? null : headerTitle);
        }

        // The tap indicator is optional; it shows only when the header metadata asks for the
        // action image, and otherwise takes no space.
        ImageView tapIndicationImage = findViewById(R.id.tap_indication_image);
        if (tapIndicationImage != null) {
            if (headerMetadata.shouldShowActionImage()) {
                tapIndicationImage.setVisibility(View.VISIBLE);
            } else {
                tapIndicationImage.setVisibility(View.GONE);
            }
        }

        // The image view id is resolved by name, and loading is skipped when the layout has no
        // such view.
        ImageView headerImageview = findViewById(OSUtil.getResourceId("header_image"));
        if (headerImageview != null) {
            ComponentsUtil.loadScaledImage(getContext(), headerImageview, headerHolder);
        }

        setClickListener();
        setColorableViews();
    }

    /**
     * Every view tagged "CMS_color_1" under rootView gets the color parsed from the holder's
     * "generic cms color" extension.
     */
    private void setColorableViews() {
        GenericAppUIUtil.setViewColor(
                GenericAppUIUtil.getViewsByTag(rootView, "CMS_color_1"),
                ColorUtil.getColorFromString(headerHolder.getExtension("generic cms color"))
        );
    }

    /**
     * Sets one of three click behaviors: full header navigation, a target-screen jump for UI
     * builder, or no listener at all.
     */
    private void setClickListener() {
        if (headerMetadata.isClickable()) {
            // Clicks are reported to analytics first, then the target is picked in order: the
            // holder's action URL if any, then the component's generic screen, then a UI builder
            // screen (inside a fragment or as a new activity), and otherwise a header activity for
            // the data source.
            rootView.setOnClickListener((v) -> {
                clickAnalytics.reportHeaderClicked(componentMetaData);
                String headerActionUrl = headerHolder.getExtension("header_action_url");
                if (headerActionUrl != null) {
                    UrlSchemeUtil.handleInternalUrlScheme(getContext(), headerActionUrl);
                } else if (headerMetadata.isGenericScreen()) {
                    loadGenericScreenFromMetaData();
                } else {
                    if (GenericAppConfigurationUtil.isUIBuilder()) {
                        if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                            loadGenericScreenFromHeaderMetaDataInFragment();
                        } else {
                            loadGenericScreenFromHeaderMetaData();
                        }
                    } else {
                        HeaderGenericActivity.launchHeaderActivity(getContext(), componentMetaData.getDataSourceId(), componentMetaData.getSourceType());
                    }
                }
            });
        } else if (GenericAppConfigurationUtil.isUIBuilder() && StringUtil.isNotEmpty(componentMetaData.getHeader().getTargetScreen())) {
            // Non-clickable headers still open their target screen in UI builder mode when one is
            // set; this path sends no analytics.
            rootView.setOnClickListener(v -> loadGenericScreenFromHeaderMetaData());
        } else {
            // Clears a listener set by an earlier populateHeader call, so a header that is no
            // longer clickable stops responding.
            rootView.setOnClickListener(null);
        }
        playAll = rootView.findViewById(OSUtil.getResourceId("play_all_button"));
        playAllShuffle = rootView.findViewById(OSUtil.getResourceId("shuffle_button"));

        handlePlayAll();
    }

    private void handlePlayAll() {
        // ATOM_FEED uses the data source id as key with isDS true, PRELOADED_DATA uses "favorites"
        // with isDS false, and any other source type leaves an empty key and false.
        String key = "";
        boolean isDS = false;
        switch (componentMetaData.getSourceType()) {
            case ATOM_FEED:
                key = componentMetaData.getDataSourceId();
                isDS = true;
                break;
            case PRELOADED_DATA:
                key = "favorites";
                break;
        }
        if (playAll != null) {
            playAll.setKey(key);
            playAll.setIsDS(isDS);
        }
        if (playAllShuffle != null) {
            playAllShuffle.setKey(key);
            playAllShuffle.setIsDS(isDS);
        }
    }

    /**
     * Opens the component's own screen id; the holder's title serves as both the data source title
     * and the activity title.
     */
    private void loadGenericScreenFromMetaData() {
        GenericFragmentUtil.DataSourceHolder holder = new GenericFragmentUtil.DataSourceHolder(componentMetaData.getSourceType().name(), componentMetaData.getDataSourceId(), componentMetaData.getDataSourceUiTag(), headerHolder.getTitle());
        GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(headerHolder.getTitle(), "Generic", null);
        GenericSetActivity.launchGenericSetActivityWithScreenId(getContext(), holder, options, componentMetaData.getScreenID());
    }

    /**
     * Opens the header's target screen in a new activity, using the component title, and marks the
     * data source as targeted by the header.
     */
    private void loadGenericScreenFromHeaderMetaData() {
        GenericFragmentUtil.DataSourceHolder holder = createDataSourceHolderFromMetaData();
        GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions("Generic", componentMetaData.getSourceType().name(), componentMetaData.getTitle());
        GenericSetActivity.launchGenericSetActivityWithScreenId(getContext(), holder, options, componentMetaData.getHeader().getTargetScreen());
    }

    /**
     * Builds the target screen's fragment instead of an activity; an empty or unknown screen id is
     * only logged, and nothing opens.
     */
    private void loadGenericScreenFromHeaderMetaDataInFragment() {
        GenericFragmentUtil.DataSourceHolder holder = createDataSourceHolderFromMetaData();
        Fragment fragment;
        try {
            fragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(getContext(), "", holder, componentMetaData.getHeader().getTargetScreen(), null);
            openContentInFragment(fragment);
        } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
            Log.d(TAG, "loadGenericScreenFromHeaderMetaDataInFragment: failed to open screen " + e.getMessage());
        }
    }

    /**
     * Shared by both target-screen paths; it differs from loadGenericScreenFromMetaData by using
     * the component title and setting the header-targeted flag.
     */
    private GenericFragmentUtil.DataSourceHolder createDataSourceHolderFromMetaData() {
        GenericFragmentUtil.DataSourceHolder holder = new GenericFragmentUtil.DataSourceHolder(componentMetaData.getSourceType().name(), componentMetaData.getDataSourceId(), componentMetaData.getDataSourceUiTag(), componentMetaData.getTitle());
        holder.setTargetedByHeader(true);
        return holder;
    }

    /**
     * Does nothing unless the context is a GenericBaseFragmentActivity; the container id stays 0
     * except in GenericSetActivity, where it is the id found for "generic_set_fragment_frame".
     */
    private void openContentInFragment(Fragment fragment) {
        if (getContext() instanceof GenericBaseFragmentActivity) {
            int containerId = 0;
            if (getContext() instanceof GenericSetActivity) {
                containerId = OSUtil.getResourceId("generic_set_fragment_frame");
            }
            ((GenericBaseFragmentActivity) getContext()).getContentConfigurator().addFragment(
                    fragment, containerId, true, true, NavigationMenuItem.Type.GENERIC_SET);
        }
    }


}
