/*
 * Opens one show's screen: the show fragment is built from the launch intent's extras, and the
 * show's category is loaded in the background to fill in the title, analytics and adverts.
 * onCreate adds the fragment only on a fresh start and then starts the category loader. The
 * loader's callback feeds onShowContentLoaded, which logs the click event and sets up legacy and
 * DSP banners. The static launch helpers build the intent with the same extra keys that onCreate
 * reads, so the keys must change together on both sides.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.TopLevelCategoryUtils;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;

import java.util.HashMap;
import java.util.Map;

public class ShowComponentActivity extends GenericBaseFragmentActivity {

	/**
	 * Filled from intent extras in onCreate; mShowName may be replaced later by the loaded
	 * category's name.
	 */
	protected String mShowColor;
	protected String mShowId;
	protected String mShowName;
	/**
	 * Set only once the category has loaded; it stays null until then.
	 */
	protected String mTopLevelCategoryName;
	protected String mShowExternalId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APUIUtils.setOrientation(this);
		APUIUtils.hidingStatusBar(this);

		mShowId = getIntent().getStringExtra("show_id");
		mShowName = getIntent().getStringExtra("show_name");
		mShowColor = getIntent().getStringExtra("show_color");
		mShowExternalId = getIntent().getStringExtra("show_external_id_key");

		String analyticsScreenName = getIntent().getStringExtra("analytics_screen_name");

		setTitle(mShowName);

		// After recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a duplicate in show_fragment_frame.
		if (savedInstanceState == null) {
			Fragment fragment = GenericFragmentUtil.getShowFragment(this, mShowId,mShowName,mShowColor,analyticsScreenName,mShowExternalId);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.show_fragment_frame, fragment);
			fragmentTransaction.commit();
		}

		// The show's category names the screen and reports it once loaded (onShowContentLoaded).
		new APCategoryLoader(new AsyncTaskListener<APCategory>() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskComplete(APCategory category) {
				if (category != null && !isFinishing()) {
					onShowContentLoaded(category);
				}
			}

			@Override
			public void handleException(Exception e) {
				APLogger.error("ShowComponentActivity", "show " + mShowId + " not loaded: " + e.getMessage());
			}
		}, mShowId, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.new_show_layout;
	}

	/**
	 * Falls back to the category name only when no show_name extra was passed, and then logs "Show
	 * was Clicked" with that name and the resolved top-level category name.
	 */
	public void onShowContentLoaded(APCategory category) {
		super.onGenericSetDataLoaded(category);
		if (mShowName == null) {
			mShowName = category.getName();
			setTitle(mShowName);
		}
		mTopLevelCategoryName = TopLevelCategoryUtils.getTopLevelCategoryName(category.getTopLevelCategoryId());

		//log show clicked analytics
		Map<String, String> eventProperties = new HashMap<String, String>();
		eventProperties.put("Show Name", mShowName);
		eventProperties.put("TLC Name", mTopLevelCategoryName);
		AnalyticsAgentUtil.logEvent("Show was Clicked", eventProperties);

		//load legacy adverts
		super.loadLegacyAdverts();

		//load DSP adverts
		String showDspBannerId = (String) category.getExtension(APUIUtils.shouldUseTabletBehavior() ? "banner_android_tablet" : "banner_android_phone");

		if (showDspBannerId != null) {
			AdCacheManager.setBannerId(AdCacheManager.Priority.DSP, this, showDspBannerId);
		}
	}

	/**
	 * Hook for subclasses; the base version does nothing.
	 */
	public void onShowActivitiesLoaded(APCategory category) {
		populateShowData();
	}

	@Override
	public void loadLegacyAdverts() {
	}

	protected void populateShowData() {
		// do nothing, allow to populate data after all activities loaded
	}

	//launch activity
	public static void launchComponentCategoryActivity(Context context, String showName, String showId, String showColor, String analyticsScreenName) {
		Intent intent = createShowActivityIntent(context, showName, showId, showColor, analyticsScreenName);

		startActivityIntent(context, intent);
	}

	public static void launchComponentCategoryActivity(final Context context, String showName, String showId, String showColor, String analyticsScreenName, String mShowExternalId) {
		Intent intent = createShowActivityIntent(context, showName, showId, showColor, analyticsScreenName, mShowExternalId);

		startActivityIntent(context, intent);
	}

	/**
	 * setFlags replaces any flags already on the intent with CLEAR_TOP. A non-Activity context
	 * cannot receive a result, so it starts a new task instead.
	 */
	private static void startActivityIntent(Context context, Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 336);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	//create activity intent
	public static Intent createShowActivityIntent(Context context, String showName,
			String showId, String showColor, String analyticsScreenName) {
		// Delegates with a null external id.
		return createShowActivityIntent(context, showName, showId, showColor, analyticsScreenName, null);
	}

	public static Intent createShowActivityIntent(Context context, String showName,
												  String showId, String showColor, String analyticsScreenName, String mShowExternalId) {
		Intent intent = new Intent(context, ShowComponentActivity.class);
		intent.putExtra("show_id", showId);
		intent.putExtra("show_name", showName);
		intent.putExtra("show_external_id_key", mShowExternalId);

		// Empty colour and screen-name values are left off the intent, so onCreate reads null for
		// them rather than "".
		if (!StringUtil.isEmpty(showColor)) {
			intent.putExtra("show_color", showColor);
		}

		if (!StringUtil.isEmpty(analyticsScreenName)) {
			intent.putExtra("analytics_screen_name", analyticsScreenName);
		}

		return intent;
	}

	@Override
	public int getFragmentContainerID() {
		return R.id.show_fragment_frame;
	}

	@Override
	public String getScreenId() {
		return mShowId;
	}
}
