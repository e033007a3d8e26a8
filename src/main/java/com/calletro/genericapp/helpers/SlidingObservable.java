package com.calletro.genericapp.helpers;

import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered views scrolling together: a scroll or fling reported by one is passed on
 * to all the others.
 */
public class SlidingObservable implements IScrollListener {

    private static SlidingObservable instance;

    private final List<Observer> observers = new ArrayList<>();

    private SlidingObservable() {
    }

    public static synchronized SlidingObservable getInstance() {
        if (instance == null) {
            instance = new SlidingObservable();
        }
        return instance;
    }

    /**
     * Adds the observer (once) and makes this its scroll listener.
     */
    public synchronized void register(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
            observer.setScrollListener(this);
        }
    }

    /**
     * Drops every observer, so their views can be collected.
     */
    public synchronized void unregister() {
        for (Observer observer : observers) {
            observer.setScrollListener(null);
        }
        observers.clear();
    }

    @Override
    public synchronized void onScrollChanged(Observer source, int x) {
        for (Observer observer : new ArrayList<>(observers)) {
            if (observer != source) {
                observer.updateScrollPosition(x, false);
            }
        }
    }

    @Override
    public synchronized void onFling(Observer source, int velocityX) {
        for (Observer observer : new ArrayList<>(observers)) {
            if (observer != source) {
                observer.horizontalFling(velocityX);
            }
        }
    }
}
