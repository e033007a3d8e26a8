/*
 * Opens the show screen for category 102 through a deep link built from the app's scheme string.
 * The test then finds the first ButtonComponent in the view tree and checks that its primary text
 * is the title of the category's first item. It clicks the first view inside the button that has a
 * click listener and expects the Player activity to start. Both helpers search depth first in
 * child order, and each returns the first match or null.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonComponentTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** The show screen's button shows the category's first item and plays it when tapped. */
    @Test
    public void theShowScreensButtonPlaysTheFirstItem() throws Exception {
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=102"));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        AppStart.idle(1500);
        // find returns null when no button has been laid out yet, which the next assertion reports
        // as a failure.
        ButtonComponent button = find(activity.getWindow().getDecorView());
        assertNotNull("a button row", button);
        TextView title = button.findViewById(R.id.item_primary_text);
        assertEquals("Kitchen Stories: Bread", title.getText().toString());
        clickable(button).performClick();
        // getNextStartedActivity gives null if the click started nothing, which is why the null
        // check comes before the class check.
        Intent opened = shadowOf(start.app).getNextStartedActivity();
        assertNotNull("the item opens", opened);
        assertEquals(Player.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * The view itself is checked before its children, so a button that has its own listener is
     * clicked directly.
     */
    private static android.view.View clickable(android.view.View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The search stops at the first ButtonComponent it finds, so later buttons on the screen are
     * never examined.
     */
    private static ButtonComponent find(android.view.View view) {
        if (view instanceof ButtonComponent) {
            return (ButtonComponent) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ButtonComponent found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
