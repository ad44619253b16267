/*
 * Holds shared names and values used across the app: asset directory and file names, a request
 * code, data separators and charset, intent bundle keys, fragment tags, rate-us states and a
 * default user id. Only the final fields are compile-time constants; the non-final static fields
 * can be reassigned at run time.
 */
package com.zalladex.grammarlib.config;

public final class Constants {

    /**
     * Directory and file names; any change must match the names of the stored files they refer to.
     */
    public static final String TESTS_DIR = "tests";
    public static final String CONF_DIR = "conf";
    public static final String CONF_FILENAME_PRICE = "price";
    public static final String BUNDLE_DIR = "bundle";
    public static final String CLASS_FILENAME = "class";
    public static final String DESCRIPTOR_FILENAME = "descriptor";
    public static final String ATTACHMENTS_FILENAME = "attachments";
    public static final String GAME_FILENAME = "game";
    public static final String LEARN_FILENAME = "learn";
    public static final String MYAPPS_FILENAME = "apps";

    public static final String BUNDLE_CONFIG_FILENAME = "config.json";

    /**
     * Request code for starting a test; a result handler must compare against this same value to
     * recognise the reply.
     */
    public static final int REQUEST_CODE_START_TEST = 100;
    /**
     * Two-character separator for joining string values; split on the same text to read them back.
     */
    public static final String STRING_DATA_SEPARATOR = "::";
    public static final String SERVER_IV = "1963254892172453";
    public static final String DEFAULT_STRING_CHARSET = "UTF-8";
    /**
     * Includes the trailing space, so only text starting with "<svg " followed by a space matches.
     */
    public static final String SVG_PREFIX = "<svg ";
    /**
     * Fixed category id kept apart from the ids of other question-set categories by name.
     */
    public static final int QUESTION_SET_CATEGORY_INCORRECT_ANSWERS_ID = 9999999;

    /**
     * Bundle keys: the code that puts a value and the code that reads it must use the same
     * constant, since a changed string silently yields missing extras. These are not final, so a
     * reassignment anywhere changes the key for both sides.
     */
    public static String BUNDLE_LEADERBOARD_HIDE_HEADER = "hideLeaderbordHeder";
    public static String BUNDLE_QS_CODE_LAUNCHED = "recom_code_launched";
    public static String BUNDLE_DIALOG_MESSAGE = "message";
    public static String BUNDLE_QUESTION_SET_CODE = "questionSetCode";
    public static String BUNDLE_PLACEMENT_TEST = "isPlacementTest";
    public static String BUNDLE_TEST_OBJ_TYPE = "testObjType";
    public static String BUNDLE_OBJ_TEST = "test";
    public static String BUNDLE_OBJ_GAME = "game";
    public static String BUNDLE_OBJ_QUESTION_SET = "questionSet";
    public static String BUNDLE_OBJ_QUESTION_SET_LEARN = "questionSetLearn";
    public static String BUNDLE_OBJ_QUESTION_SET_COMPLETION = "questionSetCompletion";
    public static String BUNDLE_POSITION_ID = "positionID";
    public static String BUNDLE_APP_ID = "app_id";
    public static String BUNDLE_GRADE = "grade";
    public static String BUNDLE_TEST_NAME = "test_name";
    public static String BUNDLE_TEST_ID = "testID";
    public static String BUNDLE_GAME_ID = "gameID";
    public static String BUNDLE_GAME_LEVEL_ID = "levelID";
    public static String BUNDLE_LETTERS = "letters";
    public static String BUNDLE_PLAN_ID = "planID";
    /**
     * Values stored under BUNDLE_TEST_OBJ_TYPE to tell whether the bundled object is a game or a
     * test.
     */
    public static String BUNDLE_TEST_OBJ_TYPE_GAME = "GAME";
    public static String BUNDLE_TEST_OBJ_TYPE_TEST = "TEST";
    public static String BUNDLE_CATEGORY_ID = "categoryID";
    public static String BUNDLE_PICKED_OPTION = "pickedID";
    public static String BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED = "test_list_embeded";
    public static String BUNDLE_WITH_PROMO = "with_promo";
    public static String BUNDLE_OBJ_QUESTIONSETGROUP = "questionSetGroup";
    public static String BUNDLE_TEST_WITH_ERRORS_FROM_LAST = "testWithErrorsFromLast";
    public static String BUNDLE_HIDE_BUTTONS = "hide_buttons";

    /**
     * Fragment tags used to find an already shown dialog or fragment; each tag must stay unique
     * among the shown fragments.
     */
    public static final String TAG_FRAGMENT_DIALOG_EXIT = "tag_dialog_exit";
    public static final String TAG_FRAGMENT_DIALOG_LEARN = "tag_dialog_learn";
    public static final String TAG_FRAGMENT_DIALOG_CREATE_STUDY_PLAN = "tag_dialog_create_study_plan";
    public static final String TAG_FRAGMENT_MSG_PLAN_CREATED = "tag_fragment_message_plan_created";
    public static final String TAG_FRAGMENT_DIALOG_CALC = "tag_dialog_calc";
    public static final String TAG_FRAGMENT_DIALOG_PARENT_CONNECT = "tag_dialog_parent_connect";

    /**
     * Rate-us states; the four values are distinct, so one int can hold any one of them.
     */
    public static int RATE_US_UNRATED = 0;
    public static int RATE_US_YES = 1;
    public static int RATE_US_NO = 2;
    public static int RATE_US_LATER = 3;

    /**
     * Default user id, set to 1.
     */
    public static int DEF_USER_ID = 1;

}
