package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.PrefManager;

/**
 * The app's user, kept as JSON in the preferences. userGuid and secretKey come from the server
 * when an account is created; secretKey decrypts the server's licence replies.
 */
public class User {
    private int id;
    private String nick;
    private String userGuid;
    /**
     * Also signs the auth token of the REST clients. While this key or userGuid is null, no token
     * is built.
     */
    private String secretKey;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Null until an account is created on the server.
     */
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Writes the whole object to the preferences. Changes made through the setters are not stored
     * until this runs.
     */
    public void persist() {
        PrefManager.getInstance().setUser(this);
    }
}
