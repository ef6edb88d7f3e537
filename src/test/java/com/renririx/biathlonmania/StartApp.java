/*
 * Starts the GameServer, whose start() returns at once if it already runs, then builds
 * WelcomeActivity through setup() with a launcher intent. It advances the main looper five seconds
 * so delayed work can run before the next started activity is read.
 */
package com.renririx.biathlonmania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renririx.biathlonmania.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import gameserver.GameServer;

/** The start: the host's part of launching the app, as Android would; prints the screen that the app reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        GameServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Null when the welcome screen started nothing; the print then names the welcome screen
        // itself.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("Started " + welcome.getClass().getSimpleName() + ", the app reached: "
                + (next == null ? welcome.getClass().getSimpleName() : next.getComponent().getClassName()));
    }
}
