/*
 * An entry playable that also carries per-item ad URLs: a preroll that overrides the parent's when
 * set, a list of timestamp midrolls, a postroll and a VMAP URL, all filled through setters after
 * construction.
 */
package com.calletro.atom.model;

import com.calletro.player.ads.midrolls.TimestampBasedMidrolls;

import java.util.Collections;
import java.util.List;

public class APAtomEntryAdsPlayable extends APAtomEntry.APAtomEntryPlayable {

    private String prerollUrl;
    private List<TimestampBasedMidrolls.MidrollData> midrolls;
    private String postrollUrl;
    private String vmapUrl;

    public APAtomEntryAdsPlayable(APAtomEntry entry) {
        super(entry);
    }

    @Override
    public String getPrerollVideoURL() {
        // A null prerollUrl falls back to the parent's preroll, so setting it to null restores
        // that.
        return prerollUrl == null ? super.getPrerollVideoURL() : prerollUrl;
    }

    public void setPrerollUrl(String prerollUrl) {
        this.prerollUrl = prerollUrl;
    }

    public List<TimestampBasedMidrolls.MidrollData> getMidrolls() {
        // Returns an immutable empty list when unset, so callers can loop without a null check.
        return midrolls == null ? Collections.<TimestampBasedMidrolls.MidrollData>emptyList() : midrolls;
    }

    public void setMidrolls(List<TimestampBasedMidrolls.MidrollData> midrolls) {
        this.midrolls = midrolls;
    }

    public String getPostrollUrl() {
        return postrollUrl;
    }

    public void setPostrollUrl(String postrollUrl) {
        this.postrollUrl = postrollUrl;
    }

    public String getVmapUrl() {
        return vmapUrl;
    }

    public void setVmapUrl(String vmapUrl) {
        this.vmapUrl = vmapUrl;
    }
}
