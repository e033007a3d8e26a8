package com.calletro.genericapp.components.styles;

/**
 * Layout names of the show screen's section selector. A selector whose component layout is
 * TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL takes its sections from the app property named by its
 * ui tag instead of the show id.
 */
public class TabSelectorStyle {

    public enum LayoutType {
        TAB_SELECTOR_STICKY_HORIZONTAL,
        TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL,
        SELECTOR_STICKY
    }
}
