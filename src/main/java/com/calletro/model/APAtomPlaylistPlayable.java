/*
 * Wraps an atom entry as a list playable, taking its URL, title, summary, id and free flag, and
 * using its feed name and share URL for analytics and sharing.
 */
package com.calletro.model;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;

/**
 * Plays an atom playlist entry as one list playable: its content URL, title, summary and id.
 */
public class APAtomPlaylistPlayable extends APURLPlayable {

    private APAtomEntry entry;

    public APAtomPlaylistPlayable(APAtomEntry entry) {
        // The entry must be non-null; an entry without content gives a null URL.
        super(entry.getContent() != null ? entry.getContent().src : null, entry.getTitle(),
                entry.getSummary(), entry.getId());
        this.entry = entry;
        this.isFree = entry.isFree();
        setIsList(true);
    }

    public APAtomEntry getEntry() {
        return entry;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> analyticsParams = super.getAnalyticsParams();
        // Adds to the map from super in place.
        analyticsParams.put("VOD Type", "ATOM Playlist");
        analyticsParams.put("ATOM Feed Name", entry.getAtomFeedName());
        return analyticsParams;
    }

    @Override
    public boolean isEqualToPlayable(Playable anotherPlayable) {
        // Equal only to another atom playlist playable that the base comparison also accepts.
        return anotherPlayable instanceof APAtomPlaylistPlayable && super.isEqualToPlayable(anotherPlayable);
    }

    @Override
    public String getPublicPageURL() {
        return entry.getShareUrl();
    }
}
