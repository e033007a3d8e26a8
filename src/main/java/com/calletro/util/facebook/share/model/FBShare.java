package com.calletro.util.facebook.share.model;

/**
 * What to share on Facebook: a link with its title (name), description and picture URL.
 * Any of them may be null.
 */
public class FBShare {

    private final String name;
    private final String description;
    private final String link;
    private final String picture;

    public FBShare(String name, String description, String link, String picture) {
        this.name = name;
        this.description = description;
        this.link = link;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getPicture() {
        return picture;
    }
}
