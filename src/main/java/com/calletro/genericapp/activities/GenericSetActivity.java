/*
 * Shows one generic set screen described entirely by intent extras. The static launch methods
 * serialize a DataSourceHolder to JSON and store the configuration key, title and analytics values
 * as extras, then start this activity: for result with code 336 from an Activity, or as a new task
 * from any other context. onCreate reads these extras back and builds the fragment. In UI builder
 * mode it comes from a plugin screen or the Zapp API for the inherited currentScreenId; otherwise
 * it comes from the generic set factory. The fragment is added to generic_set_fragment_frame, or
 * the activity finishes when there is none. onResume reports a screen view from the analytics
 * extras.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.List;

/**
 * The type Generic set activity.
 */
public class GenericSetActivity extends GenericBaseFragmentActivity {

    /**
     * The Data source configuration.
     */
    public final static String DATA_SOURCE_CONFIGURATION = "data_source_configuration";
    /**
     * The Json configuration key.
     */
    public final static String JSON_CONFIGURATION_KEY = "json_configuration_key";
    /**
     * The Title key.
     */
    public final static String TITLE_KEY = "title_key";
    /**
     * Log tag used for the debug messages when a screen cannot be built or opened.
     */
    private final static String TAG = GenericSetActivity.class.getSimpleName();
    /**
     * Read from the intent in onCreate and reported on every onResume.
     */
    private String analyticsScreenName;
    private String analyticsScreenType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);

        String titleString = getIntent().getStringExtra(TITLE_KEY);

        // An empty or missing title leaves the activity's default title in place.
        if (StringUtil.isNotEmpty(titleString)) {
            setTitle(titleString);
        }

        Fragment addingFragment = null;

        String dataSourceConfiguration = getIntent().getStringExtra(DATA_SOURCE_CONFIGURATION);

        // A missing or empty extra yields a null holder; otherwise the JSON written by
        // launchGenericSetActivityWithScreenId is deserialized.
        GenericFragmentUtil.DataSourceHolder dataSourceHolder =
                (StringUtil.isEmpty(dataSourceConfiguration)) ?
                        null :
                        SerializationUtils.fromJson(dataSourceConfiguration,
                                GenericFragmentUtil.DataSourceHolder.class);

        String configurationKey = getIntent().getStringExtra(JSON_CONFIGURATION_KEY);

        analyticsScreenType = getIntent().getStringExtra("analytics_screen_type");
        analyticsScreenName = getIntent().getStringExtra("analytics_screen_name");

        // The UI builder path resolves the screen by currentScreenId; the other path uses the
        // holder and configuration key.
        if (GenericAppConfigurationUtil.isUIBuilder()) {
			try {
                // A plugin screen builds its fragment from the ZappScreen's screenMap and
                // dataSource.
                if (PluginScreenUtil.isPluginScreenTypeById(currentScreenId)) {
                    ZappScreen screen = ScreensManager.getInstance().getScreenForID(currentScreenId);
                    addingFragment = PluginScreenUtil.getPluginScreenByScreenId(currentScreenId).generateFragment(screen.screenMap, screen.dataSource);
                } else {
                    addingFragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(this, configurationKey, dataSourceHolder, currentScreenId, null);
                }

				// UI builder screens are shown without an options menu.
				addingFragment.setHasOptionsMenu(false);
			} catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
				// On failure the exception is only logged; addingFragment stays null, so the
				// activity finishes below.
				Log.d(TAG,"onCreate: failed to get fragment for screen " + e.getMessage());
			}
        } else {
            // With a holder, the data-source overload is used; without one, the overload that
            // takes the screen id and configuration key.
            addingFragment = (dataSourceHolder != null) ?
                    GenericFragmentUtil.getGenericSetFragment(this, configurationKey, dataSourceHolder, currentScreenId, null) :
                    GenericFragmentUtil.getGenericSetFragment(this, null, currentScreenId, configurationKey);
        }

        if (addingFragment != null) {
            // The fragment goes into the set frame, with false as the third argument and HOME as
            // the navigation type.
            contentConfigurator.addFragment(addingFragment, R.id.generic_set_fragment_frame, false, isMainActivity(), NavigationMenuItem.Type.HOME);
        } else {
            APLogger.error("GenericSetActivity", "Pro Fragment specified for this Data Model");
            // With no fragment to show, the activity logs an error and closes instead of staying
            // empty.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the base class handles it, the permission result is forwarded to every fragment
        // attached to the support fragment manager.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment f : fragments) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reports the view again.
        AnalyticsAgentUtil.setScreenView(this, analyticsScreenType, analyticsScreenName);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.generic_set_layout;
    }

    /**
     * Launch generic set activity.
     *
     * @param context    the context
     * @param jsonKey    the json key
     * @param holder     the holder
     * @param parameters the parameters
     */
    public static void launchGenericSetActivity(Context context, String jsonKey, GenericFragmentUtil.DataSourceHolder holder, GenericSetActivityOptions parameters) {
        try {
            // The screen id is "", and lookup exceptions are only logged, so no activity is
            // started on failure.
            launchGenericSetActivityWithScreenId(context, holder, jsonKey, parameters.getTitle(), parameters.getScreenType(), parameters.getAnalyticsScreenName(), "");
        } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
            Log.d(TAG,"launchGenericSetActivity: failed to open screen " + e.getMessage());
        }
    }

	/**
	 * launch generic SetActivity with zapp api screen id
	 *
	 * @param context        the context
	 * @param holder         the holder
	 * @param parameters     the parameters
	 * @param uiBuilderScreen screen id to see data source
	 */
	public static void launchGenericSetActivityWithScreenId(Context context, GenericFragmentUtil.DataSourceHolder holder, GenericSetActivityOptions parameters, String uiBuilderScreen) {
		try {
			// The json key is "", so the launched intent uses the holder's UI tag as its
			// configuration key.
			launchGenericSetActivityWithScreenId(context, holder, "", parameters.getTitle(), parameters.getScreenType(), parameters.getAnalyticsScreenName(), uiBuilderScreen);
		} catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
			Log.d(TAG,"launchGenericSetActivity: failed to open screen " + e.getMessage());
		}
	}

	/**
	 * launch generic SetActivity with zapp api screen id
	 *
	 * @param context              the context
	 * @param holder               the holder
	 * @param jsonKey              the jsonKey
	 * @param screenTitle          the screen title
	 * @param screenType           analytic screen type
	 * @param analyticsScreenName  the analyticsScreenName
	 * @param uiBuilderScreenId screen id to get data source
	 */
	public static void launchGenericSetActivityWithScreenId(Context context, GenericFragmentUtil.DataSourceHolder holder, String jsonKey, String screenTitle, String screenType, String analyticsScreenName, String uiBuilderScreenId) throws ApScreenIdEmptyException, ApScreenNotFoundException {
		// holder must be non-null, because its UI tag is read when jsonKey is empty.
		NavigationUtils.setIdIfCollectionExist(holder);

		if (GenericAppConfigurationUtil.isUIBuilder()) {
			// Validation runs before the intent is built, so a thrown exception stops the launch.
			GenericFragmentUtil.validateUiBuilderScreen(uiBuilderScreenId, holder);
		}

		Intent intent = new Intent(context, GenericSetActivity.class);
		intent.putExtra(DATA_SOURCE_CONFIGURATION, SerializationUtils.toJson(holder, GenericFragmentUtil.DataSourceHolder.class));
		// An empty jsonKey falls back to holder.getUiTag(), e.g. jsonKey "" stores the holder's
		// tag.
		intent.putExtra(JSON_CONFIGURATION_KEY, StringUtil.isEmpty(jsonKey) ? holder.getUiTag() : jsonKey);
		intent.putExtra("analytics_screen_name", analyticsScreenName);
		intent.putExtra("analytics_screen_type", screenType);
		intent.putExtra("ui_builder_screen_id", uiBuilderScreenId);

		// A null title adds no extra; an empty string is stored but ignored by onCreate.
		if (screenTitle != null) {
			intent.putExtra(TITLE_KEY, screenTitle);
		}

		// From an Activity, the screen starts for result with request code 336; any other context
		// needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 336);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }

    /**
     * Add fragment.
     *
     * @param fragment the fragment
     */
    public void addFragment(Fragment fragment) {
        // Null is ignored. A fragment is added, not replaced, in the set frame, so an earlier
        // fragment stays underneath.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(getFragmentContainerID(), fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The type Generic set activity options.
     */
    public static class GenericSetActivityOptions {
        private String analyticsScreenName;
        private String screenType;
        private String title;

        /**
         * Instantiates a new Generic set activity options.
         *
         * @param analyticsScreenName the analytics screen name
         * @param screenType          the screen type
         * @param title               the title
         */
        public GenericSetActivityOptions(String analyticsScreenName, String screenType, String title) {
            this.analyticsScreenName = analyticsScreenName;
            this.screenType = screenType;
            this.title = title;
        }

        /**
         * Gets analytics screen name.
         *
         * @return the analytics screen name
         */
        public String getAnalyticsScreenName() {
            return analyticsScreenName;
        }

        /**
         * Sets analytics screen name.
         *
         * @param analyticsScreenName the analytics screen name
         */
        public void setAnalyticsScreenName(String analyticsScreenName) {
            this.analyticsScreenName = analyticsScreenName;
        }

        /**
         * Gets screen type.
         *
         * @return the screen type
         */
        public String getScreenType() {
            return screenType;
        }

        /**
         * Sets screen type.
         *
         * @param screenType the screen type
         */
        public void setScreenType(String screenType) {
            this.screenType = screenType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
