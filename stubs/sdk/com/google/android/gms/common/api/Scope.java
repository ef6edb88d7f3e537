// Stand-in for Google Play services' Scope (the real SDK is not served here).
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
