/*
 * Wraps the AppsFlyer SDK as one shared instance. init registers a conversion listener with the
 * application context and then starts tracking. When conversion data carries a "campaign" entry,
 * its string form is passed to whatever CampaignHandler is set at that moment. Conversion failures
 * are only logged.
 */
package com.renririx.biathlonmania;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyer {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final AppsFlyer instance = new AppsFlyer();

    /**
     * Must be set before conversion data arrives; while it is null, a received campaign is
     * dropped, not kept for later.
     */
    public CampaignHandler onReceiveCampaignId;

    public static AppsFlyer getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Object campaign = conversionData.get("campaign");
                if (campaign != null && onReceiveCampaignId != null) {
                    onReceiveCampaignId.handle(campaign.toString());
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.d("APPSFLYER", "Conversion data failed: " + error);
            }
        }, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity);
    }
}
