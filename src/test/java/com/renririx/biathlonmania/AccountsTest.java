/*
 * Robolectric tests for the accounts screen. Stored logins are listed with their level and
 * connection, and tapping one opens the game and makes it the active login. Leaving the last
 * account returns to the welcome screen, and the dialog the screen opens with is chosen by an
 * intent extra. Screens are built through accounts, which records each controller so closeScreens
 * can destroy them all after every test.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renririx.biathlonmania.activities.AccountsActivity;
import com.renririx.biathlonmania.server.Server;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountsTest extends AppTestCase {

    /**
     * Holds every screen that accounts builds, so that closeScreens can destroy each of them after
     * the test.
     */
    private final List<ActivityController<AccountsActivity>> screens = new ArrayList<>();

    /** Glide answers the avatars late, from its own thread: a destroyed screen drops those answers. */
    @After
    public void closeScreens() {
        for (ActivityController<AccountsActivity> screen : screens) {
            screen.destroy();
        }
    }

    /**
     * Builds and fully sets up an accounts screen. A null dialog leaves the "dialog" extra out
     * entirely; the last test shows that such a screen opens the sign-out dialog.
     */
    private AccountsActivity accounts(String dialog) {
        Intent intent = new Intent(context(), AccountsActivity.class);
        if (dialog != null) {
            intent.putExtra("dialog", dialog);
        }
        ActivityController<AccountsActivity> screen = Robolectric.buildActivity(AccountsActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Reads the text of a TextView on the screen. It throws if the id is missing or names another
     * kind of view.
     */
    private static String textOf(AccountsActivity accounts, int id) {
        return ((TextView) accounts.findViewById(id)).getText().toString();
    }

    @Test
    public void storedAccountsAreShownAndOpenTheGame() {
        logIn("anna@example.com", "snow123");
        logIn("carla@example.com", "ski789");
        // Both logins stay stored but none is active, so the click below is what picks the active
        // login.
        Settings.logout(context());
        BiathlonApplication.currentLogin = null;

        AccountsActivity accounts = accounts(AccountsActivity.DIALOG_NONE);
        assertEquals("Anna", textOf(accounts, R.id.account1_title));
        assertEquals("12", textOf(accounts, R.id.account1_level));
        assertEquals(text(R.string.accnt_connect) + " Web – anna@example.com", textOf(accounts, R.id.account1_connection));
        assertEquals(text(R.string.accnt_connect) + " FB – Carla Ski", textOf(accounts, R.id.account2_connection));

        // Slot 2 holds the second stored login. Idling runs whatever the click posted to the main
        // looper. After that, the chosen slot is active and the stored session token equals the
        // one the app holds in memory.
        accounts.findViewById(R.id.account2_layout).performClick();
        idle();
        assertEquals("GameActivity", nextScreen(accounts));
        assertEquals(1003, BiathlonApplication.currentLogin.userId);
        assertEquals(2, Settings.getActiveLoginId(context()));
        assertEquals(BiathlonApplication.currentLogin.sessionToken, Settings.getActiveLogin(context()).sessionToken);
    }

    @Test
    public void leavingTheLastAccountReturnsToWelcome() {
        logIn("dana@example.com", "luge321");
        AccountsActivity accounts = accounts(AccountsActivity.DIALOG_NONE);

        // The add button starts the login screen; this only checks which screen was started next.
        accounts.findViewById(R.id.add_button).performClick();
        assertEquals("LoginActivity", nextScreen(accounts));

        // Leaving asks for confirmation first, and slot 1 is cleared only by the OK tap. With no
        // login left, the screen starts the welcome screen and finishes.
        accounts.findViewById(R.id.account1_leave).performClick();
        assertEquals(text(R.string.disconnect_conf), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertNull(Settings.getLogin(context(), 1));
        assertEquals("WelcomeActivity", nextScreen(accounts));
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void accountsShowTheirDialogAndRefuseAnUnknownDevice() {
        // a login stored on this device, which has never logged in as that player with its own id
        android.provider.Settings.Secure.putString(context().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        // The login is made under a device id that differs from the ANDROID_ID set just above. The
        // stored account therefore gets the sign-out dialog on start, and tapping it ends in the
        // enter_fail dialog.
        Settings.storeLogin(context(), Server.login("another-device", "boris@example.com", "rifle456"), 1);
        AccountsActivity accounts = accounts(null);
        assertEquals(text(R.string.sign_out), dialogText());

        accounts.findViewById(R.id.account1_layout).performClick();
        idle();
        assertEquals(text(R.string.enter_fail), dialogText());

        // A timeout extra gives the no-internet dialog on a freshly built screen.
        accounts(AccountsActivity.DIALOG_TIMEOUT);
        assertEquals(text(R.string.no_internet), dialogText());
    }
}
