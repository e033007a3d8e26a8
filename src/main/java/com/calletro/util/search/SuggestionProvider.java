package com.calletro.util.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Search suggestions of the system search box: the app's searchable items (e.g. its shows and
 * channels, added with addSearchableItem) whose title contains the typed text. A suggestion's
 * intent data id is the item id. The items live for the process and are cleared when the account
 * is loaded again.
 */
public class SuggestionProvider extends ContentProvider {

    private static SuffixTree items = new SuffixTree();

    public static synchronized void addSearchableItem(SearchableItem item) {
        items.addWord(item);
    }

    public static synchronized void clearSearchableItems() {
        items = new SuffixTree();
    }

    private static synchronized SuffixTree getItems() {
        return items;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The typed text is the last path segment (".../search_suggest_query/<text>") or the first
     * selection argument.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String query = null;
        if (selectionArgs != null && selectionArgs.length > 0) {
            query = selectionArgs[0];
        }
        if ((query == null || query.isEmpty()) && uri != null && uri.getLastPathSegment() != null
                && !SearchManager.SUGGEST_URI_PATH_QUERY.equals(uri.getLastPathSegment())) {
            query = uri.getLastPathSegment();
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});
        int row = 0;
        for (SearchableItem item : getItems().findSubword(query)) {
            cursor.addRow(new Object[]{row++, item._title, item._id});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Suggestions are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Suggestions are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Suggestions are read only");
    }
}
