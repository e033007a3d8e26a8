package com.calletro.zapproot.internal.liseners;

/**
 * A fragment that may handle the back press itself (e.g. a web view going back in its history).
 */
public interface BackNavigationFragmentI {

    /**
     * True when the fragment consumed the back press.
     */
    boolean handlebBack();
}
