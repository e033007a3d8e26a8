package com.calletro.interfaces;

import java.util.Date;

/**
 * Loaded data that stops being valid at a known time; layouts reload it after that time.
 */
public interface APExpirable {
    /**
     * The time after which the data must be loaded again, or null when it does not expire.
     */
    Date expiresAt();
}
