/*
 * Full-screen activity that shows one article entry passed in its launch intent.
 * launchArticleAtomActivity puts the entry and an analytics screen name into the intent. onCreate
 * reads them back, adds the article fragment on first creation, and sets DSP-priority ad ids
 * before starting the interstitial. Lifecycle callbacks then report screen views, every user
 * interaction and leaving the article to analytics.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.util.ui.APUIUtils;

import java.io.Serializable;
import java.util.HashMap;

public class ArticleAtomActivity extends GenericBaseFragmentActivity {
    public static final String TAG = ArticleAtomActivity.class.getSimpleName();

    protected APAtomEntry mAtomEntry;
    private String screenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);

        //get current entry
        Serializable obj = getIntent().getSerializableExtra("gallery_entry_key");
        // getScreenId and the leave event both call getId on this entry, so the activity relies on
        // being launched with an entry under this key.
        mAtomEntry = (APAtomEntry) obj;
        screenName = getIntent().getStringExtra("analytics_screen_name");

        //add new fragment
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing fragment, so adding one
            // only on a fresh start avoids a duplicate.
            Fragment articleFragment = GenericFragmentUtil.getArticleFragment(ArticleAtomActivity.this, mAtomEntry);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.article_fragment, articleFragment);
            fragmentTransaction.commit();
        }

        // The ad ids are chosen for this entry before getInterstitialId reads the interstitial id
        // back, so this order has to be kept.
        AdCacheManager.setInterstitialId(AdCacheManager.Priority.DSP, this, mAtomEntry);
        AdCacheManager.setBannerId(AdCacheManager.Priority.DSP, this, mAtomEntry);

        initInterstitial(AdCacheManager.getInterstitialId(this));

    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.article_screen_layout;
    }

    public static void launchArticleAtomActivity(Context context, APAtomEntry entry, String screenName) {
        Intent intent = new Intent(context, ArticleAtomActivity.class);
        intent.putExtra("gallery_entry_key", entry);
        intent.putExtra("analytics_screen_name", screenName);

        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 336);
        } else {
            // A non-activity context has no task for the new activity to join, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        String title = "ATOM Article";
        AnalyticsAgentUtil.setScreenView(this, title, screenName);
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.article_fragment;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Runs on every key, touch or trackball event, so this event is logged once per
        // interaction.
        AnalyticsAgentUtil.logRealTimeInteractionEvent("Interact with Article");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        logLeaveArticleEvent();
    }

    private void logLeaveArticleEvent() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Article Id", mAtomEntry.getId());

        AnalyticsAgentUtil.logEvent("Leave Article", parameters);
    }

    @Override
    public String getScreenId() {

        String screenId = mAtomEntry.getId();

        return screenId;
    }
}
