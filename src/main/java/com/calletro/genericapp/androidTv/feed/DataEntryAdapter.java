/*
 * Gives a uniform display view of an Atom entry. The title prefers the promotion name, feed
 * entries can supply a target screen id, and the empty timing values are there for subclasses such
 * as the channel adapter to override.
 */
package com.calletro.genericapp.androidTv.feed;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.util.StringUtil;

import java.util.Date;

public class DataEntryAdapter {

    protected APAtomEntry entry;

    public DataEntryAdapter(APAtomEntry entry) {
        this.entry = entry;
    }

    public Date getStartTime() {
        return null;
    }

    public Date getEndTime() {
        return null;
    }

    public String getDuration() {
        return "";
    }

    public String getTitle() {
        String promotionName = entry.getPromotionName();
        return !StringUtil.isNotEmpty(promotionName) ? entry.getTitle() : promotionName;
    }

    public String getTargetScreenId(String defaultScreenId) {
        // Only a feed entry with a non-empty screen id overrides the caller's default.
        return doesEntryHaveTargetScreen() ? ((APAtomFeed)entry).getScreenId() : defaultScreenId;
    }

    private boolean doesEntryHaveTargetScreen() {
        return entry instanceof APAtomFeed && StringUtil.isNotEmpty(((APAtomFeed) entry).getScreenId());
    }
}
