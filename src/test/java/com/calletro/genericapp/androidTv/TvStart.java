package com.calletro.genericapp.androidTv;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.zapproot.datatype.APPageRow;

/** Test helper: the app started from its leanback launcher intent up to the TV browse screen. */
public final class TvStart implements AutoCloseable {
    public final AppStart start;
    public final TvMainActivity main;

    public TvStart() throws Exception {
        start = new AppStart();
        // A device creates the manifest's content providers at start (Picasso's gives Picasso its
        // context); Robolectric creates one when it is first resolved.
        start.app.getContentResolver().acquireContentProviderClient(start.app.getPackageName() + ".com.squareup.picasso").close();
        Intent intent = start.app.getPackageManager().getLeanbackLaunchIntentForPackage(start.app.getPackageName());
        main = (TvMainActivity) start.runUntil(intent, TvMainActivity.class);
    }

    public BrowseFragment browse() {
        return (BrowseFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Selects the browse row of that menu title and gives its page fragment once it shows. */
    public Fragment selectRow(String title) throws Exception {
        ObjectAdapter rows = browse().getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(((APPageRow) rows.get(i)).getNavigationMenuItem().getName())) {
                browse().setSelectedPosition(i);
                AppStart.idle(300);
                Fragment page = browse().getChildFragmentManager().findFragmentById(androidx.leanback.R.id.scale_frame);
                assertTrue(String.valueOf(page), page != null);
                return page;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Override
    public void close() {
        start.close();
    }
}
