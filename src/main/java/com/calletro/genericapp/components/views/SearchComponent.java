/*
 * Implements a search screen: text typed into a box, after a pause or on the keyboard's search
 * action, becomes a feed URL, and the results appear in a child fragment. init wires up the views
 * and parses the component's data source id as a deep link that may pre-fill a query. It then
 * either loads the configured feed through SearchFeedListener, to learn the search URL template
 * and the no-results screen, or searches the deep-linked query at once. Each search goes through
 * loadSearchResults, which wraps the query in dataSourceUrlStart and dataSourceUrlEnd.
 * SearchResultsListener then logs analytics, may save history and swaps in a results or no-results
 * fragment. Until dataSourceUrlStart is known, queries are only stored in manualUrlQueryText, and
 * SearchFeedListener searches the stored one once the feed arrives.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.billing.v3.util.Base64;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.storage.LocalStorage;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomEditText;
import com.calletro.util.ui.CustomTextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchComponent extends StandAloneComponentLayout {
    private static final String LOG_TAG = SearchComponent.class.getName();

    /**
     * Suffix added to the normalized app name to form searchHistoryNamespace.
     */
    private final static String SEARCH_HISTORY_NAMESPACE_KEY = "_search_history";
    private final static String SEARCH_HISTORY_LOCAL_KEY = "search_history";
    private final static String ANALYTICS_KEY = "analytics";

    private final static String TITLE_SEARCH_RESULTS = "search_results";
    private final static String TITLE_NO_RESULTS = "no_results";
    /**
     * Matches from the first "&type" to the end; getEndDataSourceUrl keeps that tail as the URL
     * suffix.
     */
    private final static String REGEX_FOR_GETTING_DATASOURCE_POSTFIX = "&type(.*)";
    /**
     * Greedy, so group 1 is everything before the last "url="; getStartDataSourceUrl appends "q="
     * to it.
     */
    private final static String REGEX_FOR_GETTING_DATASOURCE_PREFIX = "(.*)url=";
    /**
     * Lazy match for the encoded query between "url=" and "&type"; GET_QUERY_SECOND_REGEX is the
     * fallback when no "&type" follows.
     */
    private final static String GET_QUERY_FIRST_REGEX = "url=(.*?)&type";
    private final static String GET_QUERY_SECOND_REGEX = "url=(.*)";
    private final static String QUEUE_PREFIX = "q=";
    private final static String TYPE_PREFIX = "&type";

    /**
     * Captures the plain query of a manual deep link, stopping at the next '&' or at the end of
     * the id.
     */
    private final static String GET_QUERY_FROM_MANUAL_URL_REGEX = "&type=manual&q=(.*?)(&|$)";
    private final static String SEARCH_TYPE_REGEX = "&search_type=(.*?)(&|$)";
    private final static String SEARCH_TYPE_DEFAULT_VALUE = "text";

    /**
     * Typed text must stay unchanged this long before a search runs.
     */
    private final static int SEARCH_AND_PREFETCH_DELAY_MLS = 500;
    /**
     * History keeps at most this many request URLs and drops the oldest first.
     */
    private static final int SEARCH_HISTORY_MAX_LENGTH = 5;
    /**
     * Debounced queries shorter than this are dropped; the keyboard search action ignores this
     * limit.
     */
    private static final int MINIMAL_CHARS_FOR_SEARCH = 3;

    /**
     * Static, so all instances share the namespace computed by the latest init.
     */
    private static String searchHistoryNamespace = "";
    private static String KEY_BACK_BUTTON_IMAGE = "up_arrow";
    private static String KEY_BACK_BUTTON_PRESSED_IMAGE = "up_arrow_pressed";
    private static String KEY_CLEAR_SEARCH_BUTTON = "search_close_button";
    private static String KEY_SEARCH_HINT_TEXT_COLOR = "search_box_hint_text_color";

    private CustomEditText searchEdit;
    private CustomTextView tvNoResults;
    private Disposable disposable;

    /**
     * Prefix ending in "q=" and suffix starting with "&type" that wrap each query; an empty start
     * means the search URL is not known yet.
     */
    private String dataSourceUrlStart = "";
    private String dataSourceUrlEnd = "";
    /**
     * Screen shown for empty results; only handleNoSearchScreen sets it.
     */
    private String noResultScreenId = "";
    /**
     * Request URL of the latest search, read by SearchResultsListener for history and for the
     * results fragment.
     */
    private String dataSourceForSearch = "";
    /**
     * Query decoded from a non-manual deep link; when it is set, init searches it directly instead
     * of loading the feed.
     */
    private String queryText = "";

    /**
     * Latest query entered before the search URL was known, or the query of a manual deep link;
     * SearchFeedListener searches it once the feed has loaded.
     */
    private String manualUrlQueryText = "";
    /**
     * Reported with the next search event; sendSearchExecutedEvent resets it to "text" afterwards.
     */
    private String searchType = SEARCH_TYPE_DEFAULT_VALUE;

    public SearchComponent(Context context) {
        super(context);
    }

    public SearchComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the debounced text subscription, so no search starts after the view has left the
        // window.
        if (!disposable.isDisposed())
            disposable.dispose();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onHoldersDataLoaded() {
        // Reverses the holder order for right-to-left layouts.
        if (getMetaData().isRTL()) {
            Collections.reverse(holders);
        }
    }

    /**
     * Results live in the fragment made by createSearchResultsFragment, so the loaded items are
     * ignored here.
     */
    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> _items) {
        // We will not init adapter
    }

    @Override
    public void init(ComponentMetaData componentMetaData) {
        super.init(componentMetaData);

        searchEdit = (CustomEditText) findViewById(OSUtil.getResourceId("searchBar"));
        ImageView backButton = (ImageView) findViewById(OSUtil.getResourceId("backButtonSearch"));
        ImageView clearButton = (ImageView) findViewById(OSUtil.getResourceId("clearSearch"));
        tvNoResults = (CustomTextView) findViewById(OSUtil.getResourceId("tvNoResults"));

        // For example, app name "My App" gives "myapp_search_history"; saveHistory stores under
        // this namespace.
        searchHistoryNamespace = GenericApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("app_name")).replaceAll(" ", "").toLowerCase() + SEARCH_HISTORY_NAMESPACE_KEY;

        if (backButton != null) {
            // Swaps to the pressed image on touch down and back on release; returning false lets
            // the click listener below still handle the tap.
            backButton.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setButtonImage(backButton, getContext(), KEY_BACK_BUTTON_PRESSED_IMAGE);
                        break;
                    case MotionEvent.ACTION_UP:
                        setButtonImage(backButton, getContext(), KEY_BACK_BUTTON_IMAGE);
                        performClick();
                        break;
                }
                return false;
            });
            setButtonImage(backButton, getContext(), KEY_BACK_BUTTON_IMAGE);
            backButton.setOnClickListener(view -> {
                // Hides the keyboard first so it is not left open when the screen goes back.
                closeKeyboard();
                ((AppCompatActivity) getContext()).onBackPressed();
            });
        }

        if (searchEdit != null) {
            searchEdit.setHintTextColor(getContext().getResources().getColor(OSUtil.getColorResourceIdentifier(KEY_SEARCH_HINT_TEXT_COLOR)));

            // Keyboard search action path: runs at once, skips the debounce and the length limit,
            // and saves history.
            setSearchActionListener(searchEdit);

            // Runs before the text watcher is attached below, so pre-filling the box from the deep
            // link emits no debounced search; the queryText and manualUrlQueryText it sets decide
            // which load happens below.
            processDeepLink(componentMetaData.getDataSourceId());

            // The text subscription and the first load are only set up when a clear button exists.
            if (clearButton != null) {
                setButtonImage(clearButton, getContext(), KEY_CLEAR_SEARCH_BUTTON);
                clearButton.setOnClickListener(view -> searchEdit.getText().clear());

            // Text changes feed a Flowable: only non-empty text is emitted, LATEST keeps the
            // newest value under backpressure, debounce waits for a 500 ms pause, and short
            // queries are filtered out. For example, typing "c", "ca", "cat" quickly gives one
            // search for "cat", while pausing after "ca" gives none. observeOn moves the result to
            // the main thread because timed debounce emits on RxJava's computation scheduler.
            disposable = Flowable.<String>create(emitter -> searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s == null) {
                        clearButton.setVisibility(GONE);
                    } else {
                        if (s.length() > 0) {
                            clearButton.setVisibility(VISIBLE);
                            if (emitter != null) {
                                emitter.onNext(s.toString());
                            }
                        } else {
                            // Empty text hides the clear button and emits nothing, so clearing the
                            // box starts no search.
                            clearButton.setVisibility(GONE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            }), BackpressureStrategy.LATEST).debounce(SEARCH_AND_PREFETCH_DELAY_MLS, TimeUnit.MILLISECONDS
            )
                    .filter(query -> query.length() >= MINIMAL_CHARS_FOR_SEARCH)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(query -> {
                        // Without a search URL the text is only kept; SearchFeedListener searches
                        // it once the feed supplies the URL.
                        if (dataSourceUrlStart.isEmpty()) {
                            manualUrlQueryText = query;
                        } else {
                            loadSearchResults(query, false);
                        }
                    });

                //if we have query from datasource - load search content
                if (TextUtils.isEmpty(queryText)) {
                    // With no deep-linked query, the configured feed is loaded first to learn the
                    // search URL. Otherwise the prefix and suffix come from the component's own
                    // data source id and the query is searched at once, so noResultScreenId stays
                    // empty.
                    loadAtomFeed();
                } else {
                    updateDataSourceUrlProps(getMetaData().getDataSourceId());
                    loadSearchResults(queryText, false);
                }
            }
        }
        // Runs even when the search views are missing.
        populateCell();
    }

    /**
     * Builds a single holder with an empty URL, tags it as an ATOM_FEED cell and hands it to
     * ComponentsUtil with this component's metadata.
     */
    private void populateCell() {
        ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder("");
        holder.setExtension("cell type", GenericAppConstants.CellItemType.ATOM_FEED.name());
        ComponentsUtil.createCellViewHolder(this, holder, GenericAppConstants.CellItemType.valueOf(holder.getExtension("cell type")), getMetaData());
    }

    /**
     * A manual deep link supplies a plain query, its search type and a data source id cut before
     * "&q="; otherwise queryText is decoded from the "url=" part. Example:
     * "feedX&type=manual&q=cats&search_type=voice" gives query "cats", search type "voice" and
     * data source "feedX&type=manual". A found query pre-fills the box with the cursor at the end;
     * with none, the keyboard opens.
     */
    private void processDeepLink(String dataSourceId) {
        String manualUrlWithQuery = processManualUrlWithQuery(dataSourceId);
        if (!TextUtils.isEmpty(manualUrlWithQuery)) {
            searchType = getSearchType(dataSourceId);
            getMetaData().setDataSourceId(getManualUrlFromDatasource(dataSourceId));
            manualUrlQueryText = manualUrlWithQuery;
        } else {
            queryText = getQueueFromDataSource(dataSourceId);
        }

        manualUrlWithQuery = TextUtils.isEmpty(manualUrlWithQuery) ? queryText : manualUrlWithQuery;

        if (!TextUtils.isEmpty(manualUrlWithQuery)) {
            searchEdit.setText(manualUrlWithQuery);
            searchEdit.setSelection(searchEdit.getText().length());
        } else {
            openKeyboardForEditText(searchEdit);
        }
    }

    private String processManualUrlWithQuery(String dataSourceId) {
        Pattern pattern = Pattern.compile(GET_QUERY_FROM_MANUAL_URL_REGEX);
        Matcher matcher = pattern.matcher(dataSourceId);
        String query = "";
        // Keeps the last match when the id holds several.
        while (matcher.find()) {
            query = matcher.group(1);
        }
        return query;
    }

    private String getManualUrlFromDatasource(String dataSourceId) {
        // Only called after processManualUrlWithQuery found a query, and that match requires "&q="
        // to be present, so indexOf is not -1 here.
        return dataSourceId.substring(0, dataSourceId.indexOf("&q="));
    }

    /**
     * Returns the value of the last "&search_type=" parameter, or an empty string when there is
     * none, which then replaces the default "text".
     */
    private String getSearchType(String dataSourceId) {
        Pattern pattern = Pattern.compile(SEARCH_TYPE_REGEX);
        Matcher matcher = pattern.matcher(dataSourceId);
        String searchType = "";
        while (matcher.find()) {
            searchType = matcher.group(1);
        }
        return searchType;
    }

    private void setSearchActionListener(CustomEditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Same split as the debounced path: without a search URL the text is only stored;
                // otherwise it is searched now and, if results come back, added to history.
                if (dataSourceUrlStart.isEmpty()) {
                    manualUrlQueryText = editText.getText().toString();
                } else {
                    loadSearchResults(editText.getText().toString(), true);
                }
                closeKeyboard();
                return true;
            }
            return false;
        });
    }

    /**
     * Focuses the box, then asks for the keyboard 300 ms later, after the focus change has taken
     * effect.
     */
    private void openKeyboardForEditText(CustomEditText view) {
        //requests focus for the view in order keyboard to be open
        view.setFocusableInTouchMode(true);
        view.requestFocusFromTouch();

        //the keyboard is requested after a short delay
        view.postDelayed(() -> {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(view, 0);
            }
        }, 300);
    }

    private void closeKeyboard() {
        // Acts only when the box has focus, then drops that focus.
        if (searchEdit.hasFocus()) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.clearFocus();
        }
    }

    private void setButtonImage(ImageView button, Context context, String imageUrl) {
        button.setImageDrawable(context.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier(imageUrl)));
    }

    /**
     * Example: href "base?url=abc&type=atom" gives "base?q="; the "url=" value itself is dropped.
     * Returns "" when "url=" is absent.
     */
    private String getStartDataSourceUrl(String dataSourceId) {
        Pattern pattern = Pattern.compile(REGEX_FOR_GETTING_DATASOURCE_PREFIX);
        Matcher matcher = pattern.matcher(dataSourceId);
        String preFixUrl = "";
        if (matcher.find()) {
            preFixUrl = matcher.group(1) + QUEUE_PREFIX;
        }
        return preFixUrl;
    }

    /**
     * For the same href this returns "&type=atom", the tail from the first "&type", or "" when
     * that is absent.
     */
    private String getEndDataSourceUrl(String dataSourceId) {
        Pattern pattern = Pattern.compile(REGEX_FOR_GETTING_DATASOURCE_POSTFIX);
        Matcher matcher = pattern.matcher(dataSourceId);
        String preFixUrl = "";
        if (matcher.find()) {
            preFixUrl = TYPE_PREFIX + matcher.group(1);
        }
        return preFixUrl;
    }

    /**
     * Takes the last "url=...&type" value, or else everything after "url=", Base64-decodes it,
     * then drops its first three characters and cuts at the first '&'. Example: decoded "abcdef&g"
     * returns "def".
     */
    private String getQueueFromDataSource(String dataSourceId) {
        Pattern pattern = Pattern.compile(GET_QUERY_FIRST_REGEX);
        Matcher matcher = pattern.matcher(dataSourceId);
        String query = "";
        while (matcher.find()) {
            query = matcher.group(1);
        }

        if (query.isEmpty()) {
            pattern = Pattern.compile(GET_QUERY_SECOND_REGEX);
            matcher = pattern.matcher(dataSourceId);
            while (matcher.find()) {
                query = matcher.group(1);
            }
        }

        String decodedQuery = "";
        try {
            decodedQuery = new String(Base64.decode(query));
            // Overwrites searchType, with "" when the decoded text has no search_type parameter.
            searchType = getSearchType(decodedQuery);
            if (decodedQuery.contains("&")) {
                return decodedQuery.substring(3, decodedQuery.indexOf('&')).trim();
            } else {
                return decodedQuery.substring(3).trim();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error while parsing string data source");
            return decodedQuery;
        }
    }

    /**
     * Hides the no-results text, stores the request URL in dataSourceForSearch for
     * SearchResultsListener, and loads the feed asynchronously.
     */
    private void loadSearchResults(String query, boolean needToSaveHistory) {
        changeNoResultsViewVisibility(GONE);
        dataSourceForSearch = getDataSourceRequest(query);
        APAtomFeedLoader loader = new APAtomFeedLoader(new SearchResultsListener(needToSaveHistory), dataSourceForSearch);
        loader.loadBean();
    }

    /**
     * Sends the search executed event with the search type and the feed's analytics extensions
     */
    private void sendSearchExecutedEvent(APAtomFeed atomFeed) {
        // Keys from the feed's analytics extension overwrite "Search Type" if they share its name.
        Map<String, String> analyticsMap = new HashMap<>();

        analyticsMap.put("Search Type", searchType);

        Map<String, Object> extensions = atomFeed.getExtensions();
        if (atomFeed.getExtensions() != null && atomFeed.getExtensions().containsKey(ANALYTICS_KEY)) {
            Map<String, Object> analyticsData = (Map<String, Object>) extensions.get(ANALYTICS_KEY);
            if (analyticsData != null) {
                for (Map.Entry<String, Object> analyticsEntry : analyticsData.entrySet()) {
                    analyticsMap.put(analyticsEntry.getKey(), analyticsEntry.getValue().toString());
                }
            }
        }

        AnalyticsAgentUtil.logEvent("Search Executed", analyticsMap);
        // Reset so later searches report "text" unless a deep link sets another type.
        searchType = SEARCH_TYPE_DEFAULT_VALUE;
    }

    private void handleNoSearchScreen(APAtomFeed atomFeed) {
        // Recognized only when the feed has exactly two entries, titled "search_results" then
        // "no_results" in any case. The second gives the no-results screen id if it is itself a
        // feed, and the first entry's href supplies the search URL template; any other feed leaves
        // the state unchanged.
        if (atomFeed.getEntries().size() == 2 &&
                atomFeed.getEntries().get(0).getTitle().equalsIgnoreCase(TITLE_SEARCH_RESULTS) &&
                atomFeed.getEntries().get(1).getTitle().equalsIgnoreCase(TITLE_NO_RESULTS)) {
            if (atomFeed.getEntries().get(1) instanceof APAtomFeed) {
                noResultScreenId = ((APAtomFeed) atomFeed.getEntries().get(1)).getScreenId();
            }
            updateDataSourceUrlProps(atomFeed.getEntries().get(0).getLink().getHref());
        }
    }

    private void updateDataSourceUrlProps(String href) {
        dataSourceUrlStart = getStartDataSourceUrl(href);
        dataSourceUrlEnd = getEndDataSourceUrl(href);
    }

    private void changeNoResultsViewVisibility(int visibility) {
        if (tvNoResults != null) {
            tvNoResults.setVisibility(visibility);
        }
    }

    private void loadAtomFeed() {
        APAtomFeedLoader loader = new APAtomFeedLoader(new SearchFeedListener(), getMetaData().getDataSourceId());
        loader.loadBean();
    }

    /**
     * Stores the full request URL, not the bare query, as a JSON array string. Duplicates are
     * skipped; appending a sixth entry removes index 0, the oldest, so five remain. Stored text
     * that fails to parse is logged and left as it is.
     */
    private void saveHistory(String dataSourceForSearch) {
        String savedHistory = LocalStorage.INSTANCE.get(SEARCH_HISTORY_LOCAL_KEY, searchHistoryNamespace);
        if (savedHistory != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(savedHistory);
                if (!isArrayContainsItem(jsonArray, dataSourceForSearch)) {
                    jsonArray.put(dataSourceForSearch);
                    if (jsonArray.length() > SEARCH_HISTORY_MAX_LENGTH) {
                        jsonArray.remove(0);
                    }
                    LocalStorage.INSTANCE.set(SEARCH_HISTORY_LOCAL_KEY, jsonArray.toString(), searchHistoryNamespace);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error while parsing search history");
            }
        } else {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(dataSourceForSearch);
            LocalStorage.INSTANCE.set(SEARCH_HISTORY_LOCAL_KEY, jsonArray.toString(), searchHistoryNamespace);
        }
    }

    private boolean isArrayContainsItem(JSONArray jsonArray, String dataSourceForSearch) throws JSONException {
        boolean isContains = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.get(i).toString().equals(dataSourceForSearch)) {
                isContains = true;
                break;
            }
        }

        return isContains;
    }

    private String getDataSourceRequest(String query) {
        // Example: prefix "base?q=", query "cats" and suffix "&type=atom" give
        // "base?q=cats&type=atom"; with no prefix known, the result is the query alone.
        return dataSourceUrlStart + query + dataSourceUrlEnd;
    }

    /**
     * Does nothing unless the URL and the screen id are set and the host fragment, its child
     * manager and the "searchResultsContent" container exist; replaces any earlier results
     * fragment in that container. Screen lookup failures are logged and skipped.
     */
    private void createSearchResultsFragment(String dataSourceForSearch, String screenId, boolean needFocusListener) {
        if (!TextUtils.isEmpty(dataSourceForSearch) && !TextUtils.isEmpty(screenId)) {
            GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(), dataSourceForSearch, "", screenId);

            if (getFragmentContainer() != null) {
                FragmentManager fragmentManager = getFragmentContainer().getChildFragmentManager();
                int containerId = OSUtil.getResourceId("searchResultsContent");
                if (fragmentManager != null && containerId > 0) {
                    try {
                        Fragment fragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(getContext(), "", dataSourceHolder, screenId, "");
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(containerId, fragment);
                        fragmentTransaction.commit();
                    } catch (ApScreenIdEmptyException | ApScreenNotFoundException ex) {
                        Log.e(LOG_TAG, "ApScreenIdEmptyException | ApScreenNotFoundException " + ex.getMessage());
                    }
                }
                // Only result screens get the keyboard-hiding hook, and it is added even if
                // building the fragment failed.
                if (needFocusListener && containerId > 0) {
                    initKeyboardHidingFunc(containerId);
                }
            }
        }
    }

    /**
     * Waits on global layout until the frame holds a "pager" ViewPager with an adapter, then hooks
     * its first page and its page changes and removes itself, so it runs once per call.
     */
    private void initKeyboardHidingFunc(final int containerId) {
        FrameLayout frame = (FrameLayout) findViewById(containerId);
        if(frame != null){
            frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewPager viewPager = (ViewPager) frame.findViewById(OSUtil.getResourceId("pager"));
                    if (viewPager != null && viewPager.getAdapter() != null) {
                        initOnTouchListener(viewPager, 0);
                        setPageChangeListener(viewPager);
                        frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    private void setPageChangeListener(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page gets its list hooked, since only page 0 was hooked at
                // first.
                initOnTouchListener(viewPager, position);
            }
        });
    }

    /**
     * instantiateItem returns the fragment for that position; if its view and its "list" ListView
     * exist, touching the list hides the keyboard, and returning false keeps scrolling and clicks
     * working.
     */
    private void initOnTouchListener(ViewPager viewPager, int position) {
        if (viewPager.getAdapter() != null) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
            View view = fragment.getView();
            if(view != null){
                ListView listView = (ListView) view.findViewById(OSUtil.getResourceId("list"));
                if (listView != null) {
                    listView.setOnTouchListener((v, event) -> {
                        closeKeyboard();
                        return false;
                    });
                }
            }
        }
    }

    /**
     * Handles the configured feed: learns the search URL and the no-results screen, then searches
     * any pending query.
     */
    private class SearchFeedListener implements AsyncTaskListener {
        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object data) {
            if (data instanceof APAtomFeed) {
                APAtomFeed atomFeed = (APAtomFeed) data;
                handleNoSearchScreen(atomFeed);
                if (!TextUtils.isEmpty(queryText)) {
                    updateDataSourceUrlProps(getMetaData().getDataSourceId());
                    loadSearchResults(queryText, false);
                } else if (!TextUtils.isEmpty(manualUrlQueryText)) {
                    loadSearchResults(manualUrlQueryText, false);
                }
            }
        }

        @Override
        public void handleException(Exception exception) {
            Log.e(LOG_TAG, "LoaderListener handleException: " + exception.getMessage());
        }
    }

    private class SearchResultsListener implements AsyncTaskListener {
        /**
         * True only for searches submitted with the keyboard search action.
         */
        private boolean needToSaveHistory;

        SearchResultsListener(boolean _needToSaveHistory) {
            needToSaveHistory = _needToSaveHistory;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object data) {
            if (data instanceof APAtomFeed) {
                APAtomFeed atomFeed = (APAtomFeed) data;

                // Sent for every loaded result feed, whether empty or not.
                sendSearchExecutedEvent(atomFeed);

                // Empty results show the text and the no-results screen, if one is known, with no
                // history and no keyboard hook. Otherwise history is saved only for
                // keyboard-submitted searches, and the results screen is the target of the first
                // child component.
                if (atomFeed.getEntries().size() == 0) {
                    changeNoResultsViewVisibility(VISIBLE);
                    createSearchResultsFragment(dataSourceForSearch, noResultScreenId, false);
                } else {
                    if (needToSaveHistory) {
                        saveHistory(dataSourceForSearch);
                    }
                    createSearchResultsFragment(dataSourceForSearch, getMetaData().getComponents().get(0).getTargetScreen(), true);
                }
            }
        }

        @Override
        public void handleException(Exception exception) {
            Log.e(LOG_TAG, "SearchLoaderListener handleException: " + exception.getMessage());
        }
    }
}
