/*
 * Checks where WelcomeActivity routes on startup, depending on stored consent and logins, using
 * AppTestCase helpers such as logIn, nextScreen and text. The first test clears consent, so the
 * welcome screen goes to ConsentActivity and Services stays uninitialized. Accepting there records
 * consent and returns to the welcome screen, which then routes to login and initializes Services.
 * The second test goes from no login, to a stored login restored into
 * BiathlonApplication.currentLogin, to a logged-out state with the splash skipped.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.renririx.biathlonmania.activities.ConsentActivity;
import com.renririx.biathlonmania.activities.WelcomeActivity;
import com.renririx.biathlonmania.server.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import studio.alsara.wintersportsmania.MainActivity;

public class StartupTest extends AppTestCase {

    /**
     * Builds the welcome screen with the given intent (null is allowed) and runs three seconds of
     * main-looper time. It then requires the screen to have finished itself and returns the name
     * nextScreen gives for the screen it started.
     */
    private String routeFromWelcome(Intent intent) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        return nextScreen(welcome);
    }

    @Test
    public void firstStartAsksForConsentThenInitializesServices() {
        // A consent time of zero must count as no consent, since the route expected right after is
        // ConsentActivity.
        UserConsent.setConsentTime(0);
        assertEquals("ConsentActivity", routeFromWelcome(null));
        assertFalse(Services.getInstance().isInitialized());

        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        TextView terms = consent.findViewById(R.id.textView);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(3, links.length);
        assertEquals(text(R.string.privacy_policy_url), links[0].getURL());
        assertEquals(text(R.string.terms_of_service_url), links[1].getURL());
        assertEquals(text(R.string.game_rules_url), links[2].getURL());
        assertTrue(terms.getText().toString().contains(text(R.string.vop_age)));

        consent.findViewById(R.id.continue_button).performClick();
        assertTrue(UserConsent.haveConsent());
        Intent welcome = nextStarted(consent);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("LoginActivity", routeFromWelcome(welcome));
        assertTrue(Services.getInstance().isInitialized());
    }

    @Test
    public void startRoutesByStoredLogins() {
        assertEquals("LoginActivity", routeFromWelcome(null));

        LoginResponse login = logIn("dana@example.com", "luge321");
        // Clearing the in-memory login makes the next route depend only on what logIn left stored,
        // which the userId check then confirms.
        BiathlonApplication.currentLogin = null;
        assertEquals("GameActivity", routeFromWelcome(null));
        assertEquals(login.userId, BiathlonApplication.currentLogin.userId);

        Settings.logout(context());
        BiathlonApplication.currentLogin = null;
        Intent skipSplash = new Intent().putExtra("skipSplash", true);
        assertEquals("AccountsActivity", routeFromWelcome(skipSplash));
    }

    @Test
    public void flutterScreenStartsOnTheFlutterHost() {
        MainActivity flutter = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(flutter.isFinishing());
    }
}
