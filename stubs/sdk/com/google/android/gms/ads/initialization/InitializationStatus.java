// Stand-in for the Google Mobile Ads SDK's InitializationStatus (the real SDK is not served here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus: complete";
    }
}
