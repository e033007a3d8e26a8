/*
 * Puts a SearchView in a bare activity, adds items with addSearchableItem, types into its search
 * box and checks three things: the result list, the no-results label and the saved previous search
 * text. The titles helper reads the shown titles in adapter order.
 */
package com.calletro.util.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    /**
     * Views are found by resource name through OSUtil.getResourceId. Each adapter item is cast to
     * SearchableItem, so the list must hold only those.
     */
    private static List<String> titles(SearchView view) {
        ListAdapter adapter = ((ListView) view.findViewById(OSUtil.getResourceId("search_results_list"))).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((SearchableItem) adapter.getItem(i))._title);
        }
        return titles;
    }

    @Test
    public void typedTextListsTheItemsHoldingItSortedByTitleAndIsKeptForNextTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchView view = new SearchView(activity);
        // Setting the view as the activity's content attaches it before it is used.
        activity.setContentView(view);
        view.addSearchableItem("1", "Morning news", null);
        view.addSearchableItem("2", "Evening news", null);
        view.addSearchableItem("3", "Weather", null);
        EditText box = view.findViewById(OSUtil.getResourceId("search_text_box"));
        View noResults = view.findViewById(OSUtil.getResourceId("no_results_text_view"));

        // Setting the text filters right away, with no search action. "news" matches two of the
        // three titles, listed by title, so "Evening news" comes before "Morning news" even though
        // it was added later.
        box.setText("news");
        assertEquals(List.of("Evening news", "Morning news"), titles(view));
        assertEquals(View.GONE, noResults.getVisibility());

        box.setText("sport");
        assertTrue(titles(view).isEmpty());
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // The last typed text is saved under the "search_previous_text" app property, and a
        // SearchView created afterwards reads it back as its search string.
        assertEquals("sport", AppData.getProperty("search_previous_text"));

        SearchView next = new SearchView(activity);
        assertEquals("sport", next.getSearchString());
    }

    @Test
    public void itemAddedAfterClearingIsFound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchView view = new SearchView(activity);
        activity.setContentView(view);
        view.addSearchableItem("1", "Morning news", null);
        // Clearing must drop the earlier item, so only the item added after the clear is found.
        view.clearSearchableItems();
        view.addSearchableItem("2", "Evening news", null);
        EditText box = view.findViewById(OSUtil.getResourceId("search_text_box"));

        box.setText("news");
        assertEquals(List.of("Evening news"), titles(view));
    }
}
