package com.calletro.util.UrlScheme;

import android.content.Context;

import java.util.Map;

/**
 * Opens the Atom content a URL scheme names ("presentlayout" with dstype=atom_entry): a category
 * whose link is an Atom feed, or a feed URL. data holds the URL's parameters.
 */
public interface UrlSchemeAtomHandlerI {

    void loadAtomCategory(Context context, Map<String, String> data, String categoryId);

    void loadAtomFeed(Context context, Map<String, String> data, String feedUrl);
}
