package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * One level of a game (an entry of a game's levels in game.json): its test is built from the
 * question sets named by codes.
 */
public class GameLevel implements Serializable {
    private int id;
    private String name;
    /**
     * There is no setter, so the codes come only from parsing the level's content.
     */
    private List<String> codes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCodes() {
        return codes;
    }
}
