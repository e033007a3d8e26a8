package com.calletro.genericapp.androidTv.models;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;

import com.calletro.atom.model.APAtomEntry;

/**
 * A leanback row that shows one atom entry (the detail and preview header rows).
 */
public class APRow extends Row {

    private APAtomEntry entry;

    public APRow(APAtomEntry entry) {
        this.entry = entry;
    }

    public APRow(HeaderItem headerItem, APAtomEntry entry) {
        super(headerItem);
        this.entry = entry;
    }

    public APAtomEntry getEntry() {
        return entry;
    }

    public void setEntry(APAtomEntry entry) {
        this.entry = entry;
    }
}
