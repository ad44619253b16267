/*
 * Hosts one button that starts a login through the FacebookManager created in onCreate. The same
 * manager also receives every activity result that reaches this fragment. The button's text comes
 * from a format string filled with the Facebook label. A tap less than 500 ms after the last
 * accepted tap is ignored.
 */
package com.zalladex.grammarlib.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.FacebookManager;

public class AccountFacebookFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Button bLogin;
    private FacebookManager facebookManager;
    // info about double clicks
    private long mLastClickTime = 0;

    public AccountFacebookFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is built in onCreate, which runs before onCreateView wires the button, so
        // onClick always finds it set; it is bound to the host activity as it is at this point.
        facebookManager = new FacebookManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_facebook, container, false);

        bLogin = view.findViewById(R.id.ButtonFacebookLogin);
        bLogin.setOnClickListener(this);

        bLogin.setText(String.format(getString(R.string.b_social_login), getString(R.string.t_facebook)));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, whatever its request code or result code.
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // prevent double clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        // The time is stored only for accepted taps, so a tap dropped at 300 ms does not move the
        // window; the next tap at 550 ms still goes through.
        mLastClickTime = SystemClock.elapsedRealtime();

        // do proper action
        if (view.getId() == R.id.ButtonFacebookLogin) {
            facebookManager.login();
        }

    }
}
