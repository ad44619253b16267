package com.zalladex.grammarlib.model;

/**
 * One row of a game's leaderboard as the server sends it.
 */
public class GameLeaderboard {
    /**
     * There is no constructor or setter, so these fields are only filled when the server reply is
     * deserialized.
     */
    private String nickname;
    private int points;
    private int level;
    private long timeMS;

    public String getNickname() {
        return nickname;
    }

    public int getPoints() {
        return points;
    }

    public int getLevel() {
        return level;
    }

    public long getTimeMS() {
        return timeMS;
    }
}
