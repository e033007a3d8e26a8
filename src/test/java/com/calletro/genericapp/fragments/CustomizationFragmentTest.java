/*
 * Checks that picking the customization entry in the main screen's navigation shows
 * CustomizationFragment and that its version label matches the installed package. The test
 * launches the main activity through AppStart, sends a navigation click, waits briefly for the
 * fragment transaction, and then reads the fragment in the activity's container. Each test gets a
 * fresh AppStart in setUp, and tearDown closes it.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizationFragmentTest {
    /**
     * Created anew before each test and closed after it, so no app state carries over between
     * tests.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** The customization menu item opens the customization screen with the app's version. */
    @Test
    public void theCustomizationMenuItemShowsTheAppsVersion() throws Exception {
        // The launcher intent is run until the main activity is on screen; the cast depends on
        // runUntil returning an instance of the class passed in.
        GenericMainFragmentActivity main = (GenericMainFragmentActivity) start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        // A menu item built with only a type and a title is enough here, because the navigation
        // click is expected to choose the screen by the item's type.
        NavigationUtils.handleNavigationClick(main, new NavigationMenuItem.Builder()
                .setType(NavigationMenuItem.Type.CUSTOMIZATION).setTitle("Customization").build());
        // Lets the fragment transaction and the view inflation finish before the container is
        // read.
        AppStart.idle(500);

        // The fragment in the activity's own container is read directly, so the assertion checks
        // what is actually shown rather than any fragment that merely exists.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(main.getFragmentContainerID());
        assertTrue(String.valueOf(shown), shown instanceof CustomizationFragment);
        PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        // The label is the version name, a dot, then the version code; for example, name "1.0" and
        // code 3 give "1.0.3".
        assertEquals(info.versionName + "." + info.versionCode,
                ((TextView) shown.getView().findViewById(R.id.tvVersionNumber)).getText().toString());
    }
}
