/*
 * Robolectric tests for the game screen's WebView. The progress view hides once the game page
 * finishes. Finished pages and link clicks are routed to other screens, the browser, analytics
 * logs or a logout, and music and the back button depend on the current page. Each test logs a
 * player in, drives the screen's WebView client through the base class helpers, and checks
 * recorded intents, logs, toasts and the last loaded address.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.activities.MyActivity;
import com.renririx.biathlonmania.server.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import gameserver.GameServer;

public class GameTest extends AppTestCase {

    private static final String PAGE = "https://www.biathlonmania.com/#/";

    /**
     * Returns the message of the newest log entry under a tag. It throws if nothing was logged
     * under that tag.
     */
    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void gameScreenLoadsTheGameBehindTheProgressView() {
        logIn("dana@example.com", "luge321");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        View progress = game.findViewById(R.id.progress);
        // The game page is requested during setup. The progress view covers it until the client is
        // told that this page finished.
        assertEquals(BL.GAME_URL, loadedUrl(game));
        assertEquals(View.VISIBLE, progress.getVisibility());
        pageFinished(game, BL.GAME_URL);
        assertEquals(View.GONE, progress.getVisibility());

        // When the settings page finishes loading, the screen starts the settings activity.
        pageFinished(game, PAGE + "settings/settings/");
        assertEquals("SettingsActivity", nextScreen(game));

        // A changed login language plus a pause and resume makes the screen reload the game page
        // and switch its configuration to that language.
        BiathlonApplication.currentLogin.lang = "de";
        controller.pause().resume();
        assertEquals(BL.GAME_URL, loadedUrl(game));
        assertEquals("de", game.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void musicStaysPausedInAMiniGameWhenTheScreenResumes() throws Exception {
        // Robolectric's media player needs info registered for each data source before it can be
        // prepared. Here 60000 is the duration in milliseconds and 0 the preparation delay.
        for (int raw : new int[] {R.raw.loading, R.raw.game}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        logIn("dana@example.com", "luge321");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        pageFinished(game, BL.GAME_URL);
        // The player is a private static field, read through reflection so the check sees the same
        // instance the screen uses.
        Field player = MyActivity.class.getDeclaredField("sPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(null)).isPlaying());

        // A mini-game page stops the music, and resuming the screen must not start it again.
        pageFinished(game, PAGE + "liveNew/index");
        controller.pause().resume();
        assertFalse(((MediaPlayer) player.get(null)).isPlaying());
    }

    @Test
    public void linksFromTheGameAreTakenByTheApp() {
        LoginResponse login = logIn("dana@example.com", "luge321");
        GameActivity game = startGame();

        // Pages of the game's own site are left to the WebView. Another site, the privacy page and
        // the uiSwitch call are taken by the app, and the first two are opened through an
        // ACTION_VIEW intent.
        assertFalse(openFromPage(game, PAGE + "shop/"));
        assertTrue(openFromPage(game, "https://www.example.org/news"));
        Intent browser = nextStarted(game);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news", browser.getDataString());
        assertTrue(openFromPage(game, BL.PRIVACY_URL));
        assertEquals(BL.PRIVACY_URL, nextStarted(game).getDataString());
        assertTrue(openFromPage(game, PAGE + "api/uiSwitch?on=true"));

        // The query of the event call carries the event name and its values, and both analytics
        // logs record them.
        assertTrue(openFromPage(game, PAGE + "appsFlyerEvent?&eventName=level_up&level=5"));
        assertEquals("logEvent level_up {level=5}", lastLog("AppsFlyer"));
        assertTrue(lastLog("FA").startsWith("Logging event: level_up Bundle[{level=5}]"));

        // The session count is read first, so the check shows that logging out ended exactly one
        // server session. The logout also clears the current and the active login and returns to
        // the accounts screen.
        int sessions = GameServer.sessionCount(login.userId);
        assertTrue(openFromPage(game, BL.LOGOUT_URL));
        assertEquals(sessions - 1, GameServer.sessionCount(login.userId));
        assertNull(BiathlonApplication.currentLogin);
        assertEquals(0, Settings.getActiveLoginId(context()));
        assertEquals("AccountsActivity", nextScreen(game));
    }

    @Test
    public void appsFlyerEventsCarryTheirValues() {
        logIn("dana@example.com", "luge321");
        GameActivity game = startGame();

        assertTrue(openFromPage(game, PAGE + "appsFlyerEvent&score=10&eventName=race_won&place=1"));
        // The two values may be logged in either order, so the pattern accepts both.
        assertTrue(lastLog("AppsFlyer").matches("logEvent race_won \\{(score=10, place=1|place=1, score=10)\\}"));

        // With no eventName, the values are logged under unassigned_event.
        assertTrue(openFromPage(game, PAGE + "appsFlyerEvent&score=7"));
        assertEquals("logEvent unassigned_event {score=7}", lastLog("AppsFlyer"));

        // With neither a name nor values, the call is not taken and nothing more is logged; the
        // log count is compared before and after.
        int events = ShadowLog.getLogsForTag("AppsFlyer").size();
        assertFalse(openFromPage(game, PAGE + "appsFlyerEvent"));
        assertEquals(events, ShadowLog.getLogsForTag("AppsFlyer").size());
    }

    @Test
    public void backButtonFollowsThePage() {
        logIn("dana@example.com", "luge321");
        GameActivity game = startGame();
        // Before any page has finished, back finishes the screen and clears the current login.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertNull(BiathlonApplication.currentLogin);

        logIn("dana@example.com", "luge321");
        game = startGame();
        // From another page of the game, back loads the home page instead of finishing.
        pageFinished(game, PAGE + "shop/");
        game.onBackPressed();
        assertEquals(BL.HOME_PAGE2_URL, loadedUrl(game));

        // On the home page, the first back only shows the exit toast and the second one finishes
        // the screen.
        pageFinished(game, BL.HOME_PAGE2_URL);
        game.onBackPressed();
        assertEquals(text(R.string.app_back_exit_info), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());

        logIn("dana@example.com", "luge321");
        game = startGame();
        // From a live game page, even two backs only reach the home page and do not finish the
        // screen.
        pageFinished(game, PAGE + "liveNew/index_game");
        game.onBackPressed();
        game.onBackPressed();
        assertEquals(BL.HOME_PAGE2_URL, loadedUrl(game));
        assertFalse(game.isFinishing());
    }
}
