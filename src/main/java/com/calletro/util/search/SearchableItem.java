/*
 * Holds one searchable entry: an id, a display title, an optional image URL and a map of extra
 * string pairs, with a readable toString dump.
 */
package com.calletro.util.search;

import java.util.HashMap;

public class SearchableItem {
    public String                _id          = null;
    public String                _title       = null;
    public String                _imageUrl    = null;
    public HashMap<String,String> _extra      = null;

    /**
     * Leaves _imageUrl null; SearchView puts it into its result maps as a null imageUrl.
     */
    public SearchableItem(String id, String title, HashMap<String, String> extra) {
        _id = id;
        _title = title;
        _imageUrl = null;
        _extra = extra;
    }

    public SearchableItem(String id, String title, String imageUrl, HashMap<String, String> extra) {
        _id = id;
        _title = title;
        _imageUrl = imageUrl;
        _extra = extra;
    }

    /**
     * Null fields print as "null". Extras follow HashMap iteration order, which is unspecified, so
     * their order can differ between runs.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("id: ");
        builder.append(_id);
        builder.append(" ");
        builder.append("title: ");
        builder.append(_title);
        builder.append(" ");
        builder.append("imageUrl: ");
        builder.append(_imageUrl);

        if(_extra != null) {
            for(String key : _extra.keySet()) {
                builder.append(" ");
                builder.append(key);
                builder.append(": ");
                builder.append(_extra.get(key));
            }
        }

        return builder.toString();
    }
}
