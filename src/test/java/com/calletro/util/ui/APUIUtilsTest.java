/*
 * Checks how APUIUtils sets and reports an activity's orientation from the AppData flags
 * isPhoneLandscape, isTabletPortrait and shouldOverrideTabletBehavior. It also checks how
 * APUIUtils hides the status bar for screens named in screensWithoutStatusBar. These values stay
 * in AppData from one test to the next, so each test sets the ones it relies on and the After
 * method resets them all.
 */
package com.calletro.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class APUIUtilsTest {

    @After
    public void clearFlags() {
        // Resets every flag to false and the screen list to empty so one test's settings cannot
        // change another's outcome.
        for (String flag : new String[]{"isPhoneLandscape", "isTabletPortrait", "shouldOverrideTabletBehavior"}) {
            AppData.setBooleanProperty(flag, false);
        }
        AppData.setProperty("screensWithoutStatusBar", "");
    }

    @Test
    public void aLandscapePhoneAppTurnsItsActivitiesAndReportsLandscape() {
        AppData.setBooleanProperty("isPhoneLandscape", true);
        AppData.setBooleanProperty("isTabletPortrait", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // On a default-sized device with the landscape phone flag on, setOrientation requests
        // sensor landscape and getActivityOrientation reports landscape.
        APUIUtils.setOrientation(activity);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, APUIUtils.getActivityOrientation(activity));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aPortraitTabletAppReportsPortraitUnlessTabletsBehaveAsPhones() {
        AppData.setBooleanProperty("isTabletPortrait", true);
        AppData.setBooleanProperty("isPhoneLandscape", false);
        AppData.setBooleanProperty("shouldOverrideTabletBehavior", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A tablet with isTabletPortrait on and no override requests fixed portrait.
        APUIUtils.setOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, APUIUtils.getActivityOrientation(activity));

        // with the override a tablet follows the phone flag
        AppData.setBooleanProperty("shouldOverrideTabletBehavior", true);
        AppData.setBooleanProperty("isPhoneLandscape", true);
        APUIUtils.setOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        AppData.setBooleanProperty("shouldOverrideTabletBehavior", false);
    }

    @Test
    public void listedScreensHideTheStatusBar() {
        // A comma-separated list with spaces. The entry "activity" is what makes the bare Activity
        // used here count as a listed screen.
        AppData.setProperty("screensWithoutStatusBar", "Settings, activity");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        APUIUtils.hidingStatusBar(activity);

        // Hiding is checked as the FLAG_FULLSCREEN bit being set in the window's attributes.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
