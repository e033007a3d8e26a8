/*
 * Static helpers for screen-relative sizing, screenshots, status bar hiding and orientation. The
 * factor methods divide a display or screen dimension by a reference size. The adjust methods
 * multiply a view's measured or layout size by such a factor and write the result back into its
 * existing LayoutParams. Orientation and status-bar choices are driven by AppData properties, and
 * setOrientation and getActivityOrientation apply the same tablet rule so the two agree. The last
 * two methods report whether a single React Native bundle version is configured.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.HashSet;

public class APUIUtils {

    private static final String TAG = APUIUtils.class.getSimpleName();

    /**
     * Example: a display width of 1080 and a reference width of 360 give 3.0; the float division
     * avoids integer truncation.
     */
    public static float calculateWidthSizeFactor(Activity activity, int width) {
        return OSUtil.getActivityDisplayWidth(activity)/(float)width;
    }
    
    public static float calculateWidthSizeFactorByScreen(Context context, int width) {
      
        return  OSUtil.getScreenWidth(context)/(float)width;
    }

    public static float calculateHeightSizeFactor(Activity activity, int height) {
        return OSUtil.getActivityDisplayHeight(activity)/(float)height;
    }
    
    public static float calculateHeightSizeFactorByScreen(Activity activity, int height) {
        return OSUtil.getScreenHeight(activity)/(float)height;
    }

    /**
     * Uses measured size, so it only makes sense after layout, since an unmeasured view gives 0.
     * The params object is changed in place without requestLayout, so the new size takes effect on
     * the next layout pass.
     */
    public static void adjustViewSize(View view, float sizeFactor) {
        int currentWidth = view.getWidth();
        int currentHeight = view.getHeight();
        
        view.getLayoutParams().width = (int) (currentWidth * sizeFactor);
        view.getLayoutParams().height = (int) (currentHeight * sizeFactor);
    }
    
    /**
     * Scales the LayoutParams values rather than the measured size, so it needs explicit pixel
     * sizes. For example, factor 2 turns MATCH_PARENT (-1) into -2, the value of WRAP_CONTENT.
     */
    public static void adjustViewLayoutSize(View view, float factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = params.width;
        int height = params.height;
                    
        view.getLayoutParams().width = (int) (width * factor);
        view.getLayoutParams().height = (int) (height * factor);
    }
        
    public static void adjustHeightSize(View view, float sizeFactor) {
        int currentHeight = view.getHeight();
        view.getLayoutParams().height = (int) (currentHeight * sizeFactor);
    }
    
    public static void adjustLayoutHeightSize(View view, float factor) {
        int height = view.getLayoutParams().height;
        view.getLayoutParams().height = (int) (height * factor);
    }
    
    /**
     * Returns the new width after int truncation, e.g. a width of 101 and a factor of 1.5 give
     * 151.
     */
    public static float adjustWidthSize(View view, float sizeFactor) {
        int currentWidth = view.getWidth();
        return view.getLayoutParams().width = (int) (currentWidth * sizeFactor);
    }
    
    public static void adjustLayoutWidthSize(View view, float factor) {
        int width = view.getLayoutParams().width;
        view.getLayoutParams().width = (int) (width * factor);
    }


    /**
     * Renders the root view into its drawing cache and crops off the status bar. The top of the
     * window's visible frame is used as the status bar height.
     */
    public static Bitmap takeScreenShot(Activity activity)
    {
        View view = activity.findViewById(android.R.id.content);
        View rootView = view.getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        final Bitmap bitmap = rootView.getDrawingCache();
        final Rect rectangle = new Rect();

        final Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        int statusBarHeight = rectangle.top;

        // The crop starts at y = status bar height and spans the screen width and the screen
        // height minus that bar.
        Bitmap finalScreenshotBmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, OSUtil.getScreenWidth(activity), OSUtil.getScreenHeight(activity) - statusBarHeight);

        // The cache is released once the cropped bitmap has been made from it.
        rootView.destroyDrawingCache();

        return finalScreenshotBmp;
    }

    /**
     * Sets the view height to its current width times sourceWidth/containerWidth, e.g. 200/100
     * with a width of 300 gives 600. The work is posted so it runs from the view's message queue
     * rather than during this call.
     */
    public static void adjustImageViewBound(final ImageView imageView, int containerWidth, int sourceWidth, boolean matchParent) {
        final float ratio = (float)sourceWidth/(float)containerWidth;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(imageView.getWidth()*ratio));
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });

    }

    /**
     * AppData lists lower-case simple activity class names, or "all" for every screen.
     * FLAG_FULLSCREEN hides the status bar on matching activities.
     */
    public static void hidingStatusBar(Activity activity) {
        HashSet<String> screensWithoutBar = AppData.getScreensWithoutStatusBar();
        String activityName = activity.getClass().getSimpleName().toLowerCase();

        if (screensWithoutBar.contains("all") || screensWithoutBar.contains(activityName)) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Tablets use landscape unless isTabletPortrait is set; phones use landscape only if
     * isPhoneLandscape is set. The boolean passed is the opposite of what getActivityOrientation
     * treats as portrait.
     */
    public static void setOrientation(Activity activity) {

        if (APUIUtils.shouldUseTabletBehavior()) {
            OSUtil.setActivityOrientation(activity, !APUIUtils.isTabletPortrait());
        } else {
            OSUtil.setActivityOrientation(activity, APUIUtils.isPhoneLandscape());
        }
    }

    /**
     * The shouldOverrideTabletBehavior property makes a tablet follow the phone rules.
     */
    public static boolean shouldUseTabletBehavior() {
        return OSUtil.isTablet() && !AppData.getBooleanProperty("shouldOverrideTabletBehavior");
    }

    public static int getActivityOrientation(Activity activity) {
        boolean shouldSetOrientationPortrait;

        // Uses the same tablet rule as setOrientation, so shouldOverrideTabletBehavior applies
        // here too.
        if (APUIUtils.shouldUseTabletBehavior()) {
            shouldSetOrientationPortrait = APUIUtils.isTabletPortrait();
        } else {
            shouldSetOrientationPortrait = !APUIUtils.isPhoneLandscape();
        }

        if (shouldSetOrientationPortrait) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public static boolean isPhoneLandscape() {
        return AppData.getBooleanProperty("isPhoneLandscape");
    }

    public static boolean isTabletPortrait() {
        return AppData.getBooleanProperty("isTabletPortrait");
    }


    /**
     * True when a non-empty single_bundle_version property is configured.
     */
    public static boolean isSingleBundleReactNative(){
        return StringUtil.isNotEmpty(getSingleBundleVersion());
    }

    public static String getSingleBundleVersion(){
        return AppData.getProperty("single_bundle_version");
    }
}
