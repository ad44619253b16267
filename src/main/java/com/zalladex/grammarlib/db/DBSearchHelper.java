/*
 * Keeps a separate SQLite file, "grammar_fts.db", that holds one FTS4 table indexing every
 * question set from ContentLoader's category descriptor. The table is dropped and refilled from
 * loaded content whenever the file is created or its version rises. SearchDAO can also call init
 * to rebuild it on demand. Each row pairs a question set with its category's id, name and
 * description, plus a combined text column that searches match against.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;

public class DBSearchHelper extends SQLiteOpenHelper {

    private final static String dbName = "grammar_fts.db";
    /**
     * Bump this to force a rebuild after content or column changes, since onUpgrade just calls
     * onCreate.
     */
    private final static int dbVersion = 13;

    public final static String searchTable = "SearchFullText";
    public final static String searchTableColCategoryId = "CategoryId";
    public final static String searchTableColCategoryName = "Category";
    public final static String searchTableColCategoryDescr = "CategoryDescr";
    public final static String searchTableColQSCode = "QuestionSetCode";
    public final static String searchTableColQSName = "QuestionSet";
    public final static String searchTableColQSDescr = "QuestionSetDescr";
    public final static String searchTableColHasLearn = "HasLearn";
    public final static String searchTableColIsPaid = "IsPaid";
    public final static String searchTableColFullText = "FlText";

    private static DBSearchHelper instance = null;

    public static synchronized DBSearchHelper getInstance() {
        if (instance == null)
            instance = new DBSearchHelper();

        return instance;
    }

    private DBSearchHelper() {
        super(AppLib.getContext(),  dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        init(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void init(SQLiteDatabase db) {

        // The old table is dropped first because IF NOT EXISTS alone would keep the old rows, and
        // the inserts below would then duplicate every entry.
        db.execSQL("DROP TABLE IF EXISTS " + searchTable);

        // The column order here must match the positional VALUES list in the insert below. FTS4
        // columns are untyped, so every value is stored as the quoted text given.
        String CREATE_SEARCHFULLTEXT_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS " + searchTable + " USING fts4 ("+
                searchTableColCategoryId + ", "+
                searchTableColCategoryName + ", "+
                searchTableColCategoryDescr + ", "+
                searchTableColQSCode + ", "+
                searchTableColQSName + ", "+
                searchTableColHasLearn + ", "+
                searchTableColIsPaid + ", "+
                searchTableColFullText + " COLLATE NOCASE "+
                ")";

        db.execSQL(CREATE_SEARCHFULLTEXT_TABLE);

       // Each question set gets one row, which repeats its category's id, name and description.
       for(QuestionSetCategory questionCategory : ContentLoader.getQuestionCategoryDescriptor()) {
            for(QuestionSet qs : questionCategory.getItems()) {
                // For example, a category named "Tenses" with description "Past and present" and a
                // set named "Past simple" gives "Tenses Past and present Past simple". A search
                // for any of those words finds the set.
                String full_text = questionCategory.getName() + " " + questionCategory.getDescription() + " " + qs.getName();
                // Values are embedded as quoted literals, with names and descriptions passed
                // through Helper.prepareForSQL. HasLearn is stored as '1' or '0'. IsPaid is '0'
                // when the paid code is an empty string and '1' otherwise.
                db.execSQL("INSERT INTO " + searchTable + " VALUES ('" + questionCategory.getId() + "', '" +
                        Helper.prepareForSQL(questionCategory.getName()) + "', '"+
                        Helper.prepareForSQL(questionCategory.getDescription()) + "', '"+
                        qs.getCode() + "', '" +
                        Helper.prepareForSQL(qs.getName()) + "', '" +
                        (qs.hasLearn() ? "1" : "0") + "', '" +
                        (qs.getPaidCode().equals("") ? "0" : "1") + "', '" +
                        Helper.prepareForSQL(full_text) +
                        "')");
            }
        }
    }

}
