package com.calletro.genericapp.fragments;

/**
 * Tablet show screen, flavor 4 (show, sections, sub-sections, items): the promoted header above a
 * selector with one tab per section; each tab's layout (tabSelectorChildTabletMetaData_*) shows
 * the section's sub-sections.
 */
public class ShowTabletFragmentFourLevel extends TabSelectorFragment {
}
