/*
 * Data model for one event in a timed sequence. It adds to APModel an integer start and duration,
 * an event type, image URLs, a caption, a link, share flags, a linked vod item id and a hidden
 * flag, all exposed through plain getters and setters.
 */
package com.calletro.model;

public class APSequencedEvent extends APModel {

    /**
     * Four kinds of event content; the type field holds one of them, or null when it is unset.
     */
    public enum EventTypes {questionnaire, video, image, url};

    /**
     * starts_at and duration are plain ints that stay 0 until they are set.
     */
    protected int starts_at;
    protected int duration;
    protected EventTypes type;
    protected String preview_image_url;
    protected String image_url;
    protected String caption;
    protected APLink link;
    /**
     * Both share flags and the hidden flag default to false until they are set.
     */
    protected boolean facebook_share;
    protected boolean twitter_share;
    protected String vod_item_id;
    protected boolean hidden;


    public int getStarts_at() {
        return starts_at;
    }

    public void setStarts_at(int starts_at) {
        this.starts_at = starts_at;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public EventTypes getType() {
        return type;
    }

    public void setType(EventTypes type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isFacebook_share() {
        return facebook_share;
    }

    public void setFacebook_share(boolean facebook_share) {
        this.facebook_share = facebook_share;
    }

    public boolean isTwitter_share() {
        return twitter_share;
    }

    public void setTwitter_share(boolean twitter_share) {
        this.twitter_share = twitter_share;
    }

    public String getVod_item_id() {
        return vod_item_id;
    }

    public void setVod_item_id(String vod_item_id) {
        this.vod_item_id = vod_item_id;
    }

    public String getPreview_image_url() {
        return preview_image_url;
    }

    public void setPreview_image_url(String preview_image_url) {
        this.preview_image_url = preview_image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public APLink getLink() {
        return link;
    }

    public void setLink(APLink link) {
        this.link = link;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getLinkUrl() {
        // Returns null when no link is set rather than throwing; otherwise returns the link's own
        // URL.
        return link != null ? link.getUrl() : null;
    }

}
