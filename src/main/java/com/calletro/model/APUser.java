/*
 * Holds a social user profile (ids, names, email and picture URL), each field read and written
 * exactly as given, with no checks or defaults. The class is Serializable, so a whole profile can
 * be stored or passed around in one piece.
 */
package com.calletro.model;

import java.io.Serializable;

/**
 * A social (Facebook) user profile, kept as JSON in the preferences.
 */
public class APUser implements Serializable {

    protected String id;
    protected String name;
    /**
     * first_name and last_name are separate from name, and no setter keeps them in step, so
     * changing one leaves the others as they were.
     */
    protected String first_name;
    protected String last_name;
    protected String email;
    protected String profile_picture_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile_picture_url() {
        return profile_picture_url;
    }

    public void setProfile_picture_url(String profile_picture_url) {
        this.profile_picture_url = profile_picture_url;
    }
}
