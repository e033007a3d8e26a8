/*
 * Shows one Atom photo gallery entry. launchPhotoGalleryActivity stores the entry, feed name and
 * analytics screen name. onCreate sets the orientation, hides the status bar and reads the entry,
 * closing the screen when it is missing. It then titles the screen with the entry and, on first
 * creation, adds the gallery fragment. Each resume reports a screen view, and getScreenId hands
 * the entry id to ad caching.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.ui.APUIUtils;

import java.io.Serializable;

/**
 * A photo gallery entry of an Atom feed in a screen of its own: the phone or tablet gallery
 * fragment (GenericFragmentUtil.getPhotoGalleryFragment).
 */
public class PhotoGalleryAtomActivity extends GenericBaseFragmentActivity {

    private static final String ENTRY_KEY = "gallery_entry_key";
    private static final String FEED_NAME_KEY = "atom_feed_name_key";
    private static final String SCREEN_NAME_KEY = "analytics_screen_name";

    private APAtomEntry entry;
    private String screenName;

    /**
     * The entry must be an APAtomEntry, because onCreate casts it to one.
     */
    public static void launchPhotoGalleryActivity(Context context, Serializable entry, String feedName, String screenName) {
        Intent intent = new Intent(context, PhotoGalleryAtomActivity.class);
        intent.putExtra(ENTRY_KEY, entry);
        intent.putExtra(FEED_NAME_KEY, feedName);
        intent.putExtra(SCREEN_NAME_KEY, screenName);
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
        if (isFinishing()) {
            return;
        }
        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);
        entry = (APAtomEntry) getIntent().getSerializableExtra(ENTRY_KEY);
        screenName = getIntent().getStringExtra(SCREEN_NAME_KEY);
        // Without an entry there is nothing to show, so the screen closes before the title or
        // fragment is set.
        if (entry == null) {
            finish();
            return;
        }
        setTitle(entry.getTitle());
        // On recreation the fragment manager restores the gallery fragment, so it is added only
        // the first time.
        if (savedInstanceState == null) {
            Fragment fragment = GenericFragmentUtil.getPhotoGalleryFragment(this, entry, getIntent().getStringExtra(FEED_NAME_KEY));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.photo_gallery_fragment, fragment)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so each return counts as a
        // view.
        AnalyticsAgentUtil.setScreenView(this, "ATOM Photo Gallery", screenName);
    }

    @Override
    public String getScreenId() {
        // Falls back to the base screen id while no entry has been read.
        return entry != null ? entry.getId() : super.getScreenId();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.photo_gallery_screen_layout;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.photo_gallery_fragment;
    }
}
