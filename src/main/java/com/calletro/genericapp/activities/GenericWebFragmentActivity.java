/*
 * Shows one web page under the app's toolbar. The two launch helpers pack the URL, title, rotate
 * flag and optional category into intent extras, and onCreate reads them back. onCreate then sets
 * the title, applies the toolbar visibility for the current orientation and, on first creation
 * only, adds a WebViewFragment to the generic set frame. onConfigurationChanged applies the
 * visibility again when a configuration change reaches the activity, and back gives the fragment
 * the first chance to handle it.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.model.APCategory;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.internal.liseners.BackNavigationFragmentI;

/**
 * A web page (WebViewFragment) in a screen of its own, under the app's toolbar with the given
 * title. With hideToolbarOnRotate the toolbar is hidden while the screen is in landscape. Given a
 * category, the page also opens the store front for it. Back walks the page's history first.
 */
public class GenericWebFragmentActivity extends GenericBaseFragmentActivity {

    private static final String TITLE_KEY = "titlebar_text_key";
    private static final String URL_KEY = "url";
    private static final String HIDE_TOOLBAR_ON_ROTATE_KEY = "hide_toolbar_on_rotate";
    private static final String CATEGORY_KEY = "category_model";

    private boolean hideToolbarOnRotate;

    /**
     * Passes no category, so onCreate leaves zoom off for the page.
     */
    public static void launchGenericWebFragmentActivity(Context context, String title, String url, boolean hideToolbarOnRotate) {
        launchGenericWebFragmentActivity(context, title, url, hideToolbarOnRotate, null);
    }

    public static void launchGenericWebFragmentActivity(Context context, String title, String url, boolean hideToolbarOnRotate,
                                                        APCategory category) {
        Intent intent = new Intent(context, GenericWebFragmentActivity.class);
        intent.putExtra(URL_KEY, url);
        // An empty title is not stored, and onCreate then leaves the screen's default title in
        // place.
        if (StringUtil.isNotEmpty(title)) {
            intent.putExtra(TITLE_KEY, title);
        }
        intent.putExtra(HIDE_TOOLBAR_ON_ROTATE_KEY, hideToolbarOnRotate);
        if (category != null) {
            intent.putExtra(CATEGORY_KEY, category);
        }
        // Only an Activity can start another for a result. Any other context has no task of its
        // own to join, so the new screen is started in a new task.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when super.onCreate has already finished the activity, so no view or fragment
        // is touched.
        if (isFinishing()) {
            return;
        }
        APUIUtils.hidingStatusBar(this);

        String title = getIntent().getStringExtra(TITLE_KEY);
        if (StringUtil.isNotEmpty(title)) {
            setTitle(title);
        }
        // The field must be set before the next call, because applyToolbarVisibility returns at
        // once while it is false.
        hideToolbarOnRotate = getIntent().getBooleanExtra(HIDE_TOOLBAR_ON_ROTATE_KEY, false);
        applyToolbarVisibility(getResources().getConfiguration());

        // On recreation the fragment manager restores the WebViewFragment itself, and adding it
        // again would stack a second page in the frame.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(URL_KEY);
            APCategory category = (APCategory) getIntent().getSerializableExtra(CATEGORY_KEY);
            // Zoom needs a category, its link and the link's zoom flag. A category whose link is
            // null gives false.
            boolean zoomEnabled = category != null && category.getLink() != null && category.getLink().isZoomEnabled();
            Fragment fragment = WebViewFragment.newInstance(url, zoomEnabled, category);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.generic_set_fragment_frame, fragment)
                    .commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyToolbarVisibility(newConfig);
    }

    /**
     * Does nothing unless the flag was set. In landscape it hides both the plugin toolbar view and
     * the action bar, and in portrait it shows them again. Either may be null and is then skipped.
     */
    private void applyToolbarVisibility(Configuration configuration) {
        if (!hideToolbarOnRotate) {
            return;
        }
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (toolbarView != null) {
            toolbarView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        }
        if (getSupportActionBar() != null) {
            if (landscape) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame);
        // When the page fragment handles back, for example by going back in its history, the
        // screen stays. Otherwise the base class's back handling runs.
        if (fragment instanceof BackNavigationFragmentI && ((BackNavigationFragmentI) fragment).handlebBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.generic_set_layout;
    }

    /**
     * Must match the frame onCreate adds the fragment to.
     */
    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }
}
