package com.zalladex.grammarlib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.enums.EnumScreenSize;
import com.zalladex.grammarlib.db.DBHelper;
import com.zalladex.grammarlib.model.User;

import java.util.Locale;

/**
 * The application: app-wide configuration of this build (English grammar, Google Play) and the
 * shared context, typefaces, database, licence provider and user.
 */
public class AppLib extends Application {

    /** English grammar in full: content and screens in English, Spanish and Czech. */
    public static final EnumApps APP_ID = EnumApps.GRAMMAR_ENF;
    /**
     * The store this build is published in.
     */
    public static final EnumAppStores APP_STORE = EnumAppStores.GOOGLE_PLAY;

    /** Used when the device language is not one the app supports. */
    public static final String APP_PREDEFINED_LNG = "en";
    /** Number format the content is written in (LangManager.textFormat). */
    public static final Locale CONTENT_NUMBER_FORMAT_LOCALE = Locale.US;
    /** Used while the user has chosen no grading system; 0 would pick one by language. */
    public static final int DEFAULT_GRADING_SYSTEM = APP_ID.getDefaultGradingSystem();
    /** No activation key ships with this build. */
    public static final String EMBEDED_KEY = null;

    /**
     * The HIDE_ flags are false, so those features are shown in this build.
     */
    public static final boolean HIDE_APPSXSELL = false;
    public static final boolean HIDE_CALCULATOR = false;
    public static final boolean HIDE_CHAMPIONSHIP = false;
    public static final boolean HIDE_PRACTICING = false;
    public static final boolean HIDE_TESTCLASSES = false;
    public static final boolean HIDE_TEST_PEN = false;
    public static final boolean LOCALIZE_NUMBERS = false;
    /** Marks the gap in a question that the chosen option fills. */
    public static final char QUESTION_CHAR_REPLACE = '?';
    public static final boolean SHOW_QUESTIONSET_LEARN_TEXT = true;
    public static final boolean SHOW_SIMPLE_ANSWER = false;
    /** Empty: theory is not limited to some languages. */
    public static final String[] SHOW_THEORY_FOR_LANGUAGES = new String[]{};
    public static final boolean SHOW_SUPPORT_US = true;
    public static final boolean SURPRESS_ATTACHMENT_DARKENIZATION = false;

    // Placeholder addresses (reserved example domain); this build has no published site.
    public static final String COMPANY_EMAIL_ADDRESS = "support@example.com";
    public static final String WWW_EDUCTIFY = "https://www.example.com/";
    public static final String URL_PRIVACY_POLICY = "https://www.example.com/privacy";
    public static final String URL_POST_FACEBOOK_WALL = "https://www.example.com/grammar";
    public static final String URL_POST_FACEBOOK_IMAGE = "https://www.example.com/grammar.png";

    /** Set only for the duration of one test (reset when it ends); never set at start. */
    public static boolean isTemporarilyUnlocked = false;

    public static Typeface typefaceNormal;
    public static Typeface typefaceBold;
    public static Typeface typefaceLite;
    public static Typeface typefaceLiteItalic;

    /**
     * This is null until onCreate runs. getContext, getResource, isDarkMode and getEnumScreenSize
     * need it set, and content providers are created before Application.onCreate.
     */
    private static Context context;
    private static MyContentProvider contentProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process and holds no activity.
        context = getApplicationContext();
        // Normally FirebaseInitProvider has done this already; returns the existing app then.
        FirebaseApp.initializeApp(this);

        // These are system font families. The fields stay null until onCreate.
        typefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL);
        typefaceBold = Typeface.create("sans-serif", Typeface.BOLD);
        typefaceLite = Typeface.create("sans-serif-light", Typeface.NORMAL);
        typefaceLiteItalic = Typeface.create("sans-serif-light", Typeface.ITALIC);
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResource() {
        return context.getResources();
    }

    public static SQLiteOpenHelper getDBInstance() {
        return DBHelper.getInstance();
    }

    /**
     * Synchronized so concurrent first callers share one provider instance.
     */
    public static synchronized MyContentProvider getContentProvider() {
        if (contentProvider == null)
            contentProvider = new GrammarENFContentProvider();
        return contentProvider;
    }

    /**
     * The user stored in preferences; on first use a local user is created and stored.
     */
    public static User getUser_2() {
        // Only the first call without a stored user creates one. Later calls read the persisted
        // user.
        User user = PrefManager.getInstance().getUser();
        if (user == null) {
            user = new User();
            user.persist();
        }
        return user;
    }

    public static void writeLog(String tag, String message) {
        Log.d(tag, message);
    }

    /** Content with jqMath formulas (math and science apps) is shown in the math web view. */
    public static boolean isMathView() {
        // With APP_ID GRAMMAR_ENF this is always false in this build.
        return APP_ID == EnumApps.MATH || APP_ID == EnumApps.PHYSICS || APP_ID == EnumApps.CHEMISTRY;
    }

    public static boolean isDarkMode() {
        // The night bits are masked out of uiMode, so other mode flags don't affect the
        // comparison.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static EnumScreenSize getEnumScreenSize() {
        // Example: smallest width 600dp gives PHONE and 800dp gives TABLET_SW720. Only 720 and
        // above counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720
                ? EnumScreenSize.TABLET_SW720 : EnumScreenSize.PHONE;
    }
}
