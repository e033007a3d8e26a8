package com.calletro.genericapp.helpers;

import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.model.APCategory;
import com.calletro.model.APLink;

import java.io.Serializable;

/**
 * One row of the settings list: a section title (isCategoty) or an item with its settings kind,
 * description and the category it opens.
 */
public class HeaderTemplate implements Serializable {

    private final String title;
    private final boolean isCategory;
    private final GenericAppConstants.SettingsCategory tag;
    private final String description;
    private final APCategory category;

    public HeaderTemplate(String title, boolean isCategory, GenericAppConstants.SettingsCategory tag,
                          String description, APCategory category) {
        this.title = title;
        this.isCategory = isCategory;
        this.tag = tag;
        this.description = description;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True for a section title row.
     */
    public boolean isCategoty() {
        return isCategory;
    }

    public GenericAppConstants.SettingsCategory getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public APCategory getCategory() {
        return category;
    }

    /**
     * The UI-builder screen of the item's category, or null.
     */
    public String getScreenId() {
        return category != null ? category.getScreenId() : null;
    }

    /**
     * The link of the item's category, or null.
     */
    public APLink getLink() {
        return category != null ? category.getLink() : null;
    }

    @Override
    public String toString() {
        return title;
    }
}
