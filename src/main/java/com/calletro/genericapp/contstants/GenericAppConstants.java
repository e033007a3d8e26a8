package com.calletro.genericapp.contstants;

/**
 * Shared enums of the generic app.
 */
public class GenericAppConstants {

    /**
     * The kind of item a cell shows. Cells carry it by name in their "cell type" extension, and
     * adapters use the ordinal as the view type.
     */
    public enum CellItemType {
        NONE,
        GENERIC,
        HEADER,
        VOD,
        PROGRAM,
        BROADCASTER,
        LINK,
        SHOW,
        TLC,
        SUBCATEGORY,
        COLLECTION,
        ITEM_LIST,
        ATOM_FEED,
        ATOM_ARTICLE,
        ATOM_PHOTO_GALLERY,
        ATOM_PHOTO,
        ATOM_VIDEO,
        ATOM_AUDIO,
        ATOM_CHANNEL,
        ATOM_LINK,
        ATOM_PLAYLIST
    }

    /**
     * The kinds of entry on the settings screen; NONE is a section title.
     */
    public enum SettingsCategory {
        NONE,
        LOGIN,
        FACEBOOK,
        TWITTER,
        CONTACTUS,
        ABOUT,
        HTML,
        LINK
    }

    /**
     * Where a program reminder control is shown, which picks its icon set.
     */
    public enum ReminderScreenType {
        DEFAULT,
        EPG
    }
}
