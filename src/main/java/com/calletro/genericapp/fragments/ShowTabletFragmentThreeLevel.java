package com.calletro.genericapp.fragments;

/**
 * Tablet show screen, flavor 3 (show, seasons, episodes): the promoted header above a selector
 * with one tab per season, each showing the season's episodes.
 */
public class ShowTabletFragmentThreeLevel extends TabSelectorFragment {
}
