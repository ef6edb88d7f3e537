// Stand-in for the ironSource SDK's IronSource (the real SDK is not served here).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public final class IronSource {
    private static boolean consent;
    private static boolean resumed;

    private IronSource() {
    }

    public static synchronized void setConsent(boolean consent) {
        IronSource.consent = consent;
        Log.d("IronSource", "setConsent " + consent);
    }

    public static synchronized void onPause(Activity activity) {
        resumed = false;
    }

    public static synchronized void onResume(Activity activity) {
        resumed = true;
    }
}
