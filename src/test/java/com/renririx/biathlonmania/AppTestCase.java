/*
 * A base class for the app's Robolectric tests. It starts the game server once per test class.
 * Before each test it clears the static login, campaign and services state, records user consent
 * and sets the device id. Its helpers drive screens and read what Robolectric recorded: idle runs
 * queued main-looper work, logIn stores a server login as the active one, and the WebView helpers
 * feed page loads and link clicks into a game screen's client.
 */
package com.renririx.biathlonmania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.server.Server;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gameserver.GameServer;

/** Runs the app in Robolectric against the stand-in game server, with a fresh app state for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Runs once per test class. A test that stops the server starts it again itself.
     */
    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Before
    public void resetApp() {
        // Static fields outlive a single test, so each one is reset here. Otherwise a login or
        // campaign from one test would carry into the next.
        BiathlonApplication.currentLogin = null;
        BiathlonApplication.campaign = null;
        Services.instance = new Services();
        UserConsent.setConsentTime(1);
        // the device's own id, which every Android device has
        android.provider.Settings.Secure.putString(context().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f1c2b3a4d6e7f80");
        // The background work of async tasks runs inline on the calling thread instead of on a
        // thread pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs all work queued on the paused main looper that is due now. Tests call it after clicks
     * and loads before checking results.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the player in on the server and stores the login as the app does. */
    protected static LoginResponse logIn(String email, String password) {
        // The login is stored as the active slot and also set as the app's current login, so both
        // places the app reads agree.
        LoginResponse login = Server.login(Settings.getDeviceId(context()), email, password);
        Settings.storeLoginSetActive(context(), login);
        BiathlonApplication.currentLogin = login;
        return login;
    }

    /**
     * Reads the message view of the most recent dialog, using MyDialog's layout id. It throws if
     * no dialog has been shown.
     */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    protected static String text(int id, Object... args) {
        return context().getString(id, args);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the simple class name of the next started activity, or null when none was started.
     * Each call consumes that intent. For example,
     * "com.renririx.biathlonmania.activities.GameActivity" gives "GameActivity".
     */
    protected static String nextScreen(Activity activity) {
        Intent intent = nextStarted(activity);
        if (intent == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Builds and sets up a game screen, then idles so the work it posts on start has run.
     */
    protected static GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return game;
    }

    protected static WebView webView(GameActivity game) {
        return (WebView) game.getWeb().getView();
    }

    /** The game page opens this address: the WebView's client decides whether the app takes it. */
    protected static boolean openFromPage(GameActivity game, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as a link on the page would. True
        // means the app handled the address itself; false lets the WebView load it.
        boolean taken = shadowOf(webView(game)).getWebViewClient().shouldOverrideUrlLoading(webView(game), url);
        idle();
        return taken;
    }

    /** The WebView has loaded this page of the game. */
    protected static void pageFinished(GameActivity game, String url) {
        // The address is loaded first so getLastLoadedUrl matches it; only then is the finished
        // load reported to the client.
        WebView web = webView(game);
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    protected static String loadedUrl(GameActivity game) {
        return shadowOf(webView(game)).getLastLoadedUrl();
    }
}
