package com.calletro.util;

/**
 * Number formatting used for short ids.
 */
public class HashUtil {

    private HashUtil() {
    }

    /**
     * Writes a decimal number in the given base (2 to 36) with the digits 0-9 then a-z, e.g.
     * base 32 of 1000 is "v8". A negative number keeps its "-" sign.
     */
    public static String fromDecimalToOtherBase(int base, int number) {
        if (base < Character.MIN_RADIX || base > Character.MAX_RADIX) {
            throw new IllegalArgumentException("Unsupported base " + base);
        }
        return Integer.toString(number, base);
    }
}
