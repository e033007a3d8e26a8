package com.calletro.genericapp.androidTv.models;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.calletro.atom.model.APAtomEntry;

/**
 * A rail of cards made from one feed entry. It keeps how many lines the rail lays its cards out
 * in, and the width its content needs, which picks the large row presenter when it is at least
 * the screen width.
 */
public class APListRow extends ListRow {

    private final APAtomEntry entry;
    private int numRows = 1;
    private int width;

    public APListRow(ObjectAdapter adapter, APAtomEntry entry) {
        super(adapter);
        this.entry = entry;
    }

    public APAtomEntry getEntry() {
        return entry;
    }

    /**
     * At least 1.
     */
    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = Math.max(1, numRows);
    }

    /**
     * The width in pixels the row's content needs, or 0 when it has not been set.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
