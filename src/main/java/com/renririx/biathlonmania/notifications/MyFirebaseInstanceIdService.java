/*
 * When the messaging token refreshes, marks notifications as unregistered and registers again only
 * if the user has enabled notifications.
 */
package com.renririx.biathlonmania.notifications;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renririx.biathlonmania.Settings;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Settings.storeNotificationsRegistered(this, false);
        if (Settings.hasUserEnabledNotifications(this)) {
            MyFirebaseMessagingService.register(this);
        }
    }
}
