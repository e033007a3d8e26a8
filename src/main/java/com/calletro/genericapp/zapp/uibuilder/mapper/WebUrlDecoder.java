package com.calletro.genericapp.zapp.uibuilder.mapper;

import android.net.Uri;
import android.util.Base64;

import javax.inject.Inject;

/**
 * Turns the source of a WEB_URL data source into the URL to open. The source is either a plain
 * URL (kept as is), a percent-encoded URL, or a Base64-encoded URL.
 */
public class WebUrlDecoder {
    private static final String SCHEME_SEPARATOR = "://";

    @Inject
    public WebUrlDecoder() {
    }

    /**
     * For example "https://a.example/x?q=%20" stays as it is, "https%3A%2F%2Fa.example%2Fx"
     * gives "https://a.example/x", and "aHR0cHM6Ly9hLmV4YW1wbGUv" gives "https://a.example/".
     * A value that is none of these is returned trimmed; null stays null.
     */
    public String parseAndDecode(String source) {
        if (source == null) {
            return null;
        }
        String value = source.trim();
        if (value.contains(SCHEME_SEPARATOR)) {
            return value;
        }
        if (value.indexOf('%') >= 0) {
            String decoded = Uri.decode(value);
            if (decoded.contains(SCHEME_SEPARATOR)) {
                return decoded;
            }
        }
        try {
            String decoded = new String(Base64.decode(value, Base64.DEFAULT), "UTF-8").trim();
            if (decoded.contains(SCHEME_SEPARATOR)) {
                return decoded;
            }
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignore) {
            // not Base64
        }
        return value;
    }
}
