/*
 * Runs a test received in the launching intent. The stored delay decides, before the base activity
 * is created, between timed advance and a next button; the test is then started and its first
 * question loaded once views and test are both ready. A missing test is reported to Crashlytics
 * and the screen closes.
 */
package com.zalladex.grammarlib.activity.test;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.Test;

public class TestActivity extends TestBaseActivity implements View.OnClickListener {

    private final static int DEFAULT_ANIM_DELAY = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A stored delay above 10000 ms turns on the next button and replaces the delay with the 500
        // ms default, so next-button mode never runs with that long delay.
        int quDelay = PrefManager.getInstance().getQuestionDelay();
        boolean isNextButton = false;
        if (quDelay > 10000) {
            isNextButton = true;
            quDelay = DEFAULT_ANIM_DELAY;
        }
        super.onCreate(savedInstanceState, quDelay, isNextButton);
        Bundle extras = getIntent().getExtras();
        Test t = (Test) extras.getSerializable(Constants.BUNDLE_OBJ_TEST);
        String cls = extras.getString("class");
        if (t == null) {
            // The optional "class" extra names the caller in the report, and an empty string is
            // used when it is absent.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Test is NULL! Calling activity: " + ((cls != null) ? cls : "")));
            finishWithAnim();
            return;
        }
        setTest(t);
        getTest().start();
        testPrepared = true;
        startWhenReady();
    }

    @Override
    protected void startWhenReady() {
        // Both flags must be true, so a call made before the other one is set loads nothing.
        if (viewsLoaded && testPrepared) {
            loadQuestion(false);
        }
    }

    @Override
    protected boolean answerHandler(boolean isCorrect) {
        return true;
    }

}
