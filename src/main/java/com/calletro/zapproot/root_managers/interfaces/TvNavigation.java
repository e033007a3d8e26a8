package com.calletro.zapproot.root_managers.interfaces;

/**
 * Marks a root activity manager made for the TV: its content is a leanback browse screen (one
 * page row per menu item), not a menu beside a fragment container, so it has no content view of
 * its own (getContentViewResourceId() gives 0) and no toggleable menu.
 */
public interface TvNavigation {
}
