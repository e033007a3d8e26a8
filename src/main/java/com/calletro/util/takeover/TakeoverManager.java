/*
 * Detects and shows "takeover" events. launchTakeoverListener attaches an invisible, zero-size
 * WebView to an Activity's window and loads a listener URL in it, with JavaScript and a
 * "ClientInterface" bridge. handleTakeoverEvent decides what happens to each event. It is dropped
 * while another takeover is in progress. It is held as the single delayed event while the sync
 * button is inactive. Otherwise it is shown as a sync-button screen or a takeover page, but only
 * if it may interrupt playback and is valid. All state is static and shared.
 * setIsSyncButtonActive(true) replays the delayed event through the listener WebView's context, so
 * a listener must first have been launched from an Activity.
 */
package com.calletro.util.takeover;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.activities.OrientedWebView;
import com.calletro.activities.SyncButtonActivity;
import com.calletro.activities.TakeoverEventActivity;
import com.calletro.app.CustomApplication;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APLink;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.javascript.JavaScriptChromeClient;
import com.calletro.util.takeover.json.APSyncButton;
import com.calletro.util.takeover.json.TakeoverEvent;

import java.util.ArrayList;
import java.util.Date;

public class TakeoverManager {
    private static final String TAG = "TakeoverManager";
    Handler handler;
    /**
     * URLs that already have a listener; a repeated URL is ignored until clear() empties the list.
     */
    private static ArrayList<String> listenersUrlList = new ArrayList<>();
    public static final String EVENT_JSON_KEY = "eventJson";
    /**
     * Holds only the most recently created listener; removeTakeOverListener acts on this one.
     */
    public static WebView takeOverListener;
    /**
     * Only one event is kept, so a newer event that arrives while the sync button is inactive
     * overwrites an older one.
     */
    private static TakeoverEvent delayedEvent = null;
    /**
     * Matched as a substring of an event link's URL; null means nothing is blocked.
     */
    private static String blockedTimelineID = null;

    public static void launchTakeoverListener(final Context context, String url) {
        // Non-Activity contexts are ignored without any error.
        if (context instanceof Activity) {
            if (!StringUtil.isEmpty(url) && !listenersUrlList.contains(url)) {
                takeOverListener = new WebView(context);
                JSInterface jsInterface = JSInterface.getInstance(context, takeOverListener, null);
                takeOverListener.addJavascriptInterface(jsInterface, "ClientInterface");
                takeOverListener.setWebChromeClient(new JavaScriptChromeClient(context));
                takeOverListener.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false makes the WebView load every navigation itself instead
                        // of handing it to another app.
                        return false;
                    }
                });

