/*
 * Posts a study-plan notification (id 1) when the test plan has tests due today. create() asks
 * TestPlanTestDAO for today's count and returns false at zero or below. Otherwise it builds a
 * bold, counted description and a task stack that opens TestPlanActivity over MainActivity.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.db.TestPlanTestDAO;

public class NotificationTestPlanTodayTest extends AppNotificationBuilder {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "EDUCTIFY_STUDY_PLAN";
    private static final String CHANNEL_NAME = "EDUCTIFY_STUDY_PLAN";

    public NotificationTestPlanTodayTest(Context context){
        super(context, NOTIFICATION_ID, CHANNEL_ID, CHANNEL_NAME);
    }

    @Override
    public boolean create() {
        TestPlanTestDAO testPlanTestDAO = new TestPlanTestDAO();
        int todayCount = testPlanTestDAO.getTests4TodayCount();

        if(todayCount <= 0)
            return false;

        String countStr = String.valueOf(todayCount);
        // The noun form depends on the count: 1 takes t_test_1, 2 to 4 take t_test_2, and 5 or
        // more take t_test_5; for example, 3 becomes "3 " followed by t_test_2.
        if(todayCount == 1)
            countStr += " " + context.getString(R.string.t_test_1);
        else if(todayCount < 5)
            countStr += " " + context.getString(R.string.t_test_2);
        else
            countStr += " " + context.getString(R.string.t_test_5);

        // The bold tags take effect because buildNotification parses the description as HTML.
        countStr = "<b>" + countStr + "</b>";

        String desc = String.format(context.getString(R.string.notif_testplan_today_tests_desc), countStr);
        String title = context.getString(R.string.notif_testplan_today_tests_title);

        Intent intent = new Intent(context, MainActivity.class);

        Intent testPlanIntent = new Intent(context, TestPlanActivity.class);
        testPlanIntent.putExtra(Constants.BUNDLE_POSITION_ID, 1);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        stackBuilder.addNextIntent(testPlanIntent);

        buildNotification(title, desc, stackBuilder);
        return true;
    }
}
