package com.calletro.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe collection helpers.
 */
public class CollectionsUtil {

    private CollectionsUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * A copy to iterate over while the original may change; an empty list for null.
     */
    public static <T> List<T> getIterationSafeList(Collection<? extends T> collection) {
        if (collection == null) {
            return new ArrayList<>();
        }
        synchronized (collection) {
            return new ArrayList<T>(collection);
        }
    }
}
