package com.calletro.genericapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.extendedwebview.ExtendedWebViewActivity;
import com.calletro.plugin.login.funke.FunkeLoginActivity;
import com.calletro.testutil.ContentApi;
import com.calletro.util.UrlSchemeUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.calletro.zapproot.root_managers.SideMenuRootActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GenericMainFragmentActivityTest {
    private AppStart start;
    private GenericMainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // The main screen is reached from the launcher intent within runUntil's default 20
        // seconds.
        main = (GenericMainFragmentActivity) start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void showsTheHomeScreenWithSideMenuAndToolbar() throws Exception {
        assertTrue(RootManager.getInstance().rootActivityManager() instanceof SideMenuRootActivityManager);
        // the side menu's drawer is closed
        List<String> menu = AppStart.texts(main.findViewById(com.calletro.zapproot.R.id.side_menu_list), false);
        assertTrue(menu.toString(), menu.contains("Home") && menu.contains("Shows"));

        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(content), content instanceof GenericSetBaseFragment);
        List<String> screen = AppStart.texts(main.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("Home") && screen.contains("Harbour Lights 1: Arrival"));

        // each item opens its screen (none is a TV screen, whose family a phone can't lay out)
        ListView list = main.findViewById(com.calletro.zapproot.R.id.side_menu_list);
        // The loop uses the position in the list of texts as the row position, which holds while
        // each menu row gives one non-empty text and every row is laid out as a child.
        for (int i = 0; i < menu.size(); i++) {
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            AppStart.idle(300);
            // The activity's title follows the screen that is opened, so it must equal the item's
            // text.
            assertEquals(menu.get(i), main.getTitle().toString());
        }
    }

    @Test
    public void choosingAnotherMenuItemOpensItsScreen() throws Exception {
        ListView list = main.findViewById(com.calletro.zapproot.R.id.side_menu_list);
        // The same rule applies here: the index of "Shows" among the texts is taken as its list
        // position.
        int shows = AppStart.texts(list, false).indexOf("Shows");
        list.performItemClick(list.getChildAt(shows), shows, list.getItemIdAtPosition(shows));
        AppStart.idle(300);

        List<String> screen = AppStart.texts(main.findViewById(R.id.content_frame));
        assertTrue(screen.toString(), screen.contains("Kitchen Stories"));
        assertEquals("Shows", main.getTitle().toString());

        // each show of the grid opens its episodes (the grid's target screen, with the show's category)
        String[] episodes = {"Harbour Lights 1: Arrival", "Kitchen Stories: Bread"};
        for (int i = 0; i < episodes.length; i++) {
            // The grid is looked up again on each pass, so that the pass works on whatever
            // content_frame holds after going back.
            Fragment grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            List<View> cells = new ArrayList<>();
            CellTaps.collectClickable(UiBuilderStandIn.rowsOf(grid).getView(0, null, grid.getView().findViewById(R.id.list)), cells);
            cells.get(i).performClick();
            AppStart.idle(500);
            screen = AppStart.texts(main.findViewById(R.id.content_frame));
            assertTrue(screen.toString(), screen.contains(episodes[i]));
            // Going back returns to the grid before the next show is tapped.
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

        // Back pops the child, and the title must revert to that of the screen below.
        main.onBackPressed();
        AppStart.idle(300);
        assertEquals("Home", main.getTitle().toString());
    }

    @Test
    public void aGuardedNewsItemAsksForLoginFirstThenOpensItsPage() throws Exception {
        ListView list = main.findViewById(com.calletro.zapproot.R.id.side_menu_list);
        int news = AppStart.texts(list, false).indexOf("News");
        list.performItemClick(list.getChildAt(news), news, list.getItemIdAtPosition(news));
        // The news rows load asynchronously, so the test waits until the item's text is shown.
        ContentApi.await(() -> AppStart.texts(main.findViewById(R.id.content_frame)).contains("Market report (members)"));
        View cell = find(main.findViewById(R.id.content_frame), "Market report (members)");
        // The text view itself takes no taps; the loop climbs to the nearest ancestor that has a
        // click listener, which is the cell.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        ShadowApplication host = org.robolectric.Shadows.shadowOf(start.app);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the taps' debounce
        cell.performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        ContentApi.await(() -> host.peekNextStartedActivity() != null);
        Intent login = host.getNextStartedActivity();
        assertEquals(FunkeLoginActivity.class.getName(), login.getComponent().getClassName());

        // the login plugin signs in against the sign-in stand-in (its data/users.json)
        ActivityController<FunkeLoginActivity> screen = Robolectric.buildActivity(FunkeLoginActivity.class, login).setup();
        int[] fields = {com.calletro.plugin.login.funke.R.id.login_email_edit, com.calletro.plugin.login.funke.R.id.login_password_edit};
        ((EditText) screen.get().findViewById(fields[0])).setText("reader@calletro.example");
        TextInputLayout password = screen.get().findViewById(com.calletro.plugin.login.funke.R.id.login_password_edit_layout);
        // The wrong password must first leave an error on the password field; the right one must
        // then finish the screen.
        for (String attempt : new String[] {"wrong-pass", "reader-pass-1"}) {
            ((EditText) screen.get().findViewById(fields[1])).setText(attempt);
            // The clock is advanced by a second before each tap, as it was before the cell tap.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            screen.get().findViewById(com.calletro.plugin.login.funke.R.id.login_enter_button).performClick();
            // Either outcome ends the wait: an error on the field or the screen finishing.
            ContentApi.await(() -> screen.get().isFinishing() || password.getError() != null);
            if (attempt.startsWith("wrong")) {
                assertEquals("Login failed. Please check your e-mail and password.", String.valueOf(password.getError()));
            }
        }
        assertTrue(screen.get().isFinishing());
        // After it finishes, the login screen is taken through to destroyed; the next start is
        // expected to be the item's web view page.
        screen.pause().stop().destroy();
        ContentApi.await(() -> host.peekNextStartedActivity() != null);
        assertEquals(ExtendedWebViewActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches depth first for the first TextView whose text equals the given one and returns null
     * when none matches; contentEquals also compares styled text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
