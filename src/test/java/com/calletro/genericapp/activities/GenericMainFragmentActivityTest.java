package com.calletro.genericapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapproot.root_managers.SideMenuRootActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericMainFragmentActivityTest {
    private AppStart start;
    private GenericMainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        main = (GenericMainFragmentActivity) start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void showsTheHomeScreenWithSideMenuAndToolbar() {
        assertTrue(RootManager.getInstance().rootActivityManager() instanceof SideMenuRootActivityManager);
        // the side menu's drawer is closed
        List<String> menu = AppStart.texts(main.findViewById(com.calletro.zapproot.R.id.side_menu_list), false);
        assertTrue(menu.toString(), menu.contains("Home") && menu.contains("Shows"));

        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(content), content instanceof GenericSetBaseFragment);
        List<String> screen = AppStart.texts(main.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("Home") && screen.contains("Harbour Lights 1: Arrival"));
    }

    @Test
    public void choosingAnotherMenuItemOpensItsScreen() throws Exception {
        ListView list = main.findViewById(com.calletro.zapproot.R.id.side_menu_list);
        int shows = AppStart.texts(list, false).indexOf("Shows");
        list.performItemClick(list.getChildAt(shows), shows, list.getItemIdAtPosition(shows));
        AppStart.idle(300);

        List<String> screen = AppStart.texts(main.findViewById(R.id.content_frame));
        assertTrue(screen.toString(), screen.contains("Kitchen Stories"));
        assertEquals("Shows", main.getTitle().toString());

        // each show of the grid opens its episodes (the grid's target screen, with the show's category)
        String[] episodes = {"Harbour Lights 1: Arrival", "Kitchen Stories: Bread"};
        for (int i = 0; i < episodes.length; i++) {
            Fragment grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            List<View> cells = new ArrayList<>();
            CellTaps.collectClickable(UiBuilderStandIn.rowsOf(grid).getView(0, null, grid.getView().findViewById(R.id.list)), cells);
            cells.get(i).performClick();
            AppStart.idle(500);
            screen = AppStart.texts(main.findViewById(R.id.content_frame));
            assertTrue(screen.toString(), screen.contains(episodes[i]));
            main.onBackPressed();
            AppStart.idle(300);
        }
    }

    @Test
    public void backFromAChildScreenShowsTheTitleOfTheScreenBelow() throws Exception {
        // an in-app link opens its screen as a child of the menu's screen
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=shows");
        AppStart.idle(300);
        assertEquals("Shows", main.getTitle().toString());

        main.onBackPressed();
        AppStart.idle(300);
        assertEquals("Home", main.getTitle().toString());
    }
}
