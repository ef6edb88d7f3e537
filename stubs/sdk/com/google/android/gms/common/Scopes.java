// Stand-in for Google Play services' Scopes (the real SDK is not served here).
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
