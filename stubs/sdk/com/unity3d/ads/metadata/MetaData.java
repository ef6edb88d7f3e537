// Stand-in for the Unity Ads SDK's MetaData (the real SDK is not served here).
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> entries = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    public void commit() {
        Log.d("UnityAds", "MetaData committed " + entries);
    }
}
