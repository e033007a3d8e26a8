/*
 * Drives the generic app from its launcher intent to the main fragment activity and checks its
 * toolbar. The menu button shows the image from the nav bar assets and opens and closes the side
 * drawer. Back from a menu item other than home returns to Home and logs analytics events.
 * AppStart is created in setUp and closed in tearDown around each case.
 */
package com.calletro.applicastertoolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.zapproot.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CalletroToolbarTest {
    private AppStart start;
    private GenericMainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // runUntil returns once the launcher flow reaches the main activity.
        main = (GenericMainFragmentActivity) start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void menuButtonFromTheNavBarAssetsTogglesTheSideMenu() throws Exception {
        ImageView button = main.findViewById(R.id.action_icon);
        // Gives the toolbar time to load its icon before the drawable is read.
        AppStart.idle(500);
        // the stand-in's menu_button image (48x24, as the data asks), not the layout's built-in hamburger
        BitmapDrawable icon = (BitmapDrawable) button.getDrawable();
        // The 48x24 size tells the asset image apart from the layout's own icon.
        assertEquals(48, icon.getBitmap().getWidth());
        assertEquals(24, icon.getBitmap().getHeight());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The first click opens the drawer and the second closes it; each needs settle because the
        // drawer animates.
        button.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        button.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs the drawer's slide as frames would: the host draws nothing, so its scroll is driven here. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms each give about 960 ms of simulated time for the slide.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void backFromAnotherMenuItemReturnsHomeAndIsReported() throws Exception {
        ListView list = main.findViewById(R.id.side_menu_list);
        // The position of "Shows" among the list's texts is used both as the index of its child
        // view and as its adapter position.
        int shows = AppStart.texts(list, false).indexOf("Shows");
        list.performItemClick(list.getChildAt(shows), shows, list.getItemIdAtPosition(shows));
        AppStart.idle(300);
        // The activity title follows the selected menu item.
        assertEquals("Shows", main.getTitle().toString());

        // Clears earlier logs so that only events from the back press are checked.
        ShadowLog.clear();
        // A full back press needs both a down and an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle(300);

        assertEquals("Home", main.getTitle().toString());
        // Back from Shows goes home instead of closing the activity.
        assertFalse(main.isFinishing());
        // Joins the analytics tag's log messages into one string, which also serves as the failure
        // message.
        String events = String.valueOf(ShadowLog.getLogsForTag("AnalyticsAgentUtil").stream().map(l -> l.msg).toList());
        assertTrue(events, events.contains("EVENT Tap Navbar Back Button") && events.contains("Android OS Back Button"));
    }
}
