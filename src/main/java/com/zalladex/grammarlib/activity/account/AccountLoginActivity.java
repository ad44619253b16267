/*
 * Login screen with an email field, a Continue button and the Facebook login fragment, which is
 * placed in a container of the layout. The Facebook SDK is initialized before the layout is set.
 * The views get the app's shared bold and lite typefaces. Continue either shows a toast for a
 * malformed email or opens AccountNewActivity with a plain intent.
 */
package com.zalladex.grammarlib.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.lib.Helper;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tLogin, tOR;
    private EditText email;
    private Button bContinue;

    // info about double clicks
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        // This runs before setContentView, so the SDK is set up before the layout and the Facebook
        // fragment are created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);

        buildView();

        // On recreation the fragment manager restores the fragment it already had; adding another
        // here would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.FragmentFacebookLogin, new AccountFacebookFragment())
                    .commit();
        }
    }

    private void buildView() {
        tLogin = findViewById(R.id.TextLoginInfo);
        tLogin.setTypeface(AppLib.typefaceBold);

        tOR = findViewById(R.id.TextViewLoginSeparatorOr);
        tOR.setTypeface(AppLib.typefaceLite);

        email = findViewById(R.id.EditTextEmail);
        email.setTypeface(AppLib.typefaceLite);

        bContinue = findViewById(R.id.ButtonContinue);
        bContinue.setTypeface(AppLib.typefaceBold);
        bContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // prevent double clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.ButtonContinue) {

            boolean isValid = false;
            // Only the format of the address is checked; the address itself is not put on the
            // intent to AccountNewActivity.
            isValid = Helper.isValidEmail(email.getText().toString());

            if (!isValid) {
                ToastHandler.showToast(this, getString(R.string.msg_invalid_email_format), Toast.LENGTH_LONG);
            } else {
                // startActivityWithAnim comes from BaseActivity; this screen stays on the back
                // stack beneath the new one.
                startActivityWithAnim(new Intent(this, AccountNewActivity.class));
            }
        }
    }

}
