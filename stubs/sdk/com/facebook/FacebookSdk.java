// Stand-in for the Facebook SDK's FacebookSdk (the real SDK is not served here).
package com.facebook;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    // Called by AppEventsLogger.activateApp, which lives in another package.
    public static synchronized void markInitialized() {
        initialized = true;
    }
}
