/*
 * Shows a row of further VOD items after playback ends, each with its title, show name and
 * thumbnail, and opens the player for an item when it is tapped. The constructor inflates the
 * container layout. load then fetches a category from the given endpoint, and the listener builds
 * one cell per item, starts the download of its thumbnail and adds it to the scroll container.
 * Cells and image holders are matched by their position in the item list. Tapping a cell closes
 * the hosting activity before starting playback of that item.
 */
package com.calletro.player;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APItemListLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APVodItem;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.ImageHolderBuilder;

import java.util.List;

public class PostVodItemPlayedView extends RelativeLayout {
    LayoutInflater inflater = OSUtil.getLayoutInflater(this.getContext());
    ViewGroup finishedLayout; // The containing view group for all the view items.
    TextView title;           // The section title.
    ViewGroup scrollView;     // The scroll view that contains the all items.
    String url;
    public List<APVodItem> vodItemsList;
    ImageLoader imageLoader;
    public List<ImageLoader.ImageHolder> holders;
    ImageLoader.ImageHolder[] holdersArray;

    /**
     * Constructor.
     * Create an inflate view
     *
     * @param context the context of the view
     */
    public PostVodItemPlayedView(Context context) {
        super(context);
        // The layout is inflated with no parent, so the layout params below are set by hand to
        // fill this view and center the content.
        finishedLayout = (ViewGroup) inflater.inflate(OSUtil.getLayoutResourceIdentifier("vod_finished_layout"), null);
        title = (TextView) finishedLayout.findViewById(OSUtil.getResourceId("promotedVodFinishedTitle"));
        finishedLayout.setVisibility(VISIBLE);
        scrollView = (ViewGroup) finishedLayout.findViewById(OSUtil.getResourceId("gallery"));
        RelativeLayout.LayoutParams relLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        finishedLayout.setLayoutParams(relLayout);
        this.addView(finishedLayout);
    }

    /**
     * Results arrive in PostVodPlayedItemListListener; accountId and broadcasterId are read from
     * AppData at the time of the call.
     */
    public void load(Context context, String vodItems) {

        String vodItemsEndpoint = vodItems;
        AsyncTaskListener<APCategory> listener = new PostVodPlayedItemListListener();
        APItemListLoader vodItemsListLoader = new APItemListLoader(listener, vodItemsEndpoint,
                (String) AppData.getProperty("accountId"),
                (String) AppData.getProperty("broadcasterId"));

        vodItemsListLoader.loadBean();
    }

    /**
     * Loads one image.
     *
     * @param coll Represents the view that will hold the image.
     * @param url  The url of the image.
     */
    private void loadImage(View coll, String url) {

        // Each call creates its own loader for one image, so the imageLoader field refers only to
        // the loader of the most recent cell.
        ImageLoader.ImageHolder[] holders = {new ImageLoader.ImageHolder(url)};
        final View cell = coll;
        imageLoader = new ImageLoader(new AsyncTaskListener<ImageLoader.ImageHolder[]>() {
            @Override
            public void onTaskStart() {
            }

            // On success the progress bar is hidden, the play button is shown, and the drawable of
            // the first holder, which is the only one requested, is set as the thumbnail.
            @Override
            public void onTaskComplete(ImageLoader.ImageHolder[] imageHolder) {
                ProgressBar progressBar = (ProgressBar) cell.findViewById(OSUtil.getResourceId("promotedVodProgressBar"));
                progressBar.setVisibility(GONE);
                ImageView playBtn = (ImageView) cell.findViewById(OSUtil.getResourceId("promotedVodPlayBtn"));
                playBtn.setVisibility(VISIBLE);
                ImageView imageView = (ImageView) cell.findViewById(OSUtil.getResourceId("promotedVodImage"));
                imageView.setImageDrawable(imageHolder[0].getDrawable());
            }

            // On failure the spinner is still hidden and the play button shown, which leaves the
            // cell without a thumbnail.
            @Override
            public void handleException(Exception e) {
                ProgressBar progressBar = (ProgressBar) cell.findViewById(OSUtil.getResourceId("promotedVodProgressBar"));
                progressBar.setVisibility(GONE);
                ImageView playBtn = (ImageView) cell.findViewById(OSUtil.getResourceId("promotedVodPlayBtn"));
                playBtn.setVisibility(VISIBLE);
            }
        }, holders);

        imageLoader.loadImages();

    }

    /**
     * registers an onClick listener to loade selected play item;.
     *
     * @param view     represent the cell it will trigger the event.
     * @param playable represents the item to by started.
     */
    private void itemClickListener(View view, final APVodItem playable) {

        // The current activity is finished before the selected item is started, and this view's
        // context is used for both steps.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //finish the current activity
                if (v.getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }

                //load the selected vod item.
                Player.startPlayerActivity(getContext(), playable);
            }
        });
    }

    /**
     * Receives the category fetched by load and fills the scroll container with cells.
     */
    private class PostVodPlayedItemListListener implements AsyncTaskListener<APCategory> {

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(APCategory category) {

            // holders is built from the same list, so index i in the loop picks both item i and
            // its small_thumbnail holder. For three items, cells 0 to 2 each use the URL of the
            // matching holder.
            vodItemsList = category.getVod_items();
            holders = ImageHolderBuilder.getVodItemImageHolders(vodItemsList, "small_thumbnail");
            int index = 0;
            holdersArray = new ImageLoader.ImageHolder[1];

            for (final APVodItem item : vodItemsList) {
                ViewGroup cell = createCell(item);
                url = holders.get(index).getUrl();
                loadImage(cell, url);
                scrollView.addView(cell);
                itemClickListener(cell, vodItemsList.get(index));
                index = index + 1;
            }
        }

        /**
         * Load errors are ignored, so the container stays empty.
         */
        @Override
        public void handleException(Exception e) {

        }

        /**
         * Creates a cell to be added to the scroll view.
         *
         * @param playable the item shown in the cell
         * @return the created cell
         */
        private ViewGroup createCell(APVodItem playable) {

            ViewGroup cell = (ViewGroup) inflater.inflate(OSUtil.getLayoutResourceIdentifier("promoted_items_scroll_view_cell"), null);
            TextView title = (TextView) cell.findViewById(OSUtil.getResourceId("promotedVodTitle"));
            TextView sub_title = (TextView) cell.findViewById(OSUtil.getResourceId("promotedVodSubTitle"));
            title.setText(playable.getTitle());
            sub_title.setText(playable.getShow_name());
            // Tags the cell with the item id so that the item can be identified from the view
            // alone.
            cell.setTag(playable.getId());
            return cell;
        }
    }

}//end class
