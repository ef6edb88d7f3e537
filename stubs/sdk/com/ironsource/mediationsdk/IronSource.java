// Stand-in for the ironSource SDK's IronSource (the real SDK is not served here).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public final class IronSource {
    private IronSource() {
    }

    public static void setConsent(boolean consent) {
        Log.d("IronSource", "setConsent " + consent);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
