package com.calletro.plugins.advertisement;

/**
 * A screen (fragment or activity) whose ad unit ids are cached by AdCacheManager under its screen
 * id. Kept in Java, so that Kotlin reads the id as the property screenId and may override it.
 */
public interface CachedContext {

    /**
     * The key of the screen's ad cache, or null when the screen has none.
     */
    String getScreenId();
}
