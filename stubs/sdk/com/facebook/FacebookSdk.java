// Stand-in for the Facebook SDK's FacebookSdk (the real SDK is not served here).
package com.facebook;

public final class FacebookSdk {
    private static boolean initialized;
    private static boolean autoLogAppEventsEnabled;

    private FacebookSdk() {
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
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
