// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the real SDK is not served here).
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private AppsFlyerConversionListener listener;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        // No ad campaign is known behind this install, so it is reported as organic.
        Map<String, Object> conversionData = new HashMap<String, Object>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", !started);
        started = true;
        if (listener != null) {
            listener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d("AppsFlyer", "logEvent " + eventName + " " + values);
    }
}
