package com.calletro.util.datastructure;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList whose get wraps the index around the size, so any int, also a negative one, maps
 * to an element: with 3 elements, get(4) is get(1) and get(-1) is get(2).
 */
public class CyclicArrayList<T> extends ArrayList<T> {

    public CyclicArrayList() {
        super();
    }

    public CyclicArrayList(Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * Throws IndexOutOfBoundsException only when the list is empty.
     */
    @Override
    public T get(int index) {
        int size = size();
        if (size == 0) {
            return super.get(index);
        }
        return super.get(((index % size) + size) % size);
    }
}
