/*
 * Robolectric tests for signing in: by email and password, by a Facebook token, through the
 * forgot-password screen, and with a server that does not answer. Each test fills in or clicks a
 * screen and idles the main looper. It then checks the next started screen, the stored login or
 * the text of the latest dialog.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.facebook.AccessToken;
import com.renririx.biathlonmania.activities.ForgotPassActivity;
import com.renririx.biathlonmania.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

public class LoginTest extends AppTestCase {

    /**
     * Builds a fresh login screen, fills both fields and clicks login. It then idles so the answer
     * to the login has been handled before the checks.
     */
    private LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_text)).setText(email);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return login;
    }

    @Test
    public void loginWithEmailAndPasswordOpensTheGame() {
        // A campaign set on the app is sent with the login, and the server keeps it as the
        // player's last campaign.
        BiathlonApplication.campaign = "spring_cup";
        LoginActivity login = loginWith("anna@example.com", "snow123");
        assertEquals("GameActivity", nextScreen(login));
        assertTrue(login.isFinishing());
        // With an empty store, the first login takes slot 1 and becomes active.
        assertEquals(1, Settings.getActiveLoginId(context()));
        assertEquals(1001, Settings.getActiveLogin(context()).userId);
        assertEquals(1001, BiathlonApplication.currentLogin.userId);
        assertEquals("spring_cup", GameServer.player("anna@example.com").lastCampaign);

        // A wrong password shows the bad-login dialog instead of opening the game.
        loginWith("anna@example.com", "wrong");
        assertEquals(text(R.string.bad_login), dialogText());

        // a device that gives no id of its own gets one made up
        android.provider.Settings.Secure.putString(context().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, null);
        // The stored deviceId preference is removed as well, so no id is reused from earlier
        // logins. commit writes the change at once.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context()).edit().remove("deviceId").commit();
        assertEquals("GameActivity", nextScreen(loginWith("dana@example.com", "luge321")));
    }

    @Test
    public void loginWithFacebookSendsTheDevicesToken() {
        // The current access token is what the app sends. A known token opens the game and stores
        // the name linked to it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-carla"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fb_login_button).performClick();
        idle();
        assertEquals("GameActivity", nextScreen(login));
        assertEquals("Carla Ski", Settings.getActiveLogin(context()).fbName);

        // A token the server does not know gives the not-connected dialog.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-unknown"));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fb_login_button).performClick();
        idle();
        assertEquals(text(R.string.fb_no_connected), dialogText());
    }

    @Test
    public void forgotPasswordGivesTheServersThreeAnswers() {
        // Sending twice for the same address gives two different answers. The second one is
        // lost_pw_text4, formatted with "30", and an address the server does not know gets
        // lost_pw_text3.
        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.email_text);
        email.setText("boris@example.com");
        forgot.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals(text(R.string.lost_pw_text2), dialogText());

        forgot.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals(text(R.string.lost_pw_text4, "30"), dialogText());

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals(text(R.string.lost_pw_text3), dialogText());
    }

    @Test
    public void noServerAnswerGivesTheNoInternetDialog() {
        // The server is started again in finally, so a failing check does not leave it stopped for
        // the tests that follow in this class.
        GameServer.stop();
        try {
            loginWith("anna@example.com", "snow123");
            assertEquals(text(R.string.no_internet), dialogText());
        } finally {
            GameServer.start();
        }
    }
}
