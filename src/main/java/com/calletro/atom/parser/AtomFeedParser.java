package com.calletro.atom.parser;

import com.calletro.atom.model.APAtomFeed;

/**
 * Turns the text of a fetched feed into an APAtomFeed. The app's parser is set in
 * APDynamicConfiguration.
 */
public interface AtomFeedParser {

    APAtomFeed parseFeed(String feedText);
}
