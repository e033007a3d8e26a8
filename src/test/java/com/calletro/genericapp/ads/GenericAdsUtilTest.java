/*
 * Opens the show screen through a deep link and checks that its banner container is visible. The
 * test also requires the container's texts to be exactly the generic ad unit's label. AppStart is
 * created before each test and closed after it.
 */
package com.calletro.genericapp.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericAdsUtilTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** The show screen shows the account's generic banner (its phone ad unit) at its foot. */
    @Test
    public void theShowScreenShowsTheAccountsGenericBanner() throws Exception {
        // The link's scheme comes from the app's own string resource, so the intent matches
        // whatever scheme the app registers.
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=100"));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        // Gives the banner time to load before its visibility and texts are checked.
        AppStart.idle(1500);
        ViewGroup banner = activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Comparing the whole list means the banner must hold that one text and nothing else.
        assertEquals("[Ad /demo/generic]", AppStart.texts(banner).toString());
    }
}
