package com.renririx.biathlonmania.notifications;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renririx.biathlonmania.PushSettings;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        PushSettings.setRegistered(this, false);
        NotificationsRegistrationIntentService.register(this);
    }
}
