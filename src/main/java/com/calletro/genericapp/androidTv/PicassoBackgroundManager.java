package com.calletro.genericapp.androidTv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.leanback.app.BackgroundManager;

import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Sets the window background of a TV activity through leanback's BackgroundManager: an image
 * loaded with Picasso, or the app's default background drawable ("custom_background_1", else
 * "tv_app_background"). Each change waits a short delay, and a newer request replaces one still
 * waiting, so moving focus quickly across cards loads only the image it stops on.
 */
public class PicassoBackgroundManager {

    private static final String TAG = PicassoBackgroundManager.class.getSimpleName();
    static final long BACKGROUND_UPDATE_DELAY_MS = 300;
    /**
     * The overlay that keeps text readable over an image: black at 60%.
     */
    private static final int OVERLAY_COLOR = Color.argb(153, 0, 0, 0);

    private final Activity activity;
    private final BackgroundManager backgroundManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingUpdate;
    /**
     * Held here because Picasso keeps only a weak reference to its target.
     */
    private final Target backgroundTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            backgroundManager.setBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            APLogger.warn(TAG, "Background image failed: " + (e != null ? e.getMessage() : ""));
            setDefaultBackground();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public PicassoBackgroundManager(Activity activity) {
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(activity.getWindow());
        }
    }

    /**
     * Shows the default background after the delay.
     */
    public void updateBackgroundWithDelay() {
        schedule(new Runnable() {
            @Override
            public void run() {
                Picasso.get().cancelRequest(backgroundTarget);
                setDefaultBackground();
            }
        });
    }

    /**
     * Shows the image at the URL, scaled to cover the screen, after the delay; an empty URL or a
     * failed load shows the default background.
     */
    public void updateBackgroundWithDelay(final String url) {
        if (StringUtil.isEmpty(url)) {
            updateBackgroundWithDelay();
            return;
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                Picasso.get()
                        .load(url)
                        .resize(metrics.widthPixels, metrics.heightPixels)
                        .centerCrop()
                        .into(backgroundTarget);
            }
        });
    }

    /**
     * With the overlay on, a dark layer is drawn over the background.
     */
    public void setBgOverlay(boolean overlay) {
        backgroundManager.setDimLayer(new ColorDrawable(overlay ? OVERLAY_COLOR : Color.TRANSPARENT));
    }

    private void schedule(Runnable update) {
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = update;
        handler.postDelayed(update, BACKGROUND_UPDATE_DELAY_MS);
    }

    private void setDefaultBackground() {
        if (activity.isFinishing()) {
            return;
        }
        int drawableId = OSUtil.getDrawableResourceIdentifier("custom_background_1");
        if (drawableId == 0) {
            drawableId = OSUtil.getDrawableResourceIdentifier("tv_app_background");
        }
        if (drawableId != 0) {
            backgroundManager.setDrawable(activity.getResources().getDrawable(drawableId, activity.getTheme()));
        } else {
            backgroundManager.clearDrawable();
        }
    }
}