                // Zero width and height make the view invisible; together with the flags, it never
                // takes focus or input from the activity.
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_BASE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // Flag does not intercept touch events
                        PixelFormat.TRANSLUCENT);

                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                try {
                    // If adding the view throws, the URL is not recorded, so a later call with the
                    // same URL tries again.
                    mWindowManager.addView(takeOverListener, params);
                    takeOverListener.getSettings().setJavaScriptEnabled(true);
                    takeOverListener.getSettings().setPluginState(WebSettings.PluginState.ON);
                    takeOverListener.loadUrl(url);
                    listenersUrlList.add(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chains two image loads: the background image, then the spinner image, then the
     * SyncButtonActivity launch. If either load fails, the activity is launched with whatever
     * images were set so far.
     */
    private static class SyncButtonImageListener implements APImageListener {

        Context context;
        TakeoverEvent event;

        public SyncButtonImageListener(Context activity, TakeoverEvent event) {
            this.context = activity;
            this.event = event;
        }

        @Override
        public void onRequestSent(ImageHolder request) { }

        @Override
        public void onTaskStart() { }

        @Override
        public void handleException(Exception e) {
            SyncButtonActivity.launchSyncButtonActivity(context, this.event, getEventOrientation(this.event));
        }

        @Override
        public void onTaskComplete(Object imageHolder) {
            applyImages((ImageHolder[])imageHolder);
        }

        public void applyImages(ImageHolder[] imageHolders) {
            // Only the first loaded image is used as the sync button image.
            ImageHolder imageHolder = imageHolders[0];
            SyncButtonActivity.setSyncButtonImage(imageHolder.getDrawable());

            // The spinner is scaled to a square whose side is the sync_btn_spinner_radius
            // dimension.
            int radius = context.getResources().getDimensionPixelSize(OSUtil.getDimenResourceIdentifier("sync_btn_spinner_radius"));
            ImageHolder spinnerImageHolder = new ImageHolder(event.getSyncButton().getSyncButtonImage());
            ImageLoader imageLoader = new ImageLoader(spinnerImageHolder, new APImageListener() {
                @Override
                public void onRequestSent(ImageHolder request) { }

                @Override
                public void onTaskStart() { }

                @Override
                public void handleException(Exception e) {
                    SyncButtonActivity.launchSyncButtonActivity(context, event, getEventOrientation(event));
                }

                @Override
                public void onTaskComplete(Object imageHolder) {
                    applySpinnerImage((ImageHolder[])imageHolder);
                }

                public void applySpinnerImage(ImageHolder[] imageHolders) {
                    ImageHolder imageHolder = imageHolders[0];
                    SyncButtonActivity.setSyncButtonSpinner(imageHolder.getDrawable());

                    // The launch waits until the spinner is set, so the activity starts with both
                    // images in place.
                    SyncButtonActivity.launchSyncButtonActivity(context, event, getEventOrientation(event));
                }
            });
            imageLoader.loadScaledImages(radius, radius);
        }
    }

    public static void handleTakeoverEvent(final Activity activity, TakeoverEvent event) {
        // An event that arrives during another takeover is discarded, not queued.
        if(!AppData.isTakeovereventInProcess()) {
            if(AppData.isSyncButtonActive()) {
                final APSyncButton syncButton = event.getSyncButton();
                // While a player is running, only events marked to interrupt video continue.
                if(event.isInterruptVideo() || !AppData.isPlayerRunning()) {
                    if(isEventValid(event)){
                        if(syncButton != null) {
                            // With neither background image set, the default sync screen opens
                            // with no image loading.
                            if(StringUtil.isEmpty(syncButton.getLargeBackgroundImage()) &&
                                    StringUtil.isEmpty(syncButton.getSmallBackgroundImage())) {
                                // launch default sync activity here and pass the event.
                                SyncButtonActivity.launchSyncButtonActivity(activity, event, getEventOrientation(event));
                            } else {
                                // Only the large background image is requested, scaled by the tip
                                // radius and the image-height dimension; loading starts on the
                                // activity's UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int radius = activity.getResources().getDimensionPixelSize(OSUtil.getDimenResourceIdentifier("sync_btn_tip_radius"));
                                        int width = activity.getResources().getDimensionPixelSize(OSUtil.getDimenResourceIdentifier("sync_btn_img_height"));

                                        ImageHolder imageHolder = new ImageHolder(syncButton.getLargeBackgroundImage());
                                        ImageLoader imageLoader = new ImageLoader(new SyncButtonImageListener(activity, event), new ImageHolder[]{imageHolder});
                                        imageLoader.loadScaledImages(radius, width);
                                    }
                                });
                            }

                        } else {
                            // Without a sync button, the event's link opens as a takeover page;
                            // any failure, including a null link, only prints a trace.
                            APLink link = event.getLink();
                            try {
                                TakeoverEventActivity.launchTakeover(activity, link.getUrl(), link.getOrientation(), link.getName());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } else {
                // With the sync button inactive, the event waits here until
                // setIsSyncButtonActive(true).
                delayedEvent = event;
            }
        }
    }

    private static int getEventOrientation(TakeoverEvent event) {
        // The current configuration orientation is the default. When a link is present, LANDSCAPE
        // maps to 1, PORTRAIT to 0, and anything else, including null, to 2.
        int orientation = CustomApplication.getAppContext().getResources().getConfiguration().orientation;
        if(event.getLink() != null) {
            OrientedWebView.Orientation orientationObject = event.getLink().getOrientation();
            orientation = orientationObject == OrientedWebView.Orientation.LANDSCAPE ? 1 :
                    OrientedWebView.Orientation.PORTRAIT == orientationObject ? 0 :
                            2;
        }

        return orientation;
    }

    /**
     * Resets the static state only; it neither detaches nor destroys the WebView, which
     * removeTakeOverListener does before calling this.
     */
    public static void clear() {
        listenersUrlList = new ArrayList<>();
        takeOverListener = null;
        delayedEvent = null;
        blockedTimelineID = null;
    }

    public static void removeTakeOverListener(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(takeOverListener != null) {
                // The page is replaced with a blank one first. The view is then removed from the
                // window before destroy(), and the shared state is cleared last.
                takeOverListener.loadUrl("about:blank");
                try {
                    windowManager.removeViewImmediate(takeOverListener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                takeOverListener.destroy();
                clear();
            }
        } catch (Throwable e) { }
    }

    /**
     * The argument is stored as the sync-button-active flag; only true triggers a replay of the
     * delayed event.
     */
    public static void setIsSyncButtonActive(boolean isPlayerRunning) {
        AppData.setIsSyncButtonActive(isPlayerRunning);
        if(isPlayerRunning) updateEventQueueIfNeeded();
    }

    private static void updateEventQueueIfNeeded() {
        if(delayedEvent != null) {
            // The replay casts the listener WebView's context to Activity, so it relies on
            // takeOverListener having been created by launchTakeoverListener.
            handleTakeoverEvent((Activity)takeOverListener.getContext(), delayedEvent);
        }
        // The delayed event is cleared after the replay attempt, whether or not the event was
        // shown.
        delayedEvent = null;
    }

    private static boolean isEventValid(TakeoverEvent event) {
        boolean isValid = false;
        // An event is valid when it has no start time, or its start is strictly before now, and
        // its link is not blocked.
        if((event.getStartsAt() == null || event.getStartsAt().before(new Date())) &&
                !isBlockedByFeedTimeline(event)) {
            isValid = true;
        }
        Log.w(TAG, "Takeover event is valid = " + isValid);
        return isValid;
    }

    private static boolean isBlockedByFeedTimeline(TakeoverEvent event) {
        APLink eventLink = event.getLink();

        // For example, with the blocked ID "abc", a link URL ending in "/feed/abc" is blocked; an
        // empty ID or a link without a URL never blocks.
        return !StringUtil.isEmpty(blockedTimelineID) && eventLink != null && !StringUtil.isEmpty(eventLink.getUrl()) &&
                eventLink.getUrl().contains(blockedTimelineID);
    }

    public static void updateBlockedTimeline(String blockedTimelineID) {
        // Replaces any earlier ID; passing null or an empty string turns blocking off.
        TakeoverManager.blockedTimelineID = blockedTimelineID;
    }

    public static void removeBlockedTimeline() {
        blockedTimelineID = null;
    }
}
