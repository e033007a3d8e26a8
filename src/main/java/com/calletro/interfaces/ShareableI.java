package com.calletro.interfaces;

/**
 * A screen whose current content can be shared as a link.
 */
public interface ShareableI {
    String getLink();
}
