/*
 * Describes which media item to pick from an entry: a group type, a form (starting as "image"), an
 * optional scale and an optional key. Callers fill it through Builder. The group scan compares the
 * group type itself and then calls matches for each item. matches goes by key and form when a key
 * is set, and otherwise by form, with scale as an optional filter.
 */
package com.calletro.atom.helpers;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.util.StringUtil;

public class MediaItemIdentifier {
    private String groupType;
    private String form = "image";
    private String scale;
    private String key;

    private MediaItemIdentifier() {
    }


    public static class Builder {

        /**
         * build returns this same instance, so setters called after build still change it.
         */
        private MediaItemIdentifier identifier;

        public Builder() {
            identifier = new MediaItemIdentifier();
        }

        public MediaItemIdentifier build() {
            return identifier;
        }

        public Builder setGroupType(String type) {
            identifier.setGroupType(type);
            return this;
        }

        public Builder setKey(String key) {
            identifier.setKey(key);
            return this;
        }

        public Builder setForm(String form) {
            identifier.setForm(form);
            return this;
        }

        public Builder setScale(String scale) {
            identifier.setScale(scale);
            return this;
        }
    }

    public String getGroupType() {
        return groupType;
    }

    public MediaItemIdentifier setGroupType(String groupType) {
        this.groupType = groupType;
        return this;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public boolean matches(APAtomEntry.MediaItem item) {
        // With a key set, scale is ignored and nothing falls back: key "logo" rejects an item
        // keyed "banner" even if form and scale fit.
        return (StringUtil.isNotEmpty(key) && StringUtil.equals(key, item.key) && StringUtil.equals(form, item.form))
                || matchesScaleAndForm(item);
    }

    /**
     * Matches by scale and form, only when no key is set.
     *
     * @param item - the item to compare to.
     * @return if should match
     */
    private boolean matchesScaleAndForm(APAtomEntry.MediaItem item) {
        // A null scale is a wildcard.
        return !StringUtil.isNotEmpty(key)
                && ((scale == null || StringUtil.equals(scale, item.scale))
                && StringUtil.equals(form, item.form));
    }
}
