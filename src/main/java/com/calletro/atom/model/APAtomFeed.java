package com.calletro.atom.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An Atom feed: an entry of type "feed" that holds entries of its own (which may be feeds too).
 * screen_type names the UI-builder screen that shows the feed.
 */
public class APAtomFeed extends APAtomEntry {

    @SerializedName("entry")
    protected List<APAtomEntry> entries;

    protected String screen_type;

    public APAtomFeed() {
    }

    /**
     * Never null; an empty list when the feed has no entries.
     */
    public List<APAtomEntry> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

    public void setEntries(List<APAtomEntry> entries) {
        this.entries = entries;
    }

    public String getScreenId() {
        return screen_type;
    }
}
