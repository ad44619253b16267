/*
 * A serializable game with a list of levels, a current level index and a life count for one user.
 * start() resets lives and picks a level, nextLevel() advances while levels remain, subLives()
 * spends lives, and persistUserLevel() records the current level's result for the user captured
 * when the Game was created. Levels must be set before any level is read.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.lib.CryptoHelper;

import java.io.Serializable;
import java.util.List;

public class Game implements Serializable
{
    public static final int INITIAL_LIVES_COUNT = 1;

    private int id;

    private String name;

    private String description;

    private int difficulty;

    private int questionCount;

    private String paidCode;

    private List<GameLevel> levels;

    private int lives = 0;

    private int currentLevelIdx = 0;

    private int userId;

    public Game()
    {
        // The user id is read once here, so a later change of user does not reach this object.
        userId = AppLib.getUser_2().getId();
    }

    public void start(int levelIdx)
    {
        // Starting resets lives to INITIAL_LIVES_COUNT; levelIdx is not checked, and
        // getCurrentLevel throws for an index outside levels.
        lives = INITIAL_LIVES_COUNT;
        currentLevelIdx = levelIdx;
    }

    public UserGameLevel persistUserLevel(long timeCompleted)
    {
        UserGameLevel userGameLevel = new UserGameLevel();

        userGameLevel.setLevelId(getCurrentLevel().getId());
        userGameLevel.setGameId(getId());
        userGameLevel.setUserId(userId);
        // The long time is narrowed to int, so values outside the int range wrap.
        userGameLevel.setTimeCompleted((int) timeCompleted);
        userGameLevel.setLives(lives);
        userGameLevel.persist();

        return userGameLevel;
    }


    /**
     * True as soon as the current level is the last one: with 3 levels, index 2 already counts as
     * game over because 3 > 3 is false.
     */
    public boolean isGameOver()
    {
        return !isNextLevel();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<GameLevel> getLevels()
    {
        return levels;
    }

    public void setLevels(List<GameLevel> levels)
    {
        this.levels = levels;
    }

    public GameLevel getCurrentLevel()
    {
        return levels.get(currentLevelIdx);
    }

    public boolean nextLevel()
    {
        if (!isNextLevel())
        {
            return false;
        }
        currentLevelIdx++;
        return true;
    }

    private boolean isNextLevel()
    {
        return levels.size() > currentLevelIdx + 1;
    }

    /**
     * Lives never drop below 0: with 1 life, subLives(3) gives 0, not -2; a negative amount adds
     * lives without a cap.
     */
    public void subLives(int amount)
    {
        lives -= amount;

        if (lives < 0)
        {
            lives = 0;
        }
    }

    public int getLives()
    {
        return lives;
    }

    public int getDifficulty()
    {
        return difficulty;
    }

    public void setDifficulty(int difficulty)
    {
        this.difficulty = difficulty;
    }

    public String getPaidCode()
    {
        return paidCode;
    }

    public void setPaidCode(String paidCode)
    {
        this.paidCode = paidCode;
    }

    public int getLevelIndex()
    {
        return currentLevelIdx;
    }

    public String getPw()
    {
        return CryptoHelper.xorHex(LearnMainActivity.getPa() + PreferencesActivity.getPb(), PreferencesActivity.getP1() + "YOUR_KEY");
    }
}
