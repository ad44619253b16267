/*
 * Asks the user to turn on notifications. The Yes button hands off to the permission manager's
 * system dialog, and Skip closes the screen with the base activity's exit animation.
 */
package com.zalladex.grammarlib.activity.notifications;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.NotificationPermissionManager;

public class NotificationsRequestPermissionActivity extends BaseActivity implements View.OnClickListener {
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_notifications_request_permission);

        buildView();
    }

    private void buildView() {
        Button bYes = findViewById(R.id.ButtonYes);
        bYes.setOnClickListener(this);

        TextView tSkip = findViewById(R.id.TextViewSkip);
        tSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap within 500 ms of the last accepted one is dropped. With the last tap at 10000 ms,
        // a tap at 10300 is ignored and one at 10600 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Below Android 6.0 a Yes tap matches neither branch and does nothing.
        if (v.getId() == R.id.ButtonYes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationPermissionManager.enableNotificationSystemDialog(this);
        } else if (v.getId() == R.id.TextViewSkip) {
            finishWithAnim();
        }
    }
}
