/*
 * Loads an atom feed for the component's data source and uses it to fill two views from one image
 * holder built from the feed: the root view returned by getRootView() and a freshly inflated
 * header cell. The header cell uses the same cell layout as the component. The feed loader reports
 * back through FeedTaskListener, which passes any APAtomFeed result to fetchData. When the feed
 * has entries, the first entry's content source feeds a generic set fragment placed in the
 * related-content frame. Once that frame has been laid out with a list inside it, the header cell
 * is inserted at the top of that list. A method marked for the ON_STOP lifecycle event pauses the
 * inline player stored as a tag on the video container.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

public class ConsumptionComponent extends DynamicComponentListLayout {

    private static final String LOG_TAG = ConsumptionComponent.class.getName();
    /**
     * Tag put on the inserted header so a later call can find and remove it, leaving at most one
     * such header in the list.
     */
    private static final String HEADER_TAG = "metaheader";

    private int originTopMargin;

    public ConsumptionComponent(Context context) {
        super(context, null);
    }

    public ConsumptionComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds an atom-feed data source for the content source anchored to the target screen and
     * adds the resulting fragment into the frame with resource name relatedContentFl. It then
     * waits for that frame's list to exist before inserting the header.
     */
    private void addRelatedContentFragment(String content, String anchorScreenId, View parentView, View header) {
        GenericFragmentUtil.DataSourceHolder dataSourceHolder =
                new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(),
                                                         content,
                                                         "",
                                                         anchorScreenId);

        dataSourceHolder.setTargetedByHeader(false);
        dataSourceHolder.setShouldPrioritize(false);
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity)getContext();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment relatedContentFragment = null;
        final String resourceId = "relatedContentFl";

        // The id is looked up by name; a value of zero or less means it was not found, and then no
        // fragment is added.
        int viewId = OSUtil.getResourceId(resourceId);
        if (fragmentManager != null && viewId > 0) {
            try {
                relatedContentFragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(getContext(), "", dataSourceHolder, anchorScreenId, "");
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(viewId, relatedContentFragment);
                fragmentTransaction.commit();
            } catch (ApScreenIdEmptyException | ApScreenNotFoundException exception) {
                Log.e(LOG_TAG, "ApScreenIdEmptyException | ApScreenNotFoundException " + exception.getMessage());
            }
        }

        // Attach the header once the related content list has been laid out
        final FrameLayout frameLayout = (FrameLayout) parentView.findViewById(viewId);
        if (header != null && frameLayout != null) {
            frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Layout passes run before the frame has height or its list is
                            // inflated are ignored. The listener stays registered and keeps firing
                            // until both hold.
                            if (frameLayout.getHeight() > 0) {
                                ListView listView = frameLayout.findViewById(OSUtil.getResourceId("list"));
                                if (listView != null) {
                                    addHeader(listView, header);
                                    // Removing the listener right after inserting the header means
                                    // the header is added only once per registration.
                                    frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    }
            );
        }
    }


    @Override
    public void load() {
        // Only ATOM_FEED is handled; any other source type loads nothing.
        switch (getMetaData().getSourceType()) {
            case ATOM_FEED:
                loadAtomFeed();
                break;
        }
    }

    private void loadAtomFeed() {
        APAtomFeedLoader atomFeedLoader = new APAtomFeedLoader(new FeedTaskListener(), getMetaData().getDataSourceId());
        atomFeedLoader.loadBean();
    }

    private void fetchData(APAtomFeed feed) {

        // Requires metadata and at least one sub-component whose target screen is set. The first
        // component's target screen is the anchor for the related content and the target passed
        // when the cells are filled.
        if (getMetaData() != null && !getMetaData().getComponents().isEmpty() && getMetaData().getComponents().get(0).getTargetScreen() != null) {

            final String targetScreen = getMetaData().getComponents().get(0).getTargetScreen();
            View view = getRootView();

            ImageLoader.ImageHolder imageHolder = ImageHoldersUtil.createAtomEntryImageHolder(feed, getMetaData(), "");
            // The holder's "cell type" extension must name a CellItemType constant, or valueOf
            // throws.
            ComponentsUtil.CellViewHolder viewHolder = ComponentsUtil.createCellViewHolder(view, imageHolder,
                    GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type")), getMetaData());


            // With an empty or missing entry list, nothing is populated and no fragment is added.
            if (feed.getEntries() != null && feed.getEntries().size() > 0) {

                ImageView imageView = view.findViewById(ComponentsUtil.getImageViewId(imageHolder));
                if (imageView != null) {
                    ComponentsUtil.loadScaledImage(getContext(), imageView, imageHolder);
                }
                ComponentsUtil.populateCellData(imageHolder, viewHolder, view, false, getMetaData(), targetScreen);

                // The header is inflated detached from any parent because it is handed to
                // addHeader later, once the list exists.
                View headerView =  LayoutInflater.from(getContext()).inflate(getMetaData().getComponentStyle().getCellLayoutId(), null, false);

                viewHolder = ComponentsUtil.createCellViewHolder(headerView, imageHolder,
                        GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type")), getMetaData());

                ComponentsUtil.populateCellData(imageHolder, viewHolder, headerView, false, getMetaData(), targetScreen);



                if (feed.getEntries() != null && feed.getEntries().size() > 0) {

                    APAtomEntry item = feed.getEntries().get(0);
                    if (item != null) {
                        // The first entry's content source becomes the feed behind the
                        // related-content list.
                        addRelatedContentFragment(item.getContent().src, targetScreen, view, headerView);
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        // The player instance is stored as a tag on the container, keyed by the container's own
        // resource id.
        RelativeLayout videoContainer = (RelativeLayout) findViewById(OSUtil.getResourceId("video_container_view"));
        if (videoContainer != null) {
            PlayerContract player = (PlayerContract) videoContainer.getTag(OSUtil.getResourceId("video_container_view"));
            if (player != null) {
                player.pauseInline();
            }
        }
    }

    /**
     * Start and failure callbacks do nothing, so a failed load leaves the component unfilled
     * without notice.
     */
    private class FeedTaskListener implements AsyncTaskListener {

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object result) {
            if (result instanceof APAtomFeed) {
                final APAtomFeed feed = (APAtomFeed) result;
                fetchData(feed);
            }
        }

        @Override
        public void handleException(Exception e) {
        }
    }

    /**
     * Replaces any earlier header tagged HEADER_TAG before adding the new one. The touch listener
     * returns true for every event that reaches the header view, so those events stop there.
     */
    public void addHeader(ListView listView, View header) {
        if (listView.getHeaderViewsCount() > 0) {
            View currentHeaderView = listView.findViewWithTag(HEADER_TAG);
            if (currentHeaderView != null) {
                listView.removeHeaderView(currentHeaderView);
            }
        }
        header.setTag(HEADER_TAG);
        header.setOnTouchListener((view, motionEvent) -> {
            return true;
        });
        listView.addHeaderView(header);

    }

}
