package com.calletro.model;

/**
 * Request body of the URL shortener: {"longUrl": "..."}.
 */
public class GsonGooGl {

    private String longUrl;

    public GsonGooGl(String longUrl) {
        this.longUrl = longUrl;
    }
}
