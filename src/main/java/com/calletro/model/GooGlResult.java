package com.calletro.model;

/**
 * Response of the URL shortener: the short URL in "id", the original in "longUrl".
 */
public class GooGlResult {

    private String kind;
    private String id;
    private String longUrl;

    public String getId() {
        return id;
    }
}
