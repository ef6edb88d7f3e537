/*
 * Robolectric tests of the settings screen. The sound, music and notification toggles and the
 * language spinner change the server's player, the app's current login and the stored login. The
 * buttons open pages or finish the screen with result codes, and the game screen reacts to those
 * codes. Clicks go through click, which idles the main looper so the server calls have finished
 * before the checks.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.activities.SettingsActivity;
import com.renririx.biathlonmania.notifications.MyFirebaseMessagingService;
import com.renririx.biathlonmania.server.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

public class SettingsTest extends AppTestCase {

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicks a view on the settings screen and then runs the work that the click queued.
     */
    private void click(SettingsActivity s, int id) {
        s.findViewById(id).performClick();
        idle();
    }

    @Test
    public void togglesAndLanguageChangeTheStoredSettings() {
        GameServer.Player anna = GameServer.player("anna@example.com");
        LoginResponse login = logIn("anna@example.com", "snow123");
        String token = FirebaseInstanceId.getInstance().getToken();
        // The device is registered first, so the notifications toggle has a token to take away.
        MyFirebaseMessagingService.register(context());
        idle();
        assertTrue(anna.pushTokens.contains(token));
        SettingsActivity s = settings();
        assertEquals(text(R.string.settings_playerid) + " " + login.userId,
                ((TextView) s.findViewById(R.id.playerIdTextView)).getText().toString());

        // The expected values assume audio is 0 or 1, where 1 minus the old value flips it. The
        // flip must show on the server, in memory and in storage.
        int audio = anna.audio, appAudio = login.audio;
        click(s, R.id.sound_toggle);
        assertEquals(1 - audio, anna.audio);
        assertEquals(1 - appAudio, BiathlonApplication.currentLogin.audio);
        assertEquals(1 - appAudio, Settings.getActiveLogin(context()).audio);

        click(s, R.id.music_toggle);
        assertFalse(Settings.isMusicEnabled(context()));

        // Turning notifications off removes the token from the server and clears the registered
        // flag.
        click(s, R.id.notification_toggle);
        assertFalse(Settings.hasUserEnabledNotifications(context()));
        assertFalse(anna.pushTokens.contains(token));
        assertFalse(Settings.isNotificationsRegistered(context()));

        String lang = anna.lang;
        // A user interaction is reported before the selection, as a real tap would report one.
        s.onUserInteraction();
        ((Spinner) s.findViewById(R.id.language_spinner)).setSelection(Languages.LANGUAGES.indexOf("de"));
        idle();
        assertEquals("de", anna.lang);
        assertEquals("de", BiathlonApplication.currentLogin.lang);
        assertEquals("de", Settings.getActiveLogin(context()).lang);
        // A language change starts the settings screen again and finishes this one.
        Intent restarted = nextStarted(s);
        assertEquals(SettingsActivity.class.getName(), restarted.getComponent().getClassName());
        // the restarted screen answers the game in its place
        assertTrue((restarted.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(s.isFinishing());
        // The player's language on the server is put back, because that player outlives this test
        // and is used by later ones.
        anna.lang = lang;
    }

    @Test
    public void buttonsOpenPagesAndReturnResults() {
        long id = logIn("dana@example.com", "luge321").userId;
        SettingsActivity s = settings();
        // Conditions and privacy open the browser. The other buttons set result codes: 1003 for
        // additional settings, 1004 for close, and 1001 for accounts, which also ends one server
        // session and finishes the screen.
        click(s, R.id.conditions_button);
        Intent view = nextStarted(s);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BL.LICENSE_URL, view.getDataString());
        click(s, R.id.privacy_button);
        assertEquals(BL.PRIVACY_URL, nextStarted(s).getDataString());
        click(s, R.id.additional_settings_button);
        assertEquals(1003, shadowOf(s).getResultCode());
        click(s, R.id.close_button);
        assertEquals(1004, shadowOf(s).getResultCode());

        int sessions = GameServer.sessionCount(id);
        click(s, R.id.accounts_button);
        assertEquals(sessions - 1, GameServer.sessionCount(id));
        assertEquals(1001, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
    }

    @Test
    public void gameHandlesSettingsResults() {
        logIn("dana@example.com", "luge321");
        GameActivity game = startGame();
        pageFinished(game, "https://www.biathlonmania.com/#/settings/settings/");
        Intent opened = nextStarted(game);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // Result 1003 makes the game load the mobile settings page. Result 1001 opens the accounts
        // screen and finishes the game.
        shadowOf(game).receiveResult(opened, 1003, null);
        assertEquals(BL.PROTOCOL + BL.SERVER + ".biathlonmania.com/#/settings/mobileSettings/", loadedUrl(game));
        shadowOf(game).receiveResult(opened, 1001, null);
        assertEquals("AccountsActivity", nextScreen(game));
        assertTrue(game.isFinishing());
    }
}
