/*
 * Carries a takeover event from the launcher to the screen as JSON in the intent, and onCreate
 * parses it back. The button and spinner art travel separately, through static fields that are set
 * before the launch. onCreate sets the takeover-in-process mark. onDestroy clears that mark only
 * when the screen finishes without having opened the link screen, which handedOver records,
 * because the link screen then holds the mark. The static art is dropped on finish, so the next
 * launch starts from the layout's defaults.
 */
package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.model.APLink;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.takeover.TakeoverManager;
import com.calletro.util.takeover.json.TakeoverEvent;

/**
 * Shows a takeover event's sync button over the app: the button image with its spinner turning
 * on top. A tap on the button opens the event's link full screen (TakeoverEventActivity); the
 * close button dismisses it. While it is shown, other takeover events are ignored.
 */
public class SyncButtonActivity extends Activity {

    private static final String TAG = SyncButtonActivity.class.getSimpleName();
    /**
     * Intent key for the orientation code that toScreenOrientation maps.
     */
    static final String ORIENTATION_EXTRA = "orientation";

    /**
     * Loaded by TakeoverManager before the launch; null shows the default art.
     */
    private static Drawable syncButtonImage;
    private static Drawable syncButtonSpinner;

    /**
     * Parsed in onCreate; it stays null when the intent carries no usable JSON, and both onCreate
     * and onDestroy check for that.
     */
    private TakeoverEvent event;
    /**
     * The link screen was opened; it keeps the takeover in process.
     */
    private boolean handedOver;

    /**
     * @param orientation 0 portrait, 1 landscape, anything else follows the device
     */
    public static void launchSyncButtonActivity(Context context, TakeoverEvent event, int orientation) {
        Intent intent = new Intent(context, SyncButtonActivity.class);
        intent.putExtra(TakeoverManager.EVENT_JSON_KEY, SerializationUtils.toJson(event));
        intent.putExtra(ORIENTATION_EXTRA, orientation);
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setSyncButtonImage(Drawable drawable) {
        syncButtonImage = drawable;
    }

    public static void setSyncButtonSpinner(Drawable drawable) {
        syncButtonSpinner = drawable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as -1, which maps to an unspecified orientation.
        setRequestedOrientation(toScreenOrientation(getIntent().getIntExtra(ORIENTATION_EXTRA, -1)));
        String eventJson = getIntent().getStringExtra(TakeoverManager.EVENT_JSON_KEY);
        // Missing or empty JSON leaves event null, so the screen closes before any layout or
        // in-process mark is set.
        event = StringUtil.isNotEmpty(eventJson) ? SerializationUtils.fromJson(eventJson, TakeoverEvent.class) : null;
        if (event == null) {
            APLogger.error(TAG, "No takeover event to show");
            finish();
            return;
        }
        AppData.setTakeovereventInProcess(true);
        setContentView(OSUtil.getLayoutResourceIdentifier("sync_button_activity"));

        ImageView button = findViewById(OSUtil.getResourceId("sync_button_image"));
        // Without loaded art, the image from the layout stays.
        if (syncButtonImage != null) {
            button.setImageDrawable(syncButtonImage);
        }
        button.setOnClickListener(v -> openLink());

        ImageView spinner = findViewById(OSUtil.getResourceId("sync_button_spinner"));
        if (syncButtonSpinner != null) {
            spinner.setImageDrawable(syncButtonSpinner);
        }
        // One full turn about the view's centre every 1500 ms, repeated forever; the linear
        // interpolator keeps the speed even instead of easing at the end of each turn.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1500);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(rotation);

        findViewById(OSUtil.getResourceId("sync_button_close")).setOnClickListener(v -> finish());
        AnalyticsAgentUtil.logEvent("Sync Button Shown");
    }

    private void openLink() {
        APLink link = event.getLink();
        // Without a URL, the tap only closes the screen, and onDestroy then clears the in-process
        // mark.
        if (link != null && StringUtil.isNotEmpty(link.getUrl())) {
            AnalyticsAgentUtil.logEvent("Sync Button Tapped");
            // Set before the launch so that this screen's onDestroy leaves the in-process mark to
            // the link screen.
            handedOver = true;
            TakeoverEventActivity.launchTakeover(this, link.getUrl(), link.getOrientation(), link.getName());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate stopped early there is no layout, so findViewById returns null; hence the
        // check.
        View spinner = findViewById(OSUtil.getResourceId("sync_button_spinner"));
        if (spinner != null) {
            spinner.clearAnimation();
        }
        // A recreation that is not finishing keeps the static art for the new instance, and an
        // early exit with no event changes nothing.
        if (event != null && isFinishing()) {
            syncButtonImage = null;
            syncButtonSpinner = null;
            if (!handedOver) {
                AppData.setTakeovereventInProcess(false);
            }
        }
    }

    /**
     * For example, 1 gives sensor landscape, which allows both landscape directions, while -1 or 2
     * gives unspecified.
     */
    static int toScreenOrientation(int orientation) {
        switch (orientation) {
            case 0:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            case 1:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
