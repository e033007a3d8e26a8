package com.calletro.interfaces;

/**
 * A layout whose content can be loaded again, for example by a downloader plugin when its
 * downloads change.
 */
public interface ReloadableLayout {
    void reload();
}
