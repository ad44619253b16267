/*
 * Posts a recommended-test notification (id 2) that opens a ready-built exam test. create() first
 * requires that more time has passed since the last app launch than
 * RECOMMENDATION_TEST_NOTIFICATION_AFTER, then asks TestRecommendationBuilder to prepare
 * recommendations asynchronously. When they are ready, the first recommendation that fits the
 * user's product level and whose test can be built becomes the notification. Tapping it opens
 * MainActivity with TestActivity on top, the test passed as an extra.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotificationRecommendation extends AppNotificationBuilder {

    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "EDUCTIFY_RECOMMENDATIONS";
    private static final String CHANNEL_NAME = "EDUCTIFY_RECOMMENDATIONS";

    /**
     * konkretne nastavenia:
     * 1000 * 60 * 60 = 1 hodina
     * 1000 * 60 * 60 * 24 = 1 den
     */
    private static final long RECOMMENDATION_TEST_NOTIFICATION_AFTER = 0;

    public NotificationRecommendation(Context context) {
        super(context, NOTIFICATION_ID, CHANNEL_ID, CHANNEL_NAME);
    }

    @Override
    public boolean create() {

        // Read before the asynchronous call, so the listener filters against the product state at
        // the time create() ran.
        boolean hasFullProduct = ProdManager.hasFullProduct();

        Date lastLaunchDate = new Date(PrefManager.getInstance().getAppLastLaunchDateTime());
        long currentTime = new Date().getTime();
        long lastLaunchTime = lastLaunchDate.getTime();
        // For example, a last launch at 1,000 ms and a current time of 5,000 ms give 4,000, which
        // exceeds 0, so recommendations are requested.
        long dif = currentTime - lastLaunchTime;
        if(dif <= RECOMMENDATION_TEST_NOTIFICATION_AFTER)
            return false;

        final TestRecommendationBuilder recommendationBuilder = TestRecommendationBuilder.getInstance();
        recommendationBuilder.initRecomendationsAsync(
                new TestRecommendationBuilder.OnRecommendationInitListener() {
                    @Override
                    public void onInitCompleted() {
                        if(recommendationBuilder.getCount() == 0)
                            return;

                        List<TestRecommendation> recommendations = recommendationBuilder.getRecommendations();
                        for(TestRecommendation testRecommendation : recommendations) {
                            if(testRecommendation == null)
                                continue;

                            // Paid recommendations are skipped for users without the full product.
                            if(!hasFullProduct && testRecommendation.isPaid())
                                continue;

                            // The loop stops at the first recommendation whose test builds, so at
                            // most one notification is posted; a test that fails to build makes
                            // the helper return false and the next recommendation is tried.
                            if(buildRecommendationNotification(testRecommendation))
                                break;
                        }
                    }
                }
        );

        // true only means recommendations were requested; whether a notification appears is
        // decided later in the listener.
        return true;
    }

    private boolean buildRecommendationNotification(TestRecommendation recomendation) {
        Test test;

        try {
            test = new TestFactory(EnumTestType.EXAM).createTest(
                    recomendation.getTestName(),
                    recomendation.getCategoryId(), recomendation.getCategoryIdType(),
                    Arrays.asList(recomendation.getCode()),
                    recomendation.getQuestionCount(),
                    false,
                    false,
                    false
            );
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String title = context.getString(R.string.t_recommended_test);
        String desc = recomendation.getReason();

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constants.BUNDLE_QS_CODE_LAUNCHED, recomendation.getCode());

        Intent testIntent = new Intent(context, TestActivity.class);
        testIntent.putExtra("class", NotificationRecommendation.class.toString());
        testIntent.putExtra(Constants.BUNDLE_OBJ_TEST, test);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        // Two intents form the back stack, so pressing back from the test returns to MainActivity
        // instead of leaving the app.
        stackBuilder.addNextIntent(testIntent);

        buildNotification(title, desc, stackBuilder);
        return true;
    }
}
