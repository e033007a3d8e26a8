package com.calletro.model.interfaces;

/**
 * Marker for the models a collection can hold (categories, VOD items, channels, programs).
 * Gson builds the concrete type through an interface adapter.
 */
public interface Collectable {
}
