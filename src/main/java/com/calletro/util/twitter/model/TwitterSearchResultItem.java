/*
 * The constructor reads the twitter4j status once into plain fields, and the getters only return
 * them. A null status leaves every String and the Date null and the retweet count 0. A missing
 * user leaves the three user fields null, and a status without media leaves mediaUrl null.
 */
package com.calletro.util.twitter.model;

import java.io.Serializable;
import java.util.Date;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.User;

/**
 * One tweet of a search or timeline, copied out of the twitter4j status. A null status (a failed
 * delete) gives an item whose fields are all empty.
 */
public class TwitterSearchResultItem implements Serializable {

    private String id;
    private String text;
    private Date createdAt;
    private String userName;
    private String userScreenName;
    private String userProfileImageUrl;
    private String mediaUrl;
    /**
     * Left at 0 when the status is null.
     */
    private int retweetCount;

    public TwitterSearchResultItem(Status status) {
        if (status == null) {
            return;
        }
        // The numeric id is kept as its decimal text, so 123 becomes "123".
        id = String.valueOf(status.getId());
        text = status.getText();
        createdAt = status.getCreatedAt();
        retweetCount = status.getRetweetCount();
        User user = status.getUser();
        if (user != null) {
            userName = user.getName();
            userScreenName = user.getScreenName();
            // The HTTPS profile image URL is used, and the plain one only when it is null.
            userProfileImageUrl = user.getProfileImageURLHttps() != null ? user.getProfileImageURLHttps() : user.getProfileImageURL();
        }
        MediaEntity[] media = status.getMediaEntities();
        // Only the first media entity is read; a null or empty array leaves mediaUrl null.
        if (media != null && media.length > 0) {
            mediaUrl = media[0].getMediaURLHttps() != null ? media[0].getMediaURLHttps() : media[0].getMediaURL();
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserScreenName() {
        return userScreenName;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getRetweetCount() {
        return retweetCount;
    }
}
