/*
 * Drives the account screens in Robolectric, with each test getting a fresh Screens fixture whose
 * StubServer answers the app's network calls, closed again afterwards. The registration test
 * submits three invalid field sets, each expected to be refused with its toast and no user GUID.
 * It then submits a valid set and polls until the activity finishes before checking the stored
 * user. The login test checks the Facebook button's label and that a click launches
 * FacebookActivity for a result.
 */
package com.zalladex.grammarlib.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalladex.grammarlib.Screens.idle;

import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Registration and the Facebook sign-in screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StubServer server;
    private Screens s;

    @Before
    public void setUp() throws Exception {
        // A new Screens is built for every test; its server is kept in a field so tests can reach
        // the StubServer directly.
        s = new Screens();
        server = s.server;
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no fixture outlives its test.
        s.close();
    }

    @Test
    public void registerChecksItsFieldsAndCreatesTheAccount() throws Exception {
        AccountNewActivity a = Robolectric.buildActivity(AccountNewActivity.class).setup().get();
        String[][] inputs = {{"kid@", "Kiddo", "secret1"}, {"kid@example.com", "Kid", "secret1"}, {"kid@example.com", "Kiddo", "12345"}};
        int[] messages = {R.string.msg_invalid_email_format, R.string.msg_username_too_short, R.string.msg_passsword_too_short};
        // The loop runs one extra pass, i == inputs.length, with a valid triple; for i = 0..2,
        // inputs and messages pair by index, so both arrays must keep the same length and order.
        for (int i = 0; i <= inputs.length; i++) {
            String[] in = i < inputs.length ? inputs[i] : new String[]{"kid@example.com", "Kiddo", "secret1"};
            ((EditText) a.findViewById(R.id.EditTextEmail)).setText(in[0]);
            ((EditText) a.findViewById(R.id.EditTextUsername)).setText(in[1]);
            ((EditText) a.findViewById(R.id.EditTextPassword)).setText(in[2]);
            idle(600); // past the double-tap guard
            a.findViewById(R.id.ButtonRegister).performClick();
            if (i < inputs.length) {
                assertEquals(a.getString(messages[i]), ShadowToast.getTextOfLatestToast());
                // A refused registration must not have produced a user GUID.
                assertNull(AppLib.getUser_2().getUserGuid());
            }
        }
        // Registration completes asynchronously; up to 1000 passes of 10 ms sleep plus 10 ms of
        // looper time give about 10 s of wall time before the assertion below fails.
        for (int i = 0; i < 1000 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(a.isFinishing());
        // Only the valid last pass reached the server, so the stored nick is the one from that
        // pass.
        assertEquals("Kiddo", PrefManager.getInstance().getUser().getNick());
        assertEquals(16, PrefManager.getInstance().getUser().getSecretKey().length()); // as the server issued it
    }

    @Test
    public void facebookLoginButtonStartsTheSdkLogin() {
        AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        Button login = a.findViewById(R.id.ButtonFacebookLogin);
        assertEquals(a.getString(R.string.b_social_login, a.getString(R.string.t_facebook)), login.getText().toString());
        idle(600);
        login.performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
