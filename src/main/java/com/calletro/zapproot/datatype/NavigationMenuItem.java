/*
 * Describes one navigation menu entry, built from raw values through the Builder, from an
 * APCategory or APCollection model, or from a bare Type. For categories, a Type is derived from
 * the category nature, its link URL and a menu UI tag string, which MenuUITag turns into an enum.
 * getName and getAPModel read the backing model first and fall back to the plain fields. Items
 * cross process or activity boundaries as a Parcel, and the reading constructor must consume
 * values in exactly the order writeToParcel writes them.
 */
package com.calletro.zapproot.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APLink;
import com.calletro.model.APModel;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuItem implements Parcelable{

    public String id;
    public String title;
    public String screenId;
    public Type type;
    public String iconUrl;
    public String sourceUrl;
    public SourceType sourceType;
    public int position;
    public List<NavigationMenuItem> children;
    /**
     * Null unless set through the full constructor or the Builder.
     */
    public MenuOrigin menuOrigin = null;
    public JsonObject styleJson;

    /**
     * At most one of category or collection is set by the model constructors; both stay null for
     * Builder-made items.
     */
    private APCategory category;
    private APCollection collection;

    public enum MenuOrigin {
        NAV_BAR, MENU
    }

    public enum Type {
        UNSUPPORTED,
        HOME,
        ALL_SHOWS,
        EPG,
        SETTINGS,
        FAVORITES,
        EXTERNAL_LINK,
        URL_SCHEME,
        TOP_LEVEL_CATEGORY,
        SHOW,
        CUSTOMIZATION,
        BUILDER,
        GENERIC_SET,
        LIVE_AUDIO,
        PODCAST,
        LIVE,
        SEARCH,
        CHROMECAST,
        SUB_CATEGORY,
        ARTICLE,
        PHOTO_GALLERY,
        SUBSCRIBED_USER,
        CHANNEL_LIST,
        BUTTON,
        COLLECTION,
        LABEL,
        NESTED_MENU,
        HEADER
    }

    public enum SourceType {
        ATOM_FEED, WEB_URL
    }

    public NavigationMenuItem(){
    }

    public NavigationMenuItem(String id,
                              String sourceUrl,
                              SourceType sourceType,
                              String screenId,
                              int position,
                              Type type,
                              String title,
                              MenuOrigin menuOrigin,
                              JsonObject styleJson){
        this.id = id;
        this.sourceUrl = sourceUrl;
        this.sourceType = sourceType;
        this.position = position;
        this.type = type;
        this.screenId = screenId;
        this.title = title;
        this.menuOrigin = menuOrigin;
        this.styleJson = styleJson;
    }

    /**
     * Fields that are never set reach the constructor as null, or 0 for position; iconUrl and
     * children are not covered by the Builder.
     */
    public static class Builder {
        private String id;
        private String title;
        private String screenId;
        private Type type;
        private String sourceUrl;
        private SourceType sourceType;
        private int position;
        private MenuOrigin menuOrigin;
        private JsonObject styleJson;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
            return this;
        }

        public Builder setPosition(int position){
            this.position =  position;
            return this;
        }

        public Builder setType(Type type) {
            this.type =  type;
            return this;
        }

        public Builder setScreenId(String screenId){
            this.screenId = screenId;
            return this;
        }

        public Builder setSourceType(SourceType sourceType){
            this.sourceType = sourceType;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setMenuOrigin(MenuOrigin menuOrigin){
            this.menuOrigin = menuOrigin;
            return this;
        }

        public Builder setStyleJson(JsonObject styleJson){
            this.styleJson = styleJson;
            return this;
        }

        public NavigationMenuItem build(){
            return new NavigationMenuItem(id, sourceUrl, sourceType, screenId, position,
                    type, title, menuOrigin, styleJson);
        }

    }

    /**
     * Category must be non-null, because its screen id and names are read unconditionally.
     */
    public NavigationMenuItem(APCategory category, int position, String menuUITag) {
        this.category = category;
        this.position = position;
        this.type = getType(category, menuUITag);
        // A category that matches no nature, link or known tag falls back to SUB_CATEGORY.
        if (type == null) {
            type = Type.SUB_CATEGORY;
        }
        screenId = category.getScreenId();
        // A non-empty promotion name wins as the title, though getName() still returns the model's
        // own name.
        title = StringUtil.isEmpty(category.getPromotionName()) ? category.getName() : category.getPromotionName();
    }

    public NavigationMenuItem(APCollection collection, int position) {
        this.collection = collection;
        this.position = position;
        this.type = Type.COLLECTION;
        screenId = collection.getScreenId();
        title = StringUtil.isEmpty(collection.getPromotionName()) ? collection.getName() : collection.getPromotionName();
    }

    public NavigationMenuItem(Type type){
        this.type = type;
    }

    /**
     * Returns the category when present, otherwise the collection, which may also be null.
     */
    public APModel getAPModel() {
        if (isAPCategory()) {
            return getCategory();
        } else {
            return getCollection();
        }
    }

    public String getName() {
        if (getAPModel() != null) {
            return getAPModel().getName();
        } else {
            return title;
        }
    }

    public boolean isAPCategory() {
        return category != null;
    }

    public APCategory getCategory() {
        return category;
    }

    public APCollection getCollection() {
        return collection;
    }

    /**
     * Reads back category, collection, position, type ordinal, children, title and screenId,
     * matching the write order in writeToParcel.
     */
    protected NavigationMenuItem(Parcel in) {
        category = (APCategory) in.readSerializable();
        collection = (APCollection) in.readSerializable();
        position = in.readInt();
        int tmpType = in.readInt();
        // -1 is the marker writeToParcel uses for a null type; any other value indexes
        // Type.values(), so both ends need the same enum order.
        type = tmpType == -1 ? null : Type.values()[tmpType];

        children = new ArrayList<>();
        in.readList(children, NavigationMenuItem.class.getClassLoader());
        title = in.readString();
        screenId = in.readString();
    }

    /**
     * Returns the first item in list order whose type matches, or null if none does; a null list
     * throws NullPointerException.
     */
    public static NavigationMenuItem getNavigationMenuItemByType(List<NavigationMenuItem> menuItems, Type type){
        for(NavigationMenuItem navigationMenuItem :menuItems){
            if(navigationMenuItem.type == type){
                return navigationMenuItem;
            }
        }
        return null;
    }
    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if(obj instanceof NavigationMenuItem){
            // Equality rests only on id; an item whose id is null equals nothing, not even itself.
            if(id!=null && id.equals(((NavigationMenuItem)obj).id)){
                result = true;

            }
        }

        return result;
    }

    /**
     * Nature wins first: "Show" gives SHOW and "TopLevel" gives TOP_LEVEL_CATEGORY, and the link
     * and tag are then ignored.
     */
    private static Type getType(APCategory category, String menuUITag) {
        Type type = null;
        if (category.getNature() != null) {
            switch (category.getNature().name()) {
                case "Show":
                    type = Type.SHOW;
                    break;
                case "TopLevel":
                    type = Type.TOP_LEVEL_CATEGORY;
                    break;
            }
        }
        // Otherwise a link URL picks URL_SCHEME or EXTERNAL_LINK, and a recognised tag overrides
        // even that; e.g. a plain web link with tag "menu_epg" ends as EPG.
        if (type == null) {
            APLink link = category.getLink();
            if (link != null && !StringUtil.isEmpty(link.getUrl())) {
                if (UrlSchemeUtil.isUrlScheme(link.getUrl())) {
                    type = Type.URL_SCHEME;
                } else {
                    type = Type.EXTERNAL_LINK;
                }
            }
            Type menuUITagType = getType(menuUITag);
            if (menuUITagType != null) {
                type = menuUITagType;
            }
        }
        return type;
    }

    /**
     * MENU_UI_TAG_PODCAST has no case here, so it yields null just like an unknown or null tag.
     */
    private static Type getType(String menuUITag) {
        MenuUITag uiTag = MenuUITag.fromString(menuUITag);
        if (uiTag != null) {
            switch (uiTag) {
                case MENU_UI_TAG_HOME:
                    return Type.HOME;
                case MENU_UI_TAG_ALL_SHOWS:
                    return Type.ALL_SHOWS;
                case MENU_UI_TAG_EPG:
                    return Type.EPG;
                case MENU_UI_TAG_SETTINGS:
                    return Type.SETTINGS;
                case MENU_UI_TAG_FAVORITES:
                    return Type.FAVORITES;
                case MENU_UI_TAG_SHOW:
                    return Type.SHOW;
                case MENU_UI_TAG_CUSTOMIZATION:
                    return Type.CUSTOMIZATION;
                case MENU_UI_TAG_GENERIC_SET:
                    return Type.GENERIC_SET;
                case MENU_UI_TAG_LIVE_AUDIO:
                    return Type.LIVE_AUDIO;
                case MENU_UI_TAG_BUILDER:
                    return Type.BUILDER;
                case MENU_UI_TAG_LIVE:
                    return Type.LIVE;
                case MENU_UI_TAG_SEARCH:
                    return Type.SEARCH;
            }
        }
        return null;
    }

    public enum MenuUITag {

        MENU_UI_TAG_SETTINGS("menu_settings"),
        MENU_UI_TAG_HOME("menu_home"),
        MENU_UI_TAG_ALL_SHOWS("menu_all_shows"),
        MENU_UI_TAG_CUSTOMIZATION("menu_customisation"),
        MENU_UI_TAG_EPG("menu_epg"),
        MENU_UI_TAG_FAVORITES("menu_favorites"),
        MENU_UI_TAG_SHOW("menu_show"),
        MENU_UI_TAG_GENERIC_SET("generic_"),
        MENU_UI_TAG_LIVE_AUDIO("audio_live"),
        MENU_UI_TAG_PODCAST("audio_podcast"),
        MENU_UI_TAG_BUILDER("menu_builder"),
        MENU_UI_TAG_LIVE("menu_livedrawer"),
        MENU_UI_TAG_SEARCH("menu_search");

        public final String value;

        MenuUITag(String uiTag) {
            this.value = uiTag;
        }

        /**
         * Exact matches return at once, while the two prefix tags are only remembered; e.g.
         * "generic_news" matches no value exactly and so returns MENU_UI_TAG_GENERIC_SET after the
         * loop.
         */
        public static MenuUITag fromString(String tag) {
            if (tag == null) {
                return null;
            }
            MenuUITag menuUITag = null;
            for (MenuUITag value : values()) {
                if (value == MENU_UI_TAG_GENERIC_SET && tag.startsWith(value.value)) {
                    menuUITag = value;
                } else if (value == MENU_UI_TAG_LIVE_AUDIO && tag.startsWith(value.value)) {
                    menuUITag = value;
                } else if (tag.equals(value.value)) {
                    return value;
                }
            }
            return menuUITag;
        }
    }

    public static final Creator<NavigationMenuItem> CREATOR = new Creator<NavigationMenuItem>() {
        @Override
        public NavigationMenuItem createFromParcel(Parcel in) {
            return new NavigationMenuItem(in);
        }

        @Override
        public NavigationMenuItem[] newArray(int size) {
            return new NavigationMenuItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(category);
        dest.writeSerializable(collection);
        dest.writeInt(position);
        // Stored by ordinal, with -1 standing for no type.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeList(children);
        dest.writeString(title);
        dest.writeString(screenId);
    }
}
