/*
 * Holds one level result of a game and derives its score from it: a fixed completion bonus, a
 * bonus per life left and a time bonus that falls as the completion time grows. persist writes the
 * result back through UserGameLevelDAO's upsert.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserGameLevelDAO;

public class UserGameLevel {
    public static final int LEVEL_COMPLETED_BONUS_POINTS = 100;
    public static final int LIVES_BONUS_POINTS_COEF = 20;
    public static final int TIME_BONUS_BASE = 100;
    public static final int TIME_BONUS_SEC_COEF = 2;

    private int gameId;
    private int levelId;
    private int userId;
    private int timeCompleted;
    private int lives;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getLevelId() {    return levelId;   }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTimeCompleted() {
        return timeCompleted;
    }

    public void setTimeCompleted(int timeCompleted) {
        this.timeCompleted = timeCompleted;
    }

    public int getLives() {
        return lives;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public void persist(){
        new UserGameLevelDAO().upsert(this);
    }

    public int getTotalPoints(){
        // With lives 3 and timeCompleted 45500 the total is 110 + 100 + 60 = 270.
        return getTimePoints() + getLevelPoints() + getLivesPoints();
    }

    public int getTimePoints() {
        // Integer division by 1000 truncates, so 45500 gives (100 - 45) * 2 = 110; values from
        // 100000 to 100999 give 0, and larger values give a negative result.
        return (TIME_BONUS_BASE - getTimeCompleted() / 1000) * TIME_BONUS_SEC_COEF;
    }

    public int getLivesPoints() {
        return getLives() * LIVES_BONUS_POINTS_COEF;
    }

    public int getLevelPoints() {
        return LEVEL_COMPLETED_BONUS_POINTS;
    }
}
