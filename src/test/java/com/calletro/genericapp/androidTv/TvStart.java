/*
 * Starts the app from its leanback launch intent up to TvMainActivity and offers helpers to drive
 * its BrowseFragment. Tests select rows, list cards and click cards through it. The constructor
 * creates the AppStart and the launcher's providers, then runs the launch intent until
 * TvMainActivity is reached. close hands teardown to AppStart, so each test builds one TvStart in
 * setUp and closes it in tearDown.
 */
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
    /**
     * Exposed so tests can reach the app, its server and runUntil for the activities that clicks
     * start.
     */
    public final AppStart start;
    /**
     * The activity the constructor ran up to; its content_frame holds the BrowseFragment.
     */
    public final TvMainActivity main;

    public TvStart() throws Exception {
        start = new AppStart();
        // Done before the launch intent runs, so the providers exist when TvMainActivity starts.
        com.calletro.launcher.AppLauncher.createProviders(start.app);
        // The intent for the app's leanback launcher entry, as a TV home screen would send it.
        Intent intent = start.app.getPackageManager().getLeanbackLaunchIntentForPackage(start.app.getPackageName());
        main = (TvMainActivity) start.runUntil(intent, TvMainActivity.class);
    }

    public BrowseFragment browse() {
        // Looked up on every call rather than kept, so it always reflects the fragment currently
        // in content_frame.
        return (BrowseFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Selects the browse row of that menu title and gives its page fragment once it shows. */
    public Fragment selectRow(String title) throws Exception {
        ObjectAdapter rows = browse().getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(((APPageRow) rows.get(i)).getNavigationMenuItem().getName())) {
                // Only the first row whose menu name matches is selected; leanback then builds
                // that row's page.
                browse().setSelectedPosition(i);
                // Gives leanback time to attach the page fragment before it is looked up.
                AppStart.idle(300);
                // Leanback hosts the page in the browse fragment's child fragment manager, in its
                // scale_frame container.
                Fragment page = browse().getChildFragmentManager().findFragmentById(androidx.leanback.R.id.scale_frame);
                assertTrue(String.valueOf(page), page != null);
                return page;
            }
        }
        // Reached when no row has that title, so a typo fails the test with the title named.
        throw new AssertionError("no row " + title);
    }

    /** Clicks the card of that title in the rows (or grid) fragment, as leanback does. */
    public static void clickCard(android.app.Fragment fragment, String title) {
        // the page's cards load from the content API
        com.calletro.testutil.ContentApi.await(() -> cards(fragment).stream()
                .anyMatch(found -> title.equals(((com.calletro.genericapp.androidTv.models.Card) found[0]).getTitle())));
        // Rows fragments and grid fragments keep their click listeners behind different getters,
        // so the listener is picked by fragment type.
        @SuppressWarnings("rawtypes")
        androidx.leanback.widget.BaseOnItemViewClickedListener listener = fragment instanceof androidx.leanback.app.RowsFragment
                ? ((androidx.leanback.app.RowsFragment) fragment).getOnItemViewClickedListener()
                : (androidx.leanback.widget.BaseOnItemViewClickedListener) ((androidx.leanback.app.VerticalGridFragment) fragment).getOnItemViewClickedListener();
        for (Object[] found : cards(fragment)) {
            if (title.equals(((com.calletro.genericapp.androidTv.models.Card) found[0]).getTitle())) {
                @SuppressWarnings("unchecked")
                Runnable click = () -> listener.onItemClicked(null, found[0], null, found[1]);
                click.run();
                return;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** The cards of a rows fragment (each with its row) or of a grid fragment (row null). */
    public static java.util.List<Object[]> cards(android.app.Fragment fragment) {
        java.util.List<Object[]> cards = new java.util.ArrayList<>();
        if (fragment instanceof androidx.leanback.app.RowsFragment) {
            ObjectAdapter rows = ((androidx.leanback.app.RowsFragment) fragment).getAdapter();
            // The adapter can be null before the page has loaded, and the list is then empty;
            // every row is cast to ListRow.
            for (int r = 0; rows != null && r < rows.size(); r++) {
                androidx.leanback.widget.ListRow row = (androidx.leanback.widget.ListRow) rows.get(r);
                for (int i = 0; i < row.getAdapter().size(); i++) {
                    // Each pair is card then row; for example rows of three and two cards give
                    // five pairs in row order.
                    cards.add(new Object[] {row.getAdapter().get(i), row});
                }
            }
        } else {
            ObjectAdapter items = ((androidx.leanback.app.VerticalGridFragment) fragment).getAdapter();
            for (int i = 0; items != null && i < items.size(); i++) {
                // Grid items have no row, so the second slot is null, which clickCard passes on as
                // the row.
                cards.add(new Object[] {items.get(i), null});
            }
        }
        return cards;
    }

    @Override
    public void close() {
        start.close();
    }
}
