/*
 * A search panel that inflates its layout, keeps searchable items in a SuffixTree and re-runs the
 * search on every edit of the text box. Each edit's term is matched through the tree, the matches
 * are sorted by title and handed to the list's SearchResultsListAdapter, and the clear button and
 * "no results" text are toggled to fit. The term is saved to AppData on each edit and put back
 * into the box by init. Callers add items, use startLoader while loading, and call stopLoader to
 * show the list and refresh results for the current term.
 */
package com.calletro.util.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SearchView extends RelativeLayout {

    /**
     * Replaced wholesale by clearSearchableItems; every addSearchableItem overload writes into
     * whichever instance is current.
     */
    private SuffixTree            _siTree;
    private CustomEditText        searchTextBox;
    private View                  clearButton;
    private TextView              noResultsTextView;
    /**
     * AppData key for the last typed term, read once in init and written on every text change.
     */
    private String SEARCH_PREVIOUS_TEXT =
            "search_previous_text";

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. The layout must be inflated before any findViewById, and the
     * saved text is restored before the TextWatcher is attached, so restoring it neither triggers
     * a search nor re-saves the term.
     */
    public void init() {
        inflate(getContext(), OSUtil.getLayoutResourceIdentifier("search_view"), this);

        _siTree = new SuffixTree();

        searchTextBox = (CustomEditText) findViewById(OSUtil.getResourceId("search_text_box"));

        noResultsTextView  = (TextView)findViewById(OSUtil.getResourceId("no_results_text_view"));
        clearButton = findViewById(OSUtil.getResourceId("search_clear_text_image_container"));
        clearButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                searchTextBox.setText("");
            }
        });

        searchTextBox.setText((String) AppData.getProperty(SEARCH_PREVIOUS_TEXT));
        // Puts the cursor after the restored text rather than at its start.
        searchTextBox.setSelection(searchTextBox.getText().length());
        searchTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is consumed (true); other actions return false
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideKeyboard();

                    return true;
                }
                return false;
            }
        });

        searchTextBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Runs for every edit, including the clear button's setText(""), so clearing also
                // empties the list and stores the empty term.
                String search_term = s.toString();
                displayResults(search_term);

                AppData.setProperty(SEARCH_PREVIOUS_TEXT,search_term);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The adapter starts with empty lists; updateAdapter and clearAdapter later change its
        // data through the same adapter instance.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Collection<SearchableItem> _data = new ArrayList<SearchableItem>();

        SearchResultsListAdapter adapter = new SearchResultsListAdapter(getContext(), list, _data);
        ListView listView = ((ListView) findViewById(OSUtil.getResourceId("search_results_list")));
        listView.setAdapter(adapter);
        setListSelectedColor(Color.TRANSPARENT);
        listView.requestFocus();

        ((ImageView) findViewById(OSUtil.getResourceId("search_button"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
    }

    public void startLoader() {
        // Swaps the result list for the progress bar; stopLoader reverses both visibilities.
        findViewById(OSUtil.getResourceId("search_results_list_container")).setVisibility(GONE);
        findViewById(OSUtil.getResourceId("progress_bar")).setVisibility(VISIBLE);
    }

    public void stopLoader() {
        findViewById(OSUtil.getResourceId("search_results_list_container")).setVisibility(VISIBLE);
        findViewById(OSUtil.getResourceId("progress_bar")).setVisibility(GONE);
        // Results for a term restored in init first appear here; an empty term leaves the list
        // untouched.
        String search_term = searchTextBox.getText().toString();
        if(!StringUtil.isEmpty(search_term)){
            displayResults(search_term);
        }
    }

    public void setListSelectedColor(int color) {
        StateListDrawable clrDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching state set, so the pressed entry must come
        // before the empty set, which matches every state.
        clrDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        clrDrawable.addState(new int[]{}, new ColorDrawable(0x00000000));
        ((ListView) findViewById(OSUtil.getResourceId("search_results_list"))).setSelector(clrDrawable);
    }

    /**
     * Drops all items, but the visible list keeps its old rows until displayResults runs again.
     */
    public void clearSearchableItems() {
        _siTree = new SuffixTree();
    }

    public void addSearchableItem(String id, String title, HashMap<String, String> extra) {
        _siTree.addWord(new SearchableItem(id, title, extra));
    }

    public void addSearchableItem(String id, String title, String imageUrl, HashMap<String, String> extra) {
        _siTree.addWord(new SearchableItem(id, title, imageUrl, extra));
    }

    public void addSearchableItem(SearchableItem item) {
        _siTree.addWord(item);
    }

    /**
     * Falls back to an empty list when no tree exists.
     */
    private Collection<SearchableItem> getSuggestions(String keyword) {
        Collection<SearchableItem> result = new ArrayList<SearchableItem>();

        if (_siTree != null) {
            result = _siTree.findSubword(keyword);
        }

        return result;
    }

    protected void clearAdapter() {
        ListView listView = ((ListView) findViewById(OSUtil.getResourceId("search_results_list")));
        SearchResultsListAdapter adapter = (SearchResultsListAdapter) listView.getAdapter();
        adapter.clearData();
    }

    /**
     * Each item becomes a map of id, title and imageUrl. The full items, including _extra, are
     * passed alongside in the same order, so row i of the map list matches item i.
     */
    private void updateAdapter(Collection<SearchableItem> data) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        for (SearchableItem item : data) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("id", item._id);
            map.put("title", item._title);
            map.put("imageUrl", item._imageUrl);

            list.add(map);
        }

        ListView listView = ((ListView) findViewById(OSUtil.getResourceId("search_results_list")));
        SearchResultsListAdapter adapter = (SearchResultsListAdapter) listView.getAdapter();

        // Add to the adapter

        adapter.updateData(list, new ArrayList<SearchableItem>(data));
    }

    private void hideKeyboard() {
        CustomEditText editText = (CustomEditText) findViewById(OSUtil.getResourceId("search_text_box"));
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ((ListView) findViewById(OSUtil.getResourceId("search_results_list"))).setOnItemClickListener(listener);
    }

    /**
     * Gives "" when the text box has not been looked up yet.
     */
    public String getSearchString(){
        String term = "";
        if(searchTextBox != null){
            term = searchTextBox.getText().toString();
        }
        return term;
    }

    /**
     * With an empty keyword the clear button hides, the "no results" text shows and the adapter is
     * cleared. Otherwise, for keyword "ab" matching items titled "b" and "a", the list shows "a"
     * then "b" and the "no results" text is gone.
     */
    private void displayResults(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(INVISIBLE);
            noResultsTextView.setVisibility(VISIBLE);
            clearAdapter();
        } else {
            clearButton.setVisibility(VISIBLE);

            Collection<SearchableItem> found = getSuggestions(keyword);
            // Sorts a copy so the collection returned by the tree is left as it was.
            ArrayList<SearchableItem> itemsOrdered = new ArrayList<>(found);
            Collections.sort(itemsOrdered, new TitleComparator());
            updateAdapter(itemsOrdered);

            if(found.isEmpty()) {
                noResultsTextView.setVisibility(VISIBLE);
            } else {
                noResultsTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * Titles that StringUtil.isEmpty reports as empty sort last, and two such titles compare
     * equal. Other titles use case-sensitive String.compareTo, so "Zoo" comes before "apple".
     */
    private class TitleComparator implements Comparator<SearchableItem> {
        public int compareByTitle(SearchableItem item1, SearchableItem item2) {
            if (StringUtil.isEmpty(item1._title)) {
                return StringUtil.isEmpty(item2._title) ? 0 : 1;
            } else if (StringUtil.isEmpty(item2._title)) {
                return -1;
            }

            return item1._title.compareTo(item2._title);
        }

        @Override
        public int compare(SearchableItem item1, SearchableItem item2) {
            return compareByTitle(item1, item2);
        }
    }
}
