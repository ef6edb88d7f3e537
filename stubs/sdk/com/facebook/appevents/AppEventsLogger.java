// Stand-in for the Facebook SDK's AppEventsLogger (the real SDK is not served here).
package com.facebook.appevents;

import android.app.Application;
import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        FacebookSdk.markInitialized();
    }
}
