// Stand-in for the AppLovin SDK's AppLovinSdk (the real SDK is not served here).
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.d("AppLovinSdk", "initializeSdk");
    }
}
