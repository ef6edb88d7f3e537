/*
 * Handles push messages. Each incoming data message becomes a system notification that reopens
 * WelcomeActivity with the message data as extras. register and unregister send this device's push
 * token to the game server on a background task. That only happens when a login can be found, in
 * memory or stored, and a successful call is recorded in Settings.
 */
package com.renririx.biathlonmania.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.activities.WelcomeActivity;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";

    public static void init(Activity activity) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public static void register(Context context) {
        new RegistrationTask(context.getApplicationContext(), true).execute();
    }

    public static void unregister(Context context) {
        new RegistrationTask(context.getApplicationContext(), false).execute();
    }

    /**
     * Only logs the extras of an intent, such as one opened from a notification; a null intent or
     * one without extras logs nothing.
     */
    public static void checkNotification(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(TAG, "Notification data " + key + ": " + extras.get(key));
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Each data entry is copied as a string extra, so a message with title and body keys
        // reaches WelcomeActivity with those same extras.
        Intent intent = new Intent(this, WelcomeActivity.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE keeps the
        // receiving side from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Without a title key the app name is used; a missing body shows no text.
        Notification notification = new Notification.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.containsKey("title") ? data.get("title") : getString(R.string.app_name))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Casting the current time in milliseconds to int gives a new id per message, so a later
        // notification usually appears beside an earlier one instead of replacing it.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    private static class RegistrationTask extends AsyncTask<Void, Void, Response> {
        private final Context context;
        private final boolean register;

        RegistrationTask(Context context, boolean register) {
            this.context = context;
            this.register = register;
        }

        @Override
        protected Response doInBackground(Void... voids) {
            // Fills in the stored login if none is in memory. If there is still none, the task
            // returns null and onPostExecute logs a failure without saving anything.
            Server.resetGameState(context);
            if (BiathlonApplication.currentLogin == null) {
                return null;
            }
            String token = FirebaseInstanceId.getInstance().getToken();
            return register ? Server.registerPush(token) : Server.unregisterPush(token);
        }

        @Override
        protected void onPostExecute(Response response) {
            if (response != null && response.isOk()) {
                // Records the direction of the call: true after register and false after
                // unregister.
                Settings.storeNotificationsRegistered(context, register);
            } else {
                Log.d(TAG, "Push registration failed");
            }
        }
    }
}
