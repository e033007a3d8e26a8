package com.calletro.billing.v3.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 decoding (standard alphabet, padding optional, line breaks and spaces ignored).
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @throws IllegalArgumentException when the text holds characters outside the alphabet
     */
    public static byte[] decode(String source) {
        return android.util.Base64.decode(source.getBytes(StandardCharsets.US_ASCII), android.util.Base64.DEFAULT);
    }
}
