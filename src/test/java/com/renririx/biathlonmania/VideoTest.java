/*
 * Exercises the game's video ads against the GameServer, checking the counters on
 * GameServer.Player and the lines logged under the ADMOB tag. Rewarded videos start from a page
 * URL through openFromPage or VideoAds.playRewarded. A reward raises videoRewards, a refusal
 * raises noVideoRequests, and a stopped server yields the no-internet dialog. Each test logs in
 * first and starts GameActivity through AppTestCase helpers.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renririx.biathlonmania.activities.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

public class VideoTest extends AppTestCase {

    private static final String VIDEO = "https://www.biathlonmania.com/api/video";
    private static final String INTERSTITIAL = "https://www.biathlonmania.com/actionVideoAds/interstitialVideo?place=";

    /**
     * Returns the ADMOB messages logged from index from onward, so a test that records the log
     * size first sees only the lines written after that point.
     */
    private static List<String> admobLogsFrom(int from) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMOB").subList(from, ShadowLog.getLogsForTag("ADMOB").size())) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Checks that only the ad at index shown holds a token, then clears that token so the next
     * play starts with no token anywhere.
     */
    private static void assertTokenOnlyIn(VideoAds ads, int shown) {
        for (int i = 0; i < ads.rewardedAds.size(); i++) {
            assertEquals("ad " + i, i == shown, ads.rewardedAds.get(i).token != null);
        }
        ads.rewardedAds.get(shown).token = null;
    }

    @Test
    public void rewardedVideoIsPlayedAndRewarded() {
        logIn("dana@example.com", "luge321");
        GameServer.Player dana = GameServer.player("dana@example.com");
        int rewards = dana.videoRewards;
        GameActivity game = startGame();
        assertTrue(openFromPage(game, VIDEO + "?place=A"));
        assertEquals(rewards + 1, dana.videoRewards);
        assertEquals(BL.VIDEO_REWARD_URL, loadedUrl(game));
    }

    @Test
    public void noVideoLeftOrNoServer() {
        logIn("boris@example.com", "rifle456");
        GameServer.Player boris = GameServer.player("boris@example.com");
        int requests = boris.noVideoRequests;
        GameActivity game = startGame();
        // the server refuses to start a video it allowed a moment before: no ad, the game goes on
        new GetVideoTokenTask(game, new VideoAds(game).rewardedAds.get(0)).execute();
        idle();
        assertEquals(BL.VIDEO_REWARD_URL, loadedUrl(game));

        openFromPage(game, VIDEO + "?place=A");
        assertEquals(requests + 1, boris.noVideoRequests);
        assertEquals(BL.VIDEO_REWARD_URL, loadedUrl(game));

        GameServer.stop();
        try {
            openFromPage(game, VIDEO + "?place=A");
            assertEquals(text(R.string.no_internet), dialogText());
        } finally {
            // Restarted even if the assert fails, so later tests find the server running; stop()
            // keeps the player data, so the counters carry over.
            GameServer.start();
        }
    }

    @Test
    public void interstitialIsShownAndAnotherLoaded() {
        logIn("dana@example.com", "luge321");
        GameActivity game = startGame();
        int from = ShadowLog.getLogsForTag("ADMOB").size();
        assertTrue(openFromPage(game, INTERSTITIAL + "A"));
        assertEquals(List.of("Playing interstitial ad, there are 0 pre-loaded ads",
                "Interstitial ad loaded successfully, there are 1 pre-loaded ads"), admobLogsFrom(from));
    }

    @Test
    public void adIsChosenByPlace() {
        logIn("anna@example.com", "snow123");
        GameServer.player("anna@example.com").videosLeft += 3; // the three videos played below
        VideoAds ads = new VideoAds(startGame());
        ads.playRewarded(VIDEO + "?place=C");
        idle();
        // Place C picks the third ad, index 2, while an unknown place Z and a URL with no place
        // both fall back to the first ad, index 0.
        assertTokenOnlyIn(ads, 2);
        ads.playRewarded(VIDEO + "?place=Z");
        idle();
        assertTokenOnlyIn(ads, 0);
        ads.playRewarded(VIDEO);
        idle();
        assertTokenOnlyIn(ads, 0);

        int from = ShadowLog.getLogsForTag("ADMOB").size();
        ads.playInterstitial(INTERSTITIAL + "B");
        // Variant B has no interstitial, so nothing plays and this is the only line logged.
        assertEquals(List.of("No interstitial ad found for variant B"), admobLogsFrom(from));
    }
}
