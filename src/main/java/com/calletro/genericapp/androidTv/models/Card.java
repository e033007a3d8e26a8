package com.calletro.genericapp.androidTv.models;

import com.calletro.atom.model.APAtomEntry;

import java.io.Serializable;
import java.util.Date;

/**
 * One card of a rail or grid: what the card view shows of an atom entry, the entry itself, and
 * what a click does (its type and the screen it opens).
 */
public class Card implements Serializable {

    /**
     * PLAYER cards play their entry, ZAPP_SCREEN cards open their target screen, DEFAULT cards
     * only show their entry.
     */
    public enum Type {
        PLAYER, ZAPP_SCREEN, DEFAULT
    }

    private Type type = Type.DEFAULT;
    private APAtomEntry entry;
    private String targetScreenId;
    private String title;
    private String description;
    private String duration;
    private Date startTime;
    private Date endTime;
    private String imageUrl;
    private String complementaryImageUrl;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public APAtomEntry getEntry() {
        return entry;
    }

    public void setEntry(APAtomEntry entry) {
        this.entry = entry;
    }

    public String getTargetScreenId() {
        return targetScreenId;
    }

    public void setTargetScreenId(String targetScreenId) {
        this.targetScreenId = targetScreenId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A readable duration ("HH:MM:SS"), or "" when the entry has none.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The larger image shown for hero cards and as the screen background, or null.
     */
    public String getComplementaryImageUrl() {
        return complementaryImageUrl;
    }

    public void setComplementaryImageUrl(String complementaryImageUrl) {
        this.complementaryImageUrl = complementaryImageUrl;
    }

    @Override
    public String toString() {
        return "Card{" + type + ", " + title + (entry != null ? ", entry " + entry.getId() : "")
                + (targetScreenId != null ? ", screen " + targetScreenId : "") + "}";
    }
}
