/*
 * Checks the state the application holds once Robolectric has started it: the dependency
 * component, the ScreensManager singleton, the account id property and both first-launch flags. It
 * also checks that the root activity intent targets GenericMainFragmentActivity.
 */
package com.calletro.genericapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.util.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenericApplicationStartTest {

    @Test
    public void startSetsUpInjectorScreensPropertiesAndLaunchFlags() {
        GenericApplication app = (GenericApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getGenericApplicationComponent());
        assertNotNull(ScreensManager.getInstance());
        assertEquals("1", AppData.getProperty("accountId"));
        assertTrue(CustomApplication.isFirstLaunchOfTheApp());
        assertTrue(CustomApplication.isFirstLaunchOfCurrentVersion());
        // The root intent is compared by its component's class name, not by intent equality.
        assertEquals(GenericMainFragmentActivity.class.getName(), app.getRootActivityIntent().getComponent().getClassName());
    }
}
