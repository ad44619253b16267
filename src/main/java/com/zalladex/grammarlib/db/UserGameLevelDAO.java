/*
 * Stores and reads per-level game progress (completion time and lives) in the GameLevel table for
 * one game and the inherited userId. loadAll returns that user's rows for a game, ordered by
 * level. upsert calls exist to look for a row with the same GameID, LevelID and UserID, then
 * either updates that row or inserts a new one. deleteAll clears one game for the user. Every
 * query goes through the inherited dbhelper, and each cursor is closed before the method returns.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.model.UserGameLevel;

import java.util.ArrayList;
import java.util.List;

public class UserGameLevelDAO extends BaseDAO {

    /**
     * Cursor indices follow the columns array, so 1 is LevelID, 3 is TimeCompleted and 4 is Lives.
     * GameID and UserID are taken from the argument and the inherited field, because the selection
     * already fixes them. No matching rows gives an empty list.
     */
    public List<UserGameLevel> loadAll(int gameId) {
        List<UserGameLevel> dataList = new ArrayList<UserGameLevel>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] columns = {"GameID", "LevelID", "UserID", "TimeCompleted", "Lives"};
        String selection = "GameID=? AND UserID=?";
        String[] selectionArgs = {String.valueOf(gameId), String.valueOf(userId)};
        Cursor cursor = db.query("GameLevel", columns,
                selection, selectionArgs, null, null, "LevelID ASC");
        // On an empty cursor moveToFirst leaves it after the last row, so the body never runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            UserGameLevel ugl = new UserGameLevel();
            ugl.setGameId(gameId);
            ugl.setLevelId(cursor.getInt(1));
            ugl.setUserId(userId);
            ugl.setTimeCompleted(cursor.getInt(3));
            ugl.setLives(cursor.getInt(4));
            dataList.add(ugl);
        }
        cursor.close();
        return dataList;
    }

    /**
     * The GameID, LevelID and UserID triple identifies the row. The UserID written here comes from
     * the object itself, while loadAll and deleteAll filter on the inherited userId.
     */
    public void upsert(UserGameLevel ugl) {
        ContentValues values = new ContentValues();
        values.put("GameID", ugl.getGameId());
        values.put("LevelID", ugl.getLevelId());
        values.put("UserID", ugl.getUserId());
        values.put("TimeCompleted", ugl.getTimeCompleted());
        values.put("Lives", ugl.getLives());
        boolean exist = exist(ugl);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        if (exist) {
            values.put("TimeCompleted", ugl.getTimeCompleted());
            values.put("Lives", ugl.getLives());
            String whereClause = "GameID=? AND LevelID=? AND UserID=?";
            String whereArgs[] = {String.valueOf(ugl.getGameId()), String.valueOf(ugl.getLevelId()),
                    String.valueOf(ugl.getUserId())};
            db.update("GameLevel", values, whereClause, whereArgs);
        } else {
            values.put("GameID", ugl.getGameId());
            values.put("LevelID", ugl.getLevelId());
            values.put("UserID", ugl.getUserId());
            values.put("TimeCompleted", ugl.getTimeCompleted());
            values.put("Lives", ugl.getLives());
            db.insert("GameLevel", null, values);
        }
    }

    /**
     * SELECT 1 yields one row per match, so any positive count means the triple exists. Two or
     * more duplicate rows also count as existing.
     */
    private boolean exist(UserGameLevel ugl) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String sql = "SELECT 1 FROM GameLevel WHERE GameID=? AND LevelID=? AND UserID=?";
        Cursor cursor = db.rawQuery(sql,
                new String[]{String.valueOf(ugl.getGameId()), String.valueOf(ugl.getLevelId()), String.valueOf(ugl.getUserId())});
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Only rows of this game and this user are removed, and other games keep their progress.
     */
    public void deleteAll(int gameId) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String whereClause = "GameID=? AND UserID=?";
        String[] whereArgs = {String.valueOf(gameId), String.valueOf(userId)};
        db.delete("GameLevel", whereClause, whereArgs);
    }
}
