/*
 * Mutable holder of one social login's profile, filled field by field through its setters; each
 * field stays null until its setter is called.
 */
package com.zalladex.grammarlib.config.social;

/**
 * The user's profile as a social login (Google or Facebook) returns it; handed on to
 * SocialLogin.OnSignedInListener.register.
 */
public class SocialUser {

    private String socialId;
    private String name;
    private String username;
    private String email;
    /**
     * Token from the login provider, kept as given.
     */
    private String accessToken;
    /**
     * Names which social login filled this user.
     */
    private String loginProvider;

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLoginProvider(String loginProvider) {
        this.loginProvider = loginProvider;
    }
}
