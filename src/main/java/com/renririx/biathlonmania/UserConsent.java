/*
 * Stores the time the user confirmed consent in private shared preferences, and treats any nonzero
 * stored time as consent given.
 */
package com.renririx.biathlonmania;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConsent {

    public static long getConsentTime() {
        return getPreferences().getLong("confirmed_vop_time", 0);
    }

    private static SharedPreferences getPreferences() {
        Context context = BiathlonApplication.getContext();
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static boolean haveConsent() {
        // A missing key reads as 0, so a fresh install has no consent, and storing 0 clears it.
        return getConsentTime() != 0;
    }

    public static void setConsentTime(long confirmTime) {
        getPreferences().edit().putLong("confirmed_vop_time", confirmTime).apply();
    }
}
