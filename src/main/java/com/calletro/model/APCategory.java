package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

import java.util.List;

/**
 * A content category: its child categories, its VOD items and an optional link. A category whose
 * link_type is "atom" stands for the Atom feed at link_url.
 */
public class APCategory extends APModel implements Collectable {

    public static final String ATOM_LINK_TYPE = "atom";

    public enum Natures {Show, TopLevel, Season, Generic}

    protected List<APCategory> children;
    protected List<APVodItem> vod_items;
    protected String parent_id;
    protected String promotion_name;
    protected Natures nature;
    protected String link_type;
    protected String link_url;
    protected APLink link;

    public APCategory() {
    }

    public List<APCategory> getChildren() {
        return children;
    }

    public List<APVodItem> getVod_items() {
        return vod_items;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getPromotionName() {
        return promotion_name;
    }

    public Natures getNature() {
        return nature;
    }

    public void setNature(Natures nature) {
        this.nature = nature;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public APLink getLink() {
        return link;
    }

    public void setLink(APLink link) {
        this.link = link;
    }

    /**
     * True when the category carries a link with a URL.
     */
    public boolean isLink() {
        return link != null && link.getUrl() != null && !link.getUrl().isEmpty();
    }

    public boolean isAtomCategory() {
        return ATOM_LINK_TYPE.equalsIgnoreCase(link_type);
    }

    /**
     * Settings screens group their categories into sections by this name.
     */
    public String getShowName() {
        return show_name;
    }

    public String getTopLevelCategoryId() {
        return top_level_category != null ? top_level_category.getId() : null;
    }
}
