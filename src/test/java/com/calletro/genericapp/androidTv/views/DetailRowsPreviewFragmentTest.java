/*
 * Checks the Spotlight row's preview fragment on a TV-sized Robolectric screen. The test opens the
 * row through TvStart and waits for the content API to fill it. It then checks that the fragment
 * holds exactly one rail with three cards. Finally it selects the second card and waits for the
 * header container to show that card's title. The TvStart instance is made fresh before the test
 * and closed after it.
 */
package com.calletro.genericapp.androidTv.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.leanback.widget.ListRow;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.androidTv.TvStart;
import com.calletro.util.OSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class DetailRowsPreviewFragmentTest {
    private TvStart tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStart();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    @Test
    public void thePreviewComponentShowsTheFocusedCardAboveTheRails() throws Exception {
        // selectRow returns a fragment, and this cast fails if the Spotlight row is shown by
        // another fragment class.
        DetailRowsPreviewFragment preview = (DetailRowsPreviewFragment) tv.selectRow("Spotlight");
        // the rail's cards load from the content API
        com.calletro.testutil.ContentApi.await(() -> preview.getAdapter().size() > 0
                && ((ListRow) preview.getAdapter().get(0)).getAdapter().size() == 3);
        // the preview component is the header, not a rail
        assertEquals(1, preview.getAdapter().size());
        ListRow rail = (ListRow) preview.getAdapter().get(0);
        assertEquals("Spotlight", rail.getHeaderItem().getName());
        assertEquals(3, rail.getAdapter().size());

        // Row 0 is the only rail, and SelectItemViewHolderTask(1) moves the selection to its
        // second card without smooth scrolling.
        preview.setSelectedPosition(0, false, new androidx.leanback.widget.ListRowPresenter.SelectItemViewHolderTask(1));
        // The header container is looked up by resource name through OSUtil rather than by a
        // generated id.
        View header = preview.getView().findViewById(OSUtil.getResourceId("rows_fragment_header_container"));
        // The header text changes only after selection, so the test waits for it through
        // ContentApi.await rather than asserting it straight away.
        com.calletro.testutil.ContentApi.await(() -> AppStart.texts(header).contains("Harbour Lights 3: Storm"));
    }
}
