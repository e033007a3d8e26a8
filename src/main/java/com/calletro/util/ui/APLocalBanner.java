/*
 * Rotates a set of banner images in an ImageSwitcher and reports taps on the banner currently
 * shown. loadBanners turns the children of an APCategory into ImageHolders and hands them to an
 * ImageLoader, with this view as its listener. onTaskComplete caches each drawable by image id and
 * marks loading as done. Then showBanners starts a Timer whose task steps through the holders on
 * the UI thread. The holder list, the drawable cache, the loaded flag and the instance counter are
 * static, so every banner instance shares one load and one set of images, while each instance
 * keeps its own position and timer.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher.ViewFactory;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APCategory;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class APLocalBanner extends ImageSwitcher implements ViewFactory, AsyncTaskListener<ImageHolder[]> {

    //----------------------------------------------------------------------------------------------
    // Nested Types/Interfaces
    //----------------------------------------------------------------------------------------------

    public interface OnClickCallback {
        /**
         * Receives the holder of the image on screen, whose extensions say whether it is a link or
         * a category banner.
         */
        void onClick(ImageLoader.ImageHolder imageHolder);
    }

    //----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------

    public static final String LINK_URL_KEY = "link";
    /**
     * Extension keys set on each holder: TYPE_KEY holds TYPE_LINK or TYPE_CATEGORY, and
     * LINK_URL_KEY is set only for links.
     */
    public static final String TYPE_KEY      = "type";
    public static final String TYPE_LINK     = "link";
    public static final String TYPE_CATEGORY = "category";

    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------

    static HashMap<String, Drawable> imageId2Drawable = new HashMap<>();
    /**
     * Static, so each prepareImageHolders call replaces the list for every instance, including
     * ones already rotating.
     */
    static protected ArrayList<ImageHolder> imageHolders;
    /**
     * Counts constructed banners. Each new instance starts its rotation at this count, so the
     * third banner starts at position 2 and opens on a different image than the first.
     */
    static int instanceNum = 0;

    Timer timer;
    /**
     * Index of the next image to show, taken modulo the list size; it only grows.
     */
    int position = 0;
    Context mContext;
    /**
     * Period in milliseconds for scheduleAtFixedRate, which rejects a value that is not positive.
     */
    int refreshRate;
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    boolean isLandscape;
    boolean runOnLoad = true;
    OnClickCallback clickCallback;
    /**
     * Static: once any instance finishes loading, later loadBanners calls on any instance skip the
     * loader and just show the cached images.
     */
    static boolean addsLoaded;
    boolean isXLargeScreen;

    //----------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------

    //region Lifecycle

    public APLocalBanner(Context context, int refreshRate, boolean isLandscape) {
        super(context);

        position = instanceNum++;
        mContext = context;
        this.refreshRate = refreshRate;
        this.isLandscape = isLandscape;

        isXLargeScreen = OSUtil.isXLargeScreen(context);

        // Stays hidden until showBanners runs after images are available.
        setVisibility(View.GONE);
        setLayoutParams(params);

        // ImageSwitcher calls makeView to build the child views it switches between, so the
        // factory must be set before any image is shown.
        setFactory(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickCallback != null) {
                    clickCallback.onClick(getCurrentImageHolder());
                }
            }
        });
    }

    //endregion

    //region Image Processing

    protected void prepareImageHolders(APCategory banners) {
        // Reset even when banners is null, leaving an empty list so loadBanners starts no loader.
        imageHolders = new ArrayList<>();

        if (banners != null) {
            List<APCategory> bannersList = banners.getChildren();

            if (bannersList != null) {
                for (APCategory bannerCategory : bannersList) {

                    // The orientation flag from the constructor picks which image key is read from
                    // each category.
                    String image_json = bannerCategory.getImage_json(isLandscape ?
                            "landscape_banner_iphone" :
                            "portrait_banner_iphone");

                    ImageHolder imageHolder = new ImageHolder(bannerCategory.getName(), bannerCategory.getId(), image_json);

                    // A category with no link URL is tagged as a category banner; otherwise the
                    // URL is stored with the link type.
                    if (StringUtil.isEmpty(bannerCategory.getLink_url())) {
                        imageHolder.setExtension(TYPE_KEY, TYPE_CATEGORY);
                    } else {
                        imageHolder.setExtension(TYPE_KEY, TYPE_LINK);
                        imageHolder.setExtension(LINK_URL_KEY, bannerCategory.getLink_url());
                    }

                    imageHolders.add(imageHolder);
                }
            }
        }
    }

    public void loadBanners(APCategory banners) {

        if (!addsLoaded) {

            prepareImageHolders(banners);

            if (imageHolders.size() > 0) {

                ImageHolder[] imageHoldersArr = new ImageHolder[imageHolders.size()];
                imageHolders.toArray(imageHoldersArr);

                // This view is the loader's listener, so results arrive in onTaskComplete.
                ImageLoader imageLoader = new ImageLoader(this, imageHoldersArr);
                imageLoader.loadImages();
            }
        }else if (runOnLoad) {
            showBanners();
        }
    }

    public void runRefreshTimer() {
        // Cancelling any earlier timer first keeps at most one RefreshTask running per instance.
        stopRefreshTimer();
        timer = new Timer();
        // An initial delay of 0 shows the first banner at once; after that one step happens every
        // refreshRate ms.
        timer.scheduleAtFixedRate(new RefreshTask(), 0, refreshRate);
    }

    public void stopRefreshTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void showNextBanner() {
        // Example: with 3 holders and position 5, index 5 % 3 = 2 is shown, and position becomes
        // 6.
        String imageId = imageHolders.get((position % imageHolders.size())).getImageId();
        setImageDrawable(imageId2Drawable.get(imageId));
        position ++;
    }

    public ImageHolder getCurrentImageHolder() {
        // showNextBanner increments after showing, so the displayed image is at position - 1.
        // Example: after index 2 is shown, position is 3 and currentPos is 2. Position 0 means
        // nothing was shown yet, so the first holder is used.
        int currentPos = (position == 0) ? 0 : position - 1;
        return imageHolders.get((currentPos % imageHolders.size()));
    }

    //endregion

    //region Callbacks

    @Override
    public void onTaskStart() {
        // Do nothing
    }

    @Override
    public void onTaskComplete(ImageHolder[] images) {
        // Cache all loaded drawables
        for (ImageHolder imageHolder : images) {
            // Stored by image id so showNextBanner can look up drawables from any instance.
            imageId2Drawable.put(imageHolder.getImageId(), imageHolder.getDrawable());
        }

        addsLoaded = true;

        if (runOnLoad) {
            // Starts rotation on the instance whose load finished; other instances pick up the
            // cache on their next loadBanners call.
            showBanners();
        }
    }

    @Override
    public void handleException(Exception e) {
        // Do nothing
    }

    //endregion

    //region Logic

    public void showBanners() {
        setVisibility(View.VISIBLE);
        // Visibility is set before the timer starts, whose first tick fires immediately.
        runRefreshTimer();
    }

    public void hideBanners() {
        setVisibility(View.GONE);
        stopRefreshTimer();
    }

    /**
     * Create a new ImageView set it's properties
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
                ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));

        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }

    //endregion

    //region Setters

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    //endregion

    //----------------------------------------------------------------------------------------------
    // Nested Types/Interfaces
    //----------------------------------------------------------------------------------------------

    /**
     * Class for refresh banners timer task, calls
     * the parent's showNextBanner method.
     */
    private class RefreshTask extends TimerTask {

        /**
         * Timer runs this on a background thread, so the view change is posted to the UI thread.
         * This relies on mContext being an Activity; any other context fails the cast.
         */
        @Override
        public void run() {

            // run on the UI thread
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showNextBanner();
                }
            });
        }
    }
}
