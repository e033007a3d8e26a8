package com.calletro.atom.parser;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.util.serialization.SerializationUtils;

/**
 * Reads the JSON form of an Atom feed (the form data-source plugins return) with the app's Gson,
 * so nested feeds come back as APAtomFeed.
 */
public class DefaultAtomFeedParser implements AtomFeedParser {

    private static DefaultAtomFeedParser instance;

    public static synchronized DefaultAtomFeedParser getInstance() {
        if (instance == null) {
            instance = new DefaultAtomFeedParser();
        }
        return instance;
    }

    /**
     * Returns null for empty text; malformed JSON throws Gson's JsonSyntaxException.
     */
    @Override
    public APAtomFeed parseFeed(String feedText) {
        return SerializationUtils.fromJson(feedText, APAtomFeed.class);
    }
}
