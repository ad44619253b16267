/*
 * Holds a friend's id, name and profile bitmap; only the id can be read back, while name and
 * picture are set-only.
 */
package com.zalladex.grammarlib.model;

import android.graphics.Bitmap;

/**
 * A Facebook friend.
 */
public class Friend {
    private String id;
    private String name;
    private Bitmap profilePicture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePicture(Bitmap profilePicture) {
        this.profilePicture = profilePicture;
    }
}
