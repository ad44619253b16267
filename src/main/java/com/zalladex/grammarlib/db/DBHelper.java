/*
 * Defines the schema of the main SQLite file "grammar.db" as table and column name constants, and
 * creates or upgrades it through SQLiteOpenHelper. One helper is shared through getInstance, built
 * from the application context. On upgrade, onCreate runs first so that tables missing from the
 * old file are created. Columns that older versions lack are then added with ALTER statements.
 * Data migrations are not run here: their version numbers are stored through DBUpgradeData, whose
 * executeDataUpgrade applies them after the database is opened.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.DatabaseHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public final static String dbName = "grammar.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. A schema change also
     * needs a matching "oldVersion < N" branch there, because onCreate leaves existing tables
     * untouched.
     */
    public final static int dbVersion = 13;

    /**
     * These names must match the literal column names written in onCreate's CREATE statements.
     * Renaming a constant alone would make DAO queries refer to a column that does not exist.
     */
    public final static String userTestTable = "Test";
    public final static String userTestColTestID = "TestID";
    public final static String userTestColUserID = "UserID";
    public final static String userTestColName = "Name";
    public final static String userTestColDateStarted = "DateStarted";
    public final static String userTestColDuration = "Duration";
    public final static String userTestColErrorCount = "ErrorCount";
    public final static String userTestColQuestionCount = "QuestionCount";
    public final static String userTestColCategoryID = "CategoryID";
    public final static String userTestColCategoryIDType = "CategoryIDType";

    public final static String testQuestionTable = "TestQuestion";
    public final static String testQuestionColTestQuestionId = "TestQuestionID";
    public final static String testQuestionColTestId = "TestID";
    public final static String testQuestionColQuestion = "Question";
    public final static String testQuestionColCorrect = "Correct";
    public final static String testQuestionColAnswer = "Answer";
    public final static String testQuestionColDuration = "Duration";
    public final static String testQuestionColIsCorrect = "IsCorrect";
    public final static String testQuestionColCorrectAnswer = "CorrectAnswer";
    public final static String testQuestionColQuestionId = "QuestionId";
    public final static String testQuestionColQuestionSetCode = "QuestionSetCode";
    public final static String testQuestionColExplanation = "Explanation";
    public final static String testQuestionColQuestionIntro = "QuestionIntro";
    public final static String testQuestionColNumLocalizationEnabled = "NumLocEnabled";

    public final static String testPlanTable = "TestPlan";
    public final static String testPlanColPlanID = "PlanID";
    public final static String testPlanColUserID = "UserID";
    public final static String testPlanColName = "Name";
    public final static String testPlanColDateStart = "DateStart";
    public final static String testPlanColDuration = "DurationDays";
    public final static String testPlanColDateCompleted = "DateCompleted";
    public final static String testPlanColStatus = "Status";
    public final static String testPlanColStudyWeekDays = "StudyWeekDays";
    public final static String testPlanColStudyStrategy = "StudyStrategy";
    public final static String testPlanColGainPoints = "GainPoints";
    public final static String testPlanColSplitPoints = "SplitPoints";

    public final static String testPlanTestTable = "TestPlanTest";
    public final static String testPlanTestColID = "PlanTestID";
    public final static String testPlanTestColPlanID = "PlanID";
    public final static String testPlanTestColTestID = "TestID";
    public final static String testPlanTestColQuestionSetCode = "QuestionSetCode";
    public final static String testPlanTestColQuestionSetName = "QuestionSetName";
    public final static String testPlanTestColDateStart = "DateStart";
    public final static String testPlanTestColFlagSkip = "FlagSkip";

    public final static String gameLevelTable = "GameLevel";
    public final static String gameLevelColGameID = "GameID";
    public final static String gameLevelColLevelID = "LevelID";
    public final static String gameLevelColUserID = "UserID";
    public final static String gameLevelColTimeCompleted = "TimeCompleted";
    public final static String gameLevelColLives = "Lives";

    /**
     * This table has no key or unique constraint. QuestionSetCompletionDAO.upsert keeps one row
     * per code and user by checking for a row before inserting.
     */
    public final static String questionSetCompletionTable = "QuestionSetCompletion";
    public final static String questionSetCompletionColCode = "QuestionSetCode";
    public final static String questionSetCompletionColUserID = "UserID";
    public final static String questionSetCompletionColCorrect = "CorrectCnt";
    public final static String questionSetCompletionColWrong = "WrongCnt";
    public final static String questionSetCompletionColCategoryID = "CategoryID";
    public final static String questionSetCompletionColCategoryIDType = "CategoryIDType";
    public final static String questionSetCompletionColDateUpsert = "DateUpsert";

    /**
     * DataHash is declared UNIQUE in onCreate, so a second row with the same hash is rejected.
     */
    public final static String dataSyncTable = "DataSync";
    public final static String dataSyncColDataHash = "DataHash";
    public final static String dataSyncColDataId = "DataId";
    public final static String dataSyncColDataType = "DataType";
    public final static String dataSyncColDateCreated = "DateCr";

    /**
     * The helper is created lazily and then reused, so every DAO shares one helper and its
     * connection.
     */
    private static DBHelper instance = null;

    /**
     * The method is synchronized so that two first calls made at the same time still create only
     * one helper.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null)
            instance = new DBHelper();

        return instance;
    }

    private DBHelper() {
        // AppLib.getContext() must return a usable context before the first getInstance call. A
        // null cursor factory selects the default cursors.
        super(AppLib.getContext(), dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The fresh-install schema already has every column that onUpgrade adds later, so a new
        // install never runs the ALTER statements.
        final String CREATE_TEST_TABLE = "CREATE TABLE IF NOT EXISTS Test (TestID INTEGER PRIMARY KEY,UserID INTEGER,Name TEXT,DateStarted INTEGER,Duration INTEGER,ErrorCount INTEGER,QuestionCount INTEGER,CategoryID INTEGER,CategoryIDType INTEGER DEFAULT 0);";
        final String CREATE_TESTQUESTION_TABLE = "CREATE TABLE IF NOT EXISTS TestQuestion (TestQuestionID INTEGER PRIMARY KEY,TestID INTEGER,Question TEXT,Correct TEXT,Answer TEXT,Duration INTEGER,IsCorrect INTEGER,CorrectAnswer TEXT,QuestionId INTEGER,QuestionSetCode TEXT,Explanation TEXT,QuestionIntro TEXT,NumLocEnabled INTEGER);";
        final String CREATE_TESTPLAN_TABLE = "CREATE TABLE IF NOT EXISTS TestPlan (PlanID INTEGER PRIMARY KEY,UserID INTEGER,Name TEXT,DateStart INTEGER,DurationDays INTEGER,DateCompleted INTEGER,Status INTEGER,StudyWeekDays INTEGER,StudyStrategy INTEGER,GainPoints INTEGER,SplitPoints INTEGER);";
        final String CREATE_TESTPLANTEST_TABLE = "CREATE TABLE IF NOT EXISTS TestPlanTest (PlanTestID INTEGER PRIMARY KEY,PlanID INTEGER,TestID INTEGER,QuestionSetCode TEXT,DateStart INTEGER,QuestionSetName TEXT,FlagSkip INTEGER);";
        final String CREATE_GAMELEVEL_TABLE = "CREATE TABLE IF NOT EXISTS GameLevel (GameID INTEGER,LevelID INTEGER,UserID INTEGER,TimeCompleted INTEGER,Lives INTEGER);";
        final String CREATE_QUESTIONSETCOMPLETION_TABLE = "CREATE TABLE IF NOT EXISTS QuestionSetCompletion (QuestionSetCode TEXT,UserID INTEGER,CorrectCnt INTEGER,WrongCnt INTEGER,CategoryID INTEGER,CategoryIDType INTEGER,DateUpsert INTEGER);";

        // UNIQUE(DataHash) makes SQLite reject a duplicate hash. DataSyncDAO.insert relies on this
        // constraint rather than checking for the hash itself.
        final String CREATE_DATASYNC_TABLE = "CREATE TABLE IF NOT EXISTS DataSync (DataHash TEXT,DataId INTEGER,DataType INTEGER,DateCr INTEGER, UNIQUE(DataHash));";

        db.execSQL(CREATE_TEST_TABLE);
        db.execSQL(CREATE_TESTQUESTION_TABLE);
        db.execSQL(CREATE_TESTPLAN_TABLE);
        db.execSQL(CREATE_TESTPLANTEST_TABLE);
        db.execSQL(CREATE_GAMELEVEL_TABLE);
        db.execSQL(CREATE_QUESTIONSETCOMPLETION_TABLE);

        db.execSQL(CREATE_DATASYNC_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running onCreate first adds any tables the old file lacks, because IF NOT EXISTS skips
        // tables that already exist. Tables that already exist keep their old columns, which the
        // branches below then extend.
        onCreate(db);

        // This collects the versions whose data, not schema, must be recomputed after the database
        // is open.
        ArrayList<Integer> dataUpgradeList = new ArrayList<>();

        // These are independent ifs, not else-ifs, so an old file passes through every later step
        // in order. For example, upgrading from version 2 adds CategoryID, then QuestionId and
        // QuestionSetCode, then CategoryIDType, Explanation and QuestionIntro. It then checks the
        // two plan columns, queues 11 and adds NumLocEnabled.
        if (oldVersion < 3) {
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE Test ADD COLUMN CategoryID INTEGER");
        }

        if (oldVersion < 5) {
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE TestQuestion" + " ADD COLUMN " + "QuestionId" + " INTEGER");
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE TestQuestion" + " ADD COLUMN " + "QuestionSetCode" + " TEXT");
        }

        if (oldVersion < 7) {
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE Test" + " ADD COLUMN " + "CategoryIDType" + " INTEGER DEFAULT 0");
        }

        if (oldVersion < 8) {
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE TestQuestion" + " ADD COLUMN " + "Explanation" + " TEXT");
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE TestQuestion" + " ADD COLUMN " + "QuestionIntro" + " TEXT");
        }

        // TestPlanTest may have just been created by onCreate in this same upgrade, already with
        // this column. SQLite rejects adding a column that already exists, so the column is
        // checked first.
        if (oldVersion < 9) {
            //EXISTS IN FRESH INSTALL DB
            if (!DatabaseHelper.existsColumnInTable(db, testPlanTestTable, testPlanTestColQuestionSetName))
                DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testPlanTestTable + " ADD COLUMN " + testPlanTestColQuestionSetName + " TEXT");
        }

        // The same existence check applies here, for the same reason as the QuestionSetName column
        // above.
        if (oldVersion < 10) {
            //EXISTS IN FRESH INSTALL DB
            if (!DatabaseHelper.existsColumnInTable(db, testPlanTestTable, testPlanTestColFlagSkip))
                DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testPlanTestTable + " ADD COLUMN " + testPlanTestColFlagSkip + " INTEGER");
        }

        // Version 11 changes no columns. Its migration is only queued here and is run later by
        // DBUpgradeData.executeDataUpgrade.
        if (oldVersion < 11) {
            dataUpgradeList.add(11);
        }

        if (oldVersion < 12) {
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColNumLocalizationEnabled + " INTEGER");
        }

        // Preferences are written only when something was queued. An upgrade from version 11 or
        // later leaves any stored list unchanged.
        if (dataUpgradeList.size() > 0)
            DBUpgradeData.setDataUpgrade(dataUpgradeList);
    }

}
