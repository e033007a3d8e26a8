package com.calletro.model;

/**
 * Kind of the account's preload URL. An absent or unknown value reads as None (see APAccount).
 */
public enum APPreloadURLType {
    None
}
