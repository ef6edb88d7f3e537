// Stand-in for the Facebook SDK's GraphRequest (the real SDK is not served here).
package com.facebook;

import android.os.Bundle;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Calls back at once with an empty object, unlike Facebook's SDK, which requests
     * asynchronously.
     */
    public void executeAsync() {
        if (callback != null) {
            callback.onCompleted(new JSONObject(), new GraphResponse());
        }
    }
}
