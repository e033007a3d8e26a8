package com.calletro.player.defaultplayer.gmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GmfPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
    }

    @After
    public void tearDown() {
        PlaybackTestSupport.stop();
    }

    @Test
    public void playsTheItemAndItsShareButtonOpensTheShareDialog() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("504");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 960_000);
        Application app = RuntimeEnvironment.getApplication();

        GmfPlayerActivity.startPlayerActivity(app, item);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GmfPlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GmfPlayerActivity> controller = Robolectric.buildActivity(GmfPlayerActivity.class, started).setup();
        GmfPlayerActivity activity = controller.get();
        PlaybackTestSupport.idleUntil(() -> activity.mGmfPlayer != null && activity.mGmfPlayer.isPlaying());
        assertTrue(activity.mGmfPlayer.isPlaying());

        ArrayList<View> share = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        share.get(0).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.pause().stop().destroy();
    }
}
