/*
 * Checks that tapping the first holder of the ui_gallery screen opens the photo gallery activity.
 * It then looks for the pager's position counter and an image title among all of the window's
 * texts. A ContentApiServer is started before each test and stopped after it.
 */
package com.calletro.genericapp.activities;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryAtomActivityTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGalleryEntryOpensThePhotoGallery() throws Exception {
        // The screen id and the holder position chosen below pick the gallery entry that is
        // tapped.
        CellTaps screen = new CellTaps("ui_gallery", 1);
        PhotoGalleryAtomActivity activity = CellTaps.start(screen.tapHolder(0, 0));
        // Gives the gallery time to load its entry and bind the pager before the window's texts
        // are read.
        AppStart.idle(500);
        // the entry's two images in a pager: the first shown with the gallery's title
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 / 2", "Harbour at dawn")));
    }
}
