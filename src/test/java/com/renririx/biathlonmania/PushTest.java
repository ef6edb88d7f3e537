/*
 * Robolectric tests of push notifications. Starting the game and a token refresh each register the
 * device's Firebase token with the server, unless the player turned notifications off. A received
 * message is shown as a notification on the app's default channel.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.renririx.biathlonmania.notifications.MyFirebaseInstanceIdService;
import com.renririx.biathlonmania.notifications.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import gameserver.GameServer;

public class PushTest extends AppTestCase {

    @Test
    public void gameStartAndTokenRefreshRegisterTheDevice() {
        // The token is removed from the player first, so finding it afterwards proves that this
        // run registered it.
        String token = FirebaseInstanceId.getInstance().getToken();
        GameServer.Player carla = GameServer.player("carla@example.com");
        carla.pushTokens.remove(token);
        logIn("carla@example.com", "ski789");
        startGame();
        assertTrue(carla.pushTokens.contains(token));
        assertTrue(Settings.isNotificationsRegistered(context()));

        carla.pushTokens.remove(token);
        // A token refresh registers the token again without any game screen.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        idle();
        assertTrue(carla.pushTokens.contains(token));
        assertTrue(Settings.isNotificationsRegistered(context()));

        // turned off by the player: a new token is not registered
        Settings.storeUserEnabledNotifications(context(), false);
        // The token is removed again, so its absence proves the refresh sent nothing.
        carla.pushTokens.remove(token);
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        idle();
        assertFalse(carla.pushTokens.contains(token));
    }

    @Test
    public void receivedMessageIsNotified() {
        // The title and body of the message become the title and text of the notification.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("title", "Race", "body", "Starts now")));
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read, and this test posts just one.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(text(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("Race", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
