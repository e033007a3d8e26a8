/*
 * Builds a show or category screen from a promoted area (a carousel or a single image) and a
 * selector that is either a sticky selector or a tab-swipe view. onCreate decodes several
 * component metadata objects from the arguments. onCreateView either defers loading to the base
 * class on show screens or starts a TabFragmentLoader, and then inflates the layout and sets up
 * the promoted and selector views. onShowContentLoaded adds one child component per subcategory
 * for the sticky selector and loads the promoted view. onSubCategoryLoaded then initializes and
 * loads whichever selector is in use. The metadata fields and promotedContainer are shared state
 * filled in by earlier callbacks and read by later ones, so this order of calls matters.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.TabSelectorStyle;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.components.views.CarouselLayout;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.components.views.ImageViewComponent;
import com.calletro.genericapp.components.views.StickySelectorLayout;
import com.calletro.genericapp.components.views.TabSwipeLayout;
import com.calletro.genericapp.loaders.TabFragmentLoader;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.util.Collections;

public class TabSelectorFragment extends ShowBaseFragment {
    private ViewGroup showsView;
    ViewGroup promotedContainer;
    private StickySelectorLayout mStickySelectorView;
    private TabSwipeLayout mTabSwipeView;
    private ComponentLayout mCarouselView, mImageView;
    /**
     * Templates decoded from the arguments; mSelectorMetaData also collects the child components
     * built in onShowContentLoaded.
     */
    private ComponentMetaData mSelectorMetaData, mCarouselMetaData, mCategoryMetaData, mImageComponentMetaData, mLinkCategoryMetadata, mAtomCategoryMetadata;
    /**
     * mIsShowScreen is true when either the showId or the showExternalId argument is non-empty.
     * mIsDynamic is true only for the sticky dynamic horizontal selector layout.
     */
    private boolean mIsShowScreen = false, mIsDynamic = false;
    private String categoryDataSourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The selector metadata must decode to a non-null object, because its style is read
            // inside this block and its lock flag is read after it.
            mSelectorMetaData = SerializationUtils.fromJson(args.getString("metadata_json_key"), ComponentMetaData.class);
            mCarouselMetaData = SerializationUtils.fromJson(args.getString("show_smartphone_carousel_promoted_metadata"), ComponentMetaData.class);
            mImageComponentMetaData = SerializationUtils.fromJson(args.getString("show_smartphone_image_promoted_metadata"), ComponentMetaData.class);
            mCategoryMetaData = SerializationUtils.fromJson(args.getString("show_smartphone_selector_category_child_metadata_key"), ComponentMetaData.class);
            mLinkCategoryMetadata = SerializationUtils.fromJson(args.getString("show_smartphone_selector_link_chiled_metadata_key"), ComponentMetaData.class);
            mAtomCategoryMetadata = SerializationUtils.fromJson(args.getString("show_smartphone_selector_atom_chiled_metadata_key"), ComponentMetaData.class);
            mIsShowScreen = StringUtil.isNotEmpty(args.getString("showId")) || StringUtil.isNotEmpty(args.getString("showExternalId"));
            mIsDynamic = mSelectorMetaData.getComponentStyle().getComponentLayout().equals(TabSelectorStyle.LayoutType.TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL.name());
            categoryDataSourceId = args.getString("category_data_source_id");
        }
        if (mSelectorMetaData.isValidationLockEnabled()) {
            parentLockController.openParentLockIfNeeded(getActivity(), this, mSelectorMetaData.getAnalyticsScreenName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Show screens rely on the base class to load content. Other screens use a
        // TabFragmentLoader with the category data source id, the selector template and the
        // category template.
        if (mIsShowScreen) {
            super.onCreateView(inflater, container, savedInstanceState);
        }
        else {
            TabFragmentLoader tabFragmentLoader = new TabFragmentLoader(this, categoryDataSourceId);
            tabFragmentLoader.load(mSelectorMetaData, mCategoryMetaData);
        }
        // Inflation must come before the two init calls, because both look up their views inside
        // showsView.
        showsView = (ViewGroup) inflater.inflate(R.layout.show_fragment_components_smartphone_layout, container, false);
        initPromotedView();
        initSelectorListLayout();
        return showsView;
    }

    private void initPromotedView() {
        // The carousel is chosen only when carousel metadata exists and AppData holds a non-empty
        // property keyed by the show id; that value becomes a COLLECTION source. Otherwise the
        // image component, if configured, uses the show id as a CATEGORY source.
        if (mCarouselMetaData != null && !StringUtil.isEmpty(AppData.getProperty(mShowId))) {
            mCarouselMetaData.setShowId(mShowId);
            mCarouselMetaData.setDataSourceId(AppData.getProperty(mShowId));
            mCarouselMetaData.setSourceType(ComponentMetaData.DataSourceType.COLLECTION);
            mCarouselView = (CarouselLayout) showsView.findViewById(R.id.carousel_component);
            mCarouselView.init(mCarouselMetaData);
            mCarouselView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Stops ancestors from intercepting the rest of this gesture so they do not
                    // take the carousel's swipes. Returning false lets the carousel still handle
                    // the event itself.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            mCarouselView.setFragmentContainer(this);
        }
        else {
            if (mImageComponentMetaData != null) {
                mImageComponentMetaData.setShowId(mShowId);
                mImageComponentMetaData.setDataSourceId(mShowId);
                mImageComponentMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                mImageView = (ImageViewComponent) showsView.findViewById(R.id.image_component);
                mImageView.init(mImageComponentMetaData);
                mImageView.setFragmentContainer(this);
            }
        }
    }

    private void initSelectorListLayout() {
        mTabSwipeView = showsView.findViewById(R.id.tab_swipe_component);
        mStickySelectorView = showsView.findViewById(R.id.sticky_selector_component);
        // In dynamic mode the data source id is read from AppData under the metadata's UI tag, and
        // the source type is left as configured. Otherwise the show id is the CATEGORY source.
        if (mIsDynamic) {
            mSelectorMetaData.setDataSourceId(AppData.getProperty(mSelectorMetaData.getDataSourceUiTag()));
        }
        else {
            mSelectorMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
            mSelectorMetaData.setDataSourceId(mShowId);
            if (!isTabSwipe()) {
                // Only the sticky selector gets the show name, and colors made of the show color
                // and fixed white.
                mStickySelectorView.setParentName(mShowName);
                mStickySelectorView.setColors(mShowColor, "FFFFFF");
            }
        }
    }

    @Override
    public void onShowContentLoaded(APCategory showCategory) {
        // Components are built only for the sticky selector; the tab-swipe view loads its own tabs
        // from the selector's data source.
        if (!isTabSwipe()) {
            if (showCategory.getChildren() != null && !showCategory.getChildren().isEmpty()) {
                for (APCategory child : showCategory.getChildren()) {
                    ComponentMetaData componentMetaData;
                    // Link children use the link template with the child id. Atom children use the
                    // atom template with their link URL as an ATOM_FEED source. All other children
                    // use the category template with the child id.
                    if (child.isLink()) {
                        componentMetaData = new ComponentMetaData(mLinkCategoryMetadata);
                        componentMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                        componentMetaData.setDataSourceId(child.getId());
                    }
                    else if (child.isAtomCategory()) {
                        componentMetaData = new ComponentMetaData(mAtomCategoryMetadata);
                        componentMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                        componentMetaData.setDataSourceId(child.getLink_url());
                    }
                    else {
                        componentMetaData = new ComponentMetaData(mCategoryMetaData);
                        componentMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                        componentMetaData.setDataSourceId(child.getId());
                    }
                    componentMetaData.setTitle(child.getName());
                    mSelectorMetaData.addComponent(componentMetaData);
                }
                // For right-to-left layouts the component order is reversed, so children A, B, C
                // become C, B, A.
                if (mSelectorMetaData.isRTL()) {
                    Collections.reverse(mSelectorMetaData.getComponents());
                }
            }
            else {
                // A category with no children yields a single tab for the category itself.
                ComponentMetaData componentMetaData = new ComponentMetaData(mCategoryMetaData);
                componentMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                componentMetaData.setDataSourceId(showCategory.getId());
                componentMetaData.setTitle(showCategory.getName());
                mSelectorMetaData.addComponent(componentMetaData);
            }
        }
        // Stored here so onSubCategoryLoaded can add it as a header; before this call it is null.
        promotedContainer = showsView.findViewById(R.id.promoted_container);
        // A carousel data source id is set only when initPromotedView chose the carousel, so this
        // picks the same branch. The promoted container's height is sized from the component's
        // aspect ratio before loading.
        if (mCarouselMetaData != null && mCarouselMetaData.getDataSourceId() != null) {
            ComponentsUtil.setComponentLayoutHeightSize(promotedContainer, mCarouselView.getMetaData().getAspectRatio());
            mCarouselView.load();
        }
        else if (mImageComponentMetaData != null) {
            ComponentsUtil.setComponentLayoutHeightSize(promotedContainer, mImageView.getMetaData().getAspectRatio());
            // The image comes from the loaded show category itself, and the show's name and
            // description are filled into the promoted container.
            ImageLoader.ImageHolder imageHolder = ImageHoldersUtil.createCategoryHolder(showCategory, mImageComponentMetaData, "");
            ((ImageViewComponent) mImageView).load(imageHolder);
            populateShowInfo(mShowName, mShowDescription, showsView.findViewById(OSUtil.getResourceId("promoted_container")));
        }
        // The base handling runs only after the selector components and the promoted view are
        // prepared.
        super.onShowContentLoaded(showCategory);
    }

    @Override
    public void onSubCategoryLoaded(APCategory showCategory) {
        if (!isTabSwipe()) {
            mStickySelectorView.setVisibility(View.VISIBLE);
            mStickySelectorView.init(mSelectorMetaData);
            if (mIsShowScreen) {
                // On show screens the promoted container becomes the list header, so it scrolls
                // with the selector content.
                mStickySelectorView.addHeader(promotedContainer);
            }
            mStickySelectorView.load();
        }
        else {
            mTabSwipeView.setVisibility(View.VISIBLE);
            mTabSwipeView.setFragmentContainer(this);
            // Falls back to the loaded category's parent id when no source was set, for example in
            // dynamic mode when AppData had no value for the UI tag.
            if (StringUtil.isEmpty(mSelectorMetaData.getDataSourceId())) {
                mSelectorMetaData.setDataSourceId(showCategory.getParent_id());
            }
            mTabSwipeView.init(mSelectorMetaData);
            if (mIsShowScreen) {
                mTabSwipeView.setScreenName("show");
            }
            mTabSwipeView.load();
        }
    }

    private boolean isTabSwipe() {
        return ComponentMetaData.ComponentType.TAB_SWIPE.equals(mSelectorMetaData.getComponentType());
    }
}
