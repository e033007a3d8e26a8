package com.calletro.genericapp.components.utils;

/**
 * Placement of inline banners between the rows or cells of a component.
 */
public class DFPAdUtil {

    /**
     * True after every adRepeatCount-th row or cell of a component that inserts banners.
     * Example: with adRepeatCount 3, counts 3, 6 and 9 get a banner after them. A repeat count of
     * 0 or less inserts none.
     */
    public static boolean shouldInjectBanner(boolean insertBanner, int count, int adRepeatCount) {
        return insertBanner && adRepeatCount > 0 && count > 0 && count % adRepeatCount == 0;
    }
}
