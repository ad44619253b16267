/*
 * Registration form with username, password and email fields. A tap on Register checks the fields
 * in a fixed order: email format, then a username of at least 5 characters, then a password of at
 * least 6. It shows the message for the first check that fails and stops there. Only when all
 * three pass does createUser show the progress bar and send a UserAccountRequest through a new
 * AccountManager. The response callback hides the bar, then either closes the screen or shows a
 * general error toast.
 */
package com.zalladex.grammarlib.activity.account;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class AccountNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText username,password,email;
    private Button bRegister;
    // progress bar
    private ProgressBar pbPost;

    // info about double clicks
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        setContentView(R.layout.activity_register_user);

        buildView();
    }

    private void buildView(){
        username = findViewById(R.id.EditTextUsername);
        username.setTypeface(AppLib.typefaceLite);

        password = findViewById(R.id.EditTextPassword);
        password.setTypeface(AppLib.typefaceLite);

        email = findViewById(R.id.EditTextEmail);
        email.setTypeface(AppLib.typefaceLite);

        bRegister = findViewById(R.id.ButtonRegister);
        bRegister.setTypeface(AppLib.typefaceBold);
        bRegister.setOnClickListener(this);

        // progress bar post data
        pbPost = findViewById(R.id.ProgressBarPost);
    }

    private void createUser(){
        // The bar is hidden again only inside the response callback below.
        pbPost.setVisibility(View.VISIBLE);
        AccountManager am = new AccountManager(this);
        // The listener is registered before createAccount is called, so it is in place when the
        // request is started.
        am.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String jsonResponse) {
                pbPost.setVisibility(View.GONE);
                if (success) {
                    // On success the activity just finishes and returns to the screen that started
                    // it.
                    finish();
                } else {
                    ToastHandler.showToast(AccountNewActivity.this, getString(R.string.msg_general_error), Toast.LENGTH_LONG);
                }
            }
        });
        String nick = username.getText().toString();
        // The last two request arguments are left null, and the nick is passed a second time as
        // its own argument.
        am.createAccount(new UserAccountRequest(nick, email.getText().toString(), password.getText().toString(), null, null), nick);
    }

    @Override
    public void onClick(View view) {
        // prevent double clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.ButtonRegister) {

            boolean isValid = false;
            isValid = Helper.isValidEmail(email.getText().toString());

            if(!isValid){
                ToastHandler.showToast(this,getString(R.string.msg_invalid_email_format), Toast.LENGTH_LONG);
                return;
            }

            // Length counts every typed character, spaces included: "ab cd" has length 5 and
            // passes.
            if(username.getText().length()<5){
                ToastHandler.showToast(this,getString(R.string.msg_username_too_short), Toast.LENGTH_LONG);
                return;
            }

            // A 5-character password is rejected and a 6-character one accepted; no other content
            // rule is checked.
            if(password.getText().length()<6){
                ToastHandler.showToast(this,getString(R.string.msg_passsword_too_short), Toast.LENGTH_LONG);
                return;
            }

            createUser();
        }
    }
}
