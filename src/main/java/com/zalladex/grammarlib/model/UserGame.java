/*
 * Loads the stored level results of one game through UserGameLevelDAO and sums their time, lives,
 * level and total points and their completion times. loadGame must run before the level lookups,
 * since they read the loaded list. gameStartAgain deletes the stored levels of a game.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserGameLevelDAO;

import java.util.List;

public class UserGame {

    private int gameId;
    private List<UserGameLevel> levels;
    private int totalTimePoints;
    private int totalLivesPoints;
    private int totalLevelPoints;
    private int totalPoints;
    private int totalTimeCompleted;

    public UserGame(int gameId) {
        this.gameId = gameId;
    }

    public void loadGame() {
        UserGameLevelDAO userGameLevelDAO = new UserGameLevelDAO();
        levels = userGameLevelDAO.loadAll(gameId);
        // A null result leaves the totals from an earlier load unchanged, while levels becomes
        // null.
        if (levels == null) return;

        totalPoints = 0;
        totalTimePoints = 0;
        totalLivesPoints = 0;
        totalLevelPoints = 0;
        totalTimeCompleted = 0;
        for (int i = 0; i < levels.size(); i++) {
            UserGameLevel l = levels.get(i);
            totalTimePoints += l.getTimePoints();
            totalLivesPoints += l.getLivesPoints();
            totalLevelPoints += l.getLevelPoints();
            totalPoints += l.getTotalPoints();
            totalTimeCompleted += l.getTimeCompleted();
        }
    }

    public List<UserGameLevel> getLevels() {
        return levels;
    }

    public int getTimePoints() {
        return totalTimePoints;
    }

    public int getLivesPoints() {
        return totalLivesPoints;
    }

    public int getLevelPoints() {
        return totalLevelPoints;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getTotalTime() {
        return totalTimeCompleted;
    }

    /**
     * A linear scan that returns the first level with a matching id, or null when none matches.
     */
    public UserGameLevel getUserGameLevel(int levelId) {
        for (int i = 0; i < levels.size(); i++)
            if (levels.get(i).getLevelId() == levelId) return levels.get(i);
        return null;
    }

    /**
     * Counts the non-null entries before the first null; with three loaded levels it returns 3,
     * the index just past the last one.
     */
    public int getNextOpenLevelIndex() {
        int ret = 0;
        for (int i = 0; i < levels.size() && levels.get(i) != null; i++) {
            ret++;
        }
        return ret;
    }

    /**
     * Deletes the stored rows for the game; an already loaded UserGame keeps its list until
     * loadGame runs again.
     */
    public static void gameStartAgain(int gameId) {
        new UserGameLevelDAO().deleteAll(gameId);
    }
}
