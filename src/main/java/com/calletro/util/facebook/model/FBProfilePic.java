package com.calletro.util.facebook.model;

/**
 * The signed-in user's profile as read with Gson from the Graph "me" JSON
 * (id, name, first_name, last_name, email, picture.data.url).
 */
public class FBProfilePic extends FBModel {

    private String name;
    private String first_name;
    private String last_name;
    private String email;
    private Picture picture;

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The profile picture URL, or null when the response has none.
     */
    public String getUrl() {
        return picture != null && picture.data != null ? picture.data.url : null;
    }

    static class Picture {
        PictureData data;
    }

    static class PictureData {
        String url;
    }
}
